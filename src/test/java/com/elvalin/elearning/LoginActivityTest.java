/*
 * Runs the login screen's flows under Robolectric: a password login that reaches the main screen,
 * refusal of an empty name and of a wrong password, a company address sent through the web sign-in
 * and its redirect, and opening classes kept in the local database. Results are read from the
 * Application singleton, the shared preferences, toasts and the intents each activity starts.
 */
package com.elvalin.elearning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @Rule public final TestSupport.StandIn standIn = new TestSupport.StandIn();

    @Test
    public void logsInWithASeededUser() throws Exception {
        LoginActivity login = TestSupport.login("hoa.nguyen", "hoa123");
        // A successful login leaves both the token and the current user on the Application
        // singleton.
        assertNotNull(Application.getInstance().access_token);
        assertEquals("hoa.nguyen", Application.getInstance().currentUser.getUserName());
        // An empty value under Constant.PASSWORD shows the password was never written to the
        // preferences.
        assertEquals("", Utils.getSharedPrefrece(Constant.PASSWORD, login)); // the password is not kept
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());

        // Built from the started intent so MainActivity receives the same extras the login passed.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        TextView welcome = main.findViewById(R.id.tvWelcome);
        // The greeting is filled in after an asynchronous load, so the test polls instead of
        // asserting at once.
        TestSupport.waitFor(() -> welcome != null && welcome.getText().toString().equals("Xin chào Hoa Nguyễn"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.flContent).getVisibility());
    }

    @Test
    public void refusesAnEmptyNameAndAWrongPassword() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // With the fields empty, the click must stop at the missing-name toast.
        login.findViewById(R.id.btnLogin).performClick();
        assertEquals("Bạn chưa nhập tên đăng nhập", ShadowToast.getTextOfLatestToast());

        // A wrong password must leave the form visible and no current user, so no partial session
        // remains.
        login = TestSupport.login("hoa.nguyen", "wrong");
        assertEquals("Đăng nhập thất bại", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, login.findViewById(R.id.login_form).getVisibility());
        assertNull(Application.getInstance().currentUser);
    }

    @Test
    public void logsInACompanyUserThroughTheWebSignIn() throws Exception {
        // An address-style name sends the login to the web sign-in activity instead of checking a
        // password.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edUserName)).setText("lan.pham@airline-services.example");
        login.findViewById(R.id.btnLogin).performClick();
        Intent toWeb = shadowOf(login).getNextStartedActivity();
        assertEquals(Login365WebviewActivity.class.getName(), toWeb.getComponent().getClassName());

        Login365WebviewActivity web = Robolectric.buildActivity(Login365WebviewActivity.class, toWeb).setup().get();
        WebView webView = web.findViewById(R.id.webView);
        // The web view must load the server's sign-in page.
        assertEquals(standIn.server().url() + "/login365", shadowOf(webView).getLastLoadedUrl());

        // what the browser does with the page's form: post it and follow the redirect
        HttpURLConnection post = (HttpURLConnection) new URL(standIn.server().url() + "/login365").openConnection();
        // Redirects are not followed, so the 302 and its Location header can be read directly.
        post.setInstanceFollowRedirects(false);
        post.setRequestMethod("POST");
        post.setDoOutput(true);
        post.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        try (OutputStream out = post.getOutputStream()) {
            // The form body is URL-encoded, so the @ is sent as %40.
            out.write("username=lan.pham%40airline-services.example&password=lan365".getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(302, post.getResponseCode());
        // Location may be relative, so it is resolved against the server's base URL.
        String redirect = new URL(new URL(standIn.server().url()), post.getHeaderField("Location")).toString();
        // Handing the redirect to the WebViewClient must be intercepted (true). It must also
        // finish the activity with RESULT_OK.
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, redirect));
        assertTrue(web.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(web).getResultCode());

        // Delivers the web activity's result to the login screen, as onActivityResult would.
        shadowOf(login).receiveResult(toWeb, Activity.RESULT_OK, shadowOf(web).getResultIntent());
        // The user lookup after the result runs asynchronously. The test idles, then polls until
        // the current user is set.
        TestSupport.idleFor(1500);
        TestSupport.waitFor(() -> Application.getInstance().currentUser != null);
        assertEquals("lan.pham@airline-services.example", Application.getInstance().currentUser.getUserName());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void opensTheClassesStoredOffline() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Exactly one class is stored before the offline button is pressed, so the list must show
        // exactly one row.
        ClassOfflineInfo stored = new ClassOfflineInfo();
        stored.setClassId("00000000-0000-0000-0002-000000000001");
        stored.setClassName("An toàn bay cơ bản");
        new DatabaseHelper(login).insertClass(stored);

        login.findViewById(R.id.btnOffline).performClick();
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(OfflineActivity.class.getName(), next.getComponent().getClassName());
        OfflineActivity offline = Robolectric.buildActivity(OfflineActivity.class, next).setup().get();
        // Lets the offline screen load its data into the adapter before the count is read.
        TestSupport.idleFor(100);
        RecyclerView list = offline.findViewById(R.id.recyclerViews);
        assertEquals(1, list.getAdapter().getItemCount());
        // getChildAt(0) is the first laid-out row. Its title must match the stored class name.
        TextView title = list.getChildAt(0).findViewById(R.id.tvTitle);
        assertEquals("An toàn bay cơ bản", title.getText().toString());
    }
}
