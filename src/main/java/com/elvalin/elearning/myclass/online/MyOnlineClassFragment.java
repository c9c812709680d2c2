/*
 * Lists the current user's online classes, fetched from the web service and filtered by a keyword.
 * onCreateView builds the view once and caches it, wiring up the search box, the order spinner,
 * pull-to-refresh and a retry button. Every load goes through getListMyOnlineClass, which empties
 * the adapter, requests the list with the user id and keyword, and then shows either the list or a
 * no-data panel. If no network is found, a no-network panel is shown and the spinner stays empty
 * until the retry button finds a connection. A local broadcast can supply a keyword; it is stored
 * but does not start a load.
 */
package com.elvalin.elearning.myclass.online;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.MyOnlineClassResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.myclass.online.adapter.ListMyOnlineClassAdapter;

import java.util.Calendar;

public class MyOnlineClassFragment extends Fragment {

    /**
     * The host activity, set again from getActivity() in onCreateView. It is used as the Context
     * throughout.
     */
    public Activity mActivity;
    private Spinner spSearch;
    private EditText edSearch;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ProgressBar prBar;
    private RecyclerView recyclerViews;
    private ListMyOnlineClassAdapter adapter;
    /**
     * rlNodata replaces the list when a load returns nothing or fails. llNoNetWork replaces the
     * whole online area when no connection is found.
     */
    private RelativeLayout rlNodata, llNoNetWork;
    private LinearLayout llNetWorkAvalable;
    private Button btnNoNetWork;

    /**
     * strKeyWord is sent as the "key" query value. The refresh, search and spinner paths each set
     * it from the search box before loading.
     */
    private String strKeyWord = "", currentYear = "";
    /**
     * Set from the spinner position to a value from "1" to "6".
     */
    private String strOrder = "";

    /**
     * Inflated once and kept, so a repeated onCreateView returns the same view with its adapter
     * contents, listeners and receiver already in place.
     */
    View view;

    public static MyOnlineClassFragment newInstance(Activity activity) {
        MyOnlineClassFragment fragment = new MyOnlineClassFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mActivity = getActivity();
        // Everything below runs only when the view is first built, so the broadcast receiver is
        // registered once.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_my_online_class, container, false);
            currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            // initView must run first, because the listener and keyboard setup that follow use the
            // views it finds.
            initView();
            setOnclickView();
            hideKeyboard();
            registerSearchBroadCast();

            // Runs last, because it may fill the spinner, which leads to the first load.
            checkNetWorkAvalable();

        }
        return view;
    }

    /**
     * Switches between the online area and the no-network panel. Only the online branch fills the
     * spinner.
     */
    private void checkNetWorkAvalable(){
        boolean isNetWorkAvalable = Utils.isNetworkAvailable(mActivity);
        if (isNetWorkAvalable){
            // The first load starts here: once an adapter is set, Spinner reports its first item
            // as selected, which sets strOrder to "1" and loads.
            setSearchSpinner();
            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        }else{
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        spSearch = (Spinner) view.findViewById(R.id.spSearch);
        edSearch = (EditText) view.findViewById(R.id.edSearch);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        prBar = (ProgressBar) view.findViewById(R.id.prBar);
        recyclerViews = (RecyclerView) view.findViewById(R.id.recyclerViews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerViews.setLayoutManager(layoutManager);
        // The adapter also receives the RecyclerView it is attached to.
        adapter = new ListMyOnlineClassAdapter(mActivity, recyclerViews);
        recyclerViews.setAdapter(adapter);

        rlNodata = (RelativeLayout) view.findViewById(R.id.rlNodata);
        llNetWorkAvalable = (LinearLayout) view.findViewById(R.id.llNetWorkAvalable);
        llNoNetWork = (RelativeLayout) view.findViewById(R.id.llNoNetWork);
        btnNoNetWork = (Button) view.findViewById(R.id.btnNoNetWork);
    }

    private void setOnclickView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The list is also cleared inside getListMyOnlineClass. The box text may be empty,
                // and it is then sent as an empty key.
                adapter.clear();
                strKeyWord = edSearch.getText().toString();
                getListMyOnlineClass();
            }
        });

        btnNoNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries the check. When a connection is now found, the spinner adapter is set
                // again and the panels switch back.
                checkNetWorkAvalable();
            }
        });

        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. An empty box is consumed without loading and
                // keeps the previous keyword. Other actions return false, so the editor's default
                // handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String strKey = edSearch.getText().toString();
                    if (!strKey.equals("")) {
                        strKeyWord = strKey;
                        getListMyOnlineClass();
                    }
                    return true;
                }
                return false;
            }
        });
        spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {

                // Position n sets strOrder to n + 1; for example, position 2 gives "3". Any
                // position outside 0 to 5 leaves strOrder unchanged.
                switch (position) {
                    case 0:
                        strOrder = "1";
                        break;
                    case 1:
                        strOrder = "2";
                        break;
                    case 2:
                        strOrder = "3";
                        break;
                    case 3:
                        strOrder = "4";
                        break;
                    case 4:
                        strOrder = "5";
                        break;
                    case 5:
                        strOrder = "6";
                        break;
                }
                // The keyword is read again from the box on every selection, so it replaces any
                // keyword stored from the broadcast.
                strKeyWord = edSearch.getText().toString();
                getListMyOnlineClass();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    public void hideKeyboard() {
        // Each of the three touch listeners returns false, so after the keyboard closes the touch
        // still reaches the view for scrolling or opening the spinner.
        recyclerViews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        rlNodata.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        spSearch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });

        if (mActivity != null) {
            // The mode is set on the host activity's window, so it applies to the whole screen,
            // not just this fragment.
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void setSearchSpinner() {
        if (mActivity != null) {

            // The six labels are in the same order as the position-to-strOrder mapping in the
            // selection listener.
            String[] orderList = new String[]{"Ngày truy cập mới nhất","Ngày truy cập cũ nhất", "Bắt buộc", "Tự chọn", "Ngày tạo mới nhất", "Ngày tạo cũ nhất"};
            ArrayAdapter<String> orderAdapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner_no_border_right, orderList);
            // The drop-down shows single-choice rows, marking the chosen order.
            orderAdapter.setDropDownViewResource(android.R.layout.simple_list_item_single_choice);

            spSearch.setAdapter(orderAdapter);
        }
    }

    /**
     * The list is emptied first. On an empty or failed result the RecyclerView is also hidden.
     */
    private void getListMyOnlineClass() {
        if (adapter != null) {
            // The adapter is notified at once, so old rows disappear while the request is running.
            adapter.clear();
            adapter.notifyDataSetChanged();
        }
        // Without a connection only the progress indicators stop; the list and no-data panel keep
        // their current visibility.
        if (!Utils.isNetworkAvailable(mActivity)) {
            prBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Stays empty when there is no logged-in user, which gives a query starting
        // "?userId=&key=".
        String userId = "";
        Application app = Application.getInstance();
        if (app != null && app.currentUser != null && app.currentUser.getUserId() != null) {
            userId = app.currentUser.getUserId();
        }
        // For user id "42" and keyword "java web" the query is "?userId=42&key=java%20web";
        // Uri.encode escapes spaces and reserved characters so the keyword cannot break the query.
        String strUrl = "?userId=" + userId + "&key=" + Uri.encode(strKeyWord);
        // The request carries the application's access token as a Bearer Authorization header.
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.GETLISTMYCLASS_NEW) + strUrl).addHeader("Authorization", "Bearer " + app.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        // Both progress indicators stop on every outcome, including errors.
                        prBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // The exception is not checked; a failed request yields a null result and
                        // shows the no-data panel. The status must be exactly the string "true",
                        // and any other value also shows no-data.
                        if (result != null) {
                            if (result.getStatus().equals("true")) {
                                if (result.getData() != null && result.getData().getDetails() != null && result.getData().getDetails().size() > 0) {
                                    // Appends to the list that was emptied before the request
                                    // started.
                                    adapter.addAll(result.getData().getDetails());
                                    adapter.notifyDataSetChanged();
                                    recyclerViews.setVisibility(View.VISIBLE);
                                    rlNodata.setVisibility(View.GONE);
                                } else {
                                    recyclerViews.setVisibility(View.GONE);
                                    rlNodata.setVisibility(View.VISIBLE);
                                }
                            } else {
                                recyclerViews.setVisibility(View.GONE);
                                rlNodata.setVisibility(View.VISIBLE);
                            }
                        } else {
                            recyclerViews.setVisibility(View.GONE);
                            rlNodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    /**
     * The receiver is registered once with the local broadcast manager, together with the cached
     * view, and unregistered in onDestroy.
     */
    private void registerSearchBroadCast() {
        if (mActivity != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(mActivity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.BROADCAST_SEARCH_MY_CLASS);
            localBroadcastManager.registerReceiver(broadcastSearch, intentFilter);
        }
    }

    /**
     * Stores the broadcast keyword without starting a load. A null extra sets strKeyWord to null.
     */
    private BroadcastReceiver broadcastSearch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BROADCAST_SEARCH_MY_CLASS)) {
                strKeyWord = intent.getStringExtra(Constants.KEYWORD_SEARCH_MY_CLASS);
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            // Unregisters the receiver that was registered together with the cached view.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastSearch);
        }
    }

}
