/*
 * Tests the login screen that leads to the main home. screen() grants the camera, storage and
 * audio permissions, then builds the activity from an intent. logIn() fills the name, password and
 * captcha, clicks login, and waits for a toast or a started activity. captchas() and
 * lastCaptchaUuid() read the server's request log under the log's own lock. They count captcha
 * fetches and take the uuid of the latest one, so the test can ask the server for that captcha's
 * text. The tests cover a plain login and an automatic login from intent extras. They also cover
 * three refusals that bring up the captcha, followed by a wrong captcha and then the right one.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.TestSupport;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.LearnServer;

@RunWith(RobolectricTestRunner.class)
public class LoginViettelActivityTest {

    @Rule public final TestSupport.LearnStandIn standIn = new TestSupport.LearnStandIn();

    /** The login screen, with the permissions it asks for already granted. */
    private static LoginViettelActivity screen(Intent intent) {
        // The permissions are granted before the activity is built, so any permission check during
        // its setup already sees them granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.RECORD_AUDIO, Manifest.permission.CAPTURE_AUDIO_OUTPUT,
                Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return Robolectric.buildActivity(LoginViettelActivity.class, intent).setup().get();
    }

    private long captchas() {
        // Holds the log's lock while streaming over it, since server threads may add lines at the
        // same time.
        synchronized (standIn.server().log) {
            return standIn.server().log.stream().filter(line -> line.startsWith("GET " + LearnServer.HOST + "/api/Captcha.aspx")).count();
        }
    }

    private String lastCaptchaUuid() {
        synchronized (standIn.server().log) {
            String last = null;
            for (String line : standIn.server().log) {
                if (line.startsWith("GET " + LearnServer.HOST + "/api/Captcha.aspx")) {
                    // indexOf("uuid=") + 5 skips the five characters of "uuid=" and keeps the rest
                    // of the line, so the uuid must be the last thing in the request line; with no
                    // captcha request logged, the method returns null.
                    last = line.substring(line.indexOf("uuid=") + 5);
                }
            }
            return last;
        }
    }

    /** Types the fields and clicks "log in"; returns the toast shown when the answer came (null if none). */
    private static String logIn(LoginViettelActivity login, String userName, String password, String captcha) throws Exception {
        // Clears earlier toasts, so a toast from a previous attempt cannot end this attempt's wait
        // at once.
        ShadowToast.reset();
        ((EditText) login.findViewById(R.id.edUserName)).setText(userName);
        ((EditText) login.findViewById(R.id.edPassword)).setText(password);
        ((EditText) login.findViewById(R.id.captcha)).setText(captcha);
        login.findViewById(R.id.btnLogin).performClick();
        // Either outcome ends the wait; after a success that shows no toast, the method returns
        // null.
        TestSupport.waitFor(() -> ShadowToast.getLatestToast() != null || shadowOf(login).peekNextStartedActivity() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void logsInAndOpensTheHome() throws Exception {
        LoginViettelActivity login = screen(new Intent());
        // Before any refusal, an empty captcha is accepted.
        assertNull(logIn(login, "hoa.nguyen", "hoa123", ""));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void logsInByItselfWithTheNameAndPasswordItIsGiven() throws Exception {
        LoginViettelActivity login = screen(new Intent().putExtra("KEY_USERNAME", "hoa.nguyen").putExtra("KEY_PASSWORD", "hoa123"));
        TestSupport.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusesAWrongPasswordAndThenAWrongCaptcha() throws Exception {
        LoginViettelActivity login = screen(new Intent());
        // Waits for the first captcha fetch and for the reload button to be enabled, so the
        // attempts below start from a loaded captcha.
        TestSupport.waitFor(() -> captchas() == 1 && login.findViewById(R.id.reloadCaptcha).isEnabled());
        for (int i = 0; i < 3; i++) {
            assertEquals("Đăng nhập thất bại", logIn(login, "hoa.nguyen", "wrong-password", ""));
        }
        // after three refusals the app shows a new captcha, which the server now asks for
        assertEquals(View.VISIBLE, login.findViewById(R.id.captcha_block).getVisibility());
        TestSupport.idleFor(100);
        // Drawing the window makes its image views fetch their images, which brings in the new
        // captcha that the wait below and lastCaptchaUuid() depend on.
        MainLearnActivityTest.draw(login.getWindow().getDecorView());
        TestSupport.waitFor(() -> login.findViewById(R.id.reloadCaptcha).isEnabled());
        // The server gives the text of the captcha it served for that uuid.
        String captcha = standIn.server().captchaOf(lastCaptchaUuid());

        // The guess is always wrong: if the captcha is "AAAAA" the test types "BBBBB", otherwise
        // it types "AAAAA". The correct password alone must therefore still be refused.
        assertEquals("Đăng nhập thất bại", logIn(login, "hoa.nguyen", "hoa123", captcha.equals("AAAAA") ? "BBBBB" : "AAAAA"));
        assertNull(shadowOf(login).getNextStartedActivity());
        // With the right captcha the login succeeds, and no toast is shown.
        assertNull(logIn(login, "hoa.nguyen", "hoa123", captcha));
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
