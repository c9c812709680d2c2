/*
 * Lists the documents for one category. onCreate reads the "Id" and "title" extras before
 * initView, because the adapter and the header both take the title when they are built.
 * getListDocument posts a JSON body with the current user's organize-training and branch ids, the
 * first 20 rows and a bearer token, and parses the reply as a DocumentResponse. The callback
 * appends the returned rows to the adapter or swaps in the no-data layout. Pull-to-refresh clears
 * the adapter and repeats the same request, so the list is rebuilt from the first row each time.
 */
package com.elvalin.elearning.search.document.activity;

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
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.DocumentResponse;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.document.adapter.ListDocumentAdapter;

public class ListDocumentActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Both values come from intent extras. They stay empty when there are no extras, and
     * Bundle.getString gives null for an absent key.
     */
    private String Id = "";
    private String title = "";
    private ImageView imvBack;
    private TextView tvTitle;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar prBar;
    private RecyclerView recyclerViews;
    private RelativeLayout rlNodata;
    private ListDocumentAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_list_document);

        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null)
            mActionBar.hide();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // This runs before initView, which passes title to the adapter and the header. Reading it
        // later would leave both with the empty default.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {
            Id = bundle.getString("Id");
            title = bundle.getString("title");
        }

        initView();
        setOnclickView();
        getListDocument();
    }

    private void initView(){
        imvBack = (ImageView) findViewById(R.id.imvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        swipeRefreshLayout = (SwipeRefreshLayout)findViewById(R.id.swipeRefreshLayout);
        prBar = (ProgressBar)findViewById(R.id.prBar);
        recyclerViews = (RecyclerView) findViewById(R.id.recyclerViews);

        // The adapter's constructor attaches its scroll listener only when it finds a
        // LinearLayoutManager, so the manager must be set before the adapter is created.
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(ListDocumentActivity.this);
        recyclerViews.setLayoutManager(mLinearLayoutManager);

        adapter = new ListDocumentAdapter(ListDocumentActivity.this, recyclerViews, title);
        recyclerViews.setAdapter(adapter);

        rlNodata = (RelativeLayout) findViewById(R.id.rlNodata);

        tvTitle.setText(title);
    }
    private void setOnclickView(){
        imvBack.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Clearing first makes the reloaded rows replace the old ones instead of being
                // appended after them.
                adapter.clear();
                getListDocument();
            }
        });
    }

    /*api get list document*/
    private void getListDocument(){
        // Offline, both loading indicators are stopped and no request is sent.
        if(!Utils.isNetworkAvailable(ListDocumentActivity.this)){
            prBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }

        Application mApplication = Application.getInstance();
        String organizeTrainingId = "";
        String branchId = "";
        // Both ids are used only when the user and both getters are non-null. If either getter
        // returns null, both ids go out as empty strings.
        if(mApplication != null && mApplication.currentUser != null) {
            if(mApplication.currentUser.getOrganizeTrainingId() != null && mApplication.currentUser.getBranchId() != null) {
                organizeTrainingId = mApplication.currentUser.getOrganizeTrainingId();
                branchId = mApplication.currentUser.getBranchId();
            }
        }

        JsonObject requestObject = new JsonObject();
        requestObject.addProperty("categoryId", "00000000-0000-0000-0000-000000000000");
        requestObject.addProperty("departmentId", organizeTrainingId);
        // offset and limit are sent as strings and always ask for rows 0 to 19.
        requestObject.addProperty("offset", "0");
        requestObject.addProperty("limit", "20");
        requestObject.addProperty("id", Id);
        requestObject.addProperty("branchId", branchId);

        // Ion parses the reply body into DocumentResponse. If the call or the parsing fails, the
        // callback gets e set and a null response.
        Ion.with(this)
                .load("POST", Utils.getApiUrl(Webservice.GETLISTDOCUMENT))
                .addHeader("Authorization", "Bearer " + mApplication.access_token)
                .setJsonObjectBody(requestObject)
                .as(DocumentResponse.class)
                .setCallback(new FutureCallback<DocumentResponse>() {
                    @Override
                    public void onCompleted(Exception e, DocumentResponse response) {
                        // Both indicators stop before the result is checked, so any outcome ends
                        // the spinner and the refresh animation.
                        prBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // Status is compared as the string "true". A null response or any other
                        // status leaves the list as it is and shows the error toast.
                        if(response != null && response.getStatus().equals("true")){
                            if(response.getData() != null && response.getData().size() > 0) {
                                // addAll only appends to the adapter's list, so
                                // notifyDataSetChanged is what redraws the rows.
                                adapter.addAll(response.getData());
                                adapter.notifyDataSetChanged();
                                recyclerViews.setVisibility(View.VISIBLE);
                                rlNodata.setVisibility(View.GONE);
                            } else {
                                // A missing or empty data list hides the RecyclerView and shows
                                // the no-data layout.
                                recyclerViews.setVisibility(View.GONE);
                                rlNodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Toast.makeText(ListDocumentActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();

                        }
                    }
                });

    }

    @Override
    public void onClick(View v){
        if(v.getId() == R.id.imvBack){
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
        // Called after super.onBackPressed has finished the activity, so the reverse slide
        // animation applies to this exit.
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        finish();
    }

}
