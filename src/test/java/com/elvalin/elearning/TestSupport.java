package com.elvalin.elearning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.elvalin.elearning.common.connecting.ServerPath;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.Callable;

import standin.LmsServer;

/** What the job tests share: the LMS stand-in pointed at by ServerPath, waiting for answers, signing in. */
public class TestSupport {

    /** A fresh stand-in, seeded from stubs/lms-data.json, with the app's server settings pointed at it. */
    public static LmsServer startServer() throws Exception {
        LmsServer server = LmsServer.start(0);
        ServerPath.SERVER_PATH = server.url();
        ServerPath.SERVER_VIEW_FILE = server.url() + "/elearning.file.api/uploads/";
        ServerPath.URL_SCORM = server.url() + "/elearning.file.api/tincan/player.html?learning_id=%s&username=%s&type=%s&file=%s&content_id=%s&title=%s";
        return server;
    }

    /** Runs the main looper (where Ion delivers its answers) until the condition holds, for at most 20 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long deadline = System.currentTimeMillis() + 20000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    /** Lets the main looper's clock run on, for the app's delayed posts. */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Signs in through LoginActivity's own form; returns the login screen once the session is held. */
    public static LoginActivity login(String userName, String password) throws Exception {
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class).setup();
        LoginActivity activity = controller.get();
        ((EditText) activity.findViewById(R.id.edUserName)).setText(userName);
        ((EditText) activity.findViewById(R.id.edPassword)).setText(password);
        activity.findViewById(R.id.btnLogin).performClick();
        idleFor(2500);
        waitFor(() -> Application.getInstance().currentUser != null
                || activity.findViewById(R.id.login_form).getVisibility() == View.VISIBLE);
        return activity;
    }
}
