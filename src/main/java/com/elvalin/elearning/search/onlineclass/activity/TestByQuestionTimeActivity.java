/*
 * Runs a timed test that the server hands out one question at a time, each question with its own
 * countdown. onCreate reads the class and test ids from the intent and calls StartTest. Its reply
 * fills the pager, sets timeLeft from the first question's time and starts a one-second timer.
 * When the time runs out or the user moves on, getNextQuestion asks NextQuestion for the next
 * question by the session Id and restarts the timer, and after the last question EndTest submits
 * the test. The callbacks share Id, totalQuestion, lastQuestionIndex, timeLeft and listQuestion,
 * while a handler polls connectivity and a local broadcast clears one question's answer.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.listener.OnChooseTestListener;
import com.elvalin.elearning.common.object.ListTestInfo;
import com.elvalin.elearning.common.object.OnlineClassInfo;
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.common.object.UpdateAnswerInfo;
import com.elvalin.elearning.common.response.ListTestResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.TestByQuestionAdaper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as the adapter's OnChooseTestListener as well as the back button's click listener; of the
 * listener callbacks, only onNextQuestion and onFinishTest do anything here.
 */
public class TestByQuestionTimeActivity extends AppCompatActivity implements View.OnClickListener, OnChooseTestListener {
    private ImageView imvBack;
    private TextView tvNext, tvTime;
    private ViewPager viewPager;
    private TestByQuestionAdaper viewPagerAdapter;
    private OnlineClassInfo mOnlineClassInfo;

    /**
     * Filled from the intent extras and sent as the StartTest query; each stays "" when the intent
     * has no extras.
     */
    private String classId = "", classContentId = "", classUserId = "", testFormId = "";
    /**
     * Test session id taken from every StartTest or NextQuestion reply; it is the only argument
     * sent to NextQuestion and EndTest, so both fail to target a session until the first reply
     * arrives.
     */
    private String Id = "";
    /**
     * Kept as the server's string and parsed only where it is compared, so a value that is not a
     * number makes those parses throw.
     */
    private String totalQuestion = "";
    /**
     * Index of the question now shown; another question remains when index + 1 < totalQuestion. It
     * stays "" until a reply sets it, and the next button treats "" as "nothing follows".
     */
    private String lastQuestionIndex="";
    /**
     * timeLeft counts whole seconds for the current question and is decremented by the timer;
     * currentPage mirrors the pager position.
     */
    private int currentPage = 0, timeLeft = 0;
    private String learningId = "";
    /**
     * Read from the same "classContentId" extra as classContentId and passed to
     * Utils.updateLastState on stop and on a successful submit.
     */
    private String idUpdateLastState = "";
    /**
     * Replaced as a whole by each reply handler rather than edited in place, and read by the
     * answer broadcast receiver, which therefore always sees the latest reply's questions.
     */
    List<QuestionInfo> listQuestion = new ArrayList<>();
    private BottomSheetDialogFragment myBottomSheet = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_by_question_time);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        //Màn hình vẫn bật dù k đụng đến gì cả
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Any extra that is missing keeps its "" default and is still appended to the StartTest
        // query.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getString("classId", "");
            classContentId = bundle.getString("classContentId", "");
            classUserId = bundle.getString("classUserId", "");
            testFormId = bundle.getString("testFormId", "");
            learningId = bundle.getString("strLearningId", "");
            idUpdateLastState = bundle.getString("classContentId", "");
        }

        // The views must exist before the listeners, the request and setCurrentItem use them; the
        // receiver is registered here and unregistered in onDestroy.
        initView();
        setOnClickView();
        registerUpdateAnswer();
        // Asynchronous: the pager is still empty when the next line runs, and the timer only
        // starts once the reply arrives.
        getListQuestion();
        viewPager.setCurrentItem(0);

        // The handler must be set before scheduleConnection, which posts nothing while it is null;
        // onDestroy relies on it being non-null.
        handler = new Handler();
        scheduleConnection();
    }

    private void initView() {
        tvNext = findViewById(R.id.tvNext);
        tvTime = findViewById(R.id.tvTime);
        imvBack = findViewById(R.id.imvBack);
        viewPager = findViewById(R.id.viewPager);
        // The activity is passed both as context and as OnChooseTestListener, so the pages call
        // back into onNextQuestion and onFinishTest.
        viewPagerAdapter = new TestByQuestionAdaper(this, this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The page index is kept for the pager's own state.
                currentPage = position;

                // Only the label depends on the pager position; whether a click moves on or
                // submits is decided by the server indexes in setOnClickView.
                if (currentPage == viewPagerAdapter.getCount() - 1) {
                    tvNext.setVisibility(View.VISIBLE);
                    tvNext.setText("Nộp bài");
                }else{
                    tvNext.setVisibility(View.VISIBLE);
                    tvNext.setText("Tiếp theo");

                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        // Example: lastQuestionIndex "3" and totalQuestion "5" give 4 < 5, so a confirmation for
        // the next question appears; "4" gives 5 < 5, false, so the submit confirmation appears.
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The server sends the current question only; its index tells whether one follows.
                if (!lastQuestionIndex.equals("") && Integer.parseInt(lastQuestionIndex) + 1 < Integer.parseInt(totalQuestion)) {
                    onNextQuestion();
                } else {
                    onFinishTest(listQuestion);
                }
            }
        });
    }

    /**
     * Writes the formatted clock text only while the timer field is set; each tick calls it with
     * the spanned HTML.
     */
    public void setTime(Spanned time, TextView.BufferType type) {
        if (timer != null) {
            tvTime.setText(time, type);
        }
    }

    // Ticks once per second; the remaining time itself is counted in timeLeft
    private CountDownTimer timer = new CountDownTimer(86400000L, 1000L) {
        // Counting ends at 1, not 0: from timeLeft 3 the ticks show 2, then 1, and the third tick
        // takes the branch below, so 00:00:00 is never drawn.
        @Override
        public void onTick(long millisUntilFinished) {
            if (timeLeft <= 1) {

                // Both counters stay 0 when parsing fails, so 0 + 1 < 0 is false and the timeout
                // ends the test.
                int lastIndex = 0, questionCount = 0;
                try
                {
                    lastIndex = Integer.parseInt(lastQuestionIndex);
                    questionCount = Integer.parseInt(totalQuestion);
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }

                // With more questions left, the server is asked for the next one without a dialog;
                // getNextQuestion cancels this timer and its reply restarts it.
                if (lastIndex+1 < questionCount){
                    Log.d("INDEXQUESTION_",""+lastIndex);
                    getNextQuestion();
                }else{
                    // Offline, the test is not ended yet; the next tick tries again.
                    if (!Utils.isNetworkAvailable(TestByQuestionTimeActivity.this))
                        return;
                    Log.d("INDEXQUESTION_LASTINDEX",""+lastIndex);
                    Log.d("INDEXQUESTION_TOTAL",""+questionCount);
                    // Passes false so a successful EndTest does not leave the screen; the time-up
                    // dialog below does that through its button.
                    finishTest(false);
                    // The dialog is shown as soon as the request is sent, before EndTest replies,
                    // and it cannot be dismissed except through its button.
                    new AlertDialog.Builder(TestByQuestionTimeActivity.this)
                            .setTitle("Hết giờ làm bài")
                            .setMessage("Đã hết giờ làm bài thi. Hệ thống sẽ tự động lưu kết quả.")
                            .setCancelable(false)
                            .setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    onBackPressed();
                                }
                            })
                            .create().show();
                    // Stops further ticks, since the condition timeLeft <= 1 would otherwise still
                    // hold and repeat this branch every second.
                    timer.cancel();
                }
            } else {
                timeLeft--;

                String mTemplate = Constants.TEMPLATE_CLOCK_NORMAL;
                // In the last 30 seconds the two templates alternate on even and odd seconds, so
                // the clock switches its look each tick.
                if (timeLeft <= 30) {
                    mTemplate = timeLeft % 2 == 0 ? Constants.TEMPLATE_CLOCK_WARNING : Constants.TEMPLATE_CLOCK_NORMAL;
                }
                // Splits seconds into hours, minutes and seconds: 3725 gives (3725/3600)%60 = 1,
                // (3725/60)%60 = 2 and 3725%60 = 5.
                setTime(Html.fromHtml(String.format(mTemplate, (timeLeft / 60 / 60) % 60, (timeLeft / 60) % 60, timeLeft % 60)), TextView.BufferType.SPANNABLE);
            }
        }

        // The timer runs for a whole day and is cancelled or restarted long before that, so its
        // end needs no action.
        @Override
        public void onFinish() {
        }
    };

    Handler handler = null;
    AlertDialog dialog = null;
    /**
     * The value is 2000 ms, so the connectivity check runs every 2 seconds.
     */
    private final int TWO_SECONDS = 2000;

    /**
     * Starts a polling loop that first runs two seconds after the call and then repeats at the
     * same pace.
     */
    public void scheduleConnection() {
        if (handler != null) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Runs on the main thread because the handler was created there, so it may
                    // show and dismiss the dialog directly.
                    boolean isOnline = Utils.isNetworkAvailable(TestByQuestionTimeActivity.this);
                    showAlertConnection(isOnline);
                    // Re-posts itself, so the check repeats until onDestroy removes it.
                    handler.postDelayed(this, TWO_SECONDS);
                }
            }, TWO_SECONDS);
        }
    }

    /**
     * Builds the connection dialog once and reuses it: offline shows it and blocks the screen, and
     * back online dismisses it.
     */
    private void showAlertConnection(boolean isOnline) {
        try {
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(TestByQuestionTimeActivity.this);
                // The dialog cannot be cancelled by tapping outside; its only button closes the
                // whole activity, ending the test screen.
                builder.setCancelable(false);
                builder.setTitle("");
                builder.setMessage("Mất kết nối mạng. Vui lòng kiểm tra lại.");
                builder.setPositiveButton(getResources().getString(R.string.btn_close),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                finish();
                            }
                        });

                dialog = builder.create();
                // The button exists only once the dialog is shown, so its colour and bold type are
                // set in the show listener.
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        TestByQuestionTimeActivity.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                                .setTextColor(getResources().getColor(R.color.colorPrimary));
                        TestByQuestionTimeActivity.this.dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                });
            }

            if (!isOnline) {
                if (dialog != null)
                    dialog.show();
            } else {
                if (dialog != null)
                    dialog.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    public void onClick(View v) {
        // Only the back image is routed here; tvNext has its own listener.
        switch (v.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Stops the ticks before leaving so no time-up dialog or next-question request fires on a
        // closing screen.
        timer.cancel();
        Intent resultIntent = new Intent();
        // Reports RESULT_CANCELED with an empty intent on every exit, including after a successful
        // submit.
        setResult(RESULT_CANCELED, resultIntent);
        super.onBackPressed();
    }

    @Override
    public void onNextQuestion() {
        // Parse failures leave the counters at 0, which makes nextQuestion 1 and 1 < 0 false, so
        // no dialog appears.
        int lastIndex = 0, questionCount = 0;
        try
        {
            lastIndex = Integer.parseInt(lastQuestionIndex);
            questionCount = Integer.parseInt(totalQuestion);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        int nextQuestion = lastIndex + 1;
        if (nextQuestion < questionCount) {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestByQuestionTimeActivity.this);
            alertDialogBuilder.setTitle("");
            // The dialog has no cancel button and cannot be dismissed, so once shown, the user
            // goes on to the next question.
            alertDialogBuilder.setCancelable(false)
                    .setMessage("Bạn có chắc chắn chuyển qua câu hỏi khác?")

                    .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            getNextQuestion();
                        }
                    })
                    .create().show();
        }
    }


    @Override
    public void onPreviousQuestion() {

    }

    @Override
    public void onShowStateQuestion() {

    }

    /**
     * The list argument is not sent anywhere; EndTest is called with the session Id alone.
     */
    @Override
    public void onFinishTest(final List<QuestionInfo> listQuestion) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(TestByQuestionTimeActivity.this);
        alertDialogBuilder.setTitle("");
        alertDialogBuilder.setCancelable(false)
                .setMessage("Bạn có chắc chắn muốn nộp bài?")
                .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // Passes true so a successful EndTest also leaves the screen.
                        finishTest(true);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                })
                .create().show();
    }

    private void getListQuestion() {
        // Offline, only a toast is shown and nothing retries, so the pager stays empty and the
        // timer never starts.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        Application application = Application.getInstance();
        // With no Application instance the header becomes "Bearer " with an empty token.
        String access_token = application != null ? application.access_token : "";

        StringBuilder argument = new StringBuilder();
        argument.append("?classId=").append(classId)
                .append("&classContentId=").append(classContentId)
                .append("&classUserId=").append(classUserId)
                .append("&testFormId=").append(testFormId);
        // Ion calls back on the main thread, so the callback can touch the adapter, the fields and
        // the timer directly.
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.StartTest) + argument)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(ListTestResponse.class)
                .setCallback(new FutureCallback<ListTestResponse>() {
                    @Override
                    public void onCompleted(Exception e, ListTestResponse result) {
                        // A failed request gives a null result and nothing happens: no error is
                        // shown and the timer is not started.
                        if (result != null && result.getData() != null) {
                            try {
                                ListTestInfo listTestInfo = result.getData();
                                Id = listTestInfo.getId();
                                totalQuestion = listTestInfo.getTotalQuestion();
                                lastQuestionIndex = listTestInfo.getLastQuestionIndex();

                                Gson gson = new Gson();
                                String dataQuestion = listTestInfo.getDataQuestion();
                                String dataAnswer = listTestInfo.getDataAnswer();

                                List<UpdateAnswerInfo> listAnswer = new ArrayList<>();
                                // Answers are read field by field with org.json; each optional
                                // field is copied only when present, "option" becomes a list
                                // through Gson, and "answer" is kept as raw JSON text.
                                if (dataAnswer != null && !dataAnswer.equals("")) {
                                    JSONArray jsonArrayAnswer = new JSONArray(dataAnswer);
                                    if (jsonArrayAnswer.length() > 0) {
                                        for (int i = 0; i < jsonArrayAnswer.length(); i++) {
                                            JSONObject object = jsonArrayAnswer.getJSONObject(i);
                                            UpdateAnswerInfo answerObject = new UpdateAnswerInfo();
                                            if (object.has("questionId") && object.getString("questionId") != null)
                                                answerObject.setQuestionId(object.getString("questionId"));
                                            if (object.has("startTime") && object.getString("startTime") != null)
                                                answerObject.setStartTime(object.getString("startTime"));
                                            if (object.has("time") && object.getString("time") != null)
                                                answerObject.setTime(object.getString("time"));
                                            if (object.has("status") && object.getString("status") != null)
                                                answerObject.setStatus(object.getString("status"));
                                            if (object.has("option")) {
                                                // getJSONArray throws when "option" is not an array;
                                                // the outer catch then skips the rest, timer.start
                                                // still runs, and timeLeft keeps its old value (0 on
                                                // the first load), so the first tick jumps to the
                                                // next question or ends the test.
                                                JSONArray optionArray = object.getJSONArray("option");
                                                if (optionArray != null) {
                                                    answerObject.setOption(gson.fromJson(optionArray.toString(), new TypeToken<List<UpdateAnswerInfo>>() {
                                                    }.getType()));
                                                }
                                            }
                                            if (object.has("answer")) {
                                                JSONArray answerArray = object.getJSONArray("answer");
                                                if (answerArray != null) {
                                                    answerObject.setAnswerJson(answerArray.toString());
                                                }
                                            }
                                            listAnswer.add(answerObject);
                                        }
                                    }
                                }

                                try {
                                    // If Gson throws, the list stays cleared and the pager shows
                                    // no questions.
                                    listQuestion.clear();
                                    listQuestion = gson.fromJson(dataQuestion, new TypeToken<List<QuestionInfo>>() {
                                    }.getType());
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                                // Each question gets the session Id; an answer is matched by
                                // question id, a later match overwrites an earlier one, and a
                                // question with no match keeps the answer info from the question
                                // data.
                                for (int i = 0; i < listQuestion.size(); i++) {
                                    listQuestion.get(i).setTestId(Id);
                                    if (listAnswer.size() > 0) {
                                        for (int j = 0; j < listAnswer.size(); j++) {
                                            if (listQuestion.get(i).getId().equals(listAnswer.get(j).getQuestionId())) {
                                                listQuestion.get(i).setAnswerInfo(listAnswer.get(j));
                                            }
                                        }
                                    }
                                }

                                viewPagerAdapter.clearAll();
                                // The adapter is refilled from scratch each time.
                                viewPagerAdapter.addAll(listQuestion,lastQuestionIndex);
                                viewPagerAdapter.notifyDataSetChanged();

                                // The countdown comes from the first question only and drops any
                                // fractional part: "45.0" becomes "45" and "30,5" becomes "30".
                                String timeLeftStr = "0";
                                if (listQuestion != null && listQuestion.size() > 0) {
                                    timeLeftStr = listQuestion.get(0).getQuestionTime();
                                    if (timeLeftStr.contains(".")) {
                                        String[] arrStr = timeLeftStr.split("\\.");
                                        if (arrStr != null && arrStr.length > 0)
                                            timeLeftStr = arrStr[0];
                                    } else if (timeLeftStr.contains(",")) {
                                        String[] arrStr = timeLeftStr.split("\\,");
                                        if (arrStr != null && arrStr.length > 0)
                                            timeLeftStr = arrStr[0];
                                    }
                                }

                                // A string that is not a number throws here and leaves timeLeft at
                                // its previous value.
                                timeLeft = Integer.parseInt(timeLeftStr);

                            } catch (Exception ej) {
                                ej.printStackTrace();
                            }
                            // Runs even when parsing failed, as long as the reply carried data.
                            timer.start();
                        }
                    }
                });
    }

    private void getNextQuestion() {
        // Offline, it returns before cancelling the timer, so the clock keeps ticking and the next
        // tick, still at timeLeft <= 1, calls this again with another toast.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        Application application = Application.getInstance();
        String access_token = application != null ? application.access_token : "";

        // The clock stops while the next question loads, so no tick asks for it again; the reply
        // starts it anew.
        timer.cancel();
        StringBuilder argument = new StringBuilder();
        argument.append("?id=").append(Id);
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.NextQuestion) + argument)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(ListTestResponse.class)
                .setCallback(new FutureCallback<ListTestResponse>() {
                    @Override
                    public void onCompleted(Exception e, ListTestResponse result) {

                        // A null result or no data leaves the timer cancelled, so the clock stays
                        // frozen and no later tick asks again.
                        if (result != null && result.getData() != null) {
                            try {
                                ListTestInfo listTestInfo = result.getData();
                                Id = listTestInfo.getId();
                                totalQuestion = listTestInfo.getTotalQuestion();
                                lastQuestionIndex = listTestInfo.getLastQuestionIndex();

                                Gson gson = new Gson();
                                String dataQuestion = listTestInfo.getDataQuestion();
                                String dataAnswer = listTestInfo.getDataAnswer();

                                // This local list shadows the field until the pages show it; then
                                // the field and the answer broadcast take it.
                                List<QuestionInfo> listQuestion = new ArrayList<>();
                                List<UpdateAnswerInfo> listAnswer = new ArrayList<>();
                                try {
                                    // Here answers come straight from Gson, unlike the
                                    // field-by-field parse for StartTest; listAnswer can end up
                                    // null, hence its null check below.
                                    listQuestion = gson.fromJson(dataQuestion, new TypeToken<List<QuestionInfo>>() {
                                    }.getType());

                                    listAnswer = gson.fromJson(dataAnswer, new TypeToken<List<UpdateAnswerInfo>>() {
                                    }.getType());
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                                for (int i = 0; i < listQuestion.size(); i++) {
                                    listQuestion.get(i).setTestId(Id);
                                    if (listAnswer != null && listAnswer.size() > 0) {
                                        for (int j = 0; j < listAnswer.size(); j++) {
                                            if (listQuestion.get(i).getId().equals(listAnswer.get(j).getQuestionId())) {
                                                listQuestion.get(i).setAnswerInfo(listAnswer.get(j));
                                            }
                                        }
                                    }
                                }

                                viewPagerAdapter.clearAll();
                                viewPagerAdapter.addAll(listQuestion,lastQuestionIndex);
                                viewPagerAdapter.notifyDataSetChanged();
                                // The field is assigned only after the pager is refilled, so until
                                // then the broadcast receiver still searches the previous reply's
                                // questions.
                                TestByQuestionTimeActivity.this.listQuestion = listQuestion;

                                String timeLeftStr = "0";
                                if (listQuestion != null && listQuestion.size() > 0) {
                                    timeLeftStr = listQuestion.get(0).getQuestionTime();
                                    if (timeLeftStr.contains(".")) {
                                        String[] arrStr = timeLeftStr.split("\\.");
                                        if (arrStr != null && arrStr.length > 0)
                                            timeLeftStr = arrStr[0];
                                    } else if (timeLeftStr.contains(",")) {
                                        String[] arrStr = timeLeftStr.split("\\,");
                                        if (arrStr != null && arrStr.length > 0)
                                            timeLeftStr = arrStr[0];
                                    }
                                }

                                timeLeft = Integer.parseInt(timeLeftStr);
                            } catch (Exception ej) {
                                ej.printStackTrace();
                            }
                            // Drops a tick still queued from before, so only one chain runs.
                            timer.cancel();
                            timer.start();
                        }
                    }
                });
    }

    /**
     * The manual flag only decides whether a successful submit also closes the screen.
     */
    private void finishTest(final boolean isManualFinish) {
        // The timeout path checks the network before calling, so this early return mostly affects
        // the manual submit.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        Application application = Application.getInstance();
        String access_token = application != null ? application.access_token : "";

        StringBuilder argument = new StringBuilder();
        argument.append("?id=").append(Id);
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.EndTest) + argument)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        // A failed request or a status other than "true" shows the error and keeps
                        // the screen; otherwise the last state is reported and the toast is shown.
                        if (result == null || !"true".equals(result.getStatus())) {
                            Toast.makeText(TestByQuestionTimeActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Utils.updateLastState is called with the same arguments as in onStop, so
                        // the "END_VIEW" state is also sent when the screen stops.
                        Utils.updateLastState(TestByQuestionTimeActivity.this, "END_VIEW", idUpdateLastState, learningId, "");
                        Toast.makeText(TestByQuestionTimeActivity.this, "Nộp bài thành công.", Toast.LENGTH_SHORT).show();
                        if (isManualFinish)
                            onBackPressed();
                    }
                });
    }

    @Override
    protected void onStop() {
        // Runs on every stop, including when the app goes to the background mid-test, not only
        // after a submit.
        Utils.updateLastState(this, "END_VIEW", idUpdateLastState, learningId, "");
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // A closed screen, whichever way it closed, stops its clock, its connectivity check and
        // its answer receiver.
        timer.cancel();
        // Passing null removes every pending runnable, which ends the self-reposting connectivity
        // check.
        handler.removeCallbacksAndMessages(null);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastUpdateAnswer);
        super.onDestroy();
    }

    /**
     * Broadcast nhận câu hỏi cần đặt lại câu trả lời.
     */
    private BroadcastReceiver broadcastUpdateAnswer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only this action is registered, so the check passes for every delivered intent.
            if (intent.getAction().equals(Constants.UPDATE_TEST_QUESTIONTIME)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    // The extra must hold a serialized QuestionInfo under the same key as the
                    // action name.
                    QuestionInfo info = (QuestionInfo) bundle.getSerializable(Constants.UPDATE_TEST_QUESTIONTIME);
                    // Stops at the first question with the same id and swaps its answer for a
                    // fresh, empty UpdateAnswerInfo; an unmatched id changes nothing.
                    for (int i = 0; i < listQuestion.size(); i++) {
                        if (listQuestion.get(i).getId().equals(info.getId())) {
                            UpdateAnswerInfo answerInfo = new UpdateAnswerInfo();
                            listQuestion.get(i).setAnswerInfo(answerInfo);
                            break;
                        }
                    }
                }
            }
        }
    };

    /**
     * Registration goes through LocalBroadcastManager, so only broadcasts sent inside this app
     * reach the receiver.
     */
    private void registerUpdateAnswer() {
        LocalBroadcastManager bManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.UPDATE_TEST_QUESTIONTIME);
        bManager.registerReceiver(broadcastUpdateAnswer, intentFilter);
    }
}
