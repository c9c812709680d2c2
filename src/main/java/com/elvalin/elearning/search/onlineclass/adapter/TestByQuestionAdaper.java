/*
 * Builds one ViewPager page per test question, shows the answer widgets that fit the question's
 * type, restores a saved answer from its JSON, and sends each change to the server.
 * instantiateItem inflates the page and hands it to one setup method per kind: option list, fill
 * blank, matching or pulldown. Each setup wires item listeners that change the QuestionInfo held
 * in listQuestion and then call an update method. The update methods build a JSON body, and
 * onUpdateAnswer posts it with Ion and broadcasts the question locally when the server's status is
 * "true". Because getItemPosition returns POSITION_NONE, notifyDataSetChanged rebuilds live pages
 * from the changed questions.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.listener.OnAnswerFillBlankListener;
import com.elvalin.elearning.common.listener.OnChooseAnswerListener;
import com.elvalin.elearning.common.listener.OnChooseTestListener;
import com.elvalin.elearning.common.listener.OnMatchingListener;
import com.elvalin.elearning.common.listener.OnUnMatchingListener;
import com.elvalin.elearning.common.object.AnswerFillBlankInfo;
import com.elvalin.elearning.common.object.AnswerInfo;
import com.elvalin.elearning.common.object.AnswerMatchingInfo;
import com.elvalin.elearning.common.object.QuestionInfo;
import com.elvalin.elearning.common.object.UpdateAnswerInfo;
import com.elvalin.elearning.common.response.Response;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.itemview.ItemFillBlank;
import com.elvalin.elearning.search.onlineclass.itemview.ItemMatchingAnswer;
import com.elvalin.elearning.search.onlineclass.itemview.ItemMatchingQuestion;
import com.elvalin.elearning.search.onlineclass.itemview.ItemOptionTestAnswers;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Page position equals list index: the listeners made for a page capture either that index or the
 * QuestionInfo at it, so the list order must stay fixed while pages are shown.
 */
public class TestByQuestionAdaper extends PagerAdapter {
    private List<QuestionInfo> listQuestion = new ArrayList<>();
    private Context mContext;
    private OnChooseTestListener mOnChooseQuestionListener;
    private String indexQuestion = "";
    public TestByQuestionAdaper(Context mContext, OnChooseTestListener mOnChooseQuestionListener) {
        this.mContext = mContext;
        this.mOnChooseQuestionListener = mOnChooseQuestionListener;
    }
    public void add(QuestionInfo info) {
        listQuestion.add(info);
    }

    /**
     * Like add and clearAll, this changes the list without calling notifyDataSetChanged, so the
     * pager sees the new count only after that call.
     */
    public void addAll(List<QuestionInfo> questionInfos, String indexQuestion) {
        this.indexQuestion = indexQuestion;
        listQuestion.addAll(questionInfos);
    }

    public void clearAll() {
        listQuestion.clear();
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes every notifyDataSetChanged destroy and re-instantiate each live
        // page. An option click relies on this to redraw its checks, so every setup method must
        // rebuild its views from the QuestionInfo alone.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // It is inflated without attaching, because it is added to the container explicitly
        // further down and removed in destroyItem.
        final ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.item_question_test, container, false);

        LinearLayout llAddQuestion = (LinearLayout) layout.findViewById(R.id.llAddQuestion);
        RelativeLayout llPulldown = (RelativeLayout) layout.findViewById(R.id.llPulldown);
        Spinner spPulldown = (Spinner) layout.findViewById(R.id.spPulldown);
        TextView tvTitle = (TextView) layout.findViewById(R.id.tvTitle);

        LinearLayout llGroupFillBlank = (LinearLayout) layout.findViewById(R.id.llGroupFillBlank);
        LinearLayout llAddFillBlank = (LinearLayout) layout.findViewById(R.id.llAddFillBlank);
        Button btnSaveFillBlank = (Button) layout.findViewById(R.id.btnSaveFillBlank);

        LinearLayout llGroupMatchQuestion = (LinearLayout) layout.findViewById(R.id.llGroupMatchQuestion);
        LinearLayout llMatchAnswer = (LinearLayout) layout.findViewById(R.id.llMatchAnswer);
        LinearLayout llMatchQuestion = (LinearLayout) layout.findViewById(R.id.llMatchQuestion);

        // The text is copied into a local so the fill-blank placeholders are replaced for display
        // only and the question keeps its original content.
        String content = listQuestion.get(position).getContent();
        // The type picks which groups are visible and which setup method fills them. The
        // sub-question branch only sets visibility. Only the matching branch changes
        // llGroupMatchQuestion's visibility.
        if (listQuestion.get(position).getType().equals(Constants.THI_ONE_CHOICE)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));

        } else if (listQuestion.get(position).getType().equals(Constants.THI_MULTI_CHOICE)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));

        } else if (listQuestion.get(position).getType().equals(Constants.THI_FILL_BLANK)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.GONE);
            llGroupFillBlank.setVisibility(View.VISIBLE);
            // There is one placeholder per test answer. With 2 answers, "[1]" becomes " ___(1)___
            // " and "[2]" becomes " ___(2)___ ", and a "[3]" in the text would stay as it is.
            for (int k = 0; k < listQuestion.get(position).getTestAnswer().size(); k++) {
                int index = k + 1;
                content = content.replace("[" + index + "]", " ___(" + index + ")___ ");
            }
            setUpDataFillBlank(llAddFillBlank, position);

        } else if (listQuestion.get(position).getType().equals(Constants.THI_MATCHING)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            llGroupMatchQuestion.setVisibility(View.VISIBLE);
            setUpMatchingQuestion(llMatchAnswer, llMatchQuestion, position);

        } else if (listQuestion.get(position).getType().equals(Constants.THI_PULLDOWN_MENU)) {
            llPulldown.setVisibility(View.VISIBLE);
            llAddQuestion.setVisibility(View.GONE);
            llGroupFillBlank.setVisibility(View.GONE);
            setUpPullDownAnswer(spPulldown, listQuestion.get(position));

        } else if (listQuestion.get(position).getType().equals(Constants.THI_SUB_QUESTION)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);

        } else if (listQuestion.get(position).getType().equals(Constants.THI_TRUE_FALSE)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));

        } else if (listQuestion.get(position).getType().equals(Constants.THI_YES_NO)) {
            llPulldown.setVisibility(View.GONE);
            llAddQuestion.setVisibility(View.VISIBLE);
            llGroupFillBlank.setVisibility(View.GONE);
            setUpDataOptionAnswer(llAddQuestion, listQuestion.get(position));

        }

        // URLImageParse is passed as the image getter, so <img> tags in the question HTML are
        // loaded into tvTitle.
        URLImageParse p = new URLImageParse(mContext, tvTitle);
        // API 24 added the flags overload of fromHtml, and older devices use the two-argument
        // form. In both, the title is prefixed with the 1-based number, so position 0 shows as 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
            tvTitle.setText(Html.fromHtml("Câu "+  (position + 1)+". " + content, Html.FROM_HTML_MODE_LEGACY, p, null));
        }else{
            tvTitle.setText(Html.fromHtml("Câu "+  (position + 1)+". " + content, p, null));
        }

        // The listener is set for every type. It reads listQuestion at click time, so it sends
        // whatever the ItemFillBlank listeners have stored on the test answers by then.
        btnSaveFillBlank.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateAnswerFillBlank(listQuestion.get(position));
            }
        });

        // The page view is itself the key object returned to the pager, which is why
        // isViewFromObject compares identity and destroyItem removes the object directly.
        container.addView(layout);

        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public int getCount() {
        return listQuestion.size();
    }

    //set data for One choice / Multi choice / True or False / Yes or No question
    private void setUpDataOptionAnswer(LinearLayout llAddQuestion, final QuestionInfo mQuestionInfo) {
        // Clearing first keeps a rebuilt page from stacking a second set of option views.
        llAddQuestion.removeAllViews();

        //get saved answer data
        if (mQuestionInfo.getAnswerInfo() != null && mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                Type typeAnswer = new TypeToken<List<String>>() {
                }.getType();
                List<String> savedAnswers = gson.fromJson(mQuestionInfo.getAnswerInfo().getAnswerJson(), typeAnswer);
                mQuestionInfo.getAnswerInfo().setAnswer(savedAnswers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // With no test answers nothing is drawn, and the saved ids are parsed but not applied.
        if (mQuestionInfo.getTestAnswer() == null || mQuestionInfo.getTestAnswer().size() <= 0)
            return;

        // Each test answer whose id is in the saved list gets checked, and nothing is unchecked
        // here. With options a1, a2, a3 and saved ["a2"], a2 becomes checked and checks set
        // earlier by clicks stay.
        if (mQuestionInfo.getAnswerInfo() != null
                && mQuestionInfo.getAnswerInfo().getAnswer() != null
                && mQuestionInfo.getAnswerInfo().getAnswer().size() > 0) {
            for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
                for (int j = 0; j < mQuestionInfo.getAnswerInfo().getAnswer().size(); j++) {
                    if (mQuestionInfo.getTestAnswer().get(i).getId().equals(mQuestionInfo.getAnswerInfo().getAnswer().get(j))) {
                        mQuestionInfo.getTestAnswer().get(i).setCheck(true);
                    }
                }
            }
        }

        for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
            // The item gets its index i, and the listener receives that index back to find the
            // matching test answer.
            ItemOptionTestAnswers itemOptionTestAnswers = new ItemOptionTestAnswers(mContext, i, new OnChooseAnswerListener() {
                @Override
                public void onChooseAnswer(boolean isChoose, int index) {
                    // Single-answer types uncheck every other option and then set the tapped one,
                    // so at most one stays checked. With options 0 to 3, tapping 2 with isChoose
                    // true leaves only 2 checked. Multi choice changes only the tapped option.
                    if (mQuestionInfo.getType().equals(Constants.THI_ONE_CHOICE)
                            || mQuestionInfo.getType().equals(Constants.THI_TRUE_FALSE)
                            || mQuestionInfo.getType().equals(Constants.THI_YES_NO)) {
                        for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
                            if (i == index)
                                continue;
                            mQuestionInfo.getTestAnswer().get(i).setCheck(false);
                        }
                        mQuestionInfo.getTestAnswer().get(index).setCheck(isChoose);

                    } else if (mQuestionInfo.getType().equals(Constants.THI_MULTI_CHOICE)) {
                        mQuestionInfo.getTestAnswer().get(index).setCheck(isChoose);
                    }
                    // The saved answer is blanked so the rebuild below does not check its ids again
                    // over the new choice.
                    if (mQuestionInfo.getAnswerInfo() != null)
                        mQuestionInfo.getAnswerInfo().setAnswerJson("");

                    // The checked ids are sent before the redraw. The request runs asynchronously,
                    // while notifyDataSetChanged rebuilds the pages right away from the updated
                    // checks.
                    updateOptionAnswer(mQuestionInfo);
                    notifyDataSetChanged();
                }
            });
            itemOptionTestAnswers.setData(mQuestionInfo);
            llAddQuestion.addView(itemOptionTestAnswers);
        }
    }

    //set data for Fill blank answers question
    private void setUpDataFillBlank(LinearLayout llAddFillBlank, final int index) {
        // The question is looked up by index because the blank listeners below write back through
        // listQuestion with that same index.
        final QuestionInfo mQuestionInfo = listQuestion.get(index);

        // The saved fill-blank answer is a JSON list of AnswerFillBlankInfo entries, each pairing
        // a blank's id with its text.
        if (mQuestionInfo.getAnswerInfo() != null && mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                Type typeAnswer = new TypeToken<List<AnswerFillBlankInfo>>() {
                }.getType();
                List<AnswerFillBlankInfo> savedAnswers = gson.fromJson(mQuestionInfo.getAnswerInfo().getAnswerJson(), typeAnswer);
                mQuestionInfo.getAnswerInfo().setAnswerFillBlank(savedAnswers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        llAddFillBlank.removeAllViews();
        if (mQuestionInfo.getTestAnswer() == null || mQuestionInfo.getTestAnswer().size() <= 0)
            return;

        for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
            final int finalI = i;
            // An empty string is ignored, so clearing a blank keeps the last non-empty text on the
            // test answer, and that text is what the save button sends.
            ItemFillBlank itemFillBlank = new ItemFillBlank(mContext, i, new OnAnswerFillBlankListener() {
                @Override
                public void onAnswer(String answer) {
                    if (answer.equals(""))
                        return;
                    listQuestion.get(index).getTestAnswer().get(finalI).setAnswer(answer);
                }
            });

            // For each blank the first saved entry with the same id fills the view. The saved text
            // goes only to the view, and the test answer's own value is set only through onAnswer.
            if (mQuestionInfo.getAnswerInfo() != null
                    && mQuestionInfo.getAnswerInfo().getAnswerFillBlank() != null
                    && mQuestionInfo.getAnswerInfo().getAnswerFillBlank().size() > 0) {
                for (int j = 0; j < mQuestionInfo.getAnswerInfo().getAnswerFillBlank().size(); j++) {
                    if (mQuestionInfo.getTestAnswer().get(i).getId()
                            .equals(mQuestionInfo.getAnswerInfo().getAnswerFillBlank().get(j).getId())) {
                        itemFillBlank.setData(mQuestionInfo.getAnswerInfo().getAnswerFillBlank().get(j).getAns());
                        break;
                    }
                }
            }
            llAddFillBlank.addView(itemFillBlank);
        }
    }

    //set data for Matching question
    private void setUpMatchingQuestion(LinearLayout llMatchAnswer, LinearLayout llMatchQuestion, int index) {
        // listOptions is the pool of answers not yet paired, and listAnswer holds the pairs. Both
        // are raw lists shared by all the listeners of this page.
        final List listOptions = new ArrayList();
        final List listAnswer = new ArrayList();
        final QuestionInfo mQuestionInfo = listQuestion.get(index);

        if (mQuestionInfo.getAnswerInfo() != null && mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                Type typeAnswer = new TypeToken<List<AnswerMatchingInfo>>() {
                }.getType();
                List<AnswerMatchingInfo> savedAnswers = gson.fromJson(mQuestionInfo.getAnswerInfo().getAnswerJson(), typeAnswer);
                mQuestionInfo.getAnswerInfo().setAnswerMatching(savedAnswers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // listAnswer starts from the pairs the question holds (the saved ones at first). The
        // question keeps listAnswer, so a rebuilt page starts from the pairs made so far.
        if (mQuestionInfo.getAnswerInfo() == null)
            mQuestionInfo.setAnswerInfo(new UpdateAnswerInfo());
        if (mQuestionInfo.getAnswerInfo().getAnswerMatching() != null)
            listAnswer.addAll(mQuestionInfo.getAnswerInfo().getAnswerMatching());
        // Nulling the JSON makes later rebuilds skip parsing and start from listAnswer, which
        // already holds the current pairs.
        mQuestionInfo.getAnswerInfo().setAnswerJson(null);
        mQuestionInfo.getAnswerInfo().setAnswerMatching(listAnswer);

        llMatchAnswer.removeAllViews();
        llMatchQuestion.removeAllViews();
        if (mQuestionInfo.getTestAnswer() != null && mQuestionInfo.getTestAnswer().size() > 0) {
            // Answer tiles are added in test-answer order, so child k of llMatchAnswer belongs to
            // getTestAnswer().get(k); the restore step below relies on that. Each answer also
            // starts in the pool.
            for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {                                 //set data Answer
                ItemMatchingAnswer itemMatchingAnswer = new ItemMatchingAnswer(mContext, i, mQuestionInfo.getTestAnswer().get(i), new OnUnMatchingListener() {
                    @Override
                    public void onUnMatchingListener(AnswerInfo mAnswerInfo) {           //Remove data match
                        // Unpairing puts the answer back into the pool and removes the first pair
                        // whose answer id matches, then sends both lists.
                        listOptions.add(mAnswerInfo);
                        for (int i = 0; i < listAnswer.size(); i++) {
                            if (((AnswerMatchingInfo) listAnswer.get(i)).getData().getId().equals(mAnswerInfo.getId())) {
                                listAnswer.remove(i);
                                break;
                            }
                        }

                        updateAnswerMatching(mQuestionInfo, listAnswer, listOptions);

                    }
                });

                llMatchAnswer.addView(itemMatchingAnswer);
                listOptions.add(mQuestionInfo.getTestAnswer().get(i));

            }
        }

        if (mQuestionInfo.getTestAnswerOption() != null && mQuestionInfo.getTestAnswerOption().size() > 0) {
            for (int i = 0; i < mQuestionInfo.getTestAnswerOption().size(); i++) {                                          //Set data Matching
                // Dropping answer answerId on row questionId creates a pair keyed by the row id.
                // With rows q1 and q2, dropping a3 on q1 adds (q1, a3) and takes a3 out of the
                // pool. Moving a3 to q2 then drops (q1, a3) and adds (q2, a3).
                ItemMatchingQuestion itemMatchingQuestion = new ItemMatchingQuestion(mContext, new OnMatchingListener() {
                    @Override
                    public void onMatchingListener(String questionId, String answerId) {           //Add data match
                        AnswerMatchingInfo mAnswerMatchingInfo = new AnswerMatchingInfo();
                        mAnswerMatchingInfo.setKey(questionId);
                        // An answer moved from another row leaves that row's pair.
                        for (int j = 0; j < listAnswer.size(); j++) {
                            if (((AnswerMatchingInfo) listAnswer.get(j)).getData().getId().equals(answerId)) {
                                listAnswer.remove(j);
                                break;
                            }
                        }
                        // The pair's data is the test answer with that id, looked up so that the
                        // pair carries the full answer object.
                        for (int j = 0; j < mQuestionInfo.getTestAnswer().size(); j++) {
                            if (mQuestionInfo.getTestAnswer().get(j).getId().equals(answerId)) {
                                mAnswerMatchingInfo.setData(mQuestionInfo.getTestAnswer().get(j));
                                break;
                            }
                        }
                        listAnswer.add(mAnswerMatchingInfo);

                        for (int j = 0; j < listOptions.size(); j++) {
                            if (((AnswerInfo) listOptions.get(j)).getId().equals(answerId)) {
                                listOptions.remove(j);
                                break;
                            }
                        }

                        updateAnswerMatching(mQuestionInfo, listAnswer, listOptions);
                    }
                });

                // This runs after every answer tile exists, so saved pairs can move tiles out of
                // llMatchAnswer.
                itemMatchingQuestion.setData(mQuestionInfo.getTestAnswerOption().get(i));
                // The answer of a pair made before goes on its row and out of the options.
                for (Object pair : listAnswer) {
                    if (!((AnswerMatchingInfo) pair).getKey().equals(mQuestionInfo.getTestAnswerOption().get(i).getId()))
                        continue;
                    // Pairs are matched to the pool by id, because saved pairs hold fresh objects
                    // from the JSON. The object removed from the pool is the one from
                    // getTestAnswer, so indexOf finds its tile. That tile's tvTitle view is moved
                    // into this row's rlAddAnswer, and after the loop the pool holds only unpaired
                    // answers.
                    for (int j = 0; j < listOptions.size(); j++) {
                        if (((AnswerInfo) listOptions.get(j)).getId().equals(((AnswerMatchingInfo) pair).getData().getId())) {
                            View tile = llMatchAnswer.getChildAt(mQuestionInfo.getTestAnswer().indexOf(listOptions.remove(j))).findViewById(R.id.tvTitle);
                            ((ViewGroup) tile.getParent()).removeView(tile);
                            ((ViewGroup) itemMatchingQuestion.findViewById(R.id.rlAddAnswer)).addView(tile);
                            break;
                        }
                    }
                }
                llMatchQuestion.addView(itemMatchingQuestion);

            }
        }
    }

    /**
     * The saved pulldown answer is a JSON list of answer ids, the same shape as for option
     * questions.
     */
    public void setUpPullDownAnswer(Spinner spPulldown, final QuestionInfo mQuestionInfo) {
        if (mQuestionInfo.getAnswerInfo() != null && mQuestionInfo.getAnswerInfo().getAnswerJson() != null) {
            try {
                Gson gson = new Gson();
                Type typeAnswer = new TypeToken<List<String>>() {
                }.getType();
                List<String> savedAnswers = gson.fromJson(mQuestionInfo.getAnswerInfo().getAnswerJson(), typeAnswer);
                mQuestionInfo.getAnswerInfo().setAnswer(savedAnswers);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (mQuestionInfo.getTestAnswer() == null || mQuestionInfo.getTestAnswer().size() <= 0)
            return;

        // A placeholder with id "DEFAULT_ID" comes first, so spinner position p shows test answer
        // p - 1.
        List<AnswerInfo> answers = new ArrayList<>();
        AnswerInfo defAnswer = new AnswerInfo();
        defAnswer.setId("DEFAULT_ID");
        defAnswer.setContent(" --- Chọn đáp án đúng ---");
        answers.add(defAnswer);
        answers.addAll(mQuestionInfo.getTestAnswer());
        if (answers.size() == 0) {
            answers = new ArrayList<>();
            defAnswer = new AnswerInfo();
            defAnswer.setContent("Không có dữ liệu");
            answers.add(defAnswer);
        }
        final SpinPullDownAdapter answerAdapter = new SpinPullDownAdapter(mContext, android.R.layout.simple_spinner_item, answers);
        answerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPulldown.setAdapter(answerAdapter);
        spPulldown.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                AnswerInfo answer = answerAdapter.getItem(position);
                // The placeholder is skipped, so showing or picking it sends nothing and changes
                // no checks.
                if (answer.getId().equals("DEFAULT_ID"))
                    return;
                // only the selected option stays checked
                for (int j = 0; j < mQuestionInfo.getTestAnswer().size(); j++) {
                    // Exactly the test answers whose id equals the pick are checked. Picking
                    // position 2 checks test answer 1 and unchecks all others.
                    mQuestionInfo.getTestAnswer().get(j).setCheck(mQuestionInfo.getTestAnswer().get(j).getId().equals(answer.getId()));
                }
                // The pick becomes the answer a rebuilt page selects, in place of the saved one,
                // which it would otherwise select and send again.
                if (mQuestionInfo.getAnswerInfo() == null)
                    mQuestionInfo.setAnswerInfo(new UpdateAnswerInfo());
                mQuestionInfo.getAnswerInfo().setAnswerJson(null);
                mQuestionInfo.getAnswerInfo().setAnswer(Collections.singletonList(answer.getId()));

                updateOptionAnswer(mQuestionInfo);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // The listener is set before this restore, so the setSelection below can reach
        // onItemSelected like a user pick.
        if (mQuestionInfo.getAnswerInfo() != null
                && mQuestionInfo.getAnswerInfo().getAnswer() != null
                && mQuestionInfo.getAnswerInfo().getAnswer().size() > 0) {
            for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
                for (int j = 0; j < mQuestionInfo.getAnswerInfo().getAnswer().size(); j++) {
                    if (mQuestionInfo.getTestAnswer().get(i).getId().equals(mQuestionInfo.getAnswerInfo().getAnswer().get(j))) {
                        // The +1 skips the placeholder: a saved id that matches test answer 2
                        // selects position 3. If several saved ids match, the last match wins.
                        spPulldown.setSelection(i + 1);
                    }
                }

            }
        }
    }

    //push answer to server
    private void updateOptionAnswer(QuestionInfo mQuestionInfo) {
        // With no network the method returns without sending or storing anything, and the choice
        // stays only on the QuestionInfo.
        if (!Utils.isNetworkAvailable(mContext))
            return;

        try {
            // Only checked answers are sent, as a list of ids. For single-answer types and the
            // pulldown that list has at most one id.
            JsonArray arrAnswer = new JsonArray();

            for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
                if (mQuestionInfo.getTestAnswer().get(i).isCheck()) {
                    arrAnswer.add(mQuestionInfo.getTestAnswer().get(i).getId());
                }
            }

            // The inner object is serialized to a string and sent as dataAnswer, so the body
            // carries JSON inside a string field, with empty strings for startTime, time and
            // status.
            JsonObject objQues = new JsonObject();
            objQues.addProperty("questionId", mQuestionInfo.getId());
            objQues.addProperty("startTime", "");
            objQues.addProperty("time", "");
            objQues.addProperty("status", "");
            objQues.add("answer", arrAnswer);

            JsonObject objPost = new JsonObject();
            objPost.addProperty("questionId", mQuestionInfo.getId());
            objPost.addProperty("dataAnswer", objQues.toString());

            onUpdateAnswer(mQuestionInfo, objPost);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    //push answer for fill blank question to server
    private void updateAnswerFillBlank(QuestionInfo mQuestionInfo) {
        if (!Utils.isNetworkAvailable(mContext))
            return;

        try {
            JsonArray arrAnswer = new JsonArray();

            // Every blank is sent in test-answer order, answered or not. A blank with no text has
            // a null answer, which Gson's addProperty writes as JSON null.
            for (int i = 0; i < mQuestionInfo.getTestAnswer().size(); i++) {
                JsonObject objAnswer = new JsonObject();
                objAnswer.addProperty("id", mQuestionInfo.getTestAnswer().get(i).getId());
                objAnswer.addProperty("ans", mQuestionInfo.getTestAnswer().get(i).getAnswer());
                arrAnswer.add(objAnswer);
            }

            JsonObject objQues = new JsonObject();
            objQues.addProperty("questionId", mQuestionInfo.getId());
            objQues.addProperty("startTime", "");
            objQues.addProperty("time", "");
            objQues.addProperty("status", "");
            objQues.add("answer", arrAnswer);

            JsonObject objPost = new JsonObject();
            objPost.addProperty("questionId", mQuestionInfo.getId());
            objPost.addProperty("dataAnswer", objQues.toString());

            onUpdateAnswer(mQuestionInfo, objPost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //push answer for matching question to server
    private void updateAnswerMatching(QuestionInfo mQuestionInfo, List<AnswerMatchingInfo> listAnswer, List<AnswerInfo> listOption) {
        if (!Utils.isNetworkAvailable(mContext))
            return;

        try {
            JsonObject objQues = new JsonObject();
            objQues.addProperty("questionId", mQuestionInfo.getId());
            objQues.addProperty("startTime", "");
            objQues.addProperty("time", "");
            objQues.addProperty("status", "");

            // If either list fails to serialize, the error is printed and the request still goes
            // out without the answer and option fields.
            try {
                Gson mGson = new Gson();
                // The pairs and the remaining pool are both sent, so the server receives what is
                // matched and what is left.
                JsonArray jsonAnswer = mGson.toJsonTree(listAnswer, new TypeToken<List<AnswerMatchingInfo>>() {}.getType()).getAsJsonArray();
                JsonArray jsonOption = mGson.toJsonTree(listOption, new TypeToken<List<AnswerInfo>>() {}.getType()).getAsJsonArray();

                objQues.add("answer", jsonAnswer);
                objQues.add("option", jsonOption);
            }catch (Exception e){
                e.printStackTrace();
            }

            JsonObject objPost = new JsonObject();
            objPost.addProperty("questionId", mQuestionInfo.getId());
            objPost.addProperty("dataAnswer", objQues.toString());

            onUpdateAnswer(mQuestionInfo, objPost);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void onUpdateAnswer(final QuestionInfo mQuestionInfo, JsonObject objPost) {
        Application mApplication = Application.getInstance();
        // The URL is the UpdateAnswer endpoint plus "/" and the question's test id, and the token
        // comes from the Application instance as a Bearer header.
        Ion.with(mContext)
                .load("POST", Utils.getApiUrl(Webservice.UpdateAnswer)
                        + "/" + mQuestionInfo.getTestId())
                .addHeader("Authorization", "Bearer " + mApplication.access_token)
                .setJsonObjectBody(objPost)
                .as(Response.class)
                .setCallback(new FutureCallback<Response>() {
                    @Override
                    public void onCompleted(Exception e, Response result) {
                        // The broadcast goes out only when the status equals the string "true".
                        // Errors and other statuses show the error instead. putSerializable needs
                        // QuestionInfo to be Serializable.
                        if (result != null && result.getStatus().equals("true")) {
                            Intent i = new Intent(Constants.UPDATE_TEST_QUESTIONTIME);
                            Bundle b = new Bundle();
                            // The broadcast carries the whole QuestionInfo under the same key as
                            // the action name.
                            b.putSerializable(Constants.UPDATE_TEST_QUESTIONTIME, mQuestionInfo);
                            i.putExtras(b);
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(i);
                        } else {
                            Toast.makeText(mContext, R.string.connect_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }


}
