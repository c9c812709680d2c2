/*
 * Handles app login, and opens the main screen directly when a saved login flag is found.
 * Otherwise the user enters a name and password. onPrepareLogin checks them locally and then posts
 * them with Ion to the login server, with the password and a random key passed through
 * Utils.encrypt. A response whose isSuccess is "0" stores the login flag, a room name and the
 * username in SaveShareReferent, then opens MainLearnActivity and finishes. Login starts from the
 * button, only when Utils.hasConnection reports a connection, or from the keyboard's Done action
 * on the password field. A checkbox toggles password masking.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.respone.LoginResponse;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Utils;

import io.fabric.sdk.android.Fabric;

import java.util.UUID;

public class LoginAppActivity extends AppCompatActivity implements View.OnClickListener {

    private AutoCompleteTextView edUserName;
    private AutoCompleteTextView edPassword;

    private RelativeLayout rlLogin;
    private Button btnLogin;
    private Activity mActivity;
    private TextView tvInfo;
    private ImageView imgAvata;
    private CheckBox checkShowPass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Fabric.with(this, new Crashlytics());
        // length() is called on the result, so getString must return a non-null string. Any
        // non-empty value counts as logged in, and a successful login stores "HAS_LOGIN".
        String hasLogin = SaveShareReferent.getString("KEY_HAS_LOGIN", this);
        if (hasLogin.length() > 0) {
            Intent intent = new Intent();
            intent.setClass(this, MainLearnActivity.class);
            startActivity(intent);
            finish();
        }

        setContentView(R.layout.layout_app_login);
        mActivity = this;
        init();
        // Touching the background layout hides the soft keyboard. Returning false lets the touch
        // go on to normal handling.
        rlLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        edUserName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {

                // Returning false leaves the default editor-action behaviour for the username
                // field.
                return false;
            }
        });
    }

    public void init() {
        edUserName = (AutoCompleteTextView) findViewById(R.id.edUserName);
        edPassword = (AutoCompleteTextView) findViewById(R.id.edPassword);
        rlLogin = (RelativeLayout) findViewById(R.id.rlLogin);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        checkShowPass = (CheckBox) findViewById(R.id.checkShowPass);

        btnLogin.setOnClickListener(this);


        edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Only the Done action starts a login. Both branches return false, so the default
                // IME handling still runs. This path does not check for a connection the way the
                // button does.
                if (id == EditorInfo.IME_ACTION_DONE) {
                    onPrepareLogin();
                    return false;
                }
                return false;
            }
        });
        checkShowPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Log.i("inside checkbox chnge", "" + isChecked);
                // Unchecked means masked and checked means plain text. The selection is saved and
                // restored around setTransformationMethod so the cursor stays where it was.
                if (!isChecked) {
                    int start = edPassword.getSelectionStart();
                    int end = edPassword.getSelectionEnd();
                    edPassword.setTransformationMethod(new PasswordTransformationMethod());
                    edPassword.setSelection(start, end);

                } else {

                    int start = edPassword.getSelectionStart();
                    int end = edPassword.getSelectionEnd();
                    edPassword.setTransformationMethod(null);
                    edPassword.setSelection(start, end);
                }

            }
        });

        // The last saved username is filled in, and the password never is.
        String userName = SaveShareReferent.getString("KEY_USERNAME", mActivity);
        if (userName.length() > 0) {
            edUserName.setText(userName);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {


    }

    private void onPrepareLogin() {

        // Reset errors.
        edUserName.setError(null);
        edPassword.setError(null);

        // Store values at the time of the login attempt.
        String password = edPassword.getText().toString();
        String userame = edUserName.getText().toString();


        // The checks run in order and stop at the first failure. For example, the name "ab" with
        // an empty password flags only the username, because the name needs at least 3 characters.
        // The password needs at least 6.
        boolean cancel = false;
        View focusView = null;
        if (TextUtils.isEmpty(userame)) {
            edUserName.setError(getString(R.string.err_username));
            focusView = edUserName;
            cancel = true;
        } else if (userame.length() < 3) {
            edUserName.setError(getString(R.string.err_username_login_length));
            focusView = edUserName;
            cancel = true;
        } else if (TextUtils.isEmpty(password)) {
            edPassword.setError(getString(R.string.err_password));
            focusView = edPassword;
            cancel = true;
        } else if (password.length() < 6) {
            edPassword.setError(getString(R.string.err_password_lenth));
            focusView = edPassword;
            cancel = true;
        }


        // When cancel is true, focusView has always been set by the failing branch, so
        // requestFocus has a target.
        if (cancel) {
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();
        } else {
            // Check the pair with the login server, then remember the login locally and open the main screen.
            Ion.with(this)
                    .load("https://elearning.example/api/login" + "?userName=" + userame)
                    .setBodyParameter("userName", userame)
                    .setBodyParameter("password", Utils.encrypt(password))
                    .setBodyParameter("typeOs", "1")
                    .setBodyParameter("VersionOs", Build.VERSION.SDK_INT + "")
                    .setBodyParameter("key", Utils.encrypt(UUID.randomUUID() + "|"))
                    .as(LoginResponse.class)
                    .setCallback(new FutureCallback<LoginResponse>() {
                        @Override
                        public void onCompleted(Exception e, LoginResponse result) {
                            // Success is only a non-null response whose isSuccess equals "0". A
                            // null result, for example when the request fails, falls through to
                            // the failure toast.
                            if (result != null && result.isSuccess().equals("0")) {
                                SaveShareReferent.saveString("KEY_HAS_LOGIN", "HAS_LOGIN", LoginAppActivity.this);
                                // The room name is always saved as "default_1". The username is
                                // saved trimmed, even though validation used the untrimmed text.
                                SaveShareReferent.saveString("KEY_ROONAME", "default_1", LoginAppActivity.this);
                                SaveShareReferent.saveString("KEY_USERNAME", edUserName.getText().toString().trim(), LoginAppActivity.this);
                                Intent intent = new Intent();
                                intent.setClass(LoginAppActivity.this, MainLearnActivity.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Toast.makeText(mActivity, "Đăng nhập thất bại", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

        }
        if (edUserName.getText().toString().trim().length() > 0 && edPassword.getText().toString().trim().length() > 0) {
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLogin:
                // Without a connection the button only shows a toast and never calls
                // onPrepareLogin.
                if (Utils.hasConnection(mActivity))
                    onPrepareLogin();
                else
                    Toast.makeText(mActivity, getResources().getString(R.string.no_internet), Toast.LENGTH_LONG).show();
                break;
        }
    }

}
