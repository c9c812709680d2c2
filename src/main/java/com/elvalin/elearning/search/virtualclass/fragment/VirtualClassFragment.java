/*
 * Loads the virtual classes that match the shared search keyword from a web service and shows them
 * in a RecyclerView. onCreateView inflates and wires the layout once and keeps that view for later
 * calls. On every call it checks connectivity and either starts a load or shows the no-network
 * panel. A load also runs on pull-to-refresh, on the retry button and on each local search
 * broadcast. A non-empty result replaces the adapter's items, and an empty one shows the no-data
 * panel.
 */
package com.elvalin.elearning.search.virtualclass.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.SearchFragment;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.VirtualClassResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.virtualclass.adapter.ListSearchVirtualClassAdapter;

import java.net.URLEncoder;

public class VirtualClassFragment extends Fragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListSearchVirtualClassAdapter adapter;
    private RecyclerView recyclerViews;
    private ProgressBar prBar;
    View view;
    private String strKeyWord = "";
    private RelativeLayout rlNodata;
    public Activity mActivity;
    private LinearLayout llNetWorkAvalable;
    private RelativeLayout llNoNetWork;
    private Button btnNoNetWork;
    private Application app = null;


    /**
     * The activity goes into the new fragment's own field; onCreateView takes it again from
     * getActivity(), so a re-created fragment uses its current activity.
     */
    public static VirtualClassFragment newInstance(Activity mActivity) {
        VirtualClassFragment fragment = new VirtualClassFragment();
        fragment.mActivity = mActivity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = Application.getInstance();
        mActivity = getActivity();
        // The inflated view is kept in a field, so later calls reuse it and skip inflation,
        // listener wiring and a second receiver registration.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_virtualclass, container, false);
            initView();
            setOnclickView();
            hideKeyboard();

            registerSearch();
        }
        // Runs on every onCreateView, so the list is fetched again each time the view is handed
        // back while online.
        checkNetWorkAvalable();
        return view;
    }

    /**
     * Shows exactly one of the two panels and only fetches when the check passes; the retry button
     * calls back here, so it is also the way out of the offline panel.
     */
    private void checkNetWorkAvalable() {
        if (Utils.isNetworkAvailable(mActivity)) {
            getListVirtualClass();
            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        } else {
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    private void setOnclickView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListVirtualClass();
            }
        });
        btnNoNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetWorkAvalable();
            }
        });
    }

    private void initView() {
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        prBar = view.findViewById(R.id.prBar);
        recyclerViews = view.findViewById(R.id.recyclerViews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerViews.setLayoutManager(layoutManager);
        adapter = new ListSearchVirtualClassAdapter(mActivity, recyclerViews);
        recyclerViews.setAdapter(adapter);
        rlNodata = view.findViewById(R.id.rlNodata);

        llNetWorkAvalable = view.findViewById(R.id.llNetWorkAvalable);
        llNoNetWork = view.findViewById(R.id.llNoNetWork);
        btnNoNetWork = view.findViewById(R.id.btnNoNetWork);

    }

    /**
     * Touches on the list or the empty-state panel close the soft keyboard; returning false lets
     * the touch go on to scrolling and item clicks as usual.
     */
    public void hideKeyboard() {
        recyclerViews.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        rlNodata.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });


        // The soft input mode keeps the keyboard hidden when this window gets focus, not only on
        // touch.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }


    /**
     * Fetches from offset 0 with a limit of 999 in one request, using the keyword held statically
     * in SearchFragment at call time.
     */
    private void getListVirtualClass() {
        try {
            // When offline, both loading indicators are stopped so a pull-to-refresh does not keep
            // spinning, and no request is sent.
            if (!Utils.isNetworkAvailable(mActivity)) {
                prBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            Application application = Application.getInstance();
            // A missing application, user or id gives an empty userId; e.g. user "42" and keyword
            // "java basics" build "?userId=42&keyword=java+basics&offset=0&limit=999".
            String userId = "";
            if (application != null && application.currentUser != null
                    && application.currentUser.getUserId() != null) {
                userId = application.currentUser.getUserId();
            }
            StringBuilder sb = new StringBuilder();
            sb.append("?userId=").append(userId).append("&keyword=").append(URLEncoder.encode(SearchFragment.strKeyWord)).append("&offset=")
                    .append("0").append("&limit=").append("999");

            // The bearer token comes from the Application, and the reply body is parsed into
            // VirtualClassResponse before the callback runs.
            Ion.with(this)
                    .load(Utils.getApiUrl(Webservice.GETLISTVIRTUALCLASS)
                            + sb)
                    .addHeader("Authorization", "Bearer " + application.access_token)
                    .as(VirtualClassResponse.class).setCallback(new FutureCallback<VirtualClassResponse>() {
                @Override
                public void onCompleted(final Exception e, final VirtualClassResponse result) {
                    // Both indicators are stopped before any branch, so they end on success, empty
                    // data and failure alike.
                    prBar.setVisibility(View.GONE);
                    swipeRefreshLayout.setRefreshing(false);
                    // Status is compared as the string "true"; a null result or any other status
                    // shows the error toast and leaves the list already on screen.
                    if (result != null && result.getStatus().equals("true")) {
                        // Only a non-empty list replaces the adapter contents; an empty or missing
                        // list just swaps which view is visible.
                        if (result.getData() != null && result.getData().size() > 0) {
                            adapter.clear();
                            adapter.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            recyclerViews.setVisibility(View.VISIBLE);
                            rlNodata.setVisibility(View.GONE);

                        } else {
                            recyclerViews.setVisibility(View.GONE);
                            rlNodata.setVisibility(View.VISIBLE);

                        }
                    } else {
                        Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } catch (Exception e) {
            // Exceptions raised while building or sending the request are only printed, and the UI
            // is left as it was.
            e.printStackTrace();

        }
    }

    /**
     * Registration goes through the activity's local broadcast manager, and onDestroy checks the
     * same field before unregistering.
     */
    private void registerSearch() {
        Activity activity = mActivity;
        if (activity != null) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(activity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.BROADCAST_SEARCH);
            localBroadcastManager.registerReceiver(broadcastSearch, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mActivity != null) {
            // Unregisters with the same activity-based manager used in registerSearch.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastSearch);
        }
    }

    /**
     * Each search broadcast triggers a fresh load with whatever keyword SearchFragment holds at
     * that moment.
     */
    private BroadcastReceiver broadcastSearch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action is checked again even though the filter only lists BROADCAST_SEARCH.
            if (intent.getAction().equals(Constants.BROADCAST_SEARCH)) {
                getListVirtualClass();
            }
        }
    };
}
