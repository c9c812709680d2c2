/*
 * Fetches notifications from the LIST_NOTIFICATION_ALL web service through Ion, sending the app's
 * bearer token, and shows them through ListNotificationAdapter. Each load switches the screen
 * between the list and a no-data layout. onCreate looks up views, then wires listeners, then
 * starts the first load, and a pull-to-refresh clears the adapter and runs the same load again.
 * Every load ends by stopping the progress bar and the refresh spinner, whether it stops offline,
 * with an error or with data. Leaving sets RESULT_OK and plays the slide-out animation.
 */
package com.elvalin.elearning.more.notification;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.NotificationResponse;
import com.elvalin.elearning.common.utils.Utils;

public class ListNotificationActivity extends AppCompatActivity implements View.OnClickListener {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ImageView imvBack;
    private RelativeLayout rlNodata;

    private ListNotificationAdapter adapter;

    private RecyclerView recyclerViews;

    private ProgressBar prBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Replaces this activity's enter transition with the slide_in/slide_out pair.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

        setContentView(R.layout.activity_list_notification);

        // Hide actionbar
        ActionBar actionBar = getSupportActionBar();

        if (actionBar != null)
        {
            actionBar.hide();
        }

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getIntent().getExtras();

        // The order matters: setOnclickView and getListNotification use the views and the adapter
        // that initView creates.
        initView();
        setOnclickView();


        getListNotification();


    }

    private void initView()
    {
        // Toolbar
        imvBack = (ImageView)findViewById(R.id.imvBack);

        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);

        prBar = (ProgressBar)findViewById(R.id.prBar);

        recyclerViews = (RecyclerView)findViewById(R.id.recyclerViews);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);

        recyclerViews.setLayoutManager(linearLayoutManager);

        // One adapter lives for the whole activity. Each refresh clears and refills it rather than
        // replacing it.
        adapter = new ListNotificationAdapter(this);

        recyclerViews.setAdapter(adapter);

        rlNodata = (RelativeLayout)findViewById(R.id.rlNodata);

    }

    private void setOnclickView()
    {
        imvBack.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Clearing and notifying first empties the list on screen while the reload is
                // running.
                adapter.clear();
                adapter.notifyDataSetChanged();

                getListNotification();

            }
        });

    }

    private void getListNotification()
    {
        // Offline, only the spinners stop and the list and no-data layout stay as they were. After
        // a pull-to-refresh, that leaves an already cleared, empty list on screen.
        if (!Utils.isNetworkAvailable(this))
        {
            prBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);

            return;
        }

        Application app = Application.getInstance();

        String url = Utils.getApiUrl(Webservice.LIST_NOTIFICATION_ALL);

        // The JSON reply is mapped to NotificationResponse. The callback never inspects its
        // exception argument, so a failed request is handled the same way as an empty result.
        Ion.with(this)
                .load(url)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(NotificationResponse.class)
                .setCallback(new FutureCallback<NotificationResponse>() {

                    @Override
                    public void onCompleted(Exception e, NotificationResponse response) {

                        prBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);

                        // Clears before adding, so each load replaces the previous items instead
                        // of appending to them.
                        adapter.clear();

                        // A null response, null data or an empty list all show the no-data layout
                        // instead of the list.
                        if (response != null && response.getData() != null && response.getData().size() > 0) {

                            adapter.addAll(response.getData());

                            adapter.notifyDataSetChanged();

                            recyclerViews.setVisibility(View.VISIBLE);
                            rlNodata.setVisibility(View.GONE);

                        }
                        else
                        {
                            recyclerViews.setVisibility(View.GONE);
                            rlNodata.setVisibility(View.VISIBLE);
                        }
                    }

                });

    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imvBack)
        {
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {

        Intent data = new Intent();

        // The result is set before super.onBackPressed finishes the activity. A caller that
        // started it for a result therefore receives RESULT_OK with an empty intent.
        setResult(RESULT_OK, data);

        super.onBackPressed();

        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);

        finish();

    }
}
