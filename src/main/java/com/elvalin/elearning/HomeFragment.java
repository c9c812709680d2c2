/*
 * Builds a home screen that shows the signed-in user's classes. onCreateView inflates and wires
 * the layout once, then checkNetWorkAvalable either sends three authenticated Ion requests
 * (current classes, interested classes, finished classes) or shows a no-network panel instead.
 * Each request reads the user id and bearer token from Application, and its callback writes the
 * reply straight into the bound views. Interested and finished replies are also kept in the
 * dataQuanTam and dataDone fields, which the card click handlers read later. A swipe-to-refresh
 * and a retry button send the same three requests again. The other get methods follow the same
 * request-and-fill pattern for yearly progress figures and for lists capped at five rows.
 */
package com.elvalin.elearning;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.MyOnlineClassInfo;
import com.elvalin.elearning.common.response.MyOnlineClassResponse;
import com.elvalin.elearning.common.response.TestOutsideResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.home.ItemLearningClass;
import com.elvalin.elearning.home.ItemTestOutSide;
import com.elvalin.elearning.home.ListLopDaThamGiaActivity;
import com.elvalin.elearning.home.ListLopQuanTamActivity;
import com.elvalin.elearning.home.ListThiNgoaiLopHocActivity;
import com.elvalin.elearning.home.LopDangHocAdapter;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * View references are bound once in initView, and the inflated view is kept in a field, so both
 * survive the fragment's view being recreated; callbacks rely on those references being non-null.
 */
public class HomeFragment extends Fragment {
    /**
     * Horizontal list of current classes; getCurrentClass replaces the adapter's whole content on
     * each successful load.
     */
    private RecyclerView recyclerViews;
    private LopDangHocAdapter adapter;
    /**
     * First interested-class card, filled by setDataQuanTam1; the fields with suffix 1 on the next
     * line belong to the second card and setDataQuanTam2.
     */
    private TextView tvDate, tvTitle, tvStatus;
    private TextView tvDate1, tvTitle1, tvStatus1;
    private ImageView imvAvatar, imvAvatar1;
    private ImageView imvAvatarDone, imvAvatarDone1;
    private TextView tvNumberClass, tvWelcome;
    /**
     * Clickable containers of the two interested cards; getRelationClass toggles them between
     * VISIBLE and INVISIBLE, so their space stays reserved even when empty.
     */
    LinearLayout llQuanTam, llQuanTam1;
    private TextView tvShowAllQuanTam;
    private TextView tvShowAllDone;
    private TextView tvShowAllDangHoc;
    private TextView tvShowAllThiNgoaiLopHoc;
    private TextView tvShowAllDaThamGia;
    /**
     * First finished-class card, filled by setDataDone1; the suffix-1 fields two lines below
     * belong to the second card and setDataDone2.
     */
    private TextView tvDateDone, tvTitleDone, tvStatusDone;
    /**
     * Finish dates of the two finished cards, taken from the class's end date rather than its
     * scheduled end date.
     */
    private TextView tvDateDoneFinish, tvDateDoneFinish1;
    private TextView tvDateDone1, tvTitleDone1, tvStatusDone1;
    /**
     * Containers of the two finished cards; getDoneClass uses GONE rather than INVISIBLE, so they
     * collapse and free their space when there is nothing to show.
     */
    LinearLayout llDone, llDone1;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Progress figures written by getDPI, getDaoTao and getKPIHocTap as a percentage plus a
     * "current/total" line.
     */
    private TextView tvDPIPercent, tvDPIValue;
    private TextView tvDaoTaoPercent, tvDaoTaoValue;
    private TextView tvSoGioHocPercent, tvSoGioHoc;
    private TextView tvSoGioGiangPercent, tvSoGioGiang;
    /**
     * Containers that are cleared and refilled with at most five item views by getLopDangThamGia,
     * getLopDaThamGia and getThiNgoaiLopHoc.
     */
    private LinearLayout llLopDangHoc, llLopDaThamGia, llThiNgoaiLopHoc;
    /**
     * Exactly one of these two panels is visible at a time; checkNetWorkAvalable picks which.
     */
    private RelativeLayout llNoNetWork;
    private LinearLayout llNetWorkAvalable;
    private Button btnNoNetWork;

    /**
     * Inflated once and reused; onCreateView checks it for null to avoid inflating and binding a
     * second time.
     */
    View view;
    public Activity mActivity;

    /**
     * Four-digit calendar year as text, fixed when the view is first inflated and sent as the year
     * query parameter.
     */
    private String currentYear = "";
    /**
     * Stay empty strings unless Application has both a current user and a token when the view is
     * first inflated, so requests would then go out with an empty user id.
     */
    String userId = "";
    String access_token = "";
    /**
     * The class objects behind the four cards, kept so click handlers can open their detail
     * screen; they are null until the first successful load.
     */
    private MyOnlineClassInfo dataQuanTam, dataQuanTam1;
    private MyOnlineClassInfo dataDone, dataDone1;

    public static HomeFragment newInstance(Activity activity) {
        HomeFragment fragment = new HomeFragment();
        // Every listener and request below uses mActivity as its Context; onCreateView sets it
        // again from the host, so a fragment the system recreates without this factory has it too.
        fragment.mActivity = activity;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mActivity = getActivity();
        // When the fragment's view is recreated, the cached view is returned as is, so binding and
        // listeners are not set up twice.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_home, container, false);
            currentYear = String.valueOf(Calendar.getInstance().get(Calendar.YEAR));
            // Set current user id
            Application instance = Application.getInstance();
            // Both the user and the token are required before either field is filled; with only
            // one present both stay empty.
            if (instance != null && instance.currentUser != null && instance.access_token != null) {
                userId = instance.currentUser.getUserId();
                access_token = instance.access_token;
            }
            // Runs after mActivity is set, because the adapter and every listener use it as their
            // Context.
            initView();
        }
        // Runs on every onCreateView, not only the first, so returning to this screen reloads the
        // three sections.
        checkNetWorkAvalable();
        return view;
    }

    /**
     * Picks the visible panel from the current connectivity, and when a network is available it
     * also sends the three section requests; their callbacks fill the views asynchronously after
     * this returns.
     */
    private void checkNetWorkAvalable() {
        if (Utils.isNetworkAvailable(mActivity)) {
            getCurrentClass();
            getRelationClass();
            getDoneClass();
            llNetWorkAvalable.setVisibility(View.VISIBLE);
            llNoNetWork.setVisibility(View.GONE);
        } else {
            llNetWorkAvalable.setVisibility(View.GONE);
            llNoNetWork.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        recyclerViews = (RecyclerView) view.findViewById(R.id.recyclerViews);
        // The adapter is created empty; getCurrentClass fills it once its reply arrives.
        adapter = new LopDangHocAdapter(mActivity);
        // Horizontal orientation, not reversed, so the current classes scroll sideways from the
        // first item.
        LinearLayoutManager layoutManager = new LinearLayoutManager(mActivity,
                LinearLayoutManager.HORIZONTAL, false);
        recyclerViews.setLayoutManager(layoutManager);
        recyclerViews.setAdapter(adapter);
        tvNumberClass = (TextView) view.findViewById(R.id.tvNumberClass);
        tvDate = (TextView) view.findViewById(R.id.tvDate);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvStatus = (TextView) view.findViewById(R.id.tvStatus);
        tvDate1 = (TextView) view.findViewById(R.id.tvDate1);
        tvTitle1 = (TextView) view.findViewById(R.id.tvTitle1);
        tvStatus1 = (TextView) view.findViewById(R.id.tvStatus1);
        llQuanTam = (LinearLayout) view.findViewById(R.id.llQuanTam);
        llQuanTam1 = (LinearLayout) view.findViewById(R.id.llQuanTam1);
        tvShowAllQuanTam = (TextView) view.findViewById(R.id.tvShowAllQuanTam);
        tvDateDone = (TextView) view.findViewById(R.id.tvDateDone);
        tvTitleDone = (TextView) view.findViewById(R.id.tvTitleDone);
        tvStatusDone = (TextView) view.findViewById(R.id.tvStatusDone);
        tvDateDone1 = (TextView) view.findViewById(R.id.tvDateDone1);
        tvTitleDone1 = (TextView) view.findViewById(R.id.tvTitleDone1);
        tvStatusDone1 = (TextView) view.findViewById(R.id.tvStatusDone1);
        llDone = (LinearLayout) view.findViewById(R.id.llDone);
        llDone1 = (LinearLayout) view.findViewById(R.id.llDone1);
        tvShowAllDone = (TextView) view.findViewById(R.id.tvShowAllDone);
        tvDateDoneFinish = (TextView) view.findViewById(R.id.tvDateDoneFinish);
        tvDateDoneFinish1 = (TextView) view.findViewById(R.id.tvDateDoneFinish1);
        tvShowAllThiNgoaiLopHoc = (TextView) view.findViewById(R.id.tvShowAllThiNgoaiLopHoc);
        tvShowAllDaThamGia = (TextView) view.findViewById(R.id.tvShowAllDaThamGia);
        tvShowAllDangHoc = (TextView) view.findViewById(R.id.tvShowAllDangHoc);
        tvWelcome = (TextView) view.findViewById(R.id.tvWelcome);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        tvDPIPercent = (TextView) view.findViewById(R.id.tvDPIPercent);
        tvDPIValue = (TextView) view.findViewById(R.id.tvDPIValue);
        tvDaoTaoPercent = (TextView) view.findViewById(R.id.tvDaoTaoPercent);
        tvDaoTaoValue = (TextView) view.findViewById(R.id.tvDaoTaoValue);
        tvSoGioHocPercent = (TextView) view.findViewById(R.id.tvSoGioHocPercent);
        tvSoGioHoc = (TextView) view.findViewById(R.id.tvSoGioHoc);
        tvSoGioGiangPercent = (TextView) view.findViewById(R.id.tvSoGioGiangPercent);
        tvSoGioGiang = (TextView) view.findViewById(R.id.tvSoGioGiang);
        llLopDangHoc = (LinearLayout) view.findViewById(R.id.llLopDangHoc);
        llLopDaThamGia = (LinearLayout) view.findViewById(R.id.llLopDaThamGia);
        llThiNgoaiLopHoc = (LinearLayout) view.findViewById(R.id.llThiNgoaiLopHoc);
        llNetWorkAvalable = (LinearLayout) view.findViewById(R.id.llNetWorkAvalable);
        llNoNetWork = (RelativeLayout) view.findViewById(R.id.llNoNetWork);
        btnNoNetWork = (Button) view.findViewById(R.id.btnNoNetWork);

        // Refresh sends the three requests directly rather than going through
        // checkNetWorkAvalable, so the panels are not toggled; offline, each request returns early
        // and clears the spinner itself.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Each of these callbacks clears the spinner on arrival, so the spinner stops as
                // soon as the first of the three replies comes back.
                getCurrentClass();
                getRelationClass();
                getDoneClass();
            }
        });
        // Retry re-checks connectivity; if a network is now available it reloads and swaps the
        // no-network panel for the content.
        btnNoNetWork.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                checkNetWorkAvalable();
            }
        });
        // Sends a local in-process broadcast with action Constants.GOTO_MYCLASS instead of
        // starting an activity; only receivers registered with LocalBroadcastManager for that
        // action see it.
        tvShowAllDangHoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent_gotoMyClass = new Intent(Constants.GOTO_MYCLASS);
                LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent_gotoMyClass);
            }
        });
        // Opens the list activity without extras, so that screen must load its own data.
        tvShowAllDaThamGia.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ListLopDaThamGiaActivity.class);
                mActivity.startActivity(intent);
            }
        });
        tvShowAllThiNgoaiLopHoc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ListThiNgoaiLopHocActivity.class);
                mActivity.startActivity(intent);
            }
        });
        // Set xin chao user name
        Application instance = Application.getInstance();
        if (instance != null && instance.currentUser != null) {
            tvWelcome.setText(getResources().getString(R.string.xin_chao) + " "
                    + instance.currentUser.getDisplayName());
        } else {
            tvWelcome.setText("");
        }
        // Ignores taps until getRelationClass has stored a class, then opens the detail screen
        // with the "Id", "classTitle" and "createdDate" extras.
        llQuanTam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataQuanTam != null) {
                    Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", dataQuanTam.getId());
                    bundle.putString("classTitle", dataQuanTam.getClassTitle());
                    bundle.putString("createdDate", dataQuanTam.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Same as the first card but for the second interested class; while the card is INVISIBLE
        // it gets no taps, even if dataQuanTam1 still holds an earlier class.
        llQuanTam1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataQuanTam1 != null) {
                    Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", dataQuanTam1.getId());
                    bundle.putString("classTitle", dataQuanTam1.getClassTitle());
                    bundle.putString("createdDate", dataQuanTam1.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Shown by getRelationClass only when more than two interested classes came back.
        tvShowAllQuanTam.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ListLopQuanTamActivity.class);
                mActivity.startActivity(intent);
            }
        });
        // Opens the first finished class with the same three extras the interested cards use; does
        // nothing before a load has stored dataDone.
        llDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataDone != null) {
                    Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", dataDone.getId());
                    bundle.putString("classTitle", dataDone.getClassTitle());
                    bundle.putString("createdDate", dataDone.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Second finished card; it is GONE whenever fewer than two classes are shown, so a stale
        // dataDone1 cannot be opened.
        llDone1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dataDone1 != null) {
                    Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("Id", dataDone1.getId());
                    bundle.putString("classTitle", dataDone1.getClassTitle());
                    bundle.putString("createdDate", dataDone1.getCreatedDate());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            }
        });
        // Opens the same list activity as tvShowAllDaThamGia; getDoneClass makes this link visible
        // only for more than two finished classes.
        tvShowAllDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mActivity, ListLopDaThamGiaActivity.class);
                mActivity.startActivity(intent);
            }
        });
    }

    /**
     * Loads the yearly progress figures for the user: a percentage plus current and total counts,
     * shown as two texts.
     */
    private void getDPI() {
        // Offline, this stops any running refresh spinner and sends nothing, so the figures keep
        // their last values.
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        // Example: with currentYear "Y" and userId "u1" the query is "?year=Y&userId=u1", appended
        // to the URL that Utils builds for Webservice.SearchIDP.
        String endPoint = "?year=" + currentYear + "&userId=" + userId;
        Ion.with(this).load(Utils.getApiUrl(Webservice.SearchIDP) + endPoint)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                // Cleared before parsing, so the spinner stops on failure as well as on success.
                swipeRefreshLayout.setRefreshing(false);
                // Ion passes a null result when the request fails; the exception is not examined
                // and the views simply keep their previous text.
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject dataObj = object.getJSONObject("data");
                        String percent = dataObj.getString("percent");
                        String current = dataObj.getString("current");
                        String total = dataObj.getString("total");

                        // Example: data {percent "40", current "4", total "10"} gives "40%" and
                        // "4/10 nội dung"; values are shown as the server sends them, without
                        // number parsing.
                        tvDPIPercent.setText(percent + "%");
                        tvDPIValue.setText(current +
                                "/" + total + " nội dung");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Loads the yearly study and teaching hours from Webservice.SearchKPI and writes two
     * percentage/value pairs from one reply.
     */
    private void getKPIHocTap() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();
        String endPoint = "?year=" + currentYear + "&userId=" + userId;
        Ion.with(this).load(Utils.getApiUrl(Webservice.SearchKPI) + endPoint)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                swipeRefreshLayout.setRefreshing(false);
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject dataObj = object.getJSONObject("data");
                        String studentPercent = dataObj.getString("studentPercent");
                        String teacherPercent = dataObj.getString("teacherPercent");
                        String studentTotal = dataObj.getString("studentTotal");
                        String studentCurrent = dataObj.getString("studentCurrent");
                        String teacherTotal = dataObj.getString("teacherTotal");
                        String teacherCurrent= dataObj.getString("teacherCurrent");

                        // Example: studentPercent "25", studentCurrent "5", studentTotal "20"
                        // gives "25%" and "5/20 giờ học"; the teacher pair below is built the same
                        // way.
                        tvSoGioHocPercent.setText(studentPercent + "%");
                        tvSoGioHoc.setText(studentCurrent +
                                "/" + studentTotal + " giờ học");
                        tvSoGioGiangPercent.setText(teacherPercent + "%");
                        tvSoGioGiang.setText(teacherCurrent +
                                "/" + teacherTotal + " giờ giảng");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Same request and display pattern as getDPI, but against Webservice.SearchTraining and into
     * the tvDaoTao views.
     */
    private void getDaoTao() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();
        String endPoint = "?year=" + currentYear + "&userId=" + userId;
        Ion.with(this).load(Utils.getApiUrl(Webservice.SearchTraining) + endPoint)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString().setCallback(new FutureCallback<String>() {
            @Override
            public void onCompleted(Exception e, String result) {
                swipeRefreshLayout.setRefreshing(false);
                if (result != null) {
                    try {
                        JSONObject object = new JSONObject(result);
                        JSONObject dataObj = object.getJSONObject("data");
                        String percent = dataObj.getString("percent");
                        String current = dataObj.getString("current");
                        String total = dataObj.getString("total");

                        tvDaoTaoPercent.setText(percent + "%");
                        // Example: current "3" and total "12" give "3/12 nội dung".
                        tvDaoTaoValue.setText(current +
                                "/" + total + " nội dung");
                    } catch (JSONException e1) {
                        e1.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * Fills llLopDangHoc with up to five class rows for the current year, using the status and
     * isFinish values in the query below.
     */
    private void getLopDangThamGia() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();

        // Reads the user id afresh from Application instead of using the field, so a user who
        // signed in after inflation is still picked up.
        String userId = "";
        if (instance != null && instance.currentUser != null && instance.currentUser.getUserId() != null) {
            userId = instance.currentUser.getUserId();
        }
        // Example: userId "u1" and currentYear "Y" give "?userId=u1&year=Y&status=1&isFinish=2";
        // only status and isFinish differ from getLopDaThamGia's query.
        String endPoint = "?userId=" + userId + "&year="
                + currentYear + "&status=1&isFinish=2";
        Ion.with(this).load(Utils.getApiUrl(Webservice.GETLISTMYCLASS) + endPoint)
                .addHeader("Authorization", "Bearer " + instance.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        // Success is signalled by the string "true" in the status field, not by a
                        // boolean.
                        if (result != null && result.getStatus().equals("true")) {
                            // Old rows are removed only on a successful reply, so a failed reload
                            // keeps the previous rows and shows a toast instead.
                            llLopDangHoc.removeAllViews();
                            if (result.getData() != null && result.getData().getDetails() != null &&
                                    result.getData().getDetails().size() > 0) {
                                // Caps the list at five rows: 8 classes give rows for items 0 to
                                // 4, while 3 classes give rows for items 0 to 2.
                                if (result.getData().getDetails().size() > 5) {
                                    for (int i = 0; i < 5; i++) {
                                        // Rows in this list are built with the flag set to true;
                                        // getLopDaThamGia builds its rows with false.
                                        ItemLearningClass ilc = new ItemLearningClass(mActivity, true);
                                        ilc.setData(result.getData().getDetails().get(i));
                                        llLopDangHoc.addView(ilc);
                                    }
                                } else {
                                    for (int i = 0; i < result.getData().getDetails().size(); i++) {
                                        ItemLearningClass ilc = new ItemLearningClass(mActivity, true);
                                        ilc.setData(result.getData().getDetails().get(i));
                                        llLopDangHoc.addView(ilc);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fills llLopDaThamGia with up to five rows for the current year, using the same endpoint as
     * getLopDangThamGia but with different status and isFinish values.
     */
    private void getLopDaThamGia() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();

        String userId = "";
        if (instance != null && instance.currentUser != null && instance.currentUser.getUserId() != null) {
            userId = instance.currentUser.getUserId();
        }
        // Example: userId "u1" gives "?userId=u1&year=Y&status=2&isFinish=0".
        String endPoint = "?userId=" + userId + "&year="
                + currentYear + "&status=2&isFinish=0";
        Ion.with(this).load(Utils.getApiUrl(Webservice.GETLISTMYCLASS) + endPoint)
                .addHeader("Authorization", "Bearer " + instance.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null reply or any status other than "true" keeps the old rows and
                        // shows the error toast.
                        if (result != null && result.getStatus().equals("true")) {
                            llLopDaThamGia.removeAllViews();
                            if (result.getData() != null && result.getData().getDetails() != null &&
                                    result.getData().getDetails().size() > 0) {
                                // Same cap of five: 6 classes give 5 rows, 2 classes give 2 rows,
                                // and an empty list leaves the container empty after
                                // removeAllViews.
                                if (result.getData().getDetails().size() > 5) {
                                    for (int i = 0; i < 5; i++) {
                                        ItemLearningClass ilc = new ItemLearningClass(mActivity, false);
                                        ilc.setData(result.getData().getDetails().get(i));
                                        llLopDaThamGia.addView(ilc);
                                    }
                                } else {
                                    for (int i = 0; i < result.getData().getDetails().size(); i++) {
                                        ItemLearningClass ilc = new ItemLearningClass(mActivity, false);
                                        ilc.setData(result.getData().getDetails().get(i));
                                        llLopDaThamGia.addView(ilc);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Lists up to five tests into llThiNgoaiLopHoc from Webservice.TEST_OUTSIDE_CLASS; unlike the
     * class lists, the query carries no user id, only a fixed year value.
     */
    private void getThiNgoaiLopHoc() {
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();
        String endPoint = "?year=" + "0";
        // The HTTP method is given explicitly here; the other requests use Ion's default load
        // call.
        Ion.with(this).load("GET", Utils.getApiUrl(Webservice.TEST_OUTSIDE_CLASS) + endPoint)
                .addHeader("Authorization", "Bearer " + instance.access_token)
                .as(TestOutsideResponse.class)
                .setCallback(new FutureCallback<TestOutsideResponse>() {
                    @Override
                    public void onCompleted(Exception e, TestOutsideResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        // The reply's data is a plain list of tests rather than a details list
                        // inside a data object.
                        if (result != null && result.getStatus().equals("true")) {
                            llThiNgoaiLopHoc.removeAllViews();
                            if (result.getData() != null && result.getData().size() > 0) {
                                // Example: 7 tests produce ItemTestOutSide rows for items 0 to 4;
                                // 4 tests produce 4 rows.
                                if (result.getData().size() > 5) {
                                    for (int i = 0; i < 5; i++) {
                                        ItemTestOutSide itemTest = new ItemTestOutSide(mActivity);
                                        itemTest.setData(result.getData().get(i));
                                        llThiNgoaiLopHoc.addView(itemTest);
                                    }
                                } else {
                                    for (int i = 0; i < result.getData().size(); i++) {
                                        ItemTestOutSide itemTest = new ItemTestOutSide(mActivity);
                                        itemTest.setData(result.getData().get(i));
                                        llThiNgoaiLopHoc.addView(itemTest);
                                    }
                                }
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.error_data,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Get online class join
     */
    private void getCurrentClass() {
        // Offline, this clears the spinner and returns, so the list and count keep what they last
        // showed.
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();
        // Empty when no user is signed in, in which case the request still goes out with an empty
        // userId parameter.
        String userId = "";
        if (instance != null && instance.currentUser != null && instance.currentUser.getUserId() != null) {
            userId = instance.currentUser.getUserId();
        }
        // The key parameter is always sent with an empty value, e.g. "?userId=u1&key=".
        String endPoint = "?userId=" + userId + "&key=" + "";
        Ion.with(this).load(Utils.getApiUrl(Webservice.GETLISTMYCLASS_NEW) + endPoint)
                .addHeader("Authorization", "Bearer " + instance.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        // A null reply (request failure) or a status other than "true" leads to
                        // the error toast and leaves the list as it was.
                        if (result != null && result.getStatus().equals("true")) {
                            // An empty or missing details list changes nothing: the adapter keeps
                            // its previous items and the count text is not updated.
                            if (result.getData() != null && result.getData().getDetails() != null &&
                                    result.getData().getDetails().size() > 0) {
                                // Example: three classes give "Bạn đang học (3) lớp"; the count is
                                // the full list size.
                                tvNumberClass.setText("Bạn đang học (" + result.getData().getDetails().size() + ") lớp");
                                // Clearing before adding keeps a refresh from appending
                                // duplicates; notifyDataSetChanged then redraws the RecyclerView.
                                adapter.clear();
                                adapter.addAll(result.getData().getDetails());
                                adapter.notifyDataSetChanged();
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Get online class interested: allow only two items
     */
    private void getRelationClass() {
        // Offline, this clears the spinner and leaves the two cards and the show-all link as they
        // were.
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();

        String userId = "";
        if (instance != null && instance.currentUser != null && instance.currentUser.getUserId() != null) {
            userId = instance.currentUser.getUserId();
        }
        // Only the user id is sent; the reply is mapped to MyOnlineClassResponse like the other
        // class requests.
        String endPoint = "?userId=" + userId;
        Ion.with(this).load(Utils.getApiUrl(Webservice.GETLISTMYCLASS_INTERESTED) + endPoint)
                .addHeader("Authorization", "Bearer " + instance.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (result != null && result.getStatus().equals("true")) {
                            if (result.getData() != null && result.getData().getDetails() != null &&
                                    result.getData().getDetails().size() > 0) {
                                // The show-all link starts hidden and is made visible again only
                                // in the more-than-two branch below.
                                tvShowAllQuanTam.setVisibility(View.GONE);
                                // One class fills only the first card; dataQuanTam1 is not
                                // cleared, but the second card is INVISIBLE and so cannot be
                                // tapped.
                                if (result.getData().getDetails().size() == 1) {
                                    dataQuanTam = result.getData().getDetails().get(0);
                                    setDataQuanTam1(result.getData().getDetails().get(0));
                                    llQuanTam.setVisibility(View.VISIBLE);
                                    llQuanTam1.setVisibility(View.INVISIBLE);
                                } else if (result.getData().getDetails().size() == 2) {
                                    dataQuanTam = result.getData().getDetails().get(0);
                                    dataQuanTam1 = result.getData().getDetails().get(1);
                                    setDataQuanTam1(result.getData().getDetails().get(0));
                                    setDataQuanTam2(result.getData().getDetails().get(1));
                                    llQuanTam.setVisibility(View.VISIBLE);
                                    llQuanTam1.setVisibility(View.VISIBLE);
                                } else {
                                    dataQuanTam = result.getData().getDetails().get(0);
                                    dataQuanTam1 = result.getData().getDetails().get(1);
                                    setDataQuanTam1(result.getData().getDetails().get(0));
                                    setDataQuanTam2(result.getData().getDetails().get(1));
                                    llQuanTam.setVisibility(View.VISIBLE);
                                    llQuanTam1.setVisibility(View.VISIBLE);
                                    tvShowAllQuanTam.setVisibility(View.VISIBLE);
                                }
                            } else {
                                tvShowAllQuanTam.setVisibility(View.GONE);
                                llQuanTam.setVisibility(View.INVISIBLE);
                                llQuanTam1.setVisibility(View.INVISIBLE);
                            }
                        } else {
                            // A failed request gets the same hidden state as an empty reply, plus
                            // the error toast.
                            tvShowAllQuanTam.setVisibility(View.GONE);
                            llQuanTam.setVisibility(View.INVISIBLE);
                            llQuanTam1.setVisibility(View.INVISIBLE);
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Get online class done: allow only two items
     */
    private void getDoneClass() {
        // Offline, this clears the spinner and leaves the finished cards as they were.
        if (!Utils.isNetworkAvailable(mActivity)) {
            swipeRefreshLayout.setRefreshing(false);
            return;
        }
        Application instance = Application.getInstance();

        String userId = "";
        if (instance != null && instance.currentUser != null && instance.currentUser.getUserId() != null) {
            userId = instance.currentUser.getUserId();
        }
        // Sends a fixed order value of 1 with the user id, e.g. "?userId=u1&order=1".
        String endPoint = "?userId=" + userId + "&order=" + 1;
        Ion.with(this).load(Utils.getApiUrl(Webservice.GETLISTMYCLASS_DONE) + endPoint)
                .addHeader("Authorization", "Bearer " + instance.access_token)
                .as(MyOnlineClassResponse.class)
                .setCallback(new FutureCallback<MyOnlineClassResponse>() {
                    @Override
                    public void onCompleted(Exception e, MyOnlineClassResponse result) {
                        swipeRefreshLayout.setRefreshing(false);
                        if (result != null && result.getStatus().equals("true")) {
                            if (result.getData() != null && result.getData().getDetails() != null &&
                                    result.getData().getDetails().size() > 0) {
                                // Same branching as getRelationClass: one, two, or more than two
                                // classes, with the show-all link only in the last case.
                                tvShowAllDone.setVisibility(View.GONE);
                                // With one class the second card is INVISIBLE, keeping its space
                                // next to the first card.
                                if (result.getData().getDetails().size() == 1) {
                                    dataDone = result.getData().getDetails().get(0);
                                    setDataDone1(result.getData().getDetails().get(0));
                                    llDone.setVisibility(View.VISIBLE);
                                    llDone1.setVisibility(View.INVISIBLE);
                                } else if (result.getData().getDetails().size() == 2) {
                                    dataDone = result.getData().getDetails().get(0);
                                    dataDone1 = result.getData().getDetails().get(1);
                                    setDataDone1(result.getData().getDetails().get(0));
                                    setDataDone2(result.getData().getDetails().get(1));
                                    llDone.setVisibility(View.VISIBLE);
                                    llDone1.setVisibility(View.VISIBLE);
                                } else {
                                    dataDone = result.getData().getDetails().get(0);
                                    dataDone1 = result.getData().getDetails().get(1);
                                    setDataDone1(result.getData().getDetails().get(0));
                                    setDataDone2(result.getData().getDetails().get(1));
                                    llDone.setVisibility(View.VISIBLE);
                                    llDone1.setVisibility(View.VISIBLE);
                                    tvShowAllDone.setVisibility(View.VISIBLE);

                                }
                            } else {
                                // Unlike the interested cards, an empty reply collapses both cards
                                // with GONE, so the section takes no space.
                                tvShowAllDone.setVisibility(View.GONE);
                                llDone.setVisibility(View.GONE);
                                llDone1.setVisibility(View.GONE);
                            }
                        } else {
                            // A failed request collapses the section the same way and shows the
                            // error toast.
                            tvShowAllDone.setVisibility(View.GONE);
                            llDone.setVisibility(View.GONE);
                            llDone1.setVisibility(View.GONE);
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    /**
     * Fills the first interested card from one class; getRelationClass calls it with item 0 in
     * every non-empty case.
     */
    public void setDataQuanTam1(MyOnlineClassInfo data) {
        tvTitle.setText(data.getClassTitle());
        // Builds "start - end" from the class dates; with converted start S and end E the text is
        // "S - E", start only gives "S", end only gives " - E", and neither gives an empty string.
        String date = "";
        if (data.getClassStartDate() != null && !data.getClassStartDate().equals("")) {
            date = DateTimeUtils.convertDateNotHour(data.getClassStartDate());
        }
        if (data.getClassEndDate() != null && !data.getClassEndDate().equals("")) {
            date += " - " + DateTimeUtils.convertDateNotHour(data.getClassEndDate());
        }
        if (!date.equals("")) {
            tvDate.setText(date);
        } else {
            tvDate.setText("");
        }
        // A typeId of "1" shows the first label; any other value shows the second, and typeId must
        // be non-null because equals is called on it.
        if (data.getTypeId().equals("1")) {
            tvStatus.setText("Tự chọn");
        } else {
            tvStatus.setText("Bắt buộc");
        }
    }

    /**
     * Same formatting as setDataQuanTam1, written into the second interested card's views; called
     * only when at least two classes came back.
     */
    public void setDataQuanTam2(MyOnlineClassInfo data) {
        tvTitle1.setText(data.getClassTitle());
        String date = "";
        if (data.getClassStartDate() != null && !data.getClassStartDate().equals("")) {
            date = DateTimeUtils.convertDateNotHour(data.getClassStartDate());
        }
        if (data.getClassEndDate() != null && !data.getClassEndDate().equals("")) {
            date += " - " + DateTimeUtils.convertDateNotHour(data.getClassEndDate());
        }
        if (!date.equals("")) {
            tvDate1.setText(date);
        } else {
            tvDate1.setText("");
        }
        // Same type rule: "1" selects the first label, everything else the second.
        if (data.getTypeId().equals("1")) {
            tvStatus1.setText("Tự chọn");
        } else {
            tvStatus1.setText("Bắt buộc");
        }
    }

    /**
     * Fills the first finished card; besides the start-end range it shows a separate finish date
     * taken from getEndDate.
     */
    public void setDataDone1(MyOnlineClassInfo data) {
        tvTitleDone.setText(data.getClassTitle());
        String date = "";
        String endDate = "";
        // The range is built exactly as in setDataQuanTam1, e.g. start S and end E give "S - E".
        if (data.getClassStartDate() != null && !data.getClassStartDate().equals("")) {
            date = DateTimeUtils.convertDateNotHour(data.getClassStartDate());
        }
        if (data.getClassEndDate() != null && !data.getClassEndDate().equals("")) {
            date += " - " + DateTimeUtils.convertDateNotHour(data.getClassEndDate());
        }
        // Converted independently of the range, so a class may show a finish date with no range or
        // a range with no finish date.
        if (data.getEndDate() != null && !data.getEndDate().equals("")) {
            endDate = DateTimeUtils.convertDateNotHour(data.getEndDate());
        }
        if (!date.equals("")) {
            tvDateDone.setText(date);
        } else {
            tvDateDone.setText("");
        }
        // An empty finish date clears the view, so text left from an earlier class does not
        // remain.
        if (!endDate.equals("")) {
            tvDateDoneFinish.setText(endDate);
        } else {
            tvDateDoneFinish.setText("");
        }
        if (data.getTypeId().equals("1")) {
            tvStatusDone.setText("Tự chọn");
        } else {
            tvStatusDone.setText("Bắt buộc");
        }
    }

    /**
     * Same as setDataDone1 but for the second finished card; getDoneClass calls it only when two
     * or more classes came back.
     */
    public void setDataDone2(MyOnlineClassInfo data) {
        tvTitleDone1.setText(data.getClassTitle());
        String date = "";
        String endDate = "";
        if (data.getClassStartDate() != null && !data.getClassStartDate().equals("")) {
            date = DateTimeUtils.convertDateNotHour(data.getClassStartDate());
        }
        if (data.getClassEndDate() != null && !data.getClassEndDate().equals("")) {
            date += " - " + DateTimeUtils.convertDateNotHour(data.getClassEndDate());
        }
        // Finish date comes from getEndDate, not from getClassEndDate used in the range above.
        if (data.getEndDate() != null && !data.getEndDate().equals("")) {
            endDate = DateTimeUtils.convertDateNotHour(data.getEndDate());
        }
        if (!date.equals("")) {
            tvDateDone1.setText(date);
        } else {
            tvDateDone1.setText("");
        }
        if (!endDate.equals("")) {
            tvDateDoneFinish1.setText(endDate);
        } else {
            tvDateDoneFinish1.setText("");
        }
        // Type label follows the same rule as the other cards: "1" gives the first label, anything
        // else the second.
        if (data.getTypeId().equals("1")) {
            tvStatusDone1.setText("Tự chọn");
        } else {
            tvStatusDone1.setText("Bắt buộc");
        }
    }
}
