/*
 * Tests the room login screen. logIn() builds the activity, fills in the name and password, and
 * clicks login. A good pair starts the course list activity and finishes the login screen. A
 * second login screen then moves on by itself during setup, which shows the login was remembered.
 * A name or password that is too short gets a field error and no request. A pair the server
 * refuses shows a failure toast and leaves nothing remembered.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginAppActivityTest {

    @Rule public final TestSupport.LearnStandIn standIn = new TestSupport.LearnStandIn();

    /**
     * Returns right after the click; the server's answer arrives later, so callers that expect an
     * answer wait for it.
     */
    private static LoginAppActivity logIn(String userName, String password) {
        LoginAppActivity login = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        login.findViewById(R.id.btnLogin).performClick();
        return login;
    }

    @Test
    public void aGoodPairOpensTheCourseListAndIsRemembered() throws Exception {
        LoginAppActivity login = logIn("hoa.nguyen", "hoa123");
        // Peeking leaves the intent queued, so the following getNextStartedActivity() can still
        // take and check it.
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainLearnActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        // No fields are filled and nothing is clicked here: starting the course list during setup
        // alone shows the first success was stored.
        LoginAppActivity again = Robolectric.buildActivity(LoginAppActivity.class).setup().get();
        assertEquals(MainLearnActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue(again.isFinishing());
    }

    @Test
    public void refusesAShortNameOrPassword() {
        // A two-character user name is refused with the name-length error message.
        LoginAppActivity login = logIn("ho", "hoa123");
        assertEquals(login.getString(R.string.err_username_login_length),
                String.valueOf(((EditText) login.findViewById(R.id.edUserName)).getError()));
        // Both refusals are checked right after the click with no wait, so the length checks run
        // during the click and no activity is started.
        assertNull(shadowOf(login).getNextStartedActivity());

        // A five-character password with a valid name gets the password-length error instead.
        login = logIn("hoa.nguyen", "hoa12");
        assertEquals(login.getString(R.string.err_password_lenth),
                String.valueOf(((EditText) login.findViewById(R.id.edPassword)).getError()));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void refusesAPairTheServerDoesNotKnow() throws Exception {
        LoginAppActivity login = logIn("hoa.nguyen", "wrong-password");
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Đăng nhập thất bại", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(login).getNextStartedActivity());
        // A fresh login screen that starts nothing shows the refused pair was not remembered.
        assertNull(shadowOf(Robolectric.buildActivity(LoginAppActivity.class).setup().get()).getNextStartedActivity());
    }
}
