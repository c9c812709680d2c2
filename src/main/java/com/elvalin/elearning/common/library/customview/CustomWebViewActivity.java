/*
 * Full-screen screen that loads a lesson URL from the launching intent into a WebView and watches
 * for inactivity. onCreate reads the URL, the learning ids and an alert interval in minutes,
 * configures the WebView, and starts a one-second countdown in timeLeft when the interval parses.
 * Every touch passes through dispatchTouchEvent and refills the countdown. When the countdown
 * reaches zero, Utils.showAlertLearning asks the user to leave or continue. After each page load
 * the WebViewClient writes an access token and a device marker into the page's localStorage, and
 * onStop cancels the countdown and records an END_VIEW state.
 */
package com.elvalin.elearning.common.library.customview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.ServerPath;
import com.elvalin.elearning.common.listener.OnExitClassListener;
import com.elvalin.elearning.common.utils.Utils;

public class CustomWebViewActivity extends AppCompatActivity {
    /**
     * Replaced by the "strUrl" extra, which is read without a default, so extras without that key
     * leave null here.
     */
    String strUrl = "";
    private ProgressBar prBar;
    WebView webView;
    private ImageView imvBack;
    private String learningId = "";
    private String idUpdateLastState = "";
    /**
     * Minutes of inactivity before the alert, kept as text; empty or non-numeric text means no
     * countdown is started.
     */
    private String alertClassLearning = "";
    private CountDownTimer timerCoutdown = null;
    /**
     * Seconds left before the inactivity alert, shared by the timer tick, the touch handler and
     * the continue callback; an interval of "5" minutes gives 300.
     */
    final long[] timeLeft = {0};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_custom_web_view);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // These flags let the screen show over the lock screen, turn the display on, hide the
        // status bar and keep the screen awake while the lesson is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            strUrl = bundle.getString("strUrl");
            // Read with an empty default so these fields stay non-null for the later string checks
            // and the state update.
            learningId = bundle.getString("strLearningId", "");
            idUpdateLastState = bundle.getString("classContentId", "");
            alertClassLearning = bundle.getString("alertClassLearning", "");
        }

        prBar = (ProgressBar) findViewById(R.id.prBar);
        imvBack = (ImageView) findViewById(R.id.imvBack);
        imvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        webView = (WebView) findViewById(R.id.webView);

        WebSettings webSettings = webView.getSettings();
        // JavaScript and DOM storage must be on for the localStorage writes in onPageFinished to
        // work; the app cache is kept in the app's cache directory.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSaveFormData(true);
        webSettings.setSupportZoom(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setUseWideViewPort(false);
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheMaxSize(8 * 1024 * 1024); // 8MB
        webSettings.setAppCachePath(getApplicationContext().getCacheDir().getAbsolutePath());
        webSettings.setAppCacheEnabled(true);

        webView.setWebViewClient(new WebViewClient() {
            @SuppressLint("InlinedApi")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loads each followed link inside this same WebView, then returns the default
                // result from WebViewClient.
                view.loadUrl(url);
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onReceivedSslError(WebView vw, SslErrorHandler handler, SslError error) {
                final android.support.v7.app.AlertDialog.Builder builder= new AlertDialog.Builder(CustomWebViewActivity.this);
                String message = "SSL Certificate error.";
                // Picks a readable message from the primary SSL error; any other code keeps the
                // generic text.
                switch (error.getPrimaryError()) {
                    case SslError.SSL_UNTRUSTED:
                        message = "The certificate authority is not trusted.";
                        break;
                    case SslError.SSL_EXPIRED:
                        message = "The certificate has expired.";
                        break;
                    case SslError.SSL_IDMISMATCH:
                        message = "The certificate Hostname mismatch.";
                        break;
                    case SslError.SSL_NOTYETVALID:
                        message = "The certificate is not yet valid.";
                        break;
                }
                builder.setTitle("SSL Certificate Error");
                builder.setMessage(message);
                builder.setPositiveButton(R.string.btn_close, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The close button cancels the request, so the page with the bad
                        // certificate is not loaded.
                        handler.cancel();
                    }
                });
                final android.support.v7.app.AlertDialog dialog = builder.create();
                // Closing or dismissing the dialog rejects the certificate
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        handler.cancel();
                    }
                });
                dialog.show();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // The newer-API error callback forwards the code, description and URL to the
                // legacy overload, so both paths end in the same empty handler.
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                prBar.setVisibility(View.GONE);
                String token = "";
                Application apps = Application.getInstance();
                // The token goes only to pages under ServerPath.SERVER_PATH followed by a slash;
                // any other page gets an empty access_token, which overwrites an earlier value in
                // that origin's storage.
                if (apps != null && url.startsWith(ServerPath.SERVER_PATH + "/"))
                    token = apps.access_token;
                // evaluateJavascript exists from KitKat on; older versions run the same script
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    webView.evaluateJavascript("window.localStorage.setItem('access_token','" + token + "');", null);
                    webView.evaluateJavascript("window.localStorage.setItem('" + "device" + "','" + "mobile" + "');", null);
                } else {
                    webView.loadUrl("javascript:localStorage.setItem('access_token','" + token + "');");
                    webView.loadUrl("javascript:localStorage.setItem('" + "device" + "','" + "mobile" + "');");
                }
            }

        });
        webView.loadUrl(strUrl);

        try {
            // Converts minutes to seconds, so "3" gives 180; an empty or non-numeric value throws,
            // the exception is printed, and no timer is started.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
            confirmUserIsLearning();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void confirmUserIsLearning() {
        if (alertClassLearning != null) {
            if (!alertClassLearning.equals("")) {
                if (timeLeft[0] > 0) {
                    // A 24-hour CountDownTimer used only for its one-second ticks; onFinish does
                    // nothing, so the ticks stop after a day.
                    timerCoutdown = new CountDownTimer(1000 * 60 * 60 * 24, 1000) {
                        @Override
                        public void onTick(long millisUntilFinished) {
                            // At zero the alert opens, and the decrement right after takes the
                            // count to -1, so the alert does not reopen until a touch or
                            // "continue" refills it.
                            if (timeLeft[0] == 0) {
                                Utils.showAlertLearning(CustomWebViewActivity.this, new OnExitClassListener() {
                                    @Override
                                    public void onExitClassListener() {
                                        // Leaving closes the screen the same way a back press
                                        // does.
                                        onBackPressed();
                                    }

                                    @Override
                                    public void onContinueLearn() {
                                        try {
                                            // Continuing refills the full interval, so the
                                            // countdown starts over.
                                            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                            }
                            timeLeft[0]--;
                        }

                        @Override
                        public void onFinish() {
                        }
                    };
                    timerCoutdown.start();
                }
            }
        }
    }

    @Override
    protected void onStop() {
        // Stops the ticks while the screen is not visible, then calls Utils.updateLastState with
        // END_VIEW and the content and learning ids from the extras.
        if (timerCoutdown != null)
            timerCoutdown.cancel();
        Utils.updateLastState(CustomWebViewActivity.this, "END_VIEW", idUpdateLastState, learningId, "");
        super.onStop();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            // Any touch resets the countdown to the full interval before the event is dispatched
            // to the views; when the interval is not numeric the parse fails and the count is left
            // as it is.
            timeLeft[0] = Long.parseLong(alertClassLearning) * 60;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(event);
    }
}
