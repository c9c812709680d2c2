/*
 * Loads the server's sign-in page in a WebView with JavaScript enabled and inspects each address
 * the page navigates to. The first address that carries an id_token query parameter ends the
 * activity with RESULT_OK and puts that token in the result Intent under the same key.
 */
package com.elvalin.elearning;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elvalin.elearning.common.utils.Utils;

/**
 * Signs in an account of the company domain on the web sign-in page. The page ends on an address
 * holding id_token, which goes back to LoginActivity.
 */
public class Login365WebviewActivity extends AppCompatActivity {

    public static final String LOGIN_365_PATH = "/login365";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login365);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                String idToken = Uri.parse(url).getQueryParameter("id_token");
                if (idToken == null) {
                    // Returning false lets the WebView load the address itself, so pages without
                    // the token keep the sign-in flow going.
                    return false;
                }
                Intent data = new Intent();
                data.putExtra("id_token", idToken);
                setResult(RESULT_OK, data);
                finish();
                return true;
            }
        });
        webView.loadUrl(Utils.getApiUrl(LOGIN_365_PATH));
    }
}
