/*
 * Lists document groups fetched from the server for the current user's branch and department,
 * filtered by the shared search keyword. The view is inflated and wired once per fragment
 * instance. Each onCreateView then checks connectivity and, when online, posts a request whose
 * callback either replaces the adapter's contents or shows the no-data panel. A local broadcast
 * signals a new search: if the user's branch is already known the list is fetched again directly,
 * otherwise getOwnerInfo loads branch and department first and then fetches. The receiver is
 * registered during the first onCreateView and removed in onDestroy.
 */
package com.elvalin.elearning.search.document;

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

import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.SearchFragment;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.response.GroupDocumentResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.document.adapter.ListGroupDocumentAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentFragment extends Fragment {
    View view;
    private ListGroupDocumentAdapter adapter;
    private RecyclerView recyclerViews;
    private ProgressBar prBar;
    private Button btnNoNetWork;
    /**
     * The host activity, set again from getActivity() in onCreateView.
     */
    public Activity mActivity = null;
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rlNodata, llNoNetWork;
    private LinearLayout llNetWorkAvalable;
    private String strKeyWord = "";
    private Application app = null;

    public static DocumentFragment newInstance(Activity activity) {
        DocumentFragment fragment = new DocumentFragment();
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        app = Application.getInstance();
        mActivity = getActivity();
        // The inflated view is kept in a field and reused when the fragment's view is created
        // again, so listeners and the broadcast receiver are set up only once per instance. The
        // network check below still runs every time and reloads the list.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_document, container, false);
            initView();
            setOnclickView();
            hideKeyboard();
            registerSearch();
        }
        checkNetWorkAvalable();
        return view;
    }

    /**
     * When online, this starts a fetch and shows the content panel. When offline, it shows the
     * no-network panel, whose button calls this method again to retry.
     */
    private void checkNetWorkAvalable() {
        if (Utils.isNetworkAvailable(mActivity)) {
            getListDocument();
            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        } else {
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        prBar = (ProgressBar) view.findViewById(R.id.prBar);
        recyclerViews = (RecyclerView) view.findViewById(R.id.recyclerViews);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity);
        recyclerViews.setLayoutManager(layoutManager);
        adapter = new ListGroupDocumentAdapter(mActivity, recyclerViews);
        recyclerViews.setAdapter(adapter);
        rlNodata = (RelativeLayout) view.findViewById(R.id.rlNodata);
        llNetWorkAvalable = (LinearLayout) view.findViewById(R.id.llNetWorkAvalable);
        llNoNetWork = (RelativeLayout) view.findViewById(R.id.llNoNetWork);
        btnNoNetWork = (Button) view.findViewById(R.id.btnNoNetWork);
    }

    private void setOnclickView() {
        // Pull-to-refresh runs the same fetch again, and the request callback stops the refresh
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getListDocument();
            }
        });

        btnNoNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetWorkAvalable();
            }
        });
    }

    public void hideKeyboard() {
        // Both listeners return false, so the touch still reaches the list or panel after the
        // keyboard is hidden.
        recyclerViews.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }

        });
        rlNodata.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                InputMethodManager in = (InputMethodManager) mActivity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                in.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }

        });
        // Also keeps the keyboard hidden whenever this window gains focus.
        mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void getListDocument() {
        try {
            // The offline path stops both progress indicators, so a pull-to-refresh does not keep
            // spinning.
            if (!Utils.isNetworkAvailable(mActivity)) {
                prBar.setVisibility(View.GONE);
                swipeRefreshLayout.setRefreshing(false);
                return;
            }
            // This local shadows the app field. Branch and department are sent only when both are
            // non-null; otherwise both go as empty strings.
            Application app = Application.getInstance();
            String strDepartmentId = "";
            String strBranchId = "";
            if (app != null && app.currentUser != null && app.currentUser.getOrganizeTrainingId() != null
                    && app.currentUser.getBranchId() != null) {
                strDepartmentId = app.currentUser.getOrganizeTrainingId();
                strBranchId = app.currentUser.getBranchId();
            }

            // Always requests the first page, with at most 20 entries. The keyword is read from
            // SearchFragment's static field at request time, so each search broadcast sends the
            // latest text.
            JsonObject jsonObj = new JsonObject();
            jsonObj.addProperty("categoryId", "00000000-0000-0000-0000-000000000000");
            jsonObj.addProperty("departmentId", strDepartmentId);
            jsonObj.addProperty("offset", "0");
            jsonObj.addProperty("limit", "20");
            jsonObj.addProperty("keyword", SearchFragment.strKeyWord);
            jsonObj.addProperty("branchId", strBranchId);

            // Ion.with(this) ties the request to this fragment, and the bearer token is read from
            // the application object when the call is made.
            Ion.with(this).load("POST", Utils.getApiUrl(Webservice.GETLIST_GROUP_DOCUMENT))
                    .addHeader("Authorization", "Bearer " + app.access_token)
                    .setJsonObjectBody(jsonObj)
                    .as(GroupDocumentResponse.class)
                    .setCallback(new FutureCallback<GroupDocumentResponse>() {
                        @Override
                        public void onCompleted(Exception e, GroupDocumentResponse result) {
                            // Both indicators are cleared before the result is checked, so they
                            // stop on success, on empty results and on failures alike.
                            prBar.setVisibility(View.GONE);
                            swipeRefreshLayout.setRefreshing(false);
                            // Success needs a non-null response whose status is the string true.
                            // Anything else, including a network error, shows a toast and leaves
                            // the previous list on screen.
                            if (result != null && result.getStatus().equals("true")) {
                                if (result.getData() != null && result.getData().size() > 0) {
                                    // Replaces the contents rather than appending, so a new search
                                    // or refresh does not duplicate earlier rows.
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
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Fetches the current user's owner record to learn the branch and department, then loads the
     * document list with them.
     */
    private void getOwnerInfo() {
        try {
            if (!Utils.isNetworkAvailable(mActivity)) {
                return;
            }
            String strUserID = "";
            if (app != null && app.currentUser != null && app.currentUser.getUserId() != null) {
                strUserID = app.currentUser.getUserId();
            }

            // With no known user id, the query becomes ?userId= with an empty value.
            StringBuilder paramBuilder = new StringBuilder("?");
            paramBuilder.append("userId=").append(strUserID);
            Ion.with(this)
                    .load(Utils.getApiUrl(Webservice.GetOwnerByUserId) + paramBuilder)
                    .addHeader("Authorization", "Bearer " + app.access_token)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // A null result, as on a failed request, ends here without fetching
                            // the list.
                            if (result == null) {
                                return;
                            }
                            try {
                                JSONObject data = new JSONObject(result);
                                // getJSONObject and getString throw JSONException when data,
                                // branchId or organizeTrainingId is missing, which skips both the
                                // update and the fetch.
                                JSONObject objInfoOwners = data.getJSONObject("data");
                                String branchId = objInfoOwners.getString("branchId");
                                String departId = objInfoOwners.getString("organizeTrainingId");
                                // Storing the ids on currentUser means later search broadcasts
                                // find a branch and go straight to getListDocument.
                                if (app != null && app.currentUser != null) {
                                    app.currentUser.setBranchId(branchId);
                                    app.currentUser.setOrganizeTrainingId(departId);
                                }
                                // This runs even when currentUser is null, in which case the
                                // request goes out with an empty branch and department.
                                getListDocument();
                            } catch (JSONException jsonException) {
                                jsonException.printStackTrace();
                            }
                        }
                    });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //Register broadcast search
    private void registerSearch() {
        if (mActivity != null) {
            // The IntentFilter is an anonymous subclass whose initializer adds the search action.
            // Registration is skipped when no activity is available, and onDestroy unregisters the
            // same receiver object.
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastSearch,
                    new IntentFilter() {
                        {
                            addAction(Constants.BROADCAST_SEARCH);
                        }
                    });
        }
    }

    /**
     * Chooses the path by whether a non-empty branch id is already known. With one it fetches
     * again immediately; without one it loads the owner info first, which then triggers the fetch.
     */
    private BroadcastReceiver broadcastSearch = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.BROADCAST_SEARCH)) {
                if (app != null && app.currentUser != null && app.currentUser.getBranchId() != null && !app.currentUser.getBranchId().equals("")) {
                    getListDocument();
                } else {
                    getOwnerInfo();
                }
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from the same LocalBroadcastManager the receiver was added to, so search
        // broadcasts stop reaching a destroyed fragment.
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastSearch);
        }
    }
}
