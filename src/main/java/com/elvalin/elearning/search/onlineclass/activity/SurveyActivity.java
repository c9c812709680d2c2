/*
 * Runs one survey screen. It first sends a check for this survey and user, and only a status of
 * "true" lets it load the survey detail and show the HTML introduction with a start button.
 * Starting loads every part and then each part's questions into a ViewPager, one request after
 * another, while a start record is posted at the same time. When the adapter reports a finish,
 * required questions are validated and every answer is posted. After the last answer callback, the
 * start record is posted again as finished before the screen closes. Every request goes through
 * Ion with the bearer token held by Application, and the progress, intro, pager and retry views
 * are switched by hand in each callback.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.listener.OnChooseQuestionListener;
import com.elvalin.elearning.common.object.MarkSurveyInfo;
import com.elvalin.elearning.common.object.SaveUserInfo;
import com.elvalin.elearning.common.object.SurveyPartInfo;
import com.elvalin.elearning.common.object.SurveyQuestionInfo;
import com.elvalin.elearning.common.response.DetailSurveyResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.response.SaveUserResponse;
import com.elvalin.elearning.common.response.SurveyQuestionResponse;
import com.elvalin.elearning.common.response.SurveyResponse;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.SurveyAdaper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as click listener for the back image, the retry area and the start button, and as the
 * OnChooseQuestionListener given to the pager adapter, so page moves and the finish come back
 * here.
 */
public class SurveyActivity extends AppCompatActivity implements View.OnClickListener, OnChooseQuestionListener {

    /**
     * Parts returned by getListPart; countPart indexes the part whose questions are being fetched.
     */
    List<SurveyPartInfo> listPartInfo = new ArrayList<>();
    private ImageView imvBack;
    private RelativeLayout rlNodata;
    private ProgressBar prBar;
    /**
     * Survey id from the "Id" extra. It is used for the done check, the detail request and as
     * "surveyId" in the start record. The separate surveyId field below is only filled from the
     * detail response.
     */
    private String Id = "";
    private String contentTitle = "";
    private ScrollView srView;
    private TextView htmlTextView;
    private Button btnCreateSurvey;
    private TextView tvTitle;
    /**
     * Filled only from the detail response. getListPart needs it, so parts can be requested only
     * after getDetailSurvey succeeded, which is also the only way the start button becomes
     * visible.
     */
    private String surveyId = "";
    /**
     * Owner values from the detail response, sent with the start record and with each answer.
     */
    private String ownerType = "";
    private String ownerId = "";
    private String nodeId = "";

    //view pager
    private SurveyAdaper viewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Index of the selected page, kept in step by onPageSelected; next and previous move relative
     * to it.
     */
    private int currentPage = 0;

    //control
    private LinearLayout llControl;
    private TextView tvPrevious;
    private TextView tvNext;
    private TextView tvOption;
    /**
     * Every question of every part in part order, built up by getQuestionByPart and handed to the
     * adapter once the last part arrives.
     */
    private List<SurveyQuestionInfo> listSurvey = new ArrayList<>();

    /**
     * Start record returned by the server in startSaveUser; its id links each answer to this
     * attempt, and endSaveUser resends its fields.
     */
    private SaveUserInfo mSaveUserInfo;

    /**
     * Index into listPartInfo of the part being fetched, reset to 0 in getListPart.
     */
    private int countPart = 0;
    /**
     * Answer callbacks received so far, and the number expected; when the two match, endSaveUser
     * runs.
     */
    private int countFinishSurvey = 0;
    private int maxCountFishSurvey = 0;
    private String strCreateDate = "";
    /**
     * Taken from the strLearningId and classContentId extras and read only by the last-state
     * update in onStop.
     */
    private String learningId = "";
    private String idUpdateLastState = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.survey_activity);
        ActionBar mActionBar = getSupportActionBar();
        if (mActionBar != null) {
            mActionBar.hide();
        }
        // Dismisses the keyguard, turns the screen on, hides the status bar and keeps the display
        // on while the survey is open.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            Id = extras.getString("Id");
            contentTitle = extras.getString("contentTitle");
            learningId = extras.getString("strLearningId", "");
            idUpdateLastState = extras.getString("classContentId", "");
        }
        // Views must exist before checkDone, whose callback switches their visibility.
        initView();
        setOnClickView();
        // Starts the request chain of check, then detail; nothing else loads until this callback
        // runs.
        checkDone();
        // The adapter is still empty here; questions are added only after the start button is
        // used.
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        tvPrevious = (TextView) findViewById(R.id.tvPrevious);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvOption = (TextView) findViewById(R.id.tvOption);
        llControl = (LinearLayout) findViewById(R.id.llControl);
        prBar = (ProgressBar) findViewById(R.id.prBar);
        rlNodata = (RelativeLayout) findViewById(R.id.rlNodata);
        srView = (ScrollView) findViewById(R.id.srView);
        htmlTextView = (TextView) findViewById(R.id.html_text);
        btnCreateSurvey = (Button) findViewById(R.id.btnCreateSurvey);

        tvTitle = (TextView) findViewById(R.id.tvTitle);
        imvBack = (ImageView) findViewById(R.id.imvBack);

        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The adapter receives this activity twice, as its context and as its
        // OnChooseQuestionListener.
        viewPagerAdapter = new SurveyAdaper(this, this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Example with 5 pages: selecting position 4 shows "5/5", keeps previous visible
                // and hides next; position 0 shows "1/5" and hides previous.
                currentPage = position;
                tvOption.setText((currentPage + 1) + "/" + viewPagerAdapter.getCount());
                if (currentPage == 0) {
                    tvPrevious.setVisibility(View.INVISIBLE);
                } else {
                    tvPrevious.setVisibility(View.VISIBLE);
                }
                if (currentPage == viewPagerAdapter.getCount() - 1) {
                    tvNext.setVisibility(View.INVISIBLE);
                } else {
                    tvNext.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        tvTitle.setText(contentTitle);
        // Opens in the loading state, with only the progress bar shown until a callback picks a
        // screen.
        prBar.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
        llControl.setVisibility(View.GONE);
        rlNodata.setVisibility(View.GONE);
        srView.setVisibility(View.GONE);
        btnCreateSurvey.setVisibility(View.GONE);
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        rlNodata.setOnClickListener(this);
        btnCreateSurvey.setOnClickListener(this);

        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNextQuestion();
            }
        });

        tvPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPreviousQuestion();
            }
        });

        tvOption.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.imvBack:
                onBackPressed();
                break;
            // The retry area appears when the detail request fails. Tapping it returns to loading
            // and asks for the detail again without repeating the done check.
            case R.id.rlNodata:
                prBar.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                llControl.setVisibility(View.GONE);
                rlNodata.setVisibility(View.GONE);
                srView.setVisibility(View.GONE);
                btnCreateSurvey.setVisibility(View.GONE);
                getDetailSurvey();
                break;
            // Both requests start at once and neither waits for the other, so the start record may
            // arrive before or after the questions are shown.
            case R.id.btnCreateSurvey:
                prBar.setVisibility(View.VISIBLE);
                viewPager.setVisibility(View.GONE);
                llControl.setVisibility(View.GONE);
                rlNodata.setVisibility(View.GONE);
                srView.setVisibility(View.GONE);
                btnCreateSurvey.setVisibility(View.GONE);
                getListPart();
                startSaveUser();
                break;
        }
    }

    @Override
    public void onPreviousQuestion() {
        // ViewPager clamps the index to the page range, so a move past either end stays on the
        // first or last page.
        viewPager.setCurrentItem(currentPage - 1);
    }

    @Override
    public void onNextQuestion() {
        viewPager.setCurrentItem(currentPage + 1);
    }

    @Override
    public void onFinishSurver(List<SurveyQuestionInfo> data) {
        // A required question, one whose getRequired equals "1", passes when at least one of its
        // options is checked; the first one with none stops the loop and blocks saving.
        boolean isSuccess = true;
        for (int i = 0; i < data.size(); i++) {

            if (data.get(i).getRequired().equals("1")) {
                int countCheck = 0;
                for (int j = 0; j < data.get(i).getListMarkSurvey().size(); j++) {
                    if (data.get(i).getListMarkSurvey().get(j).isCheck()) {
                        countCheck++;
                    }
                }
                if (countCheck == 0) {
                    isSuccess = false;
                    break;
                }

            }

        }
        if (isSuccess) {   //có thể save kết quả
            // Answers and the end record need the start record's id.
            if (mSaveUserInfo == null) {
                Toast.makeText(this, R.string.error_data, Toast.LENGTH_SHORT).show();
                return;
            }
            // The target must be set before any request goes out. Callbacks compare against it,
            // and endSaveUser runs once the count reaches it. With 5 questions, for example,
            // endSaveUser runs on the 5th callback. The count starts over for a finish tapped again.
            countFinishSurvey = 0;
            maxCountFishSurvey = data.size();
            // All answers are posted at once. Their callbacks can return in any order, because
            // only the count decides when the end record goes out.
            for (int i = 0; i < data.size(); i++) {
                saveUserQuestion(data.get(i));
            }
        } else {
            Toast.makeText(this, "Bạn phải trả lời hết các câu bắt buộc", Toast.LENGTH_SHORT).show();
        }
    }

    private void checkDone() {
        // Offline, it only hides the progress bar, leaving none of the content views shown.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            prBar.setVisibility(View.GONE);
            return;
        }
        String access_token = "";
        String userId = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
            userId = mApplication.currentUser.getUserId();
        }
        // Uses Id from the intent, since the surveyId field is not known until the detail arrives.
        String postParams = "?surveyId=" + Id + "&" +
                "userId=" + userId;
        final String finalUrl = Utils.getApiUrl(Webservice.CheckDone) + postParams;
        Ion.with(this)
                .load(finalUrl)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        prBar.setVisibility(View.GONE);
                        // Only a status of "true" goes on to the detail. Any other status, a null
                        // result or a failed request shows a non-cancelable dialog whose close
                        // button finishes the activity.
                        if (result != null && result.getStatus() != null && result.getStatus().equals("true")) {
                            getDetailSurvey();
                        } else {
                            AlertDialog.Builder builder = new AlertDialog.Builder(SurveyActivity.this);
                            builder.setCancelable(false);
                            builder.setTitle("");
                            builder.setMessage("Bạn đã hoàn thành khảo sát. Xin cảm ơn!");
                            builder.setNegativeButton(getString(R.string.btn_close),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            finish();
                                        }
                                    });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                        }

                    }
                });
    }

    private void getDetailSurvey() {
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            prBar.setVisibility(View.GONE);
            return;
        }
        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }
        // Also called from the retry area, so it must not assume the progress bar is still
        // showing.
        String postParams = "?id=" + Id;
        final String finalUrl = Utils.getApiUrl(Webservice.SURVEY_DETAIL) + postParams;
        Ion.with(this)
                .load(finalUrl)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(DetailSurveyResponse.class)
                .setCallback(new FutureCallback<DetailSurveyResponse>() {
                    @Override
                    public void onCompleted(Exception e, DetailSurveyResponse result) {
                        prBar.setVisibility(View.GONE);
                        if (result != null && result.getStatus() != null && result.getStatus().equals("true")
                                && result.getData() != null) {
                            // Keeps the survey and owner ids that the part request, the start
                            // record and the answers need later.
                            surveyId = result.getData().getId();
                            ownerId = result.getData().getOwnerId();
                            ownerType = result.getData().getOwnerType();
                            nodeId = result.getData().getNodeId();
                            // URLImageParse serves as the Html image getter, so pictures in the
                            // introduction are resolved through it for htmlTextView.
                            URLImageParse imageParser = new URLImageParse(SurveyActivity.this, htmlTextView);
                            Spanned result_text;
                            try {
                                // Android N added the flags overload of fromHtml;
                                // FROM_HTML_MODE_LEGACY keeps the older block spacing, and older
                                // devices use the two-argument form.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                    result_text = Html.fromHtml(result.getData().getIntroduce(), Html.FROM_HTML_MODE_LEGACY,
                                            imageParser, null);
                                } else
                                    result_text = Html.fromHtml(result.getData().getIntroduce(), imageParser, null);
                                htmlTextView.setText(result_text);
                            } catch (Exception error) {
                                error.printStackTrace();
                            }
                            tvTitle.setText(result.getData().getName());
                            srView.setVisibility(View.VISIBLE);
                            btnCreateSurvey.setVisibility(View.VISIBLE);
                            rlNodata.setVisibility(View.GONE);
                        } else {
                            // The retry area becomes the only visible view; a tap on it reruns
                            // this request.
                            rlNodata.setVisibility(View.VISIBLE);
                            Toast.makeText(SurveyActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void getListPart() {
        // Clearing first lets a repeated start rebuild both lists instead of appending to old
        // results.
        listPartInfo.clear();
        listSurvey.clear();
        countPart = 0;
        if (!Utils.isNetworkAvailable(this)) {
            prBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }
        // A single page is requested with offset 0, limit 1000 and an empty keyword, filtered by
        // the surveyId from the detail.
        String postParams = "?offset=" + 0 + "&limit=" + 1000 + "&keyword=" + "" + "&surveyId=" + surveyId;
        String finalUrl = Utils.getApiUrl(Webservice.SURVEY_GET_PART) + postParams;
        Ion.with(this)
                .load(finalUrl)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(SurveyResponse.class)
                .setCallback(new FutureCallback<SurveyResponse>() {
                    @Override
                    public void onCompleted(Exception e, SurveyResponse result) {
                        prBar.setVisibility(View.GONE);

                        // An empty part list counts as failure: only the toast shows, and the
                        // progress bar and start button stay hidden.
                        if (result != null
                                && result.getStatus() != null
                                && result.getStatus().equals("true")
                                && result.getData() != null
                                && result.getData().size() > 0) {
                            listPartInfo.addAll(result.getData());
                            // Only the first part is requested here; getQuestionByPart fetches the
                            // rest one after another.
                            getQuestionByPart(listPartInfo.get(countPart));
                        } else {
                            Toast.makeText(SurveyActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void getQuestionByPart(final SurveyPartInfo mSurveyPartInfo) {
        if (!Utils.isNetworkAvailable(this)) {
            prBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        // A null part sends nothing, and the chain stops there.
        if (mSurveyPartInfo != null) {
            String surveyPartId = mSurveyPartInfo.getId();
            String access_token = "";
            Application mApplication = Application.getInstance();
            if (mApplication != null) {
                access_token = mApplication.access_token;
            }
            String postParams = "?offset=" + 0 + "&limit=" + 1000 + "&keyword=" + "" + "&surveyPartId=" + surveyPartId;
            String finalUrl = Utils.getApiUrl(Webservice.SURVEY_GET_QUESTION) + postParams;
            Ion.with(this)
                    .load(finalUrl)
                    .addHeader("Authorization", "Bearer " + access_token)
                    .as(SurveyQuestionResponse.class)
                    .setCallback(new FutureCallback<SurveyQuestionResponse>() {
                        @Override
                        public void onCompleted(Exception e, SurveyQuestionResponse result) {
                            prBar.setVisibility(View.GONE);
                            if (result != null
                                    && result.getStatus() != null
                                    && result.getStatus().equals("true")
                                    && result.getData() != null
                                    && result.getData().size() > 0) {
                                for (int i = 0; i < result.getData().size(); i++) {
                                    SurveyQuestionInfo mInfo = result.getData().get(i);
                                    // Each question is tagged with its part's name.
                                    mInfo.setSurveyPartName(mSurveyPartInfo.getName());
                                    // The answer field is itself a JSON string: an array of
                                    // objects with id, title and mark, each of which becomes one
                                    // MarkSurveyInfo option appended to the question's list.
                                    String answer = mInfo.getAnswer();
                                    JSONArray jsonArray = null;
                                    try {
                                        jsonArray = new JSONArray(answer);
                                        if (jsonArray.length() > 0) {
                                            for (int j = 0; j < jsonArray.length(); j++) {
                                                JSONObject obj = jsonArray.getJSONObject(j);
                                                MarkSurveyInfo mMarkSurveyInfo = new MarkSurveyInfo();
                                                mMarkSurveyInfo.setId(obj.getString("id"));
                                                mMarkSurveyInfo.setTitle(obj.getString("title"));
                                                mMarkSurveyInfo.setMark(obj.getString("mark"));
                                                mInfo.getListMarkSurvey().add(mMarkSurveyInfo);
                                            }
                                        }
                                    } catch (JSONException e1) {
                                        // A malformed answer string or a missing key is only
                                        // logged. The question is still added, keeping any options
                                        // parsed before the error.
                                        e1.printStackTrace();
                                    }
                                    listSurvey.add(mInfo);
                                }
                                // The next part is requested only from this callback, after this
                                // part's questions are stored. With parts A and B, listSurvey
                                // therefore holds A's questions before B's.
                                countPart += 1;
                                if (countPart < listPartInfo.size()) {
                                    getQuestionByPart(listPartInfo.get(countPart));
                                } else {

                                    // The adapter is refilled from listSurvey only once, after the
                                    // last part has arrived.
                                    viewPagerAdapter.clearAll();
                                    viewPagerAdapter.addAll(listSurvey);
                                    viewPagerAdapter.notifyDataSetChanged();

                                    viewPager.setVisibility(View.VISIBLE);
                                    llControl.setVisibility(View.VISIBLE);
                                    rlNodata.setVisibility(View.GONE);
                                    srView.setVisibility(View.GONE);
                                    btnCreateSurvey.setVisibility(View.GONE);
                                }
                            } else {
                                // A part with no questions, or a failed request, stops the chain
                                // and returns to the intro with the start button. A tap there
                                // restarts from the first part, since getListPart resets
                                // countPart.
                                viewPager.setVisibility(View.GONE);
                                rlNodata.setVisibility(View.GONE);
                                llControl.setVisibility(View.GONE);
                                srView.setVisibility(View.VISIBLE);
                                btnCreateSurvey.setVisibility(View.VISIBLE);
                                Toast.makeText(SurveyActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
        }
    }

    private void startSaveUser() {
        if (!Utils.isNetworkAvailable(this)) {
            prBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        String access_token = "";
        String userName = "";
        String userId = "";
        String displayName = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
            // currentUser must be set whenever Application exists, as checkDone also assumes.
            userName = mApplication.currentUser.getUserName();
            userId = mApplication.currentUser.getUserId();
            displayName = mApplication.currentUser.getDisplayName();
        }
        Date mDate = new Date();
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The formatted time is taken when the start button is pressed and sent as createdDate.
        strCreateDate = mSimpleDateFormat.format(mDate);

        JsonObject jsonObject = new JsonObject();
        // The start record carries completeStatus "2"; endSaveUser later posts to the same
        // endpoint with "1".
        jsonObject.addProperty("completeStatus", "2");
        jsonObject.addProperty("createdDate", strCreateDate);
        jsonObject.addProperty("displayName", displayName);
        jsonObject.addProperty("ownerId", ownerId);
        jsonObject.addProperty("ownerType", ownerType);
        jsonObject.addProperty("surveyId", Id);
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("userName", userName);
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.SaveUser))
                .addHeader("Authorization", "Bearer " + access_token)
                .setJsonObjectBody(jsonObject)
                .as(SaveUserResponse.class)
                .setCallback(new FutureCallback<SaveUserResponse>() {
                    @Override
                    public void onCompleted(Exception e, SaveUserResponse result) {
                        // Any non-null response is stored whatever its status, and the stored data
                        // may itself be null; onFinishSurver refuses to save while mSaveUserInfo
                        // is null.
                        if (result != null) {
                            mSaveUserInfo = result.getData();
                        }
                    }
                });
    }

    private void endSaveUser() {
        if (!Utils.isNetworkAvailable(this)) {
            prBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        String access_token = "";
        Application mApplication = Application.getInstance();
        if (mApplication != null) {
            access_token = mApplication.access_token;
        }
        String createdDate = "";
        String createdUserId = "";
        String departmentName = "";
        String displayName = "";
        String isDeleted = "";
        String lastUpdatedUserId = "";
        String mark = "";
        String totalMark = "";
        // These locals hide the fields of the same names, so ownerId, ownerType, surveyId and
        // nodeId here come from the server's start record, not from the detail response.
        String ownerId = "";
        String ownerType = "";
        String surveyId = "";
        String userId = "";
        String userName = "";
        String id = "";
        String lastUpdatedDate = "";
        String nodeId = "";

        // onFinishSurver lets answers go out only when mSaveUserInfo is set; without it, every
        // value would stay an empty string.
        if (mSaveUserInfo != null) {
            createdDate = mSaveUserInfo.getCreatedDate();
            createdUserId = mSaveUserInfo.getCreatedUserId();
            departmentName = mSaveUserInfo.getDepartmentName();
            displayName = mSaveUserInfo.getDisplayName();
            isDeleted = mSaveUserInfo.getIsDeleted();
            lastUpdatedUserId = mSaveUserInfo.getLastUpdatedUserId();
            mark = mSaveUserInfo.getMark();
            totalMark = mSaveUserInfo.getTotalMark();
            ownerId = mSaveUserInfo.getOwnerId();
            ownerType = mSaveUserInfo.getOwnerType();
            surveyId = mSaveUserInfo.getSurveyId();
            userId = mSaveUserInfo.getUserId();
            userName = mSaveUserInfo.getUserName();
            id = mSaveUserInfo.getId();
            lastUpdatedDate = mSaveUserInfo.getLastUpdatedDate();
            nodeId = mSaveUserInfo.getNodeId();
        }

        JsonObject jsonObject = new JsonObject();
        // Resends the start record, including its id, to the same SaveUser endpoint, with
        // completeStatus changed to "1".
        jsonObject.addProperty("completeStatus", "1");
        jsonObject.addProperty("createdDate", createdDate);
        jsonObject.addProperty("createdUserId", createdUserId);
        jsonObject.addProperty("departmentName", departmentName);
        jsonObject.addProperty("displayName", displayName);
        jsonObject.addProperty("isDeleted", isDeleted);
        jsonObject.addProperty("lastUpdatedUserId", lastUpdatedUserId);
        jsonObject.addProperty("mark", mark);
        jsonObject.addProperty("totalMark", totalMark);
        jsonObject.addProperty("ownerId", ownerId);
        jsonObject.addProperty("ownerType", ownerType);
        jsonObject.addProperty("surveyId", surveyId);
        jsonObject.addProperty("userId", userId);
        jsonObject.addProperty("userName", userName);
        jsonObject.addProperty("id", id);
        jsonObject.addProperty("lastUpdatedDate", lastUpdatedDate);
        jsonObject.addProperty("nodeId", nodeId);

        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.SaveUser))
                .addHeader("Authorization", "Bearer " + access_token)
                .setJsonObjectBody(jsonObject)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    // The thank-you toast and closing happen only once the record is saved.
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        if (result == null || result.getStatus() == null || !result.getStatus().equals("true")) {
                            Toast.makeText(SurveyActivity.this, R.string.error_data, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        System.out.println();
                        Toast.makeText(SurveyActivity.this, "Cảm ơn bạn đã hoàn thành bài khảo sát!", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                    }
                });
    }

    private void saveUserQuestion(SurveyQuestionInfo mInfor) {

        // Offline, it returns before sending, so this question's callback never adds to
        // countFinishSurvey.
        if (!Utils.isNetworkAvailable(this)) {
            prBar.setVisibility(View.GONE);
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        if (mInfor != null) {
            String id = mInfor.getId();
            String access_token = "";
            Application mApplication = Application.getInstance();
            if (mApplication != null) {
                access_token = mApplication.access_token;
            }
            // The start record's id ties the answer to this attempt.
            String surveyUserId = "";
            if (mSaveUserInfo != null) {
                surveyUserId = mSaveUserInfo.getId();
            }
            JsonArray mArray = new JsonArray();
            boolean noneChecked = true;
            // Each checked option becomes one entry with its 1-based position as row and "-1" as
            // col. For example, with options 2 and 4 of four checked, rows "2" and "4" go out with
            // those options' marks.
            for (int i = 0; i < mInfor.getListMarkSurvey().size(); i++) {
                if (mInfor.getListMarkSurvey().get(i).isCheck()) {
                    noneChecked = false;
                    JsonObject mJsonObject = new JsonObject();
                    mJsonObject.addProperty("row", String.valueOf(i + 1));
                    mJsonObject.addProperty("col", "-1");
                    mJsonObject.addProperty("mark", mInfor.getListMarkSurvey().get(i).getMark());
                    mArray.add(mJsonObject);
                }
            }
            // An unanswered question, which after the check in onFinishSurver can only be an
            // optional one, is sent as row "1" with mark "1".
            if (noneChecked) {
                JsonObject mJsonObject = new JsonObject();
                mJsonObject.addProperty("row", "1");
                mJsonObject.addProperty("col", "-1");
                mJsonObject.addProperty("mark", "1");
                mArray.add(mJsonObject);
            }
            // The array is sent as a string value inside the body, not as nested JSON.
            String answer = mArray.toString();
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("answer", answer);
            jsonObject.addProperty("ownerId", ownerId);
            jsonObject.addProperty("ownerType", ownerType);
            jsonObject.addProperty("surveyQuestionId", id);
            jsonObject.addProperty("surveyUserId", surveyUserId);
            Ion.with(this)
                    .load(Utils.getApiUrl(Webservice.SaveUserQuestion))
                    .addHeader("Authorization", "Bearer " + access_token)
                    .setJsonObjectBody(jsonObject)
                    .asString()
                    .setCallback(new FutureCallback<String>() {
                        @Override
                        public void onCompleted(Exception e, String result) {
                            // Every callback counts, whether or not its request succeeded, so
                            // endSaveUser follows the last reply even if some answers failed.
                            countFinishSurvey += 1;
                            if (countFinishSurvey == maxCountFishSurvey) {
                                endSaveUser();
                            }
                        }
                    });
        }
    }

    @Override
    public void onShowStateQuestion() {

    }

    @Override
    protected void onStop() {
        // Reports END_VIEW for the class content each time the activity stops, which includes
        // going to the background as well as finishing.
        Utils.updateLastState(this, "END_VIEW", idUpdateLastState, learningId, "");
        super.onStop();
    }
}
