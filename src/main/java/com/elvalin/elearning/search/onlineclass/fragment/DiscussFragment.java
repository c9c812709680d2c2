/*
 * Shows a class's discussion topics as a list that can be searched by keyword and filtered by
 * category, and opens screens to add, view, edit or delete topics. The static activity and class
 * id set by newInstance feed every request, intent and view lookup. Category and topic lists come
 * from two authorized web requests: the category reply fills the spinner, and each spinner pick,
 * search, refresh or successful return from a child screen reloads topics with the current keyword
 * and category. A local broadcast about registration state shows or hides the overlay for users
 * who are not registered.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.listener.OnClickItemListener;
import com.elvalin.elearning.common.listener.OnEditTopicInfoListener;
import com.elvalin.elearning.common.object.CateTopicInfo;
import com.elvalin.elearning.common.object.TopicInfo;
import com.elvalin.elearning.common.response.CateTopicResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.response.TopicResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.activity.AddDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.EditDiscussActivity;
import com.elvalin.elearning.search.onlineclass.adapter.ListDiscussAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as both the item click listener and the edit or delete listener for its list adapter, so
 * taps and actions on rows all arrive back here.
 */
public class DiscussFragment extends Fragment implements OnClickItemListener, OnEditTopicInfoListener {
    View view;
    /**
     * Both fields are static, so each call to newInstance overwrites them for every instance of
     * this fragment, and they are set before the new fragment creates its view.
     */
    public static Activity mActivity;
    public static String Id = "";
    private RelativeLayout rlNotRegister;
    private SwipeRefreshLayout swipeRefreshLayout;
    private FloatingActionButton fbAdd;
    private EditText edSearch;
    private Spinner spSearch;
    private ProgressBar prBar;
    private ListDiscussAdapter adapter;
    private RecyclerView recyclerViews;
    private RelativeLayout rlNodata;
    private LinearLayout llNetWorkAvalable;
    private RelativeLayout llNoNetWork;
    private Button btnNoNetWork;
    private String strKeyWord = "";
    /**
     * Starts equal to the id given to the second fixed spinner entry, so the first topic request
     * uses that category until the user picks another.
     */
    private String strCateId = "00000000-0000-0000-0000-000000000000";
    /**
     * Indexes match the spinner's positions one to one, which onItemSelected relies on to turn a
     * position into a category id.
     */
    private List<CateTopicInfo> listCate = new ArrayList<>();

    public static DiscussFragment newInstance(Activity activity, String id) {
        DiscussFragment fragment = new DiscussFragment();
        mActivity = activity;
        Id =id;
        return fragment;
    }

    public DiscussFragment() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in a field, so setup, the first load and receiver registration
        // run once per fragment instance; later calls return the same view. initView must run
        // first, because the steps after it use the views it looks up.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_discuss_class, container, false);
            initView();
            setOnclickView();
            hideKeyboard();
            checkNetWorkAvalable();
            registerJoinClass();
        }

        return view;
    }

    /**
     * Loads categories and topics only when the network is up; otherwise it swaps in the
     * no-network panel, whose retry button calls this method again.
     */
    private void checkNetWorkAvalable() {
        if (Utils.isNetworkAvailable(mActivity)) {
            getListCategory();
            getListDiscuss();
            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        } else {
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        rlNotRegister = view.findViewById(R.id.rlNotRegister);
        fbAdd = view.findViewById(R.id.fbAdd);
        spSearch = view.findViewById(R.id.spSearch);
        edSearch = view.findViewById(R.id.edSearch);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        prBar = view.findViewById(R.id.prBar);

        recyclerViews = view.findViewById(R.id.recyclerViews);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(mActivity);
        recyclerViews.setLayoutManager(mLayoutManager);
        // The fragment is passed twice, once as the click listener and once as the edit and delete
        // listener.
        adapter = new ListDiscussAdapter(mActivity, recyclerViews, this, this);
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
                // Reads the current text, including an empty one, so a refresh after clearing the
                // search box drops the keyword filter.
                adapter.clear();
                strKeyWord = edSearch.getText().toString();
                getListDiscuss();
            }
        });
        fbAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ongotoAddDiscuss();
            }
        });
        btnNoNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkNetWorkAvalable();
            }
        });
        edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String keyword = edSearch.getText().toString();
                    // An empty keyword is ignored here, so clearing the box and pressing search
                    // keeps the previous filter until a refresh or category change.
                    if (!keyword.equals("")) {
                        strKeyWord = keyword;
                        getListDiscuss();
                    }
                    return true;
                }
                return false;
            }
        });
        spSearch.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Positions map straight into listCate, so this needs the spinner's adapter to
                // have been built from listCate in getListCategory.
                strCateId = listCate.get(position).getId();
                strKeyWord = edSearch.getText().toString();
                getListDiscuss();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // All three child screens are started with this same request code, so any of them
        // returning RESULT_OK reloads the topics with the current keyword and category.
        if (requestCode == Constants.REFRESH_DISCUSS) {
            if (resultCode == Activity.RESULT_OK) {
                getListDiscuss();
            }
        }
    }

    // Ẩn bàn phím
    public void hideKeyboard() {
        // Each touch listener returns false, so the touch still reaches the list, panel or spinner
        // after the keyboard is dismissed.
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
        // Sets the soft input mode on the whole activity window, not just this fragment's views.
        if (mActivity != null) {
            mActivity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        }
    }

    private void getListDiscuss() {
        // Clears before the network check, so when offline the list is left empty and only the
        // toast is shown.
        if (adapter != null) {
            adapter.clear();
        }
        if (!Utils.isNetworkAvailable(mActivity)) {
            prBar.setVisibility(View.GONE);
            swipeRefreshLayout.setRefreshing(false);
            Toast.makeText(mActivity, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Application application = Application.getInstance();
        StringBuilder RequestPath = new StringBuilder();
        // For example, with class id abc, keyword "a b" and a category id c, the query is
        // ?classId=abc&limit=50&offset=0&cateId=c&key=a%20b&isCate=true; only the first 50 topics
        // are requested.
        RequestPath.append("?classId=").append(Id);
        RequestPath.append("&limit=").append("50");
        RequestPath.append("&offset=").append("0");
        RequestPath.append("&cateId=").append(strCateId);
        RequestPath.append("&key=").append(Uri.encode(strKeyWord));
        // Only the first fixed spinner entry, built with an empty id, sends isCate=false; every
        // other category sends true.
        if (strCateId.equals("")) {
            RequestPath.append("&isCate=").append("false");
        } else {
            RequestPath.append("&isCate=").append("true");
        }
        String url = Utils.getApiUrl(Webservice.LIST_TOPIC);
        Ion.with(mActivity)
                .load(url + RequestPath)
                .addHeader("Authorization", "Bearer " + application.access_token)
                .as(TopicResponse.class)
                .setCallback(new FutureCallback<TopicResponse>() {
                    @Override
                    public void onCompleted(Exception e, TopicResponse result) {
                        prBar.setVisibility(View.GONE);
                        swipeRefreshLayout.setRefreshing(false);
                        // Cleared again here, so a second request in flight replaces the rows
                        // instead of adding to them.
                        adapter.clear();
                        // The exception is not read, so a failed request, a null body or an empty
                        // list all end the same way, with the no-data panel.
                        if (result != null && result.getData() != null && result.getData().size() > 0) {
                            adapter.addAll(result.getData());
                            adapter.notifyDataSetChanged();
                            recyclerViews.setVisibility(View.VISIBLE);
                            rlNodata.setVisibility(View.GONE);
                        } else {
                            recyclerViews.setVisibility(View.GONE);
                            rlNodata.setVisibility(View.VISIBLE);
                        }
                    }
                });
    }

    private void getListCategory() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            return;
        }
        Application application = Application.getInstance();
        StringBuilder RequestPath = new StringBuilder();
        RequestPath.append("?classId=").append(Id);
        RequestPath.append("&parentId=").append("00000000-0000-0000-0000-000000000000");
        String url = Utils.getApiUrl(Webservice.CATE_TOPIC);
        Ion.with(mActivity)
                .load(url + RequestPath)
                .addHeader("Authorization", "Bearer " + application.access_token)
                .as(CateTopicResponse.class)
                .setCallback(new FutureCallback<CateTopicResponse>() {
                    @Override
                    public void onCompleted(Exception e, CateTopicResponse result) {
                        // The spinner is only rebuilt when the reply has at least one category;
                        // otherwise the earlier list and spinner stay as they were.
                        if (result != null && result.getData() != null && result.getData().size() > 0) {
                            // Two fixed entries go in front of the server's categories, so server
                            // categories start at spinner position two.
                            listCate.clear();
                            CateTopicInfo cateAll = new CateTopicInfo();
                            cateAll.setId("");
                            cateAll.setTitle("T\u1ea5t c\u1ea3");
                            listCate.add(cateAll);
                            CateTopicInfo cateGeneral = new CateTopicInfo();
                            cateGeneral.setId("00000000-0000-0000-0000-000000000000");
                            cateGeneral.setTitle("Th\u1ea3o lu\u1eadn chung");
                            listCate.add(cateGeneral);
                            listCate.addAll(result.getData());
                            String[] arrCate = new String[listCate.size()];
                            for (int i = 0; i < listCate.size(); i++) {
                                arrCate[i] = listCate.get(i).getTitle();
                            }
                            // This local adapter shadows the topic list adapter field inside this
                            // callback only.
                            ArrayAdapter<String> adapter = new ArrayAdapter<>(mActivity, R.layout.item_spinner_no_border_right, arrCate);
                            adapter.setDropDownViewResource(R.layout.item_spinner_dropdown);
                            spSearch.setAdapter(adapter);
                        }
                    }
                });
    }

    private void deleteTopic(String topicId) {
        if (!Utils.isNetworkAvailable(mActivity)) {
            Toast.makeText(mActivity, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        Application application = Application.getInstance();
        String url = Utils.getApiUrl(Webservice.DELETE_TOPIC);
        // Ion is bound to the fragment here rather than to the activity as in the other requests.
        Ion.with(this)
                .load("DELETE", url + "/" + topicId)
                .addHeader("Authorization", "Bearer " + application.access_token)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        // The result and any exception are ignored; the callback only runs the
                        // category request again.
                        getListCategory();
                    }
                });
    }

    @Override
    public void onClickItemListener(Object object) {
        // Only TopicInfo items open the detail screen; any other object is ignored.
        if (object instanceof TopicInfo) {
            ongotoDetailDiscuss((TopicInfo) object);
        }
    }

    private void ongotoDetailDiscuss(TopicInfo Topic) {
        Intent i = new Intent();
        // The extra key Id holds a topic id here, while ongotoAddDiscuss puts a class id under the
        // same key.
        i.putExtra("Id", Topic.getId());
        i.setClass(mActivity, DetailDiscussActivity.class);
        startActivityForResult(i, Constants.REFRESH_DISCUSS);
    }

    private void ongotoAddDiscuss() {
        Intent i = new Intent();
        i.putExtra("Id", Id);
        i.setClass(mActivity, AddDiscussActivity.class);
        startActivityForResult(i, Constants.REFRESH_DISCUSS);
    }

    private void ongotoEditDiscuss(TopicInfo topic) {
        Intent i = new Intent();
        // Sends both the topic id and the topic's own class id, under different keys from the add
        // and detail screens.
        i.putExtra("strTopicId", topic.getId());
        i.putExtra("strClassId", topic.getClassId());
        i.setClass(mActivity, EditDiscussActivity.class);
        startActivityForResult(i, Constants.REFRESH_DISCUSS);
    }

    @Override
    public void onEditTopic(TopicInfo topic) {
        ongotoEditDiscuss(topic);
    }

    @Override
    public void onDeleteTopic(TopicInfo topic) {
        deleteTopic(topic.getId());
    }

    // Shows the not-registered overlay unless the class registration was approved
    private BroadcastReceiver broadcastJoinClass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The filter only carries this action, so the check matches every broadcast this
            // receiver gets.
            if (intent.getAction().equals(Constants.REGISTER_CLASS_STATE)) {
                boolean isRegistered = intent.getBooleanExtra(Constants.REGISTER_CLASS_STATE, false);
                boolean isApprovalAfterRegister = intent.getBooleanExtra(Constants.APPROVED_AFTER_REGISTER, false);
                // Only registered and approved hides the overlay; registered but not approved, not
                // registered, or missing extras, which default to false, all show it.
                if (isRegistered) {
                    if (!isApprovalAfterRegister) {
                        rlNotRegister.setVisibility(View.VISIBLE);
                    } else {
                        rlNotRegister.setVisibility(View.GONE);
                    }

                } else {
                    rlNotRegister.setVisibility(View.VISIBLE);
                }
            }
        }
    };

    private void registerJoinClass() {
        // With no activity the receiver is not registered, and onDestroy makes the same check
        // before unregistering.
        if (mActivity != null) {
            LocalBroadcastManager broadcastManager = LocalBroadcastManager.getInstance(mActivity);
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Constants.REGISTER_CLASS_STATE);
            broadcastManager.registerReceiver(broadcastJoinClass, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Registered once per fragment (the view is kept), so it is released with the fragment.
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(broadcastJoinClass);
        }
        super.onDestroy();
    }
}
