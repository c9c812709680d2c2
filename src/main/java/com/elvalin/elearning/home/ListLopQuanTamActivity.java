/*
 * Fetches a list of online class records for the signed-in user from a web service and shows them
 * in a vertical list. onCreate prepares the window, then initView builds the list and its adapter,
 * setOnclickView wires the back icon and pull-to-refresh, and getListClass sends the first
 * request. This order matters because the listeners and the request callback use the views and
 * adapter that initView assigns. A refresh empties the adapter before requesting again, and the
 * asynchronous reply appends its records to it. Both the back icon and the system back key leave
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
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.MyOnlineClassResponse;
import com.elvalin.elearning.common.utils.Utils;

public class ListLopQuanTamActivity extends AppCompatActivity implements View.OnClickListener{
    private ImageView imvBack;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar prBar;
    private RecyclerView recyclerViews;
    private ListLopQuanTamAdapter adapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Entry slide animation; onBackPressed plays the matching exit pair.
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_list_lopquantam);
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
        getListClass();
    }

    private void initView(){
        imvBack = findViewById(R.id.imvBack);
        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        prBar = findViewById(R.id.prBar);

        recyclerViews = findViewById(R.id.recyclerViews);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(ListLopQuanTamActivity.this);
        recyclerViews.setLayoutManager(mLayoutManager);
        // The layout manager is set first because the adapter's constructor only attaches its
        // scroll listener to a RecyclerView that already has a LinearLayoutManager.
        adapter = new ListLopQuanTamAdapter(ListLopQuanTamActivity.this, recyclerViews);
        recyclerViews.setAdapter(adapter);
    }
    private void setOnclickView(){
        imvBack.setOnClickListener(this);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Emptying the list before the new request keeps the reply from being appended to
                // the old rows, since the callback adds without clearing.
                adapter.clear();
                adapter.notifyDataSetChanged();
                getListClass();
            }
        });
    }

    private void getListClass(){
        // When offline, only the refresh spinner is stopped and no request is sent.
        if(!Utils.isNetworkAvailable(this)){
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application app = Application.getInstance();
        // With no signed-in user or no user id, the request still goes out with an empty value,
        // giving the query "?userId=".
        String userId = "";
        if(app != null && app.currentUser != null && app.currentUser.getUserId() != null){
            userId =  app.currentUser.getUserId();
        }
        String queryStr = "";
        queryStr += "?userId=" + userId;
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.GETLISTMYCLASS_INTERESTED) + queryStr)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        // The spinner stops on every completion, success or failure, so a
                        // pull-to-refresh never keeps spinning once a reply arrives.
                        swipeRefreshLayout.setRefreshing(false);
                        // A failed request arrives as a null result and the exception is ignored.
                        // Only the exact status string "true" counts as success; anything else
                        // shows the error toast and leaves the list unchanged.
                        if(result != null && result.getStatus().equals("true")) {
                            if(result.getData() != null && result.getData().getDetails() != null && result.getData().getDetails().size() > 0) {
                                adapter.addAll(result.getData().getDetails());
                                adapter.notifyDataSetChanged();
                                recyclerViews.setVisibility(View.VISIBLE);
                            }else{
                                // An empty reply hides the list, and it becomes visible again only
                                // after a later reply that has records.
                                recyclerViews.setVisibility(View.GONE);
                            }
                        }else{
                            Toast.makeText(ListLopQuanTamActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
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
