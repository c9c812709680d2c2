/*
 * Shows the graded result of one finished test: it fetches the result for the id passed in the
 * launching intent, shows the mark and the start and end times, and pages through each question
 * with its recorded answer in a ViewPager. onCreate binds the views and the adapter before it
 * starts the request, so the adapter already exists when the asynchronous callback fills it. The
 * callback decodes two JSON strings, attaches each answer to the question whose id matches,
 * replaces the adapter's contents and sets the page counter. The Previous and Next labels, the
 * page listener and a bottom-sheet question menu move between pages, and the menu is built from
 * listQuestion, which stays an empty list until the response arrives.
 */
package com.elvalin.elearning.search.onlineclass.activity;

import android.os.Bundle;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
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
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.common.object.UpdateAnswerInfo;
import com.elvalin.elearning.common.response.ListTestResponse;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.adapter.ResultTestAdaper;

import java.util.ArrayList;
import java.util.List;

public class ResultTestActivity extends AppCompatActivity implements View.OnClickListener, OnChooseTestListener {
    /**
     * Defaults to an empty string, so without extras the request is still sent, as
     * "?id=&viewDetails=true".
     */
    private String id = "";
    private TextView tvStartTime, tvEndTime, tvMark, tvPrevious, tvNext, tvOption;
    private ImageView imvBack;
    private ViewPager viewPager;
    private ResultTestAdaper viewPagerAdapter;
    /**
     * Mirrors the ViewPager's selected index. It is updated only in onPageSelected, and the
     * previous and next handlers step from it by one.
     */
    private int currentPage = 0;
    private BottomSheetDialogFragment myBottomSheet = null;

    /**
     * The callback replaces this list rather than filling it. The bottom sheet takes whatever list
     * is current when tvOption is tapped, so a tap before loading shows an empty menu.
     */
    List<QuestionInfo> listQuestion = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result_test);

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.hide();

        // dismiss keyguard, turn screen on, fullscreen, keep screen on
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
                | WindowManager.LayoutParams.FLAG_FULLSCREEN
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // get extras
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id = extras.getString("id", "");
        }

        initView();
        setOnClickView();

        getListQuestion();

        // The request is still in flight here, so page 0 is selected on whatever the adapter holds
        // before the callback fills it.
        viewPager.setCurrentItem(0);
    }

    private void initView() {
        tvPrevious = (TextView) findViewById(R.id.tvPrevious);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvOption = (TextView) findViewById(R.id.tvOption);
        tvStartTime = (TextView) findViewById(R.id.tvStartTime);
        tvEndTime = (TextView) findViewById(R.id.tvEndTime);
        tvMark = (TextView) findViewById(R.id.tvMark);
        imvBack = (ImageView) findViewById(R.id.imvBack);
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        viewPagerAdapter = new ResultTestAdaper(this, this);
        viewPager.setAdapter(viewPagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;

                // For example, selecting position 2 of 10 pages shows "3/10".
                tvOption.setText((currentPage + 1) + "/" + viewPagerAdapter.getCount());

                if (currentPage == 0)
                    tvPrevious.setVisibility(View.INVISIBLE);
                else
                    tvPrevious.setVisibility(View.VISIBLE);

                // With a single question both checks match page 0, so Previous and Next are both
                // hidden.
                if (currentPage == viewPagerAdapter.getCount() - 1)
                    tvNext.setVisibility(View.INVISIBLE);
                else
                    tvNext.setVisibility(View.VISIBLE);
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

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imvBack:
                onBackPressed();
                break;
            case R.id.tvNext:
                onNextQuestion();
                break;
            case R.id.tvPrevious:
                onPreviousQuestion();
                break;
            case R.id.tvOption:
                // A new sheet is created on each tap. Its listener dismisses the sheet first, and
                // a position of -1 only closes it without moving the pager.
                myBottomSheet = BottomSheetMenu.newInstance(listQuestion, ResultTestActivity.this, new OnChooseBottomShetTestItem() {
                    @Override
                    public void onChooseBottomSheetTestItem(int position) {
                        myBottomSheet.dismiss();
                        if (position != -1)
                            viewPager.setCurrentItem(position);
                    }
                });
                myBottomSheet.show(getSupportFragmentManager(), myBottomSheet.getTag());
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public void onShowStateQuestion() {


    }

    @Override
    public void onPreviousQuestion() {
        // Previous is hidden on the first page, and ViewPager clamps an index of -1 to 0 anyway.
        viewPager.setCurrentItem(currentPage - 1);
    }

    @Override
    public void onNextQuestion() {
        // Next is hidden on the last page, and ViewPager clamps an index past the end to the last
        // page.
        viewPager.setCurrentItem(currentPage + 1);
    }

    @Override
    public void onFinishTest(List<QuestionInfo> list) {

    }


    private void getListQuestion() {
        // Without a connection the method shows a toast and returns, so the pager stays empty and
        // the counter is not set.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();
            return;
        }

        Application application = Application.getInstance();
        // If there is no Application instance, the header is sent as "Bearer " followed by an
        // empty token.
        String access_token = application != null ? application.access_token : "";

        // For example, id "42" gives "?id=42&viewDetails=true", and viewDetails asks for the
        // question and answer JSON used below.
        String qr = "?id=" + id +"&viewDetails=" + "true";
        Ion.with(ResultTestActivity.this).load(Utils.getApiUrl(Webservice.GetResultExam) + qr)
                .addHeader("Authorization", "Bearer " + access_token)
                .as(ListTestResponse.class)
                .setCallback(new FutureCallback<ListTestResponse>() {
                    @Override
                    public void onCompleted(Exception e, ListTestResponse result) {
                        // On a failed request result is null, so nothing on screen changes and no
                        // message is shown.
                        if (result != null && result.getData() != null) {
                            try {
                                ListTestInfo listTestInfo = result.getData();
                                // For example, a mark of 7 with a total mark of 10 shows "7/10".
                                tvMark.setText(listTestInfo.getMark() + "/" + listTestInfo.getTotalMark());
                                tvStartTime.setText(DateTimeUtils.convertDateToDayMonthYear(listTestInfo.getStartTime()));
                                tvEndTime.setText(DateTimeUtils.convertDateToDayMonthYear(listTestInfo.getEndTime()));

                                Gson gson = new Gson();

                                String jsonQuestion = listTestInfo.getDataQuestion();
                                String jsonAnswer = listTestInfo.getDataAnswer();

                                List<UpdateAnswerInfo> listAnswer = new ArrayList<>();
                                // Gson returns null for a null JSON string, which is why both
                                // results are checked for null afterwards. If the question JSON
                                // fails to parse, the answer JSON is not parsed at all and
                                // listQuestion keeps its earlier list.
                                try {
                                    listQuestion = gson.fromJson(jsonQuestion, new TypeToken<List<QuestionInfo>>() {
                                    }.getType());
                                    if (listQuestion == null)
                                        listQuestion = new ArrayList<>();
                                    listAnswer = gson.fromJson(jsonAnswer, new TypeToken<List<UpdateAnswerInfo>>() {
                                    }.getType());
                                } catch (Exception ee) {
                                    ee.printStackTrace();
                                }

                                // Each question is compared with every answer. When several
                                // answers share one question id, the last one wins because each
                                // match overwrites the earlier one.
                                for (int i = 0; i < listQuestion.size(); i++) {
                                    if (listAnswer != null && listAnswer.size()> 0 ) {
                                        for (int j = 0; j < listAnswer.size(); j++) {
                                            // A question with a null id throws here. The outer
                                            // catch then skips the adapter update, but the counter
                                            // line after it still runs.
                                            if (listQuestion.get(i).getId().equals(listAnswer.get(j).getQuestionId())) {
                                                listQuestion.get(i).setAnswerInfo(listAnswer.get(j));
                                            }
                                        }
                                    }
                                }

                                // The adapter's contents are replaced rather than appended to, and
                                // notifyDataSetChanged makes the ViewPager rebuild its pages from
                                // the new list.
                                viewPagerAdapter.clearAll();
                                viewPagerAdapter.addAll(listQuestion);
                                viewPagerAdapter.notifyDataSetChanged();

                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // This line sits outside the try block, so it runs even when parsing
                            // or matching fails. For example, 10 questions show "1/10" and none
                            // show "1/0".
                            tvOption.setText("1/" + listQuestion.size());
                        }
                    }
                });
    }
}
