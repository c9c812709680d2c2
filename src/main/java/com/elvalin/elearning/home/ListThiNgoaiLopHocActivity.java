/*
 * Fetches a list of test records from a web service and shows them in a vertical list, with a
 * placeholder view when the reply is empty. onCreate prepares the window, then initView creates
 * the views and adapter, setOnclickView wires the back icon and pull-to-refresh, and
 * getThiNgoaiLopHoc sends the first request, which needs those views already assigned. Each reply
 * replaces the adapter contents. The progress bar and refresh spinner are stopped on every
 * outcome, including when there is no network. Both the back icon and the system back key leave
 * through onBackPressed with the reverse slide animation.
 */
package com.elvalin.elearning.home;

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
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.TestOutsideResponse;
import com.elvalin.elearning.common.utils.Utils;

public class ListThiNgoaiLopHocActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView imvBack;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar prBar;
    private RecyclerView recyclerViews;
    private ListThiNgoaiLopHocAdapter adapter;
    private RelativeLayout rlNodata;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_list_thingoailophoc);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Fullscreen, keep screen on, turn screen on and dismiss keyguard
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initView();
        setOnclickView();
        getThiNgoaiLopHoc();
    }
    private void initView(){
        imvBack = findViewById(R.id.imvBack);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        prBar = findViewById(R.id.prBar);

        recyclerViews = findViewById(R.id.recyclerViews);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListThiNgoaiLopHocActivity.this);
        recyclerViews.setLayoutManager(mLayoutManager);
        // The layout manager is set first because the adapter's constructor only attaches its
        // scroll listener to a RecyclerView that already has a LinearLayoutManager.
        adapter = new ListThiNgoaiLopHocAdapter(ListThiNgoaiLopHocActivity.this, recyclerViews);
        recyclerViews.setAdapter(adapter);
        rlNodata = findViewById(R.id.rlNodata);
    }
    private void setOnclickView(){
        imvBack.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                adapter.clear();
                adapter.notifyDataSetChanged();
                getThiNgoaiLopHoc();
            }
        });
    }

    private void getThiNgoaiLopHoc(){
        if(!Utils.isNetworkAvailable(this)){
            // Offline, the loading indicators are hidden and no request is sent, so the list keeps
            // what it showed before; after a pull-to-refresh, that is an empty list.
            prBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application app = Application.getInstance();
        String queryStr = "";
        // The year parameter is always sent as 0, giving the query "?year=0".
        queryStr += "?year=" + 0;
        Ion.with(this)
                .load("GET",Utils.getApiUrl(Webservice.TEST_OUTSIDE_CLASS) + queryStr)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(TestOutsideResponse.class)
                .setCallback(new FutureCallback<TestOutsideResponse>() {
                    @Override
                    public void onCompleted(Exception e, TestOutsideResponse result) {
                        // Clearing here as well as on refresh means each reply replaces the rows
                        // rather than appending to them, so the first load cannot duplicate
                        // entries either.
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        prBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // A null result (the exception is ignored) or any status other than the
                        // exact string "true" shows the error toast and leaves the list empty,
                        // since it was just cleared.
                        if(result != null && result.getStatus().equals("true")) {
                            if(result.getData() != null && result.getData().size() > 0) {
                                adapter.addAll(result.getData());
                                adapter.notifyDataSetChanged();
                                recyclerViews.setVisibility(View.VISIBLE);
                                rlNodata.setVisibility(View.GONE);
                            }else{
                                // An empty or missing data list swaps the list for the no-data
                                // placeholder; a later non-empty reply swaps them back.
                                recyclerViews.setVisibility(View.GONE);
                                rlNodata.setVisibility(View.VISIBLE);
                            }
                        }else{
                            Toast.makeText(ListThiNgoaiLopHocActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.imvBack){
            onBackPressed();
        }
    }
    @Override
    public void onBackPressed() {
        // The super call finishes the activity; the exit transition set right after it replaces
        // the default one.
        super.onBackPressed();
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        finish();
    }
}
