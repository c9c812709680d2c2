/*
 * Runs the login screen. It fetches a captcha tied to a random per-instance UUID, then posts the
 * username, the encrypted password and an encrypted "uuid|captcha" key to the login endpoint
 * through Ion. onCreate keeps the intent extras in bundle and then calls startForm, which hides
 * the keyboard, loads the first captcha and requests runtime permissions. When that first captcha
 * load succeeds, a login starts automatically with the credentials from the extras or from the
 * saved preferences. The fields retryCount, captchaReady and reloadCaptChaCount are shared between
 * the login and captcha callbacks and decide when the captcha block is shown and when reloads
 * happen.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.respone.LoginResponse;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Constant;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CancellationException;

public class LoginViettelActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText edUsername;
    private EditText edPassword;
    private LinearLayout captchaBlock;
    private EditText captcha;
    private ImageView captchaImage;
    private ImageView reloadCaptcha;
    private Button login;
    private ProgressDialog dlgLoading = null;
    /**
     * Created once per activity instance and used in every captcha URL and in the encrypted login
     * key, so the server can match the typed code to the image it issued; a new activity instance
     * gets a new UUID.
     */
    private final UUID uuid = UUID.randomUUID();
    /**
     * Sent to the login endpoint as the typeOs body parameter.
     */
    private String TYPE_DEVICE="1";
    /**
     * Counts finished login requests, whether they succeed or fail; once it passes 2 the captcha
     * block is made visible and stays visible.
     */
    private int retryCount;
    /**
     * Set by both captcha callbacks; onResume triggers a reload while this is false.
     */
    private boolean captchaReady;
    /**
     * Counts failed captcha reloads; only the first two failures show the retry dialog, and
     * nothing in this class resets the count.
     */
    private int reloadCaptChaCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_app_login);
        Bundle extras = getIntent().getExtras();
        initView();
        setOnclickView();
        // Assigned before startForm, so the captcha callback started there can read the extras.
        bundle = extras;

        startForm();
    }

    private void initView() {
        edUsername = (EditText) findViewById(R.id.edUserName);
        edPassword = (EditText) findViewById(R.id.edPassword);
        captcha = (EditText) findViewById(R.id.captcha);
        captchaImage = (ImageView) findViewById(R.id.captchaImage);
        reloadCaptcha = (ImageView) findViewById(R.id.reloadCaptcha);
        captchaBlock  = (LinearLayout) findViewById(R.id.captcha_block);
        login= (Button) findViewById(R.id.btnLogin);
        captcha.setOnEditorActionListener(editorAction);
    }

    private void setOnclickView() {
        login.setOnClickListener(this);
    }

    private void startForm() {
        hideKeyboard();
        generateCapcha();
        checkDevicePermission();
    }
    private void hideKeyboard() {
        // Returns false so the touch still reaches the scroll view and scrolling keeps working
        // after the keyboard is hidden.
        View.OnTouchListener listener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        };
        ScrollView scrollView = (ScrollView) findViewById(R.id.srView);
        scrollView.setOnTouchListener(listener);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void generateCapcha() {
        try {
            // Math.random gives each request a different ts value, and the uuid ties the image to
            // this screen's later login key.
            String linkCapcha = "https://elearning.example/api/Captcha.aspx" + "?ts=" + Math.random() + "&uuid=" + uuid;
            // The downloaded bitmap is not put into captchaImage; here it only serves as a success
            // signal that may trigger the automatic login.
            Ion.with(this)
                    .load(linkCapcha)
                    .asBitmap()
                    .setCallback(new FutureCallback<Bitmap>() {
                        @Override
                        public void onCompleted(Exception e, Bitmap input) {
                            reloadCaptcha.setEnabled(true);
                            if (e == null && input != null) {
                                captchaReady = true;
                                // Extras take priority: when the activity was started with a
                                // bundle, its KEY_USERNAME and KEY_PASSWORD are used even if saved
                                // preferences exist.
                                if (bundle != null) {
                                    String username = bundle.getString("KEY_USERNAME");
                                    String password = bundle.getString("KEY_PASSWORD");
                                    onLoginClicked(username, password);
                                }else{
                                    String strUsername = Utils.getSharedPrefrece(Constant.USERNAME,LoginViettelActivity.this);
                                    String strPassword = Utils.getSharedPrefrece(Constant.PASSWORD,LoginViettelActivity.this);
                                    // Auto-login runs only when both saved values are non-empty;
                                    // otherwise the user has to log in by hand.
                                    if (!strUsername.equals("") && !strPassword.equals("")) {
                                        onLoginClicked(strUsername, strPassword);
                                    }
                                }
                            } else {
                                captchaReady = false;
                            }
                        }
                    });
        } catch (Exception ex) {
            Log.d("login", ex.getMessage());
        }
    }

    @Override
    public void onClick(View v) {
        // Only the login button is handled; the captcha field's Done action goes through
        // editorAction instead.
        switch (v.getId()) {
            case R.id.btnLogin:{
                String strUsername = edUsername.getText().toString().trim();
                String strPassword = edPassword.getText().toString().trim();
                onLoginClicked(strUsername, strPassword);
                break;
            }
        }
    }

    public void onReloadCaptcha(View v) {
        // Disabled until the callback runs, so a second tap cannot start another load while one is
        // in flight.
        reloadCaptcha.setEnabled(false);
        String linkCapcha = "https://elearning.example/api/Captcha.aspx" + "?ts=" + Math.random() + "&uuid=" + uuid;
        // Ion shows the placeholder while loading and the same drawable on error, so the image
        // view is never left empty.
        Ion.with(captchaImage)
                .placeholder(R.drawable.ic_captcha)
                .error(R.drawable.ic_captcha)
                .load(linkCapcha)
                .setCallback(new FutureCallback<ImageView>() {
                    @Override
                    public void onCompleted(Exception e, ImageView imageView) {
                        reloadCaptcha.setEnabled(true);
                        // A cancelled load counts as ready just like a success; only a real error
                        // marks the captcha as not ready.
                        if (e == null || e instanceof CancellationException) {
                            captchaReady = true;
                        } else {
                            captchaReady = false;
                            reloadCaptChaCount++;
                            // Example: the first and second failed reloads each show the dialog,
                            // but the third and later failures stay silent because the count is
                            // already 3.
                            if(reloadCaptChaCount<3){
                                AlertDialog.Builder builder = new AlertDialog.Builder(LoginViettelActivity.this);
                                builder.setTitle("Thông báo");
                                builder.setMessage(R.string.err_no_internet_connection).setCancelable(false)
                                        .setPositiveButton("Đồng ý",
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        // The OK button retries by simulating a tap on the
                                                        // reload icon.
                                                        reloadCaptcha.performClick();
                                                    }
                                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                            }

                        }
                        // The captcha block stays hidden for the first three attempts. Example:
                        // after the third login, retryCount is 3, so this check fails and the
                        // block made visible by the login callback stays shown.
                        if (retryCount < 3) {
                            captchaBlock.setVisibility(View.GONE);
                        }
                    }
                });

    }
    @Override
    protected void onResume() {
        super.onResume();
        // On the first resume, generateCapcha's callback has usually not run yet, so captchaReady
        // is still false and a reload click is also fired.
        if(!captchaReady && reloadCaptcha != null) {
            reloadCaptcha.performClick();
        }
    }
     /**
      * Used by the button, the keyboard Done action and the automatic login after the first
      * captcha load; it always reads the current captcha field text.
      */
     public void onLoginClicked(final String strUserName, final String strUserPass) {
        try {
            String captchaCode = captcha.getText().toString();
            // Empty input only shows a dialog: no request is sent and retryCount does not change.
            if (strUserName.length() == 0 || strUserPass.length() == 0) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                dialog.setTitle("Thông báo");
                dialog.setMessage("Bạn phải nhập username và password");
                dialog.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                }).create().show();
                return;
            }
            // The dialog cannot be cancelled, so it blocks input until the network callback
            // dismisses it.
            dlgLoading = ProgressDialog.show(this, "", "Đang đăng nhập");
            dlgLoading.setCancelable(false);
            dlgLoading.show();
            // Example: with the code "ab12", the string "<uuid>|ab12" is encrypted and sent as the
            // key parameter.
            String strEndCaptchaCode = Utils.encrypt(uuid.toString() + "|" + captchaCode);
            String endStrPassword = Utils.encrypt(strUserPass);
            String key= Build.VERSION.SDK_INT+"";
             // The username goes both into the query string and into the form body; the password
             // is sent only in encrypted form.
             Ion.with(this)
                    .load("https://elearning.example/api/login"+"?userName="+strUserName)
                    .setBodyParameter("userName",strUserName)
                    .setBodyParameter("password",Utils.encrypt(strUserPass))
                    .setBodyParameter("typeOs",TYPE_DEVICE)
                    .setBodyParameter("VersionOs",Build.VERSION.SDK_INT+"")
                    .setBodyParameter("key",strEndCaptchaCode)
                    .as(LoginResponse.class)
                    .setCallback(new FutureCallback<LoginResponse>() {
                        @Override
                        public void onCompleted(Exception e, LoginResponse result) {
                            dlgLoading.dismiss();
                            // The login counts as successful only when the response parses and
                            // isSuccess() returns "0"; a null result from a network or parse error
                            // falls through to the failure toast.
                            if (result != null && result.isSuccess().equals("0") ) {
                                // The username is saved through two stores. The KEY_USERNAME entry
                                // is what the main screen's popup shows, and the Utils preferences
                                // feed the automatic login next time.
                                SaveShareReferent.saveString("KEY_USERNAME",strUserName,LoginViettelActivity.this);
                                Utils.saveSharedPrefrece(Constant.USERNAME,strUserName,LoginViettelActivity.this);
                                Utils.saveSharedPrefrece(Constant.PASSWORD,strUserPass,LoginViettelActivity.this);
                                Intent i = new Intent();
                              i.setClass(LoginViettelActivity.this, MainActivity.class);
                                startActivity(i);
                                finish();
                            } else {
                                Toast.makeText(LoginViettelActivity.this,"Đăng nhập thất bại",Toast.LENGTH_SHORT).show();
                            }
                            // Incremented after a success too, even though finish() has already
                            // been called by then.
                            retryCount++;
                            // Example: the first two failures only show a toast; the third attempt
                            // makes retryCount 3, which requests a new captcha and shows the
                            // captcha block.
                            if (retryCount > 2) {
                                reloadCaptcha.performClick();
                                captchaBlock.setVisibility(View.VISIBLE);
                            }
                        }
                    });

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    private Bundle bundle;

    private final static int MY_PERMISSIONS_REQUEST_CODE = 0;

    public void checkDevicePermission() {
        // Below Android 6.0 permissions are granted at install time, so nothing is requested at
        // runtime.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> lstPermiss = new ArrayList<>();
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                lstPermiss.add(Manifest.permission.CAMERA);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lstPermiss.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                lstPermiss.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                lstPermiss.add(Manifest.permission.RECORD_AUDIO);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAPTURE_AUDIO_OUTPUT) != PackageManager.PERMISSION_GRANTED) {
                lstPermiss.add(Manifest.permission.CAPTURE_AUDIO_OUTPUT);
            }
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                lstPermiss.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // Only the permissions not yet granted are requested, all in a single system prompt.
            if (lstPermiss.size() > 0) {
                String[] temp = new String[lstPermiss.size()];
                for (int i = 0; i < lstPermiss.size(); i++) {
                    temp[i] = lstPermiss.get(i);
                }
                ActivityCompat.requestPermissions(this, temp, MY_PERMISSIONS_REQUEST_CODE);
            }
        }
    }

    /**
     * Pressing Done on the captcha field submits the same trimmed username and password as the
     * login button.
     */
    TextView.OnEditorActionListener editorAction = new TextView.OnEditorActionListener() {
        @Override
        public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                String strUsername = edUsername.getText().toString().trim();
                String strPassword = edPassword.getText().toString().trim();
                onLoginClicked(strUsername, strPassword);
                return true;
            }
            return false;
        }
    };

}
