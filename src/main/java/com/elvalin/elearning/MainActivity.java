/*
 * Every tab press goes through onClick, which recolours the five tabs and shows exactly one area:
 * the content frame for Home, Search or Virtual classes, the My classes pager, or the More panel.
 * The fragments for the content frame are made on first use and then only hidden and shown, with
 * currentFragment tracking the visible one. Local broadcasts either jump to My classes or refresh
 * the unread notification count shown on the More tab. That count is also fetched at start and on
 * return from the notification list.
 */
package com.elvalin.elearning;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.NotificationResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.more.notification.ListNotificationActivity;
import com.elvalin.elearning.myclass.adapter.ViewPagerAdapter;
import com.elvalin.elearning.search.virtualclass.fragment.VirtualClassFragment;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;

/**
 * The main screen after login. The bottom bar switches between Home, My classes (online and
 * offline), Search, Virtual classes and More (notifications with the count of unread ones, log out).
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Request code that lets onActivityResult recognise the return from the notification list.
     */
    private static final int REQUEST_NOTIFICATION = 100;

    private TextView tvHome, tvMyClass, tvSearch, tvVirtualClass, tvMore, tvNotification, tvLogout;
    private View flContent;
    private LinearLayout llMyClass, llMore;
    private EditText edSearch;
    private ViewPager viewPager;
    private Fragment homeFragment, searchFragment, virtualClassFragment, currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        tvHome = (TextView) findViewById(R.id.tvHome);
        tvMyClass = (TextView) findViewById(R.id.tvMyClass);
        tvSearch = (TextView) findViewById(R.id.tvSearch);
        tvVirtualClass = (TextView) findViewById(R.id.tvVirtualClass);
        tvMore = (TextView) findViewById(R.id.tvMore);
        tvNotification = (TextView) findViewById(R.id.tvNotification);
        tvLogout = (TextView) findViewById(R.id.tvLogout);
        flContent = findViewById(R.id.flContent);
        llMyClass = (LinearLayout) findViewById(R.id.llMyClass);
        llMore = (LinearLayout) findViewById(R.id.llMore);
        edSearch = (EditText) findViewById(R.id.edSearch);
        viewPager = (ViewPager) findViewById(R.id.viewPagerMyClass);

        tvHome.setOnClickListener(this);
        tvMyClass.setOnClickListener(this);
        tvSearch.setOnClickListener(this);
        tvVirtualClass.setOnClickListener(this);
        tvMore.setOnClickListener(this);
        tvNotification.setOnClickListener(this);
        tvLogout.setOnClickListener(this);

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action sends the keyword; other editor actions return
                // false so their default handling goes on.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Intent intent = new Intent(Constants.BROADCAST_SEARCH_MY_CLASS);
                    intent.putExtra(Constants.KEYWORD_SEARCH_MY_CLASS, edSearch.getText().toString());
                    // The keyword is passed on as a local broadcast, so any receiver for
                    // BROADCAST_SEARCH_MY_CLASS inside the app gets it; this activity does not
                    // listen for that action itself.
                    LocalBroadcastManager.getInstance(MainActivity.this).sendBroadcast(intent);
                    return true;
                }
                return false;
            }
        });

        IntentFilter filter = new IntentFilter(Constants.GOTO_MYCLASS);
        filter.addAction(Constants.UPDATE_NOTIFICATION);
        // Registered here and unregistered in onDestroy, so the receiver lives as long as the
        // activity does.
        LocalBroadcastManager.getInstance(this).registerReceiver(receiver, filter);

        // Selecting Home through the click handler sets the tab colours, area visibility and first
        // fragment exactly as a user's tap would.
        onClick(tvHome);
        getUnreadNotification();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
        super.onDestroy();
    }

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only two actions are registered, so any intent that is not GOTO_MYCLASS is
            // UPDATE_NOTIFICATION.
            if (Constants.GOTO_MYCLASS.equals(intent.getAction())) {
                onClick(tvMyClass);
            } else {
                getUnreadNotification();
            }
        }
    };

    @Override
    public void onClick(View v) {
        // Notification and Logout act without changing the selected tab, so they return before any
        // tab state is touched.
        if (v == tvNotification) {
            startActivityForResult(new Intent(this, ListNotificationActivity.class), REQUEST_NOTIFICATION);
            return;
        }
        if (v == tvLogout) {
            Utils.onLogout(this);
            return;
        }
        for (TextView tab : new TextView[]{tvHome, tvMyClass, tvSearch, tvVirtualClass, tvMore}) {
            tab.setTextColor(ContextCompat.getColor(this, tab == v ? R.color.colorPrimary : R.color.colorTab));
        }
        // Each tab shows one area and hides the other two; for example, Search shows flContent and
        // hides the My classes and More areas.
        flContent.setVisibility(v == tvHome || v == tvSearch || v == tvVirtualClass ? View.VISIBLE : View.GONE);
        llMyClass.setVisibility(v == tvMyClass ? View.VISIBLE : View.GONE);
        llMore.setVisibility(v == tvMore ? View.VISIBLE : View.GONE);
        // Each fragment is created once and reused, so its state survives switching between tabs.
        if (v == tvHome) {
            if (homeFragment == null) {
                homeFragment = HomeFragment.newInstance(this);
            }
            showFragment(homeFragment);
        } else if (v == tvSearch) {
            if (searchFragment == null) {
                searchFragment = SearchFragment.newInstance(this);
            }
            showFragment(searchFragment);
        } else if (v == tvVirtualClass) {
            if (virtualClassFragment == null) {
                virtualClassFragment = VirtualClassFragment.newInstance(this);
            }
            showFragment(virtualClassFragment);
        } else if (v == tvMyClass && viewPager.getAdapter() == null) {
            // The pages are made when the section is first shown, so they load only then.
            viewPager.setAdapter(new ViewPagerAdapter(this, getSupportFragmentManager()));
            ((TabLayout) findViewById(R.id.tabsMyClass)).setupWithViewPager(viewPager);
        }
    }

    /**
     * Hides the fragment on screen and shows the given one in flContent, adding it the first time.
     * Because fragments are hidden rather than replaced, the ones not on screen stay alive.
     */
    private void showFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // A fragment that is already added is only shown again; the fragment manager rejects
        // adding the same fragment twice.
        if (fragment.isAdded()) {
            transaction.show(fragment);
        } else {
            transaction.add(R.id.flContent, fragment);
        }
        transaction.commit();
        // Recorded after the commit so the next call knows which fragment to hide.
        currentFragment = fragment;
    }

    /**
     * Requests the unread notifications with the stored access token and writes their count onto
     * the More tab label.
     */
    private void getUnreadNotification() {
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.LIST_NOTIFICATION_UNREAD))
                .addHeader("Authorization", "Bearer " + Application.getInstance().access_token)
                .as(NotificationResponse.class)
                .setCallback(new FutureCallback<NotificationResponse>() {
                    @Override
                    public void onCompleted(Exception e, NotificationResponse response) {
                        // A failed request, which gives a null response, and a response without a
                        // list both count as zero.
                        int count = response != null && response.getData() != null ? response.getData().size() : 0;
                        String more = getString(R.string.more);
                        // With three unread notifications the tab shows the label followed by "
                        // (3)"; with zero it shows the plain label.
                        tvMore.setText(count > 0 ? more + " (" + count + ")" : more);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The count is reloaded whatever the result code, since notifications may have been read
        // in the list.
        if (requestCode == REQUEST_NOTIFICATION) {
            getUnreadNotification();
        }
    }
}
