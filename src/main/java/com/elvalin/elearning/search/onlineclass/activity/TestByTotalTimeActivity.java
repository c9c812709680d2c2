/*
 * Runs a timed online test screen that pages through questions in a ViewPager. Each resume
 * downloads the test from StartTest, merges any saved answers into the questions, and loads the
 * server's remaining seconds. A Handler tick runs once a second: it counts that value down, draws
 * the clock and checks connectivity, and it calls EndTest when time runs out. The user can move
 * with previous/next, jump through a bottom-sheet picker, or submit early. A local broadcast keeps
 * each question's answered flag current, and onStop halts the tick.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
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
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.BottomSheetMenu;
import com.elvalin.elearning.common.listener.OnChooseBottomShetTestItem;
import com.elvalin.elearning.common.listener.OnChooseTestListener;
import com.elvalin.elearning.common.object.ListTestInfo;
import com.elvalin.elearning.common.object.OnlineClassInfo;
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.common.object.UpdateAnswerInfo;
import com.elvalin.elearning.common.response.ListTestResponse;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.TestAdaper;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Serves as its own click listener for the navigation views and as the OnChooseTestListener passed
 * to the adapter, so the test pages can request next, previous and submit through the same methods
 * the buttons use.
 */
public class TestByTotalTimeActivity extends AppCompatActivity implements View.OnClickListener, OnChooseTestListener {
    private TextView tvPrevious, tvNext, tvOption, tvTime;
    private OnlineClassInfo mOnlineClassInfo;
    private TestAdaper viewPagerAdapter;
    private ImageView imvBack;
    private ViewPager viewPager;
    /**
     * Id is the test session id returned by StartTest. Each question is tagged with it, and it is
     * the only parameter EndTest receives.
     */
    private String classId = "", classContentId = "", classUserId = "", testFormId = "", Id = "";
    /**
     * Mirrors the ViewPager's selected position, and the next/previous steps are computed from it.
     */
    private int currentPage = 0;
    private String strCreateDate = "";
    /**
     * Remaining time in whole seconds. The tick decrements this starting value until a StartTest
     * response replaces it with the server's totalSeconds.
     */
    private int timeLeft = 86400000;
    private String learningId = "";
    /**
     * Read from the same classContentId extra as classContentId. It is passed to
     * Utils.updateLastState as the content whose state is recorded.
     */
    private String idUpdateLastState = "";
    /**
     * Kept as a field so the picker's own callback can dismiss the sheet it was shown from.
     */
    private BottomSheetDialogFragment myBottomSheet = null;
    /**
     * Shared by the downloader, the bottom-sheet picker and the broadcast receiver.
     * getListQuestion replaces the reference on each load, so later readers see the newest list.
     */
    List<QuestionInfo> listQuestion = new ArrayList<>();
    /**
     * Lazily built lost-connection dialog, reused on every tick rather than recreated.
     */
    AlertDialog dialog = null;
    /**
     * Created in onCreate, which runs before onResume, the first place that posts the countdown on
     * it.
     */
    Handler handler = null;
    /**
     * Single countdown tick that reposts itself once a second while time remains, forming one
     * posting chain.
     */
    Runnable mRunnable = null;
    /**
     * Records whether the last tick saw a connection. The connected toast therefore appears only
     * when going from disconnected (or the initial false) to connected, not on every tick.
     */
    private boolean isConnectInternetSuccess = false;
    private final int ONE_SECOND = 1 * 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();
        // Fullscreen, wakes the screen, dismisses the keyguard and keeps the screen on, so the
        // display stays awake while the countdown runs.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Missing extras leave the ids as empty strings. Those strings still go into the StartTest
        // query and the last-state update unchanged.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            classId = bundle.getString("classId", "");
            classContentId = bundle.getString("classContentId", "");
            classUserId = bundle.getString("classUserId", "");
            testFormId = bundle.getString("testFormId", "");
            learningId = bundle.getString("strLearningId", "");
            idUpdateLastState = bundle.getString("classContentId", "");
        }
        initView();
        setOnClickView();
        // The receiver registered here is unregistered in onDestroy, so registration lasts for the
        // whole activity lifetime rather than only while visible.
        registerUpdateAnswer();
        // No questions are loaded yet at this point. The page counter text is set to "1/size"
        // later by getListQuestion once data arrives.
        viewPager.setCurrentItem(0);
        handler = new Handler();
    }


    private void initView() {
        tvPrevious = findViewById(R.id.tvPrevious);
        tvNext = findViewById(R.id.tvNext);
        tvOption = (TextView) findViewById(R.id.tvOption);
        tvTime = (TextView) findViewById(R.id.tvTime);
        // Hidden until the first successful StartTest response, so the clock does not show the
        // placeholder countdown.
        tvTime.setVisibility(View.GONE);
        imvBack = (ImageView) findViewById(R.id.imvBack);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        // The activity is passed twice: once as the Context and once as the OnChooseTestListener
        // the pages call back into.
        viewPagerAdapter = new TestAdaper(this, this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Updates the "n/count" counter and hides previous on the first page and next on
                // the last. With 10 questions and position 9 the counter reads "10/10" and only
                // previous stays visible.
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
    }

    private void setOnClickView() {
        imvBack.setOnClickListener(this);
        tvNext.setOnClickListener(this);
        tvPrevious.setOnClickListener(this);
        tvOption.setOnClickListener(this);
    }

    /**
     * Used by the countdown tick to draw the formatted clock as spannable HTML.
     */
    public void setTime(Spanned message, TextView.BufferType type) {
        tvTime.setText(message, type);
    }

    /**
     * Called on every tick with the current network state. The dialog is created once, and its
     * close button finishes the activity, so a lost connection ends the test screen unless the
     * network returns first.
     */
    private void showAlertConnection(boolean isConnected) {
        try {
            if (dialog == null) {
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setCancelable(false);
                builder.setTitle("");
                builder.setMessage("Mất kết nối mạng. Vui lòng kiểm tra lại.");
                builder.setPositiveButton(getResources().getString(R.string.btn_close), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
                dialog = builder.create();
                dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface arg0) {
                        // Uses the field dialog rather than the arg0 parameter. Both refer to the
                        // same instance because the listener is attached right after the field is
                        // assigned.
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(getResources().getColor(R.color.colorPrimary));
                        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    }
                });
            }

            // When offline, the flag is cleared so the next connected tick shows the reconnected
            // toast. When online, the dialog is dismissed, which closes it automatically if the
            // network came back while it was open.
            if (!isConnected) {
                if (dialog != null) {
                    isConnectInternetSuccess = false;
                    dialog.show();
                }
            } else {
                if (isConnectInternetSuccess == false) {
                    isConnectInternetSuccess = true;
                    Toast.makeText(this, "Đã kết nối Internet.", Toast.LENGTH_SHORT).show();
                }
                if (dialog != null)
                    dialog.dismiss();

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvNext:
                onNextQuestion();
                break;
            case R.id.tvPrevious:
                onPreviousQuestion();
                break;
            case R.id.imvBack:
                onBackPressed();
                break;
            case R.id.tvOption:
                // Opens a picker over the current questions. A position of -1 only closes the
                // sheet; any other position jumps the pager to that question.
                myBottomSheet = BottomSheetMenu.newInstance(listQuestion, this, new OnChooseBottomShetTestItem() {
                    @Override
                    public void onChooseBottomSheetTestItem(int position) {
                        myBottomSheet.dismiss();
                        if (position != -1) {
                            viewPager.setCurrentItem(position);
                        }
                    }
                });
                myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Intent update = new Intent();
        setResult(2, update);
        super.onBackPressed();
    }

    @Override
    public void onPreviousQuestion() {
        // The previous and next controls are hidden at the ends, so from the buttons these indices
        // stay within the page range.
        viewPager.setCurrentItem(currentPage - 1);
    }

    @Override
    public void onNextQuestion() {
        viewPager.setCurrentItem(currentPage + 1);
    }

    @Override
    public void onFinishTest(List<QuestionInfo> listAnswer) {
        new AlertDialog.Builder(this)
                .setTitle("")
                .setMessage("Bạn có chắc chắn muốn nộp bài?")
                .setCancelable(false)
                .setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // true makes finishTest return to the caller once EndTest succeeds.
                        finishTest(true);
                        dialog.cancel();
                    }
                })
                .setNegativeButton("Hủy", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.cancel();
                    }
                })
                .create()
                .show();
    }

    @Override
    public void onShowStateQuestion() {

    }

    /**
     * Does nothing when offline, so the previously shown questions and time are kept. Otherwise it
     * requests StartTest with the class, content, user and form ids as query parameters,
     * authorised with the application's bearer token.
     */
    private void getListQuestion() {
        if (!Utils.isNetworkAvailable(this))
            return;

        String access_token = "";
        Application myApp = Application.getInstance();
        if (myApp != null) {
            access_token = myApp.access_token;
        }
        String paramsGet = "?classId=" + classId + "&classContentId=" + classContentId + "&classUserId=" + classUserId + "&testFormId=" + testFormId;
        Log.d("url", Utils.getApiUrl(Webservice.StartTest) + paramsGet);
        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.StartTest) + paramsGet)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(ListTestResponse.class)
                .setCallback(new FutureCallback<ListTestResponse>() {
                    @Override
                    public void onCompleted(Exception e, ListTestResponse result) {
                        System.out.println("");
                        // An empty result or missing data changes nothing on screen. A parse
                        // failure inside the try leaves the counts and time partly updated, but
                        // the clock is still made visible below.
                        if (result != null && result.getData() != null) {
                            try {
                                ListTestInfo info = result.getData();
                                Id = info.getId();
                                Gson gson = new Gson();
                                String dataQuestion = info.getDataQuestion();
                                String dataAnswer = info.getDataAnswer();
                                List<UpdateAnswerInfo> listDataAnswer = new ArrayList<>();
                                // Saved answers come as a JSON string array. Each entry becomes an
                                // UpdateAnswerInfo, and any of its fields that are absent stay
                                // unset.
                                if (dataAnswer != null && !dataAnswer.equals("")) {
                                    JSONArray arrAnswer = new JSONArray(dataAnswer);
                                    if (arrAnswer.length() > 0) {
                                        for (int i = 0; i < arrAnswer.length(); i++) {
                                            JSONObject jsonObject = arrAnswer.getJSONObject(i);
                                            UpdateAnswerInfo answer = new UpdateAnswerInfo();
                                            if (jsonObject.has("questionId") && jsonObject.getString("questionId") != null)
                                                answer.setQuestionId(jsonObject.getString("questionId"));
                                            if (jsonObject.has("startTime") && jsonObject.getString("startTime") != null)
                                                answer.setStartTime(jsonObject.getString("startTime"));
                                            if (jsonObject.has("time") && jsonObject.getString("time") != null)
                                                answer.setTime(jsonObject.getString("time"));
                                            if (jsonObject.has("status") && jsonObject.getString("status") != null)
                                                answer.setStatus(jsonObject.getString("status"));
                                            if (jsonObject.has("option")) {
                                                JSONArray arrOption = jsonObject.getJSONArray("option");
                                                if (arrOption != null) {
                                                    Type listTypeOption = new TypeToken<List<UpdateAnswerInfo>>() {
                                                    }.getType();
                                                    // The option array is converted back to text and
                                                    // parsed by Gson into the same UpdateAnswerInfo
                                                    // type.
                                                    answer.setOption(gson.fromJson(arrOption.toString(), listTypeOption));
                                                }
                                            }
                                            if (jsonObject.has("answer")) {
                                                JSONArray arrQuestionAnswer = jsonObject.getJSONArray("answer");
                                                if (arrQuestionAnswer != null) {
                                                    if (arrQuestionAnswer.length() > 0) {
                                                        // An empty answer array leaves answerJson unset, so
                                                        // that question is not marked answered from this
                                                        // field.
                                                        answer.setAnswerJson(arrQuestionAnswer.toString());
                                                    }
                                                }
                                            }
                                            listDataAnswer.add(answer);
                                        }
                                    }
                                }
                                try {
                                    // Gson returns null for a null or empty dataQuestion. That
                                    // null is replaced with an empty list so the merge loop and
                                    // the size shown below still work.
                                    listQuestion.clear();
                                    Type listType = new TypeToken<List<QuestionInfo>>() {
                                    }.getType();
                                    listQuestion = gson.fromJson(dataQuestion, listType);
                                    if (listQuestion == null)
                                        listQuestion = new ArrayList<>();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }

                                // For each question, every saved answer is scanned. A match on
                                // question id attaches that answer, and any non-empty answer,
                                // matching, fill-blank or answerJson value marks the question
                                // answered. If several entries share an id, the last one scanned
                                // stays attached.
                                for (int i = 0; i < listQuestion.size(); i++) {
                                    listQuestion.get(i).setTestId(Id);
                                    if (listDataAnswer.size() > 0) {
                                        for (int j = 0; j < listDataAnswer.size(); j++) {
                                            if (listQuestion.get(i).getId().equals(listDataAnswer.get(j).getQuestionId())) {
                                                listQuestion.get(i).setAnswerInfo(listDataAnswer.get(j));
                                                if (listDataAnswer.get(j) != null) {
                                                    if (listDataAnswer.get(j).getAnswer() != null) {
                                                        if (listDataAnswer.get(j).getAnswer().size() > 0) {
                                                            listQuestion.get(i).setChangeStateQuestion(true);
                                                        }
                                                    }
                                                }
                                                if (listDataAnswer.get(j) != null) {
                                                    if (listDataAnswer.get(j).getAnswerMatching() != null) {
                                                        if (listDataAnswer.get(j).getAnswerMatching().size() > 0) {
                                                            listQuestion.get(i).setChangeStateQuestion(true);
                                                        }
                                                    }
                                                }
                                                if (listDataAnswer.get(j) != null) {
                                                    if (listDataAnswer.get(j).getAnswerFillBlank() != null) {
                                                        if (listDataAnswer.get(j).getAnswerFillBlank().size() > 0) {
                                                            listQuestion.get(i).setChangeStateQuestion(true);
                                                        }
                                                    }
                                                }
                                                if (listDataAnswer.get(j) != null) {
                                                    if (listDataAnswer.get(j).getAnswerJson() != null) {
                                                        if (!listDataAnswer.get(j).getAnswerJson().equals("")) {
                                                            listQuestion.get(i).setChangeStateQuestion(true);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }

                                }
                                // The adapter is emptied and refilled, so a reload on resume
                                // replaces the pages rather than appending to them.
                                viewPagerAdapter.clearAll();
                                viewPagerAdapter.addAll(listQuestion);
                                viewPagerAdapter.notifyDataSetChanged();
                                // keep only the whole-second part of the remaining time
                                String strTotalSeconds = result.getData().getTotalSeconds();
                                // Only a '.' or ',' separator is handled, and the part before it
                                // is kept. "125.75" and "125,5" both become "125", while "125"
                                // passes through unchanged. Text that still does not parse throws,
                                // and timeLeft keeps its previous value.
                                if (strTotalSeconds.contains(".")) {
                                    String[] arrTime = strTotalSeconds.split("\\.");
                                    if (arrTime != null) {
                                        if (arrTime.length > 0)
                                            strTotalSeconds = arrTime[0];
                                    }
                                } else if (strTotalSeconds.contains(",")) {
                                    String[] arrTime = strTotalSeconds.split("\\,");
                                    if (arrTime != null) {
                                        if (arrTime.length > 0)
                                            strTotalSeconds = arrTime[0];
                                    }
                                }

                                timeLeft = Integer.parseInt(strTotalSeconds);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            tvTime.setVisibility(View.VISIBLE);
                            tvOption.setText("1/" + listQuestion.size());
                        }
                    }
                });

    }

    /**
     * isShowAlert is true for a user submit, which leaves the screen once EndTest succeeds. It is
     * false for a timeout, where the timeout dialog's button leaves instead.
     */
    private void finishTest(boolean isShowAlert) {

        // Without a network the submission is dropped after a toast. On the timeout path the
        // timeout dialog still appears and the activity can still be left.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }
        String access_token = "";
        if (Application.getInstance() != null) {
            access_token = Application.getInstance().access_token;
        }

        // Ends the session identified by Id, the value StartTest returned on the last successful
        // load.
        String paramsGet = "?id=" + Id;
        Log.d("DETAIL_TEST_URL", Utils.getApiUrl(Webservice.EndTest) + paramsGet);

        Ion.with(this)
                .load(Utils.getApiUrl(Webservice.EndTest) + paramsGet)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        // A failed request or a status other than "true" shows the error and keeps
                        // the screen. Otherwise the last state is recorded and the success toast is
                        // shown.
                        if (result == null || !"true".equals(result.getStatus())) {
                            Toast.makeText(TestByTotalTimeActivity.this, R.string.connect_error, Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // Records the END_VIEW state for this content and learning id, the same
                        // call onStop makes.
                        Utils.updateLastState(TestByTotalTimeActivity.this, "END_VIEW", idUpdateLastState, learningId, "");
                        Toast.makeText(TestByTotalTimeActivity.this, "Nộp bài thành công.", Toast.LENGTH_SHORT).show();
                        if (isShowAlert) {
                            onBackPressed();
                        }

                    }
                });

    }

    @Override
    public void onResume() {
        try {
            // Reloads the questions and remaining seconds from the server on every resume, so the
            // countdown continues from the server's value rather than from the local one.
            getListQuestion();
            // On later resumes the existing tick is run again. onStop removed all pending
            // callbacks, and a tick still pending after a pause alone is removed here, so this
            // restarts the one posting chain.
            if (mRunnable != null) {
                handler.removeCallbacks(mRunnable);
                mRunnable.run();
            } else {
                mRunnable = new Runnable() {
                    @Override
                    public void run() {
                        // The connection check runs before the time check, so it also happens on
                        // the final tick.
                        showAlertConnection(Utils.isNetworkAvailable(TestByTotalTimeActivity.this));
                        // The count stops at 1, and the tick after that ends the test without
                        // reposting, which ends the chain. Starting from 3, the clock shows 2,
                        // then 1, and the next tick submits, so 0 is never drawn.
                        if (timeLeft > 1) {
                            timeLeft--;
                            Log.i("TestByTotalTimeActivity", timeLeft + "");
                            String time = Constants.TEMPLATE_CLOCK_NORMAL;
                            // In the last 30 seconds the warning template is used on even values
                            // only. Successive ticks therefore alternate between the two templates
                            // once a second.
                            if (timeLeft <= 30 && timeLeft % 2 == 0) {
                                time = Constants.TEMPLATE_CLOCK_WARNING;
                            }
                            // Fields are hours, minutes and seconds, each wrapped to two-digit
                            // ranges. For 3725 seconds this gives 1, 2 and 5.
                            setTime(Html.fromHtml(String.format(time, timeLeft / 60 / 60 % 60, timeLeft / 60 % 60, timeLeft % 60)), TextView.BufferType.SPANNABLE);
                            handler.postDelayed(this, ONE_SECOND);
                        } else {
                            // The EndTest request is asynchronous, so the timeout dialog appears
                            // at once. Its button leaves the screen whether or not the submission
                            // has finished.
                            finishTest(false);
                            new AlertDialog.Builder(TestByTotalTimeActivity.this)
                                    .setTitle("Hết giờ làm bài")
                                    .setMessage("Đã hết giờ làm bài thi. Hệ thống sẽ tự động lưu kết quả.")
                                    .setCancelable(false)
                                    .setPositiveButton("Đóng", new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int whichButton) {
                                            dialog.cancel();
                                            onBackPressed();
                                        }
                                    })
                                    .create()
                                    .show();
                        }
                    }
                };
                // The first run draws the clock and schedules the next tick immediately, instead
                // of waiting a second.
                mRunnable.run();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        try {
            // Removing every callback and message stops the countdown while the screen is not
            // visible. onResume later restarts it from the reloaded time.
            if (handler != null)
                handler.removeCallbacksAndMessages(null);

            // Failures here are swallowed so that super.onStop still runs.
            Utils.updateLastState(this, "END_VIEW", idUpdateLastState, learningId, "");
        } catch (Exception e) {
        }

        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Pairs with registerUpdateAnswer in onCreate. Both use the same receiver instance.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastUpdateAnswer);
        super.onDestroy();
    }

    private void registerUpdateAnswer() {
        LocalBroadcastManager.getInstance(this).registerReceiver(
                broadcastUpdateAnswer, new IntentFilter(Constants.UPDATE_TEST_TOTALTIME));
    }

    /**
     * Receives a page's edited question as a Serializable extra. It resets the matching question's
     * answered flag, then sets it again only if at least one of the received test answers is
     * checked. This keeps the picker's state in line with what the user has selected.
     */
    private BroadcastReceiver broadcastUpdateAnswer = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Constants.UPDATE_TEST_TOTALTIME)) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    QuestionInfo questionInfo = (QuestionInfo) bundle.getSerializable(Constants.UPDATE_TEST_TOTALTIME);
                    for (int i = 0; i < listQuestion.size(); i++) {
                        // Matching is by question id. Every question with that id in listQuestion
                        // is updated, not just the first.
                        if (listQuestion.get(i).getId().equals(questionInfo.getId())) {
                            listQuestion.get(i).setChangeStateQuestion(false);
                            for (int k = 0; k < questionInfo.getTestAnswer().size(); k++) {
                                if (questionInfo.getTestAnswer().get(k).isCheck()) {
                                    listQuestion.get(i).setChangeStateQuestion(true);
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }
    };
}
