/*
 * Full-screen step that asks for camera, storage and audio permissions and, two seconds later,
 * forwards its own launch intent to VirtualClassActivity. The forward happens only when the extras
 * hold userName, masterName and roomName; otherwise this screen stays open. Before forwarding it
 * sets IS_MASTER when the user name equals the master name and adds a client limit. It also stores
 * the room and user names through SaveShareReferent so later screens can read them.
 */
package com.elvalin.elearning;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

import java.util.ArrayList;
import java.util.List;

public class TestActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test_activity);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        Window window = getWindow();
        // Turns the screen on, dismisses the keyguard, hides the status bar and keeps the display
        // awake while this window is visible.
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        checkDevicePermission();
        // The forward is posted to run 2000 ms later on the thread calling onCreate. It does not
        // wait for the user to answer the permission dialog.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = getIntent();
                if (intent != null && intent.getExtras() != null) {
                    Bundle extras = intent.getExtras();
                    String userName = extras.getString("userName");
                    String masterName = extras.getString("masterName");
                    String roomName = extras.getString("roomName");
                    // If any of the three names is missing, nothing is forwarded and the activity
                    // is not finished.
                    if (userName != null && masterName != null && roomName != null) {
                        Log.d("username", userName);
                        Log.d("masterName", masterName);
                        Log.d("roomName", roomName);
                        // The comparison is exact and case-sensitive: "Ann" and "ann" give
                        // IS_MASTER false.
                        if (userName.equals(masterName)) {
                            intent.putExtra("IS_MASTER", true);
                        } else {
                            intent.putExtra("IS_MASTER", false);
                        }
                        // Stored as the String "100", not an int, so readers must fetch it as a
                        // string extra.
                        intent.putExtra("MAX_CLIENT", "100");
                        SaveShareReferent.saveString("KEY_ROONAME", roomName, TestActivity.this);
                        SaveShareReferent.saveString("KEY_USERNAME", userName, TestActivity.this);
                        // The received intent is reused, so its original extras travel along with
                        // the added ones. Calling finish() removes this screen from the back
                        // stack.
                        intent.setClass(TestActivity.this, VirtualClassActivity.class);
                        startActivity(intent);
                        finish();
                    }
                }
            }
        }, 2000);
    }

    public void checkDevicePermission() {
        // Runtime permission requests apply from API 23. On older versions permissions are granted
        // at install, so nothing is requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> listPermission = new ArrayList<String>();
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.CAMERA);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.RECORD_AUDIO);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.CAPTURE_AUDIO_OUTPUT) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.CAPTURE_AUDIO_OUTPUT);
            }
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.MODIFY_AUDIO_SETTINGS) != PackageManager.PERMISSION_GRANTED) {
                listPermission.add(Manifest.permission.MODIFY_AUDIO_SETTINGS);
            }
            // Only permissions not yet granted are requested, together in one batch with request
            // code 0. This class does not override onRequestPermissionsResult, so the answers are
            // not handled here.
            if (listPermission.size() > 0) {
                String[] strListPermission = new String[listPermission.size()];
                for (int i=0; i<listPermission.size(); i++) {
                    strListPermission[i] = listPermission.get(i);
                }
                ActivityCompat.requestPermissions(this, strListPermission, 0);
            }
        }
    }

}
