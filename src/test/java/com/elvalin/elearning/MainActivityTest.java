/*
 * Checks signing out from the More panel. After a sign-in through the login form, the saved user
 * name is present. Tapping More shows its panel, and tapping Logout starts LoginActivity, finishes
 * the main screen and leaves the saved user name and password empty.
 */
package com.elvalin.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The StandIn rule gives each test its own LMS server, with ServerPath pointed at it, so the
     * sign-in talks to that server.
     */
    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void logsOutFromMore() throws Exception {
        MainActivity main = TestSupport.signIn("hoa.nguyen", "hoa123");
        assertEquals("hoa.nguyen", Utils.getSharedPrefrece(Constant.USERNAME, main));

        main.findViewById(R.id.tvMore).performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.llMore).getVisibility());
        main.findViewById(R.id.tvLogout).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
        assertEquals("", Utils.getSharedPrefrece(Constant.USERNAME, main));
        assertEquals("", Utils.getSharedPrefrece(Constant.PASSWORD, main));
    }
}
