/*
 * Shows the details of one test for a class member, decides whether the start button can be used,
 * and then sends a learning state to the server. onCreate reads the intent extras, binds the views
 * and starts two GET requests back to back. The test-detail response fills mDetailTestInfo and the
 * screen through setData, and the other response fills mClassStateInfo. Each callback sets its own
 * finish flag, and whichever finishes second calls updateClassState. updateClassState derives a
 * score from the result marks, marks the state finished and passed when the score reaches the
 * minimum, POSTs it, and on success calls updateContentState. Coming back from a test screen with
 * request code 2 runs both requests again.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.ClassStateInfo;
import com.elvalin.elearning.common.object.DetailTestInfo;
import com.elvalin.elearning.common.object.ResultTestInfo;
import com.elvalin.elearning.common.response.ClassStateResponse;
import com.elvalin.elearning.common.response.DetailTestResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.itemview.ItemResultTest;

import java.util.Date;
import java.util.List;

/**
 * Holds the values from the intent extras, the two latest server responses, and two flags that
 * make the state update wait until both GET responses have arrived.
 */
public class DetailTestActivity extends AppCompatActivity implements View.OnClickListener {
    private String testFormId = "";
    private String classUserId = "";
    private String classId = "";
    private String classContentId = "";
    private String strTitle = "";
    private String strStartTime = "";
    private String strCachThucLayDiem = "";
    private String resultDisplayType = "";
    private String strEndTime = "";
    private String strMax = "";
    private String strMinScore = "";
    /**
     * Starts as "1", so a click before the detail response arrives opens the total-time screen.
     * setData then overwrites it with the server's timeType. Any other value, including null,
     * opens the per-question screen.
     */
    private String TYPE_TEST = "1";// Mặc định sẽ là thi theo bài thi
    private String learningId = "";
    private String idUpdateLastState = "";
    /**
     * Starts true and is only ever set to false, in setData. Once it is cleared, clicks on the
     * button do nothing for the rest of this activity's life, even after a refresh.
     */
    private boolean isShowBtn = true;//Cho phép bấm nút Làm bài
    /**
     * These two flags are reset when each request starts and set in each callback.
     * updateClassState runs only after both are true.
     */
    private boolean isFinishDetailTest = false;
    private boolean isFinishGetByParams = false;
    /**
     * These hold the latest responses. A later response without data leaves the previous object in
     * place.
     */
    private ClassStateInfo mClassStateInfo = null;
    private DetailTestInfo mDetailTestInfo = null;

    private TextView tvTitleKetQua;
    private TextView tvSoCauHoi;
    private TextView tvThoiGianType;
    private ScrollView srView;
    private TextView tvThoiGian;
    private Button btnLamBai;
    private TextView tvTitle;
    private ImageView imvBack;
    private TextView tvStartTime;
    private TextView tvSoLanDaThi;
    private TextView tvToiDa;
    private TextView tvCachThucLayDiem;
    private TextView tvEndTime;
    private GridLayout glResultTest;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detail_test);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }
        // Lets the screen show over a non-secure keyguard, turns the screen on, and keeps it on
        // and full screen while the test details are displayed.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // getString without a default returns null for a missing key and replaces the ""
            // initial values. This is why later code null-checks several of these fields.
            testFormId = bundle.getString("testFormId");
            classId = bundle.getString("classId");
            classContentId = bundle.getString("classContentId");
            classUserId = bundle.getString("classUserId");
            strTitle = bundle.getString("strTitle");
            strStartTime = bundle.getString("strStartTime");
            strCachThucLayDiem = bundle.getString("strCachThucLayDiem");
            strEndTime = bundle.getString("strEndTime");
            strMax = bundle.getString("strMax");
            strMinScore = bundle.getString("strMinScore");
            resultDisplayType = bundle.getString("resultDisplayType");
            learningId = bundle.getString("strLearningId", "");
            // Reads the same extra as classContentId, with "" as the fallback.
            idUpdateLastState = bundle.getString("classContentId", "");
        }

        // Views must be bound before either request starts, because the detail callback writes to
        // them through setData. Both requests start without waiting for each other.
        initView();
        setOnClickView();
        getDetailTest();
        getByParrams();
    }

    private void initView() {
        tvTitleKetQua = findViewById(R.id.tvTitleKetQua);
        tvSoCauHoi = findViewById(R.id.tvSoCauHoi);
        tvThoiGianType = findViewById(R.id.tvThoiGianType);
        srView = findViewById(R.id.srView);
        tvThoiGian = findViewById(R.id.tvThoiGian);
        btnLamBai = findViewById(R.id.btnLamBai);
        tvTitle = findViewById(R.id.tvTitle);
        imvBack = findViewById(R.id.imvBack);
        tvStartTime = findViewById(R.id.tvStartTime);
        tvSoLanDaThi = findViewById(R.id.tvSoLanDaThi);
        tvToiDa = findViewById(R.id.tvToiDa);
        tvCachThucLayDiem = findViewById(R.id.tvCachThucLayDiem);
        tvEndTime = findViewById(R.id.tvEndTime);
        glResultTest = findViewById(R.id.glResultTest);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        btnLamBai.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
            case R.id.btnLamBai:
                // Stays true only while setData found the test open and attempts left. Otherwise
                // the click is ignored.
                if (isShowBtn) {
                    // Compares with the literal first, so a null TYPE_TEST safely falls through to
                    // the per-question screen.
                    if ("1".equals(TYPE_TEST)) {
                        Intent intent = new Intent(this, TestByTotalTimeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("classId", classId);
                        bundle.putString("classContentId", classContentId);
                        bundle.putString("classUserId", classUserId);
                        bundle.putString("testFormId", testFormId);
                        bundle.putString("strLearningId", learningId);
                        intent.putExtras(bundle);
                        // Request code 2 is the value onActivityResult checks to refresh this
                        // screen when the test screen closes.
                        startActivityForResult(intent, 2);
                    } else {
                        Intent intent = new Intent(this, TestByQuestionTimeActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("classId", classId);
                        bundle.putString("classContentId", classContentId);
                        bundle.putString("classUserId", classUserId);
                        bundle.putString("testFormId", testFormId);
                        bundle.putString("strLearningId", learningId);
                        intent.putExtras(bundle);
                        startActivityForResult(intent, 2);
                    }
                }
                break;
        }
    }

    /**
     * Hàm gọi API lấy thông tin detail test
     */
    private void getDetailTest() {
        // The flag is cleared before the network check. When offline, the method returns with the
        // flag still false, so updateClassState is not reached in this round.
        isFinishDetailTest = false;
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string
                    .err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }

        // The ids are appended to the query string as they are, so a null id is sent as the text
        // null.
        String params = "";
        params += "?testFormId=" + testFormId;
        params += "&classUserId=" + classUserId;

        Ion.with(this).load(Utils.getApiUrl(Webservice.DETAIL_TEST) + params)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(DetailTestResponse.class).setCallback(new FutureCallback<DetailTestResponse>() {
            @Override
            public void onCompleted(Exception e, DetailTestResponse result) {
                // The flag is set even when the request failed or returned no data. This lets the
                // pair complete, and updateClassState then returns early if either object is still
                // missing.
                isFinishDetailTest = true;
                if (result != null && result.getData() != null) {
                    mDetailTestInfo = result.getData();
                    setData(result.getData()); //Hiển thị thông tin lên màn hình
                }

                // Both callbacks run this same check, so the state update starts from whichever
                // response arrives last.
                if (isFinishGetByParams && isFinishDetailTest) {//Khi đã gọi xong cả API getByParrams() và getDetailTest()
                    updateClassState();
                }
            }
        });
    }

    /**
     * Hàm dùng để call API getByParrams
     */
    private void getByParrams() {
        isFinishGetByParams = false;
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string
                    .err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }

        String params = "";
        params += "?classContentId=" + classContentId;
        params += "&classUserId=" + classUserId;
        Ion.with(this).load(Utils.getApiUrl(Webservice.GetByParrams) + params)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(ClassStateResponse.class).setCallback(new FutureCallback<ClassStateResponse>() {
            @Override
            public void onCompleted(Exception e, ClassStateResponse result) {
                isFinishGetByParams = true;
                if (result != null && result.getData() != null) {
                    mClassStateInfo = result.getData();
                }

                // Mirrors the check in the detail callback, so the arrival order of the two
                // responses does not matter.
                if (isFinishGetByParams && isFinishDetailTest) {//Khi đã gọi xong cả API getByParrams() và getDetailTest()
                    updateClassState();
                }
            }
        });
    }

    /**
     * Hàm làm mới trạng thái cho bài thi
     */
    private void updateClassState() {
        // Both responses must have produced data, because the score comes from the detail marks
        // and is written into the class-state object.
        if (mDetailTestInfo == null || mClassStateInfo == null) {
            return;
        }

        // Stays 0 when no mark can be parsed, and that 0 becomes the score sent to the server.
        double cachThucLayDiem = 0;// Biến này dùng để so sánh điểm số

        // Mode "3" averages the marks. A mark that fails to parse adds nothing but still counts in
        // the divisor. For example, marks "8", "6" and "x" give 14 / 3 ≈ 4.67.
        if (strCachThucLayDiem != null && strCachThucLayDiem.equals("3")) {//Lấy điểm trung bình
            if (mDetailTestInfo.getListResult() != null && mDetailTestInfo.getListResult().size() > 0) {
                for (int i = 0; i < mDetailTestInfo.getListResult().size(); i++) {
                    try {
                        cachThucLayDiem += Double.parseDouble(mDetailTestInfo.getListResult().get(i).getMark());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                cachThucLayDiem = cachThucLayDiem / mDetailTestInfo.getListResult().size();
            }
        } else if (strCachThucLayDiem != null && strCachThucLayDiem.equals("1")) {//Lấy điểm cuối
            try {
                cachThucLayDiem = Double.parseDouble(mDetailTestInfo.
                        getListResult().get(mDetailTestInfo.getListResult().size() - 1).getMark());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {//Lấy điểm cao nhất
            if (mDetailTestInfo.getListResult() != null && mDetailTestInfo.getListResult().size() > 0) {
                for (int i = 0; i < mDetailTestInfo.getListResult().size(); i++) {
                    try {
                        if (Double.parseDouble(mDetailTestInfo.getListResult().get(i).getMark()) > cachThucLayDiem) {
                            cachThucLayDiem = Double.parseDouble(mDetailTestInfo.getListResult().get(i).getMark());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // The score is sent as a double string, such as "9.0". The ids are copied from the extras,
        // and the learn time is always "0".
        mClassStateInfo.setScore(String.valueOf(cachThucLayDiem));
        mClassStateInfo.setClassUserId(classUserId);
        mClassStateInfo.setClassContentId(classContentId);
        mClassStateInfo.setLearnTime("0");

        //So sánh điểm trong 1 số trường hợp
        try {
            // Passes when the score is greater than or equal to the minimum. For example, a
            // minimum of "5" with a score of 9.0 sets both flags to "true", while 4.0 leaves them
            // as the server returned them. A null or unparsable minimum makes parseDouble throw,
            // and the catch treats the test as passed.
            if (!(cachThucLayDiem < Double.parseDouble(strMinScore))) {//Nếu điểm không nhỏ hơn điểm tối thiểu
                mClassStateInfo.setIsFinish("true");
                mClassStateInfo.setIsPassed("true");
            }
        } catch (Exception e) {
            mClassStateInfo.setIsFinish("true");
            mClassStateInfo.setIsPassed("true");
        }

        // Serialising and parsing back turns the state object into a Gson JsonObject, which is the
        // form setJsonObjectBody takes. If parsing fails, the body stays null.
        String json = new Gson().toJson(mClassStateInfo);
        JsonObject updateClassState = null;
        try {
            updateClassState = new Gson().fromJson(json, JsonObject.class);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }

        Ion.with(this).load("POST", Utils.getApiUrl(Webservice.LmsClassUserLearning))
                .addHeader("Authorization", "Bearer " + access_token)
                .setJsonObjectBody(updateClassState)
                .as(Response.class).setCallback(new FutureCallback<Response>() {
            @Override
            public void onCompleted(Exception e, Response result) {
                // The content-state refresh runs only after the server reports status "true" for
                // this POST.
                if (result != null && result.getStatus().equals("true")) {
                    if (result != null && result.getStatus().equals("true")) {
                        updateContentState();
                    }
                }
            }
        });
    }

    /**
     * Hàm dùng để cập nhật lại trạng thái bài học và trạng thái cho lớp học
     */
    private void updateContentState() {
        // When offline, it returns quietly with no toast. The POST above has already been sent at
        // this point.
        if (!Utils.isNetworkAvailable(this)) {
            return;
        }
        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }

        // Sends a GET to the class path with the class id appended. The callback ignores both the
        // result and any error.
        Ion.with(this).load(Utils.getApiUrl(Webservice.FrUserJoinClass) + "/" + classId)
                .addHeader("Authorization", "Bearer " + access_token)
                .asString()
                .setCallback(new FutureCallback<String>() {
                    @Override
                    public void onCompleted(Exception e, String result) {

                    }
                });
    }

    /**
     * Hàm lấy dữ liệu và hiển thị lên màn hình
     */
    private void setData(DetailTestInfo data) {
        Log.d("DETAIL_TEST_STATUS = ", "" + data.getIsTesting());
        // Reads the size of the result list without a null check, so this method expects the
        // server to send a list, even an empty one.
        Log.d("DETAIL_TEST_KQ = ", "" + data.getListResult().size());

        // Stores the server's time type so that the next button click opens the matching test
        // screen.
        TYPE_TEST = data.getTimeType();

        //Giới hạn thời gian làm bài thi
        Date mStartDate, mEndDate;
        // If either extra fails to convert to a date, the time-window checks are skipped and only
        // the attempt limit below is applied.
        mStartDate = DateTimeUtils.convertStringToDate(strStartTime);
        mEndDate = DateTimeUtils.convertStringToDate(strEndTime);
        if (mStartDate != null && mEndDate != null) {
            // Inside the time window the attempt limit decides. For example, a maximum of "3" with
            // 3 results already recorded disables the button. An empty, null or non-numeric
            // maximum hides the button altogether.
            if ((new Date()).after(mEndDate)) {
                btnLamBai.setText("Quá hạn");
                btnLamBai.setBackgroundResource(R.drawable.bg_gradient_disable);
                isShowBtn = false;
            } else if ((new Date()).before(mStartDate)) {
                btnLamBai.setBackgroundResource(R.drawable.bg_gradient_disable);
                btnLamBai.setText("Chưa đến giờ");
                isShowBtn = false;
            } else {
                if (strMax != null && !strMax.equals("")) {
                    try {
                        int maxAttempts = Integer.parseInt(strMax);
                        if (data.getListResult().size() >= maxAttempts) {
                            btnLamBai.setBackgroundResource(R.drawable.bg_gradient_disable);
                            btnLamBai.setText("Hết lượt thi");
                            isShowBtn = false;
                        }
                    } catch (Exception e) {
                        //Nếu App bị lỗi được sẽ ẩn đi nút Làm bài
                        btnLamBai.setVisibility(View.GONE);
                        isShowBtn = false;
                    }
                } else {
                    //Không có số lần thi tối đa thì ẩn đi nút Làm bài
                    btnLamBai.setVisibility(View.GONE);
                    isShowBtn = false;
                }
            }
        } else {
            //Không có thời gian giới hạn cho bài thi
            if (strMax != null && !strMax.equals("")) {
                try {
                    int maxAttempts = Integer.parseInt(strMax);
                    if (data.getListResult().size() >= maxAttempts) {
                        btnLamBai.setBackgroundResource(R.drawable.bg_gradient_disable);
                        btnLamBai.setText("Hết lượt thi");
                        isShowBtn = false;
                    }
                } catch (Exception e) {
                    //Nếu App bị lỗi được sẽ ẩn đi nút Làm bài
                    btnLamBai.setVisibility(View.GONE);
                    isShowBtn = false;
                }
            } else {
                //Không có số lần thi tối đa thì ẩn đi nút Làm bài
                btnLamBai.setVisibility(View.GONE);
                isShowBtn = false;
            }
        }

        // When the button is still allowed, the label depends on whether the server says a test
        // attempt is in progress.
        if (isShowBtn) {
            //Kiểm tra xem bài thi đã bắt đầu hay chưa
            if (data.getIsTesting() != null && data.getIsTesting().equals("true")) {
                btnLamBai.setBackgroundResource(R.drawable.bg_gradient);
                btnLamBai.setText("Tiếp tục làm bài");
            } else {
                btnLamBai.setBackgroundResource(R.drawable.bg_gradient);
                btnLamBai.setText("Làm bài");
            }
        }

        tvTitle.setText(strTitle);
        tvSoCauHoi.setText(data.getQuestionNum());

        // Uses the same "1" test as the button click, so the time label matches the screen the
        // click will open.
        if (data.getTimeType() != null && data.getTimeType().equals("1")) {
            tvThoiGianType.setText("Theo bài thi");
        } else {
            tvThoiGianType.setText("Theo câu hỏi");
        }

        tvThoiGian.setText(data.getTimeTest() + " phút");
        tvStartTime.setText(DateTimeUtils.convertDateToString(strStartTime));
        tvEndTime.setText(DateTimeUtils.convertDateToString(strEndTime));

        // Maps "1" and "2" to their own labels and shows the average label for everything else,
        // including null.
        if (strCachThucLayDiem != null && strCachThucLayDiem.equals("1")) {
            tvCachThucLayDiem.setText("Điểm gần nhất");
        } else if (strCachThucLayDiem != null && strCachThucLayDiem.equals("2")) {
            tvCachThucLayDiem.setText("Điểm cao nhất");
        } else {
            tvCachThucLayDiem.setText("Điểm trung bình");
        }

        tvToiDa.setText(strMax);
        tvSoLanDaThi.setText(String.valueOf(data.getListResult().size()));


        // Display types "2" and "3" show the results grid. resultDisplayType is also passed to
        // each item, and any other value hides the grid and its title.
        if (resultDisplayType != null && resultDisplayType.equals("2")) {
            tvTitleKetQua.setVisibility(View.VISIBLE);
            glResultTest.setVisibility(View.VISIBLE);
            if (data.getListResult() != null && data.getListResult().size() > 0) {
                setListKetQua(data.getListResult());
            }
        } else if (resultDisplayType != null && resultDisplayType.equals("3")) {
            tvTitleKetQua.setVisibility(View.VISIBLE);
            glResultTest.setVisibility(View.VISIBLE);
            if (data.getListResult() != null && data.getListResult().size() > 0) {
                setListKetQua(data.getListResult());
            }
        } else {
            tvTitleKetQua.setVisibility(View.GONE);
            glResultTest.setVisibility(View.GONE);
        }
    }

    /**
     * Hàm dùng để hiển thị danh sách điểm lên màn hình
     */
    private void setListKetQua(List<ResultTestInfo> mListResult) {

        // Clears the grid first, so that refreshing after a finished test does not add the rows a
        // second time.
        glResultTest.removeAllViews();

        // Two results per row, rounded half up. For example, 5 results give Math.round(2.5) = 3
        // rows, 4 give 2, and 1 gives Math.round(0.5) = 1. Callers only pass a non-empty list.
        int rowCount = Math.round((float) mListResult.size() / 2);

        glResultTest.setColumnCount(2);
        glResultTest.setRowCount(rowCount);

        // getMeasuredWidth returns the width from the grid's last measure pass, and that value is
        // passed to every item.
        int mWidth = glResultTest.getMeasuredWidth();

        for (int i = 0; i < mListResult.size(); i++) {
            // Each item receives its index and the display type along with the grid width.
            ItemResultTest item = new ItemResultTest(this, mWidth, i, resultDisplayType);
            item.setData(mListResult.get(i));
            glResultTest.addView(item);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Refreshes on every return from a test screen started with request code 2, whatever the
        // result code. Both requests are run again so that a new state update follows.
        if (requestCode == 2) {
            getDetailTest();
            getByParrams();
        }
    }
}
