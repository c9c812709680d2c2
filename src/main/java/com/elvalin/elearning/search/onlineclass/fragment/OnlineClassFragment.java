/*
 * Shows a category-filtered list of online classes fetched over HTTP with Ion, plus a no-network
 * panel with a retry button. Loading needs the current user's branch id. When it is present,
 * checkNetWorkAvalable loads the classes and the category spinner directly. Otherwise getOwnerInfo
 * fetches the branch and training ids, stores them on the shared Application user, and then
 * triggers both loads. Pull-to-refresh, spinner selection and the local search broadcast all rerun
 * the class request, which reads the keyword from SearchFragment.strKeyWord and the current
 * categoryId field.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.SearchFragment;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.CategoryClassInfo;
import com.elvalin.elearning.common.response.CategoryClassResponse;
import com.elvalin.elearning.common.response.OnlineClassResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.ListSearchOnlineClassAdapter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one inflated view per instance and takes the host activity in onCreateView.
 */
public class OnlineClassFragment extends Fragment {
    /**
     * Cached root view. onCreateView inflates and wires it only while it is null, so a recreated
     * view hierarchy reuses the same widgets, listeners and single broadcast registration.
     */
    View view;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListSearchOnlineClassAdapter adapter;
    private RecyclerView recyclerViews;
    private RelativeLayout rlNodata;
    private ProgressBar prBar;
    public Activity mActivity;
    private String strKeyWord = "";
    private Application app = null;
    private LinearLayout llNetWorkAvalable;
    private RelativeLayout llNoNetWork;
    private Button btnNoNetWork;

    private Spinner spSearch;
    /**
     * Category filter sent with every class request. It starts at the same value given to the
     * first spinner entry built in getListCategory, and it changes only when the user selects an
     * entry with a non-empty id.
     */
    private String categoryId = "00000000-0000-0000-0000-000000000000";
    /**
     * Backs the spinner. Its indices match spinner positions, so onItemSelected reads the chosen
     * category by position. getListCategory rebuilds it in display order.
     */
    private List<CategoryClassInfo> listCate = new ArrayList<>();

    /**
     * The activity argument is not stored; mActivity is taken from getActivity() in onCreateView
     * instead.
     */
    public static OnlineClassFragment newInstance(Activity activity) {
        OnlineClassFragment fragment = new OnlineClassFragment();
        return fragment;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // mActivity and app are refreshed on every call, before the inflate check, so network
        // checks and toasts use the current host.
        mActivity = getActivity();
        app = Application.getInstance();
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_onlineclass, container, false);
            // initView must run first, because setOnclickView and hideKeyboard attach listeners to
            // the widgets it looks up; otherwise those fields are still null.
            initView();
            setOnclickView();
            hideKeyboard();
            registerSearch();
        }

        // Runs on every onCreateView, not only on first inflation, so returning to the fragment
        // reloads the data.
        checkNetWorkAvalable();

        return view;
    }

    /**
     * A null or empty branch id sends the flow through getOwnerInfo, whose callback performs both
     * loads. The panel visibility switches immediately, before any response arrives.
     */
    private void checkNetWorkAvalable() {
        if (Utils.isNetworkAvailable(mActivity)) {
            if (app != null && app.currentUser != null && app.currentUser.getBranchId() != null && !app.currentUser.getBranchId().equals("")) {
                getListOnLineClass();
                getListCategory();
            } else getOwnerInfo();


            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        } else {
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        spSearch = view.findViewById(R.id.spSearch);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        prBar = view.findViewById(R.id.prBar);
        recyclerViews = view.findViewById(R.id.recyclerViews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerViews.setLayoutManager(layoutManager);
        // The adapter receives the RecyclerView as well as the activity, and the list stays hidden
        // until a response fills it.
        adapter = new ListSearchOnlineClassAdapter(mActivity, recyclerViews);
        recyclerViews.setAdapter(adapter);
        rlNodata = view.findViewById(R.id.rlNodata);

        llNetWorkAvalable = view.findViewById(R.id.llNetWorkAvalable);
        llNoNetWork = view.findViewById(R.id.llNoNetWork);
        btnNoNetWork = view.findViewById(R.id.btnNoNetWork);
    }

    private void setOnclickView() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Uses the same branch-id test as checkNetWorkAvalable. On the direct path only
                // the class list reloads, and the spinner keeps its categories. The refresh
                // indicator is cleared right away, not when the request completes.
                if (app != null && app.currentUser != null && app.currentUser.getBranchId() != null && !app.currentUser.getBranchId().equals(""))
                    getListOnLineClass();
                else getOwnerInfo();

                swipeRefreshLayout.setRefreshing(false);
            }
        });

        btnNoNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry repeats the whole network check and load sequence, including the category
                // request.
                checkNetWorkAvalable();
            }
        });

        spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // header entries have an empty id and are not selectable filters
                if (listCate.get(position).getId() != null && !listCate.get(position).getId().equals("")){
                    // Example: with the list [first entry, header, A, header, B], positions 0, 2
                    // and 4 start a request. Choosing position 0 puts categoryId back to its
                    // initial value.
                    categoryId = listCate.get(position).getId();
                    getListOnLineClass();
                }


            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Touching the list or the no-data panel hides the soft keyboard. Returning false leaves the
     * event to the view, so scrolling still works. The window's soft input mode is also set so the
     * keyboard stays hidden when the window gains focus.
     */
    @SuppressLint("ClickableViewAccessibility")
    public void hideKeyboard() {
        if (mActivity != null) {
            recyclerViews.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            });
            rlNodata.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    return false;
                }
            });

            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }


    /**
     * Posts the filter as a JSON body and replaces the adapter's rows with the first page of
     * results: offset 0 and limit 20, both sent as strings. With no network it only clears the
     * progress bar and the refresh indicator.
     */
    private void getListOnLineClass() {
        try {
            if (!Utils.isNetworkAvailable(mActivity)) {
                prBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }

            // Re-reads the singleton so that ids stored by getOwnerInfo are picked up.
            app = Application.getInstance();

            String strDepartId = "";
            String branchId = "";
            // Both ids are copied only when both are non-null; otherwise both are sent as empty
            // strings.
            if (app != null && app.currentUser != null && app.currentUser.getOrganizeTrainingId() != null && app.currentUser.getBranchId() != null) {
                strDepartId = app.currentUser.getOrganizeTrainingId();
                branchId = app.currentUser.getBranchId();
            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("categoryId", categoryId);
            jsonObject.addProperty("departmentId", strDepartId);
            jsonObject.addProperty("offset", "0");
            jsonObject.addProperty("limit", "20");
            jsonObject.addProperty("registerType", "0");
            jsonObject.addProperty("classType", "0");
            // The keyword comes from a static field on SearchFragment, so the request carries
            // whatever value that field holds when the request is built.
            jsonObject.addProperty("keyword", SearchFragment.strKeyWord);
            jsonObject.addProperty("branchId", branchId);

            //load data
            Ion.with(this)
                    .load("POST", Utils.getApiUrl(Webservice.GETLISTONLINECLASS))
                    .addHeader("Authorization", "Bearer " + app.access_token)
                    .setJsonObjectBody(jsonObject)
                    .as(OnlineClassResponse.class)
                    .setCallback(new FutureCallback<OnlineClassResponse>() {
                        @Override
                        public void onCompleted(Exception e, OnlineClassResponse result) {
                            prBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // Success is a status string equal to "true". A null result, for
                            // example after a network error, or any other status shows only the
                            // error toast; the exception argument is not inspected.
                            if (result != null && result.getStatus().equals("true")) {

                                // A successful but empty response shows the no-data panel and
                                // hides the list without clearing the adapter's previous rows.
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
                            } else
                                Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (Exception e) {
            // Any exception thrown while building the request is only logged, so the progress bar
            // keeps its current state.
            e.printStackTrace();
        }
    }


    /**
     * Fetches categories for the user's branch and department with a GET query and rebuilds
     * listCate in spinner order. It uses the app field as last assigned and always sends an empty
     * keyword.
     */
    private void getListCategory() {
        if (!Utils.isNetworkAvailable(mActivity)) return;

        String strDepartId = "";
        String branchId = "";
        if (app != null && app.currentUser != null && app.currentUser.getOrganizeTrainingId() != null && app.currentUser.getBranchId() != null) {
            strDepartId = app.currentUser.getOrganizeTrainingId();
            branchId = app.currentUser.getBranchId();
        }

        String strQuery = "";

        //load data
        strQuery = "?branchId=" + branchId + "&departmentId=" + strDepartId + "&keyword=" + "";
        Ion.with(mActivity)
                .load(Utils.getApiUrl(Webservice.getByClassKey) + strQuery)
                .addHeader("Authorization", "Bearer " + app.access_token)
                .as(CategoryClassResponse.class)
                .setCallback(new FutureCallback<CategoryClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, CategoryClassResponse resutl) {
                        System.out.println("");
                        // A null or empty response leaves listCate and the spinner unchanged.
                        if (resutl != null && resutl.getData() != null && resutl.getData().size() > 0) {
                            listCate.clear();
                            listCate.addAll(resutl.getData());

                            List<CategoryClassInfo> listCateDV = new ArrayList<>();
                            List<CategoryClassInfo> listCateCC = new ArrayList<>();
                            // Entries whose owner id equals the constant go into the first group
                            // and all others into the second. Each title gets a nine-space prefix
                            // so it appears indented under its header.
                            for (int i = 0; i < listCate.size(); i++) {
                                if (listCate.get(i).getOwnerId().equals("00000000-0000-0000-0000-000000000000")) {
                                    listCate.get(i).setTitle("         " + listCate.get(i).getTitle());
                                    listCateDV.add(listCate.get(i));
                                } else {
                                    listCate.get(i).setTitle("         " + listCate.get(i).getTitle());
                                    listCateCC.add(listCate.get(i));
                                }
                            }
                            // Clearing and re-adding fixes the final order: the first entry,
                            // header, first group, header, second group. This order defines the
                            // spinner positions.
                            listCate.clear();

                            CategoryClassInfo categoryClassInfo = new CategoryClassInfo();
                            // The first entry uses the same id as categoryId's initial value, so
                            // choosing it restores that filter.
                            categoryClassInfo.setId("00000000-0000-0000-0000-000000000000");
                            categoryClassInfo.setTitle("-- Tất cả --");
                            listCate.add(categoryClassInfo);

                            CategoryClassInfo headerCommon = new CategoryClassInfo();
                            // Headers get an empty id, which the selection listener skips.
                            headerCommon.setId("");
                            headerCommon.setTitle("-- Nội dung đào tạo chung --");
                            listCate.add(headerCommon);

                            listCate.addAll(listCateDV);

                            CategoryClassInfo headerUnit = new CategoryClassInfo();
                            headerUnit.setId("");
                            headerUnit.setTitle("-- Nội dung đào tạo của đơn vị --");
                            listCate.add(headerUnit);

                            listCate.addAll(listCateCC);

                            // Titles are copied in list order, so spinner position i always
                            // corresponds to listCate.get(i).
                            String[] arrCate = new String[listCate.size()];
                            for (int i = 0; i < listCate.size(); i++) {
                                arrCate[i] = listCate.get(i).getTitle();
                            }

                            ArrayAdapter<String> spinnerArrayAdapters = new ArrayAdapter<>(mActivity, R.layout.item_spinner_no_border_right, arrCate);
                            spinnerArrayAdapters.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            // Each successful response installs a new adapter in place of the
                            // previous one.
                            spSearch.setAdapter(spinnerArrayAdapters);
                        }
                    }
                });
    }

    /**
     * Looks up the owner record for the current user id and stores its branchId and
     * organizeTrainingId on the shared user; this is what satisfies the branch-id gate used
     * elsewhere. Without a user id, the query is sent with an empty userId value.
     */
    private void getOwnerInfo() {
        try {
            if (!Utils.isNetworkAvailable(mActivity))
                return;

            String userId = "";
            if (app != null && app.currentUser != null && app.currentUser.getUserId() != null)
                userId = app.currentUser.getUserId();

            String strQuery = "";
            //load data
            strQuery = "?userId=" + userId;
            Ion.with(this)
                    .load(Utils.getApiUrl(Webservice.GetOwnerByUserId) + strQuery)
                    .addHeader("Authorization", "Bearer " + app.access_token)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String resutl) {
                            // A null body, for example after a failed request, returns silently
                            // without loading anything.
                            if (resutl == null) return;
                            try {
                                // If the body has no "data" object, or that object lacks either
                                // key, a JSONException is thrown and logged, and neither list
                                // loads.
                                JSONObject jsonObject = new JSONObject(resutl);
                                JSONObject dataObject = jsonObject.getJSONObject("data");
                                String branchId = dataObject.getString("branchId");
                                String organizeTrainingId = dataObject.getString("organizeTrainingId");
                                // Without a current user the ids are not stored, yet both loads
                                // below still run, with empty ids.
                                if (app != null && app.currentUser != null) {
                                    app.currentUser.setBranchId(branchId);
                                    app.currentUser.setOrganizeTrainingId(organizeTrainingId);
                                }

                                // Both loads are chained inside the callback so they run only
                                // after the ids are stored.
                                getListOnLineClass();
                                getListCategory();
                            } catch (JSONException ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }


    }


    /**
     * Handles the local search broadcast by rerunning the class query with the current keyword. If
     * the branch id is still missing, it resolves it first.
     */
    private BroadcastReceiver broadcastSearch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            if (intent.getAction().equals(Constants.BROADCAST_SEARCH)) {
                if (app != null && app.currentUser != null && app.currentUser.getBranchId() != null && !app.currentUser.getBranchId().equals(""))
                    getListOnLineClass();
                else getOwnerInfo();
            }
        }
    };


    /**
     * Called only when the view is first inflated, so each instance registers at most once.
     * Without an activity, no receiver is registered.
     */
    private void registerSearch() {
        if (mActivity != null) {
            LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(mActivity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.BROADCAST_SEARCH);

            bManager.registerReceiver(broadcastSearch, intentFilter);
        }
    }

    /**
     * The receiver is removed in onDestroy rather than onDestroyView, matching a registration that
     * lasts as long as the cached view.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastSearch);
    }
}
