/*
 * Shows MyOfflineClassFragment in flContent, with the action bar hidden.
 */
package com.elvalin.elearning;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

import com.elvalin.elearning.myclass.offline.MyOfflineClassFragment;

/**
 * The classes stored for offline learning, opened from the login screen without signing in.
 */
public class OfflineActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offline);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // The fragment is added only on a fresh start; after recreation the fragment manager
        // restores the one already added, and adding again would place a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.flContent, MyOfflineClassFragment.newInstance(this))
                    .commit();
        }
    }
}
