/*
 * Renders each question of a finished test as one read-only ViewPager page. instantiateItem
 * inflates a fresh page and, for each type it handles, shows one of four answer containers: option
 * rows, pull-down spinner, fill-blank group or matching group. It fills that container through a
 * setUp helper that marks the user's saved answer. The helpers parse the saved answer JSON with
 * Gson and write the result back onto the question's AnswerInfo, so rendering mutates the shared
 * QuestionInfo objects. add, addAll and clearAll only change the list, so the caller must follow
 * them with notifyDataSetChanged.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.listener.OnAnswerFillBlankListener;
import com.elvalin.elearning.common.listener.OnChooseTestListener;
import com.elvalin.elearning.common.object.AnswerFillBlankInfo;
import com.elvalin.elearning.common.object.AnswerInfo;
import com.elvalin.elearning.common.object.AnswerMatchingInfo;
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.search.onlineclass.itemview.ItemMatchingQuestion;
import com.elvalin.elearning.search.onlineclass.itemview.ItemResultFillBlank;
import com.elvalin.elearning.search.onlineclass.itemview.ItemResultTestAnswers;

import java.util.ArrayList;
import java.util.List;

public class ResultTestAdaper extends PagerAdapter {

    private Context mContext;
    /**
     * Questions in page order: position p reads listQuestion.get(p), and the list size is the page
     * count.
     */
    private List<QuestionInfo> listQuestion = new ArrayList<>();
    private OnChooseTestListener mOnChooseQuestionListener;

    public ResultTestAdaper(Context context, OnChooseTestListener onChooseQuestionListener) {
        this.mContext = context;
        this.mOnChooseQuestionListener = onChooseQuestionListener;
    }


    /**
     * This only appends. ViewPager requires notifyDataSetChanged after the count changes;
     * otherwise it throws an IllegalStateException the next time it populates.
     */
    public void add(QuestionInfo questionInfo) {
        listQuestion.add(questionInfo);
    }

    public void addAll(List<QuestionInfo> questionInfos) {
        listQuestion.addAll(questionInfos);
    }

    /**
     * Empties the list without notifying. After notifyDataSetChanged, getCount is 0 and
     * POSITION_NONE lets ViewPager drop every existing page.
     */
    public void clearAll() {
        listQuestion.clear();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with attachToRoot false so the page gets the container's layout params. It is
        // added to the container only at the end, after every child is filled.
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_question_result, container, false);
        LinearLayout llAddQuestion = layout.findViewById(R.id.llAddQuestion);
        RelativeLayout llPulldown = layout.findViewById(R.id.llPulldown);
        Spinner spPulldown = layout.findViewById(R.id.spPulldown);

        TextView tvTile = layout.findViewById(R.id.tvTitle);
        TextView tvExplain = layout.findViewById(R.id.tvExplain);

        LinearLayout llGroupFillBlank = layout.findViewById(R.id.llGroupFillBlank);
        LinearLayout llAddFillBlank = layout.findViewById(R.id.llAddFillBlank);

        LinearLayout llGroupMatchQuestion = layout.findViewById(R.id.llGroupMatchQuestion);
        LinearLayout llMatchAnswer = layout.findViewById(R.id.llMatchAnswer);
        LinearLayout llMatchQuestion = layout.findViewById(R.id.llMatchQuestion);

        // Read before the type switch because the fill-blank branch rewrites it before it is set
        // as HTML.
        String title = listQuestion.get(position).getContent();

        // Types are matched with equals on getType(), so a null type throws. A type matching no
        // branch leaves all four containers at their layout visibility, and only the title and
        // explanation are filled.
        if (listQuestion.get(position).getType().equals(Constants.THI_ONE_CHOICE)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));
        } else if (listQuestion.get(position).getType().equals(Constants.THI_MULTI_CHOICE)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));
        } else if (listQuestion.get(position).getType().equals(Constants.THI_FILL_BLANK)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.GONE);
            llGroupFillBlank.setVisibility(View.VISIBLE);
            llGroupMatchQuestion.setVisibility(View.GONE);
            // Replace the "[n]" placeholders in the question text with visible blanks
            for (int i = 0; i < listQuestion.get(position).getTestAnswer().size(); i++) {
                // Example: with two blanks, "Ha [1] ok [2]" becomes "Ha  ___(1)___  ok  ___(2)___
                // ". Numbering is 1-based and stops at getTestAnswer().size(), so a higher
                // placeholder stays as written. getTestAnswer() must be non-null here.
                title = title.replace("[" + (i + 1) + "]", " ___(" + (i + 1) + ")___ ");
            }
            // Passes the position rather than the question because the helper reads the question
            // from listQuestion itself.
            setUpDataFillBlank(llAddFillBlank, position);
        } else if (listQuestion.get(position).getType().equals(Constants.THI_MATCHING)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.GONE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.VISIBLE);
            setUpMatchingQuestion(llMatchAnswer, llMatchQuestion, position);
        } else if (listQuestion.get(position).getType().equals(Constants.THI_PULLDOWN_MENU)) {
            llPulldown.setVisibility(View.VISIBLE);
            llAddQuestion.setVisibility(View.GONE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.GONE);
            setUpPullDownAnswer(spPulldown, listQuestion.get(position));
        } else if (listQuestion.get(position).getType().equals(Constants.THI_SUB_QUESTION)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.GONE);
        } else if (listQuestion.get(position).getType().equals(Constants.THI_TRUE_FALSE)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));
        } else if (listQuestion.get(position).getType().equals(Constants.THI_YES_NO)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));
        }

        // URLImageParse, bound to tvTile, acts as the ImageGetter for img tags in the title.
        // Html.fromHtml with a flags mode exists only from API 24 (N); older devices use the
        // three-argument form.
        URLImageParse imageParse = new URLImageParse(mContext, tvTile);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The 1-based question number is prepended, so position 0 shows the prefix followed by
            // "1. " and the possibly blank-substituted title.
            tvTile.setText(Html.fromHtml("Câu " + (position + 1) + ". " + title, Html.FROM_HTML_MODE_LEGACY, imageParse, null));
        } else {
            tvTile.setText(Html.fromHtml("Câu " + (position + 1) + ". " + title, imageParse, null));
        }

        // A null or empty explanation leaves tvExplain as inflated. Otherwise the explanation gets
        // its own image getter bound to tvExplain and the same API-level split as the title.
        if (listQuestion.get(position).getExplain() != null && !listQuestion.get(position).getExplain().equals("")) {
            URLImageParse imageExplain = new URLImageParse(mContext, tvExplain);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                tvExplain.setText(Html.fromHtml("Giải thích: " + listQuestion.get(position).getExplain(), Html.FROM_HTML_MODE_LEGACY, imageExplain, null));
            } else {
                tvExplain.setText(Html.fromHtml("Giải thích: " + listQuestion.get(position).getExplain(), imageExplain, null));
            }
        }

        // The returned page view is also the key object; isViewFromObject and destroyItem both
        // rely on that identity.
        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes ViewPager destroy and re-create every page on notifyDataSetChanged,
        // which re-runs the setUp helpers and their JSON parsing on each refresh.
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return listQuestion.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * Sets the check flag on each option whose id appears in the saved id list answerInfo.answer.
     * It then appends one ItemResultTestAnswers row per option, built with its index and the whole
     * question. Flags are only set to true here, so a flag set on an earlier build stays set.
     * Example: options a, b, c with saved answer ["b"] give flags false, true, false and three
     * rows.
     */
    private void setUpDataOptionAnswer(LinearLayout linearLayout, QuestionInfo questionInfo) {
        linearLayout.removeAllViews();
        if (questionInfo.getTestAnswer() != null && questionInfo.getTestAnswer().size() > 0) {
            if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswer() != null && questionInfo.getAnswerInfo().getAnswer().size() > 0) {
                for (int i = 0; i < questionInfo.getTestAnswer().size(); i++) {
                    for (int j = 0; j < questionInfo.getAnswerInfo().getAnswer().size(); j++) {
                        // Comparison uses getId().equals, so once a saved answer exists, an option
                        // with a null id throws.
                        if (questionInfo.getTestAnswer().get(i).getId().equals(questionInfo.getAnswerInfo().getAnswer().get(j))) {
                            questionInfo.getTestAnswer().get(i).setCheck(true);
                        }
                    }
                }
            }

            for (int i = 0; i < questionInfo.getTestAnswer().size(); i++) {
                ItemResultTestAnswers itemTestAnswers = new ItemResultTestAnswers(mContext, i);
                itemTestAnswers.setData(questionInfo);
                linearLayout.addView(itemTestAnswers);
            }
        }
    }

    /**
     * Parses answerInfo.answerJson into fill-blank pairs of id and typed text and stores them as
     * answerFillBlank. It then appends one ItemResultFillBlank row per entry of getTestAnswer(). A
     * parse failure is only printed, leaving any earlier answerFillBlank in place. Example: blanks
     * x and y, with saved JSON holding only id y with text 42, give an empty row 0 and row 1
     * showing 42.
     */
    private void setUpDataFillBlank(LinearLayout linearLayout, final int position) {
        final QuestionInfo questionInfo = listQuestion.get(position);
        if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                List<AnswerFillBlankInfo> list = gson.fromJson(questionInfo.getAnswerInfo().getAnswerJson(), new TypeToken<List<AnswerFillBlankInfo>>() {
                }.getType());
                questionInfo.getAnswerInfo().setAnswerFillBlank(list);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        linearLayout.removeAllViews();
        if (questionInfo.getTestAnswer() != null && questionInfo.getTestAnswer().size() > 0) {
            for (int i = 0; i < questionInfo.getTestAnswer().size(); i++) {
                // The listener does nothing, so text entered on this result page is not recorded.
                ItemResultFillBlank itemFillBlank = new ItemResultFillBlank(mContext, i, new OnAnswerFillBlankListener() {
                    @Override
                    public void onAnswer(String result) {
                    }
                });

                if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswerFillBlank() != null && questionInfo.getAnswerInfo().getAnswerFillBlank().size() > 0) {
                    for (int j = 0; j < questionInfo.getAnswerInfo().getAnswerFillBlank().size(); j++) {
                        // The first saved pair whose id equals this blank's option id supplies the
                        // text. A blank with no matching pair gets no setData call.
                        if (questionInfo.getTestAnswer().get(i).getId().equals(questionInfo.getAnswerInfo().getAnswerFillBlank().get(j).getId())) {
                            itemFillBlank.setData(questionInfo.getAnswerInfo().getAnswerFillBlank().get(j).getAns());
                            break;
                        }
                    }
                }
                linearLayout.addView(itemFillBlank);
            }
        }
    }

    /**
     * One row per item of the question, with the answer the user matched to it in the row's answer
     * slot, as the test screen leaves it. Read only: no answer tile can be dragged.
     */
    private void setUpMatchingQuestion(LinearLayout llMatchAnswer, LinearLayout llMatchQuestion, int position) {
        final QuestionInfo questionInfo = listQuestion.get(position);
        // The saved pairs (item id as key, answer as data) replace answerMatching on each build.
        if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                List<AnswerMatchingInfo> list = gson.fromJson(questionInfo.getAnswerInfo().getAnswerJson(), new TypeToken<List<AnswerMatchingInfo>>() {
                }.getType());
                questionInfo.getAnswerInfo().setAnswerMatching(list);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        // Both columns are cleared, but only llMatchQuestion is refilled below, so no pool of
        // answer tiles appears on the result page.
        llMatchAnswer.removeAllViews();
        llMatchQuestion.removeAllViews();
        if (questionInfo.getTestAnswerOption() != null) {
            for (AnswerInfo option : questionInfo.getTestAnswerOption()) {
                ItemMatchingQuestion itemMatchingQuestion = new ItemMatchingQuestion(mContext, null);
                itemMatchingQuestion.setData(option);
                if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswerMatching() != null) {
                    for (AnswerMatchingInfo matchingInfo : questionInfo.getAnswerInfo().getAnswerMatching()) {
                        // A pair fills the row only when its key equals the option id and it
                        // carries data; break keeps only the first such pair. Example: options o1
                        // and o2 with one pair keyed o2 give o1 an empty slot and o2 that pair's
                        // content.
                        if (option.getId().equals(matchingInfo.getKey()) && matchingInfo.getData() != null) {
                            ViewGroup rlAddAnswer = itemMatchingQuestion.findViewById(R.id.rlAddAnswer);
                            // Inflated against rlAddAnswer for its layout params but not attached,
                            // then added explicitly below.
                            View answer = LayoutInflater.from(mContext).inflate(R.layout.item_matching_answer, rlAddAnswer, false);
                            ((TextView) answer.findViewById(R.id.tvTitle)).setText(matchingInfo.getData().getContent());
                            rlAddAnswer.addView(answer);
                            break;
                        }
                    }
                }
                llMatchQuestion.addView(itemMatchingQuestion);
            }
        }
    }

    /**
     * Parses answerJson as a list of chosen option ids into answerInfo.answer, replacing any list
     * already there; a parse failure is only printed. The spinner list is a default entry at index
     * 0 followed by every option, so option i sits at spinner index i + 1. With no options,
     * nothing is set up.
     */
    public void setUpPullDownAnswer(Spinner spinner, QuestionInfo questionInfo) {
        if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                List<String> list = gson.fromJson(questionInfo.getAnswerInfo().getAnswerJson(), new TypeToken<List<String>>() {
                }.getType());
                questionInfo.getAnswerInfo().setAnswer(list);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (questionInfo.getTestAnswer() != null && questionInfo.getTestAnswer().size() > 0) {
            SpinPullDownAdapter adapter;
            List<AnswerInfo> list = new ArrayList<>();
            AnswerInfo default_answer = new AnswerInfo();
            default_answer.setId("DEFAULT_ID");
            default_answer.setContent(" --- Chọn đáp án đúng ---");
            list.add(default_answer);
            list.addAll(questionInfo.getTestAnswer());
            if (list.size() == 0) {
                list = new ArrayList<>();
                AnswerInfo answerInfo = new AnswerInfo();
                answerInfo.setContent("Không có dữ liệu");
                list.add(answerInfo);
            }
            adapter = new SpinPullDownAdapter(mContext, android.R.layout.simple_spinner_item, list);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // Both callbacks are empty, so changing the selection on this page is not stored.
            spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

                }

                @Override
                public void onNothingSelected(AdapterView<?> arg0) {

                }
            });

            // Each id match moves the selection, so with several saved ids the last matching
            // option in option order wins. Example: options a, b, c with saved ["c"] select index
            // 3. With no match, the default entry at index 0 stays selected.
            if (questionInfo.getAnswerInfo() != null && questionInfo.getAnswerInfo().getAnswer() != null && questionInfo.getAnswerInfo().getAnswer().size() > 0) {
                for (int i = 0; i < questionInfo.getTestAnswer().size(); i++) {
                    for (int j = 0; j < questionInfo.getAnswerInfo().getAnswer().size(); j++) {
                        if (questionInfo.getTestAnswer().get(i).getId().equals(questionInfo.getAnswerInfo().getAnswer().get(j))) {
                            // Offset by one for the default entry at the top of the list
                            spinner.setSelection(i + 1);
                        }
                    }
                }
            }
        }
    }
}
