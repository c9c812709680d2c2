package com.elvalin.elearning;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalin.elearning.common.connecting.ServerPath;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.time.Duration;
import java.util.Map;
import java.util.concurrent.Callable;

import standin.LearnServer;
import standin.LiveServer;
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

    /** A JUnit rule holding a fresh stand-in (see startServer) for each test, stopped after it. */
    public static class StandIn extends ExternalResource {
        private LmsServer server;

        @Override
        protected void before() throws Exception {
            server = startServer();
            // The support library's FileProvider keeps, in a static cache that outlives a test, the
            // storage folders of the first test's app; each test has folders of its own.
            Field cache = FileProvider.class.getDeclaredField("sCache");
            cache.setAccessible(true);
            ((Map<?, ?>) cache.get(null)).clear();
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The running stand-in; its log holds every request. */
        public LmsServer server() {
            return server;
        }
    }

    /** A JUnit rule holding the older screens' stand-in (LearnServer, on 443 by its names) for each test. */
    public static class LearnStandIn extends ExternalResource {
        private LearnServer server;

        @Override
        protected void before() throws Exception {
            LiveServer.clientProperties(LearnServer.HOST, LearnServer.IMAGES_HOST);
            server = LearnServer.start(443);
        }

        @Override
        protected void after() {
            server.stop();
        }

        /** The running stand-in; its log holds every request. */
        public LearnServer server() {
            return server;
        }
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

    /** Takes the device off the network. */
    public static void offline(Context context) {
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** What the user's pull on the list ends in: the layout's refresh listener is called. */
    public static void pullToRefresh(Activity activity) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(activity.findViewById(R.id.swipeRefreshLayout))).onRefresh();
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

    /** Signs in through LoginActivity and opens the MainActivity it starts. */
    public static MainActivity signIn(String userName, String password) throws Exception {
        LoginActivity login = login(userName, password);
        return Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** The started activity's class and its "Id" extra, e.g. "DetailOnlineClassActivity 0000…". */
    public static String opened(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "") + " " + intent.getStringExtra("Id");
    }

    /** Row i of a list, once the list has drawn it. */
    public static View row(RecyclerView list, int i) {
        idleFor(100);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    /** The bytes served at the url. */
    public static byte[] fetch(String url) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buffer = new byte[8192];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
        }
        return out.toByteArray();
    }
}
