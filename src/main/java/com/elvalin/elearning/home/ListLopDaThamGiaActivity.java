/*
 * A screen that lists the current user's classes, filtered by a year spinner and a
 * completion-status spinner. onCreate records the current year, builds the views and listeners,
 * then runs one fetch. Every spinner selection and every swipe-to-refresh fetches again through
 * Ion with a bearer token. The query sends userId, year, a fixed status of 2 and isFinish. strYear
 * and strIsFinish hold the filter state that each fetch reads. The callback empties the adapter,
 * then either fills it and shows the list, shows the no-data panel for an empty result, or shows
 * an error toast when the response is missing or its status is not "true".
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.MyOnlineClassResponse;
import com.elvalin.elearning.common.utils.Utils;

import java.util.Calendar;

public class ListLopDaThamGiaActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView imvBack;
    private RecyclerView recyclerViews;
    private ListLopDaThamGiaAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlNodata;
    private ProgressBar prBar;
    private Spinner spNam, spTrangThai;
    /**
     * Set in onCreate before initView, because setNamSpinner builds its year entries from this
     * value.
     */
    private int currentYear = 0;
    private String strYear = "";
    /**
     * Starts at "0", which matches position 0 of the status spinner.
     */
    private String strIsFinish = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
        setContentView(R.layout.activity_list_lopdathamgia);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // Fullscreen, wakes the screen and keeps it on, and dismisses the keyguard while this
        // screen is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // This has to run before initView. The year spinner and the first strYear value both come
        // from currentYear.
        Calendar calendar = Calendar.getInstance();
        currentYear = calendar.get(Calendar.YEAR);
        strYear = String.valueOf(currentYear);
        initView();
        setOnclickView();
        getListClass();

    }

    private void initView() {
        imvBack = (ImageView) findViewById(R.id.imvBack);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        prBar = (ProgressBar) findViewById(R.id.prBar);

        recyclerViews = (RecyclerView) findViewById(R.id.recyclerViews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerViews.setLayoutManager(layoutManager);

        // The layout manager is set first because the adapter's constructor adds its scroll
        // listener only when the RecyclerView already has a LinearLayoutManager.
        adapter = new ListLopDaThamGiaAdapter(ListLopDaThamGiaActivity.this, recyclerViews);

        recyclerViews.setAdapter(adapter);

        rlNodata = (RelativeLayout) findViewById(R.id.rlNodata);
        spTrangThai = (Spinner) findViewById(R.id.spTrangThai);
        spNam = (Spinner) findViewById(R.id.spNam);
        setNamSpinner();
        setTrangThaiSpinner();

    }

    public void setNamSpinner() {
        // Four entries, newest first. Position 0 is currentYear and position 3 is currentYear - 3,
        // which matches the switch in the spNam listener.
        String[] yearArray = {String.valueOf(currentYear),
                String.valueOf(currentYear - 1),
                String.valueOf(currentYear - 2),
                String.valueOf(currentYear - 3)
        };
        ArrayAdapter<String> yearAdapter = new ArrayAdapter<String>(ListLopDaThamGiaActivity.this, R.layout.item_spinner_border, yearArray);
        yearAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spNam.setAdapter(yearAdapter);
    }


    private void setTrangThaiSpinner() {
        // Positions 0, 1 and 2 map to the isFinish values "0", "1" and "2" in the spTrangThai
        // listener.
        String[] trangThaiArray = {"Tất cả", "Hoàn thành", "Chưa hoàn thành"};
        ArrayAdapter<String> trangThaiAdapter = new ArrayAdapter<String>(this, R.layout.item_spinner_border, trangThaiArray);
        trangThaiAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);
        spTrangThai.setAdapter(trangThaiAdapter);
    }

    private void setOnclickView() {
        imvBack.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Empties the list before the new fetch. The fetch callback empties it again
                // before it adds results.
                adapter.clear();
                getListClass();
            }
        });
        spTrangThai.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // A spinner also reports its first selection once it is laid out, so this listener can
            // start a fetch soon after the one in onCreate.
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                switch (position) {
                    case 0:
                        strIsFinish = "0";
                        break;
                    case 1:
                        strIsFinish = "1";
                        break;
                    case 2:
                        strIsFinish = "2";
                        break;

                }
                // Refetches with the new isFinish and the current strYear.
                getListClass();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spNam.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Maps the position back to the same offset from currentYear that setNamSpinner
                // used to build the entries.
                switch (position) {
                    case 0:
                        strYear = String.valueOf(currentYear);
                        break;
                    case 1:
                        strYear = String.valueOf(currentYear - 1);
                        break;
                    case 2:
                        strYear = String.valueOf(currentYear - 2);
                        break;
                    case 3:
                        strYear = String.valueOf(currentYear - 3);
                        break;

                }
                getListClass();
            }

            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    private void getListClass() {
        // When offline, this only stops the progress indicators and returns. The list is left as
        // it is and no message is shown.
        if (!Utils.isNetworkAvailable(this)) {
            prBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        final Application app = Application.getInstance();
        String userId = "";
        // userId stays empty when there is no application instance, no current user or no user id.
        if (app != null && app.currentUser != null && app.currentUser.getUserId() != null) userId = app.currentUser.getUserId();
        // For example, user "u1" with isFinish "1" gives
        // ?userId=u1&year=<strYear>&status=2&isFinish=1.
        String param = "?userId=" + userId +
                "&year=" + strYear + "" +
                "&status=" + "2" + "" +
                "&isFinish=" + strIsFinish + "";
        // The query string is appended to the GETLISTMYCLASS endpoint URL. Ion parses the JSON
        // response into MyOnlineClassResponse and delivers it to the callback.
        Ion.with(this).load(Utils.getApiUrl(Webservice.GETLISTMYCLASS) + param)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(MyOnlineClassResponse.class).setCallback(new FutureCallback<MyOnlineClassResponse>() {
            @Override
            public void onCompleted(Exception e, MyOnlineClassResponse result) {
                // The adapter is emptied on every outcome before the result is checked, so rows
                // from an earlier fetch never mix with new ones.
                adapter.clear();
                prBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                // A null result (for example when Ion reports an exception) or a status other than
                // "true" leads to the toast in the else branch.
                if (result != null && result.getStatus().equals("true")) {
                    if ((result.getData() != null) && (result.getData().getDetails() != null)
                            && result.getData().getDetails().size() > 0) {
                        // addAll does not notify the RecyclerView itself, so notifyDataSetChanged
                        // has to follow it.
                        adapter.addAll(result.getData().getDetails());
                        adapter.notifyDataSetChanged();
                        recyclerViews.setVisibility(View.VISIBLE);
                        rlNodata.setVisibility(View.GONE);
                    } else {
                        recyclerViews.setVisibility(View.GONE);
                        rlNodata.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(ListLopDaThamGiaActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the back image is registered with this listener.
        if (id == R.id.imvBack) {
            onBackPressed();
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Plays the reverse slide animations after the default back handling. finish then closes
        // the activity.
        overridePendingTransition(R.anim.slide_in2, R.anim.slide_out2);
        finish();
    }

}
