/*
 * Shows a learner's result in one online class: join and completion dates, status, total views,
 * total study time, a weighted score, and one row per lesson grouped under folder titles. The join
 * record is fetched first. Its success stores the dates and the completion flag, keeps the record
 * id as the access-log tag, starts the lesson-list and access-log requests, and refills the
 * per-lesson learning records. The lesson and log responses each set a flag, and the second one to
 * finish calls setData, which merges the logs into the lessons and renders. A local registration
 * broadcast switches between the registered and not-registered panels, and each resume schedules a
 * reload after three seconds.
 */
package com.elvalin.elearning.search.onlineclass.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.ActionLogInfo;
import com.elvalin.elearning.common.object.ContentInfo;
import com.elvalin.elearning.common.object.LogInfo;
import com.elvalin.elearning.common.object.ResultClassInfo;
import com.elvalin.elearning.common.response.ContentResponse;
import com.elvalin.elearning.common.response.LogResponse;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.itemview.ItemResultLearningClass;
import com.elvalin.elearning.search.onlineclass.popup.LichSuTruyCapPopup;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also the click handler for the access-history link; the request callbacks and setData share
 * state only through the fields below.
 */
public class DetailResultFragment extends Fragment implements View.OnClickListener{
    /**
     * Inflated once and kept, so a later onCreateView returns the same tree without reloading or
     * registering the receiver again.
     */
    View view;
    public Activity mActivity;
    /**
     * Class id from the arguments, used as the last path segment of the join-record and
     * lesson-list URLs.
     */
    public String Id = "";

    private RelativeLayout rlNotRegister;
    private LinearLayout llDaDangKy;
    private TextView tvTongDiem;
    private TextView tvSoluotxem;
    private TextView tvTimeXem;
    private TextView tvNgayHoanThanh;
    /**
     * Raw server strings; setData treats isFinish as done only when it is "true" or "1".
     */
    String isApproved = "";
    String isFinish = "";

    private TextView tvNgayThamGia;
    private TextView tvTrangThai;
    private TextView tvLSTC;
    private LinearLayout llKetQua;

    /**
     * Server date strings, empty until the join record loads; setData formats them with
     * DateTimeUtils.
     */
    String registerDate = "";
    String lastActivityDate = "";
    String passedDate = "";
    /**
     * Id of the join record; filters the access log and is handed to the history popup.
     */
    private String processTag = "";

    /**
     * Learning records from the join record, matched to lessons by classContentId.
     */
    List<ResultClassInfo> listUserLearningContent = new ArrayList<>();
    /**
     * Mixed list in display order: a String is a folder title and a ContentInfo is a lesson;
     * setData branches on the type.
     */
    List<Object> listContentOfClass = new ArrayList<>();
    /**
     * Raw access-log entries; each entry's logData is JSON that setData parses.
     */
    List<LogInfo> listLog = new ArrayList<>();
    List<ActionLogInfo> listActionLog = new ArrayList<>();
    /**
     * Completion flags of the lesson and log requests; setData runs only when both are true.
     */
    private boolean isFinishLog = false;
    private boolean isFinishBaiGiang = false;

    /**
     * The id goes into the fragment's arguments, so each instance loads its own class, also when
     * re-created by the system; the activity is taken from the host in onCreateView.
     */
    public static DetailResultFragment newInstance(Activity activity, String id) {

        DetailResultFragment fragment = new DetailResultFragment();
        Bundle args = new Bundle();
        args.putString("Id", id);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Activity and id are read again on every call, even when the cached view is returned.
        mActivity = getActivity();
        Id = getArguments().getString("Id");
        // Loading and receiver registration happen only on the first inflation.
        if (view == null){
            view = inflater.inflate(R.layout.fragment_detail_result, container, false);
            initView();
            setOnClickView();
            getDetailResultInfo();
            registerJoinClass();
        }
        return view;
    }

    private void setOnClickView() {
        tvLSTC.setOnClickListener(this);
    }

    private void initView() {
        tvTongDiem = (TextView) view.findViewById(R.id.tvTongDiem);
        tvSoluotxem = (TextView) view.findViewById(R.id.tvSoluotxem);
        tvTimeXem = (TextView) view.findViewById(R.id.tvTimeXem);
        tvNgayHoanThanh = (TextView) view.findViewById(R.id.tvNgayHoanThanh);
        rlNotRegister = (RelativeLayout) view.findViewById(R.id.rlNotRegister);
        llDaDangKy = (LinearLayout) view.findViewById(R.id.llDaDangKy);
        tvNgayThamGia = (TextView) view.findViewById(R.id.tvNgayThamGia);
        tvTrangThai = (TextView) view.findViewById(R.id.tvTrangThai);
        tvLSTC = (TextView) view.findViewById(R.id.tvLSTC);
        llKetQua = (LinearLayout) view.findViewById(R.id.llKetQua);
    }

    private void getDetailResultInfo() {
        // With no network the method returns without notice, and the old data stays on screen.
        if (!Utils.isNetworkAvailable(mActivity)) {
            return;
        }
        // If there is no Application instance, the token stays empty and the header carries only
        // "Bearer ".
        Application application = Application.getInstance();
        String accessToken = "";
        if (application != null) {
            accessToken = application.access_token;
        }
        String url = Utils.getApiUrl(Webservice.FrUserJoinClass) + "/" + Id;
        Ion.with(mActivity)
                .load(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {
                        // Only a null result, meaning the request failed, shows a toast. A status
                        // other than "true", or a response without data or isApproved, is dropped
                        // without notice.
                        if (result != null) {
                            try {
                                JSONObject jsonObject = new JSONObject(result);
                                if (jsonObject.has("status") && jsonObject.getString("status").equals("true")) {
                                    if (jsonObject.has("data")){
                                    JSONObject json = jsonObject.getJSONObject("data");
                                    if (json != null) {
                                        // The fields are read only when isApproved is present. If
                                        // id is missing, getString throws, and the catch then
                                        // skips both follow-up requests.
                                        if (json.has("isApproved")){
                                            isApproved = json.getString("isApproved");
                                            if (json.has("isFinish")){
                                                isFinish = json.getString("isFinish");
                                            }
                                            if (json.has("registerDate")){
                                                registerDate = json.getString("registerDate");
                                            }
                                            if (json.has("lastActivityDate")){
                                                lastActivityDate = json.getString("lastActivityDate");
                                            }
                                            if (json.has("passedDate")){
                                                passedDate = json.getString("passedDate");
                                            }
                                            processTag = json.getString("id");
                                            // Both requests start here, before
                                            // listUserLearningContent is refilled below in this
                                            // same callback; getListBaiGiang reads that list only
                                            // when its own response arrives.
                                            getListBaiGiang();
                                            getLSTC();
                                            if(json != null && json.has("lmsClassUserLearning")){
                                                JSONArray jsonArray = json.getJSONArray("lmsClassUserLearning");
                                                if (jsonArray != null) {
                                                    // The list is cleared before refilling, so a reload
                                                    // replaces the records. A record missing any of the
                                                    // four keys throws, and the list is left partly
                                                    // filled.
                                                    listUserLearningContent.clear();
                                                    for (int i = 0; i < jsonArray.length(); i++) {
                                                        ResultClassInfo info = new ResultClassInfo();
                                                        info.setLearnTime(jsonArray.getJSONObject(i).getString("learnTime"));
                                                        info.setScore(jsonArray.getJSONObject(i).getString("score"));
                                                        info.setIsFinish(jsonArray.getJSONObject(i).getString("isFinish"));
                                                        info.setClassContentId(jsonArray.getJSONObject(i).getString("classContentId"));
                                                        listUserLearningContent.add(info);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                                }
                            } catch (JSONException e1) {
                                e1.printStackTrace();
                            }
                        } else {
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


    /**
     * Loads the class's lessons and rebuilds listContentOfClass, copying learning time, score and
     * completion from matching learning records.
     */
    private void getListBaiGiang() {
        // Both this method and getLSTC clear isFinishLog; isFinishBaiGiang is only ever set to
        // true.
        isFinishLog = false;
        if (!Utils.isNetworkAvailable(mActivity)) {
            return;
        }
        Application application = Application.getInstance();
        String accessToken = "";
        if (application != null) {
            accessToken = application.access_token;
        }
        String url = Utils.getApiUrl(Webservice.frGetByClassId) +"/"+ Id;
        Ion.with(mActivity)
                .load(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .as(ContentResponse.class)
                .setCallback(new FutureCallback<ContentResponse>() {
                    @Override
                    public void onCompleted(Exception e, ContentResponse info) {
                        // The flag is set whatever the outcome, so a failed request still lets
                        // setData run once the log arrives, with an empty lesson list.
                        isFinishBaiGiang = true;
                        listContentOfClass.clear();
                        // A failed, non-true or empty response leaves listContentOfClass empty and
                        // shows a toast.
                        if (info != null && info.getStatus().equals("true") &&
                                info.getData() != null && info.getData().size() > 0) {
                            for (int i = 0; i < info.getData().size(); i++) {
                                // A folder adds its title and then its children, flattened to one
                                // level; only the children are matched against learning records.
                                if( info.getData().get(i).getIsFolder().equals("true")){
                                    String nameFolder= info.getData().get(i).getTitle();
                                    List<ContentInfo> listContent= info.getData().get(i).getChildrens();

                                    for(int j=0;j< listContent.size();j++){
                                        boolean isFinished=false;// de so sanh xem cap con da duoc finished =true/1 chua
                                        // Each record with the same id is applied in turn, so the
                                        // last one's time and score win, and the lesson counts as
                                        // finished if any record is "true" or "1". Example:
                                        // records (10, 5, "0") and then (4, 8, "1") leave
                                        // learnTime 4, score 8 and isFinish "true".
                                        for (int k = 0; k < listUserLearningContent.size(); k++) {
                                            if (listContent.get(j).getId().equals(listUserLearningContent.get(k).getClassContentId())) {
                                                listContent.get(j).setLearnTime(listUserLearningContent.get(k).getLearnTime());
                                                listContent.get(j).setScore(listUserLearningContent.get(k).getScore());
                                                if (listUserLearningContent.get(k).getIsFinish().equals("true") ||
                                                        listUserLearningContent.get(k).getIsFinish().equals("1")){
                                                    isFinished = true;
                                                }
                                            }
                                        }
                                        // Only a finished match writes isFinish; otherwise the
                                        // lesson keeps the value sent with the lesson list.
                                        if (isFinished){
                                            listContent.get(j).setIsFinish("true");
                                        }
                                    }
                                    listContentOfClass.add(nameFolder);
                                    listContentOfClass.addAll(listContent);
                                }else{
                                    // Top-level lessons get the same matching as folder children.
                                    boolean isFinished=false;// de so sanh xem cap con da duoc finished =true/1 chua
                                    for (int k = 0; k < listUserLearningContent.size(); k++) {
                                        if (info.getData().get(i).getId().equals(listUserLearningContent.get(k).getClassContentId())) {
                                            info.getData().get(i).setLearnTime(listUserLearningContent.get(k).getLearnTime());
                                            info.getData().get(i).setScore(listUserLearningContent.get(k).getScore());
                                            if (listUserLearningContent.get(k).getIsFinish().equals("true")    ||
                                                    listUserLearningContent.get(k).getIsFinish().equals("1")){
                                                isFinished = true;
                                            }
                                        }
                                    }
                                    if (isFinished){
                                        info.getData().get(i).setIsFinish("true");
                                    }
                                    listContentOfClass.add(info.getData().get(i));
                                }

                            }

                        } else {
                            Toast.makeText(mActivity, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                        // Whichever of the two callbacks finishes last triggers the render.
                        if (isFinishLog && isFinishBaiGiang) {
                            setData();
                        }
                    }
                });
    }

    /**
     * Loads the view log for this join record, with a limit high enough to fetch the whole history
     * in one page.
     */
    private void getLSTC() {
        isFinishLog = false;
        if (!Utils.isNetworkAvailable(mActivity)) {
            return;
        }
        Application application = Application.getInstance();
        String accessToken = "";
        if (application != null) {
            accessToken = application.access_token;
        }
        // processTag is set just before this method is called, so the filter uses the current join
        // record.
        String url = Utils.getApiUrl(Webservice.LICH_SU_TRUY_CAP) +
                "?tag=LMS_CLASS_USER_VIEWCONTENT" +
                "&processTag=" + processTag +
                "&offset=0&limit=9999999" ;
        Ion.with(mActivity)
                .load(url)
                .addHeader("Authorization", "Bearer " + accessToken)
                .as(LogResponse.class)
                .setCallback(new FutureCallback<LogResponse>() {
                    @Override
                    public void onCompleted(Exception e, LogResponse info) {
                        // The flag is set even on failure, so the screen still renders.
                        isFinishLog = true;
                        // A failed or empty response keeps the previous listLog rather than
                        // clearing it.
                        if (info != null &&
                                info.getData() != null && info.getData().size() > 0) {
                            listLog.clear();
                            listLog.addAll(info.getData());
                        }
                        if (isFinishLog && isFinishBaiGiang) {
                            setData();
                        }
                    }
                });
    }

    /**
     * Fills the header fields, then rebuilds the lesson rows and totals from listContentOfClass
     * and listLog.
     */
    private void setData() {
        // When passedDate is empty, the completion date view is not changed.
        if (passedDate != null && !passedDate.equals("")) {
            tvNgayHoanThanh.setText(DateTimeUtils.convertDateNotHour(passedDate));
        }

        tvNgayThamGia.setText(DateTimeUtils.convertDateNotHour(registerDate));
        // Any other value, including an empty string, shows as not finished in red.
        if (isFinish.equals("true") || isFinish.equals("1")) {
            tvTrangThai.setText("Hoàn thành");
            tvTrangThai.setTextColor(mActivity.getResources().getColor(R.color.colorBlue));
        } else {
            tvTrangThai.setText("Chưa hoàn thành");
            tvTrangThai.setTextColor(mActivity.getResources().getColor(R.color.colorRed));
        }

        // Rebuilt from listLog on each render, so repeated calls do not count views twice.
        listActionLog.clear();
        if (listLog != null && listLog.size() > 0) {
            for (int i = 0; i < listLog.size(); i++) {
                String log = listLog.get(i).getLogData();
                        Gson gson = new Gson();
                        ActionLogInfo actionLogInfo = new ActionLogInfo();
                        try {
                            // If parsing throws, the catch keeps the freshly built object; a null
                            // result is skipped by the check below.
                            actionLogInfo = gson.fromJson(log, new TypeToken<ActionLogInfo>() {
                            }.getType());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Only BEGIN_VIEW entries are kept, and each one counts as one view of the
                        // lesson whose id it carries.
                        if (actionLogInfo != null && "BEGIN_VIEW".equals(actionLogInfo.getAction())){
                            listActionLog.add(actionLogInfo);
                        }
            }
        }
        // Old rows are removed, so a reload replaces the rows instead of adding to them.
        llKetQua.removeAllViews();

        // Running totals over all lessons: study time, views, sum of weight times score, and sum
        // of weights.
        String thoiLuongHoc = "0";
        double thoiLuongHocDouble = 0;
        double soLanTruyCap = 0d;
        double tongDiemCo = 0d;
        double tongDiem = 0d;
        for (int i = 0; i < listContentOfClass.size(); i++) {
            // A folder title becomes a header row and adds nothing to the totals.
            if (listContentOfClass.get(i) instanceof String) {
                ItemResultLearningClass item = new ItemResultLearningClass(mActivity);
                item.setData((String) listContentOfClass.get(i));
                llKetQua.addView(item);
            } else if (listContentOfClass.get(i) instanceof ContentInfo) {
                ContentInfo bgInfo = (ContentInfo) listContentOfClass.get(i);
                int countTemp = 0;
                // Counts the kept log entries whose id equals this lesson's id and stores the
                // count in learnCount before the row receives the lesson.
                for (int j = 0; j < listActionLog.size(); j++) {
                    if (bgInfo.getId().equals(listActionLog.get(j).getId())){
                        countTemp ++;
                    }
                }
                String countString=String.valueOf(countTemp);
                bgInfo.setLearnCount(countString);


                ItemResultLearningClass item = new ItemResultLearningClass(mActivity);
                item.setData((ContentInfo) listContentOfClass.get(i));
                llKetQua.addView(item);

                try {
                    String learnTime = bgInfo.getLearnTime();
                    // Commas become dots, so "1,5" parses as 1.5; a null or unparsable time adds
                    // nothing to the total.
                    thoiLuongHocDouble += Double.parseDouble(learnTime.replace(",", "."));
                } catch (Exception e){
                    e.printStackTrace();
                }

                try {
                    // learnCount was just set from an int, so this adds the lesson's view count.
                    soLanTruyCap += Double.parseDouble(bgInfo.getLearnCount());
                } catch (Exception e){
                    e.printStackTrace();
                }

                //weightScore: he so
                //Score: diem
                double hesoDouble = 0;
                double diemDouble = 0;
                // Weight and score share one try. If the weight parses but the score does not, the
                // weight still enters the denominator with a zero product.
                try {
                    hesoDouble = Double.parseDouble(bgInfo.getWeightScore());
                    diemDouble = Double.parseDouble(bgInfo.getScore());
                } catch (Exception e){
                    e.printStackTrace();
                }

                // Example: weights 2 and 1 with scores 8 and 5 give products 16 and 5, so
                // tongDiemCo is 21, tongDiem is 3, and the shown score is 7.0.
                double tichCoDiem = hesoDouble *  diemDouble;

                tongDiemCo += tichCoDiem;
                tongDiem += hesoDouble;
            }
        }

        try {
            // The pattern prints no integer digit below one and uses the default locale's
            // separator, so 0.5 becomes ".50" or ",50" and the branches below turn both into
            // "0,50". Zero becomes "0,00", while 12.5 stays "12.50" or "12,50".
            DecimalFormat decimalFormat = new DecimalFormat("#.00");
            thoiLuongHoc = decimalFormat.format(thoiLuongHocDouble);
            if (thoiLuongHoc.contains(",")){
                String[] strings = thoiLuongHoc.split(",");
                if (strings != null && strings.length > 0 && strings[0].equals("")){
                    thoiLuongHoc = "0," + strings[1];
                }
            } else if (thoiLuongHoc.contains(".")){
                String[] strings = thoiLuongHoc.split("\\.");
                if (strings != null && strings.length > 0 && strings[0].equals("")){
                    thoiLuongHoc = "0," + strings[1];
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
        // The count is a double, so three views print as "3.0".
        tvSoluotxem.setText(String.valueOf(soLanTruyCap));
        tvTimeXem.setText(thoiLuongHoc);

        // With no positive total weight, the score shows "0" instead of dividing by zero.
        if (tongDiem > 0) {
            double result = tongDiemCo / tongDiem;
            tvTongDiem.setText(String.valueOf(result));
        } else {
            tvTongDiem.setText("0");
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvLSTC:
                // The popup gets the current listLog, which is empty until the log request
                // returns.
                LichSuTruyCapPopup lstcPopup = new LichSuTruyCapPopup(mActivity, processTag, listLog);
                lstcPopup.openPopup();
                break;

        }
    }

    private void registerJoinClass() {
        // If there is no activity, no receiver is registered.
        if (mActivity != null) {
            LocalBroadcastManager.getInstance(mActivity).registerReceiver(broadcastJoinClass,
                    new IntentFilter(Constants.REGISTER_CLASS_STATE));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration made on first inflation.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(broadcastJoinClass);
    }

    private BroadcastReceiver broadcastJoinClass = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // The registered panel shows only when both the state extra and
            // APPROVED_AFTER_REGISTER are true. Any other combination, including missing extras,
            // shows the not-registered panel.
            if (action.equals(Constants.REGISTER_CLASS_STATE)) {
                boolean state = intent.getBooleanExtra(Constants.REGISTER_CLASS_STATE, false);
                boolean approvedAfterRegister = intent.getBooleanExtra(Constants.APPROVED_AFTER_REGISTER, false);
                if (state) {
                    if (!approvedAfterRegister) {
                        rlNotRegister.setVisibility(View.VISIBLE);
                        llDaDangKy.setVisibility(View.GONE);
                    } else {
                        rlNotRegister.setVisibility(View.GONE);
                        llDaDangKy.setVisibility(View.VISIBLE);
                    }
                } else {
                    rlNotRegister.setVisibility(View.VISIBLE);
                    llDaDangKy.setVisibility(View.GONE);
                }
            }
        }
    };

    @Override
    public void onResume() {
        // Every resume schedules another load after three seconds, so the first display loads
        // twice: once from onCreateView and once here. The Handler is created on the thread
        // running onResume.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getDetailResultInfo();
            }
        }, 3000);
        super.onResume();
    }
}
