/*
 * Signs a user in and sends them to the next screen. onCreate copies the bundled SQLite database
 * from assets on first run, reads any notification payload from the launching intent, wires the
 * views and asks for runtime permissions. A login click either posts the typed credentials
 * directly or, for addresses on one mail domain, first opens Login365WebviewActivity and then
 * posts the id_token it returns. Both paths end in onLogin, whose response callbackLogin decodes
 * as a JWT and stores on the Application singleton before opening the screen the payload points
 * to, or MainActivity. The fields id_token and mNotificationInfo and the looked-up views are
 * shared state across these steps.
 */
package com.elvalin.elearning;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.auth0.android.jwt.Claim;
import com.auth0.android.jwt.JWT;
import com.google.gson.Gson;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.NotificationInfo;
import com.elvalin.elearning.common.object.UserInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.more.notification.DetailNotificationActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the login and offline buttons, with onClick dispatching by
 * view id.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {

    private Button btnLogin, btnOffline;
    private ImageView imvLogo;
    private EditText edUserName;
    private EditText edPassword;
    private TextView tvVersion;
    private TextView tvLabelLogin;
    private TextView tvForgotPassword;
    private ScrollView login_form;
    private DatabaseHelper mDBHelper;
    private RelativeLayout rlLoadingLogin;
    /**
     * Payload from the notification that launched this screen. It stays null when the intent has
     * no extras or its "data" JSON fails to parse, and a successful login then goes to
     * MainActivity.
     */
    NotificationInfo mNotificationInfo = null;
  /**
   * Sent with every login request. It is empty for a plain username and password login, because
   * onClick clears it, or holds the token returned by the web login in onActivityResult.
   */
  private   String id_token = "";
    /**
     * Request code for the web-login activity; onActivityResult acts only on results carrying this
     * code.
     */
    private int  EVENT_LOGIN_365 = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // set app always on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        mDBHelper = new DatabaseHelper(this);
        // The asset copy runs only when no file exists at the app's database path, so an existing
        // local database is not overwritten. The offline files folder is also cleared on that same
        // first run.
        if (!getApplicationContext().getDatabasePath("elearning.sqlite").exists()) {
            // Below Android P the helper's readable database is opened before the copy. On P and
            // later the copy writes straight to the path, and copyDatabase creates the parent
            // folder itself.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.P) {
                mDBHelper.getReadableDatabase();
            }
            copyDatabase(this);
            deleteOfflineFile();
        }

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String status = bundle.getString("data");
            // Two payload shapes are accepted. If the "data" extra is absent or empty, the fields
            // come from separate extras (NotiId1, NotiId2, classTitle, code). Otherwise "data" is
            // parsed as NotificationInfo JSON, and a parse failure is only logged, leaving
            // mNotificationInfo null.
            if (status == null || status.equals("")) {
                mNotificationInfo = new NotificationInfo();
                mNotificationInfo.setNotiId1(bundle.getString("NotiId1"));
                mNotificationInfo.setNotiId2(bundle.getString("NotiId2"));
                mNotificationInfo.setClassTitle(bundle.getString("classTitle"));
                mNotificationInfo.setCode(bundle.getString("code"));
            } else {
                try {
                    mNotificationInfo = new Gson().fromJson(status, NotificationInfo.class);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }

        // initView must run first because setOnclickView and hideKeyboard use the views and
        // viewGroup it looks up; calling them earlier would throw NullPointerException.
        initView();
        setOnclickView();
        hideKeyboard();
        checkDevicePermission();
    }


    private void deleteOfflineFile() {
        try {
            // Removes the folder named by Constants.PATH_NAME at the root of external storage. Any
            // exception is caught and only logged, so first-run setup continues.
            File rootFile = new File(Environment.getExternalStorageDirectory().getAbsoluteFile() + "/" + Constants.PATH_NAME);
            Utils.deleteRecursive(rootFile);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setOnclickView() {
        btnOffline.setOnClickListener(this);
        // The global layout listener reacts to size changes of the content root, which is how
        // keyboardLayoutListener detects the keyboard showing or hiding.
        viewGroup.getViewTreeObserver().addOnGlobalLayoutListener(keyboardLayoutListener);

        btnLogin.setOnClickListener(this);
        tvForgotPassword.setOnClickListener(this);

        edPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the IME send action on the password field submits the form. Returning false
                // for any other action leaves that event unconsumed.
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    actionLogin();
                    handled = true;
                }
                return handled;
            }

        });

    }


    private void initView() {
        // The first child of the content frame is the root of activity_login.
        // keyboardLayoutListener compares its height with the window root height.
        viewGroup = (ViewGroup) ((ViewGroup) this.findViewById(android.R.id.content)).getChildAt(0);
        btnLogin = findViewById(R.id.btnLogin);
        btnOffline = findViewById(R.id.btnOffline);
        imvLogo = findViewById(R.id.imvLogo);
        edUserName = findViewById(R.id.edUserName);
        edPassword = findViewById(R.id.edPassword);
        tvVersion = findViewById(R.id.tvVersion);
        tvLabelLogin = findViewById(R.id.tvLabelLogin);
        tvForgotPassword = findViewById(R.id.tvForgotPassword);
        login_form = findViewById(R.id.login_form);
        rlLoadingLogin = findViewById(R.id.rlLoadingLogin);
    }

    public void hideKeyboard() {
        // Touching the scroll form or the login button hides the soft keyboard. Each listener
        // returns false, so the touch still reaches the view and scrolling and the button click
        // keep working.
        login_form.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        btnLogin.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        // Keeps the soft keyboard hidden when the window opens, even if an input field has focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Pattern.matches needs the whole text to match. Untrimmed text with a leading space
            // therefore fails the pattern and takes the password path.
            case R.id.btnLogin:
                // accounts of this domain sign in through the Office 365 web login
                if(Pattern.matches("[a-zA-Z0-9._-]+@airline-services.example", edUserName.getText().toString()))
                {
                    onGoToLogin365();
                }
                else
                {
                    // Clearing id_token keeps a token from an earlier web login out of this plain
                    // password request.
                    id_token = "";
                    actionLogin();
                }
                break;
            // Opens OfflineActivity without finishing this screen, so back returns to the login
            // form.
            case R.id.btnOffline:
                Intent intent = new Intent(this, OfflineActivity.class);
                startActivity(intent);
                break;
        }

    }

    public void actionLogin() {
        // Both fields are checked after trimming, so whitespace-only input counts as empty and
        // shows a toast. The network check runs only after both fields pass.
        if (edUserName.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Bạn chưa nhập tên đăng nhập", Toast.LENGTH_SHORT).show();
        } else if (edPassword.getText().toString().trim().equals("")) {
            Toast.makeText(this, "Bạn chưa nhập mật khẩu", Toast.LENGTH_SHORT).show();
        } else {
            if (Utils.isNetworkAvailable(this)) {

                // The form is swapped for the loading view at once. onLogin runs 2000 ms later
                // through a Handler created on the calling thread.
                showLoadingLogin();

                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        onLogin();
                    }
                }, 2000);

            } else {
                Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            }

        }
    }

    private void showLoadingLogin() {
        // showLoadingLogin and hideLoadingLogin set the two views to opposite states, so exactly
        // one of the loading view and the form is visible.
        rlLoadingLogin.setVisibility(View.VISIBLE);
        login_form.setVisibility(View.GONE);
    }

    private void hideLoadingLogin() {
        rlLoadingLogin.setVisibility(View.GONE);
        login_form.setVisibility(View.VISIBLE);
    }

    private void onLogin() {
        // Sends a form-encoded POST with the password grant. Username and password are read and
        // trimmed at send time, and id_token is whatever the field holds at that moment.
        Ion.with(this)
                .load("POST", Utils.getApiUrl(Webservice.LOGIN))
                .setBodyParameter("grant_type", "password")
                .setBodyParameter("client_id", "web")
                .setBodyParameter("scope", "")
                .setBodyParameter("id_token", id_token)
                .setBodyParameter("is_mobile", "1")
                .setBodyParameter("username", edUserName.getText().toString().trim())
                .setBodyParameter("password", edPassword.getText().toString().trim())
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // A transport error or a null body both hide the loading view and show the
                        // failure toast. Only a non-null body reaches callbackLogin.
                        if (e == null) {
                            if (result != null) {
                                callbackLogin(result);
                            } else {
                                hideLoadingLogin();
                                Toast.makeText(LoginActivity.this, "Đăng nhập thất bại", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            hideLoadingLogin();
                            Toast.makeText(LoginActivity.this, "Đăng nhập thất bại", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void callbackLogin(String result) {
        try {
            Application application = Application.getInstance();

            // A JSONException from malformed JSON or a missing access_token key lands in the catch
            // below, which shows a toast and restores the form.
            JSONObject jsonObject = new JSONObject(result);
            String access_token = jsonObject.getString("access_token");

            // The access token is a JWT. Its userid, username, displayname, fullname and email
            // claims are read from the decoded payload into a UserInfo.
            JWT jwt = new JWT(access_token);
            Map<String, Claim> values = jwt.getClaims();

            String userId = values.get("userid").asString();
            String userName = values.get("username").asString();
            String displayName = values.get("displayname").asString();
            String full_name = values.get("fullname").asString();
            String email = values.get("email").asString();

            UserInfo mUserInfo = new UserInfo();
            mUserInfo.setUserId(userId);
            mUserInfo.setUserName(userName);
            mUserInfo.setDisplayName(displayName);
            mUserInfo.setFullName(full_name);
            mUserInfo.setEmail(email);

            // The user and the raw token are kept on the Application singleton, so they outlive
            // this activity, which finishes below.
            application.currentUser = mUserInfo;
            application.access_token = access_token;

            // The trimmed username is saved twice: under "KEY_USERNAME" through SaveShareReferent
            // and under Constant.USERNAME through Utils.
            SaveShareReferent.saveString("KEY_USERNAME", edUserName.getText().toString().trim(), this);

            Utils.saveSharedPrefrece(Constant.USERNAME,edUserName.getText().toString().trim(),this);
            // The notification code picks the target screen. Noti1 to Noti3, Noti5 to Noti7 and
            // Noti10 open the class detail; Noti4, Noti8, Noti9 and Noti11 open the notification
            // detail; Noti12 and Noti13 open the discussion detail. A null or any other code, like
            // a missing payload, opens MainActivity. Every branch finishes this activity, so back
            // does not return to login.
            if (mNotificationInfo != null) {
                if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti1)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti2)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti3)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti4)) {
                    gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti5)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti6)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti7)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti8)) {
                    gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti9)) {
                    gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti10)) {
                    gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti11)) {
                    gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti12)) {
                    gotoDetailDiscuss();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti13)) {
                    gotoDetailDiscuss();
                } else {
                    Intent intent = new Intent();
                    intent.setClass(LoginActivity.this, MainActivity.class);
                    startActivity(intent);
                    finish();
                }
            } else {
                Intent intent = new Intent();
                intent.setClass(LoginActivity.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

        } catch (JSONException e) {
            Toast.makeText(LoginActivity.this, "Đăng nhập thất bại", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
            hideLoadingLogin();
        }
    }

    private void gotoDetailClass() {
        // The class screen gets NotiId1 as its "Id", along with the class title and a flag marking
        // that it was opened from a notification.
        String id = mNotificationInfo.getNotiId1();
        String classTitle = mNotificationInfo.getClassTitle();
        Intent intentDetail = new Intent(LoginActivity.this, DetailOnlineClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Id", id);
        bundle.putBoolean("isFromNotification", true);
        bundle.putString("classTitle", classTitle);
        intentDetail.putExtras(bundle);
        startActivity(intentDetail);
        finish();

    }

    private void gotoDetailNotification() {
        Intent intent = new Intent(LoginActivity.this, DetailNotificationActivity.class);
        Bundle bundle = new Bundle();
        // The whole payload travels as a Serializable extra under "data", which requires
        // NotificationInfo to implement Serializable.
        bundle.putSerializable("data", mNotificationInfo);
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    private void gotoDetailDiscuss() {
        Intent intent = new Intent(LoginActivity.this, DetailDiscussActivity.class);
        // Discussions are keyed by NotiId2, not by NotiId1.
        intent.putExtra("Id", mNotificationInfo.getNotiId2());
        startActivity(intent);
        finish();
    }

    public void checkDevicePermission() {
        // Runtime permissions exist only from Android M, so nothing is requested below it. Each of
        // the seven permissions not yet granted is collected, and all of them go into a single
        // requestPermissions call with request code 0. If every permission is already granted, no
        // request is made.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermissionsNeeded = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.CAPTURE_AUDIO_OUTPUT) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAPTURE_AUDIO_OUTPUT);
            }
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            if (ContextCompat.checkSelfPermission(LoginActivity.this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (listPermissionsNeeded.size() > 0) {
                // The list is copied into an array because requestPermissions takes a String[].
                String[] permissions = new String[listPermissionsNeeded.size()];
                for (int x = 0; x < listPermissionsNeeded.size(); x++) {
                    permissions[x] = listPermissionsNeeded.get(x);
                }
                ActivityCompat.requestPermissions(this, permissions, 0);
            }
        }
    }

    /**
     * Height gap between the window root and the content root, measured on the first layout pass.
     * It serves as the baseline for a layout without the keyboard.
     */
    private int firstDiffHeight = 0;
    /**
     * True until the first onGlobalLayout call records firstDiffHeight.
     */
    private boolean isFirstShow = true;

    /**
     * Content root found in initView and observed by keyboardLayoutListener.
     */
    private ViewGroup viewGroup;

    // hides the logo and label while the soft keyboard shrinks the layout
    private ViewTreeObserver.OnGlobalLayoutListener keyboardLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            int rootViewHeight = viewGroup.getRootView().getHeight();
            int viewGroupHeight = viewGroup.getHeight();

            // The baseline is taken once only. Every later layout pass is compared against that
            // first measurement.
            if (isFirstShow) {
                firstDiffHeight = rootViewHeight - viewGroupHeight;
                isFirstShow = false;
            }

            // A gap bigger than the baseline means the content shrank, for example because the
            // keyboard opened. With a root of 1920 and content of 1800 the baseline is 120; if the
            // content drops to 1100, the gap of 820 exceeds it, so the logo and label hide.
            // tvVersion stays GONE in both branches.
            if ((rootViewHeight - viewGroupHeight) > firstDiffHeight) {
                imvLogo.setVisibility(View.GONE);
                tvVersion.setVisibility(View.GONE);
                tvLabelLogin.setVisibility(View.GONE);
            } else {
                imvLogo.setVisibility(View.VISIBLE);
                tvVersion.setVisibility(View.GONE);
                tvLabelLogin.setVisibility(View.VISIBLE);
            }
        }
    };

    private boolean copyDatabase(Context context) {
        try {
            // Copies the bundled asset to the app's database path in 1024-byte chunks. read
            // returns -1 at the end of the stream, which stops the loop.
            InputStream inputStream = context.getAssets().open("elearning.sqlite");
            File outFile = context.getDatabasePath("elearning.sqlite");
            // mkdirs creates the databases folder if it is absent, because FileOutputStream does
            // not create missing parent folders.
            outFile.getParentFile().mkdirs();
            OutputStream outStream = new FileOutputStream(outFile);
            byte[] buff = new byte[1024];
            int length = 0;
            while ((length = inputStream.read(buff)) > 0) {
                outStream.write(buff, 0, length);
            }
            outStream.flush();
            outStream.close();
            // Returns true only after the whole copy has been written. Any exception is logged and
            // makes the method return false.
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public void onGoToLogin365(){
        // The web login runs in Login365WebviewActivity and reports back through onActivityResult
        // under EVENT_LOGIN_365.
        Intent intent = new Intent(this, Login365WebviewActivity.class);

        startActivityForResult(intent, EVENT_LOGIN_365);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK leaves the form as it was. On success the returned
        // id_token is stored for onLogin, and the loading view shows for 1000 ms before the
        // request.
        if(requestCode == EVENT_LOGIN_365 && resultCode == RESULT_OK){
            id_token = data.getStringExtra("id_token");
            showLoadingLogin();
            new Handler().postDelayed(new Runnable() {
                        public void run() {
                            // The password field is given a fixed value before onLogin, which
                            // reads it and sends it alongside the id_token. The username stays as
                            // the user typed it.
                            edPassword.setText("123456");
                            onLogin();
                        }
                    }, 1000);
        }
    }
}
