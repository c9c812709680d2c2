/*
 * Shows one survey question per ViewPager page and records the user's option choices on the shared
 * SurveyQuestionInfo objects. Each page shows the part name, the numbered description and one
 * ItemOptionSurveyAnswers row per mark option. Tapping an option updates the check flags and calls
 * notifyDataSetChanged. Because getItemPosition returns POSITION_NONE, every page is then rebuilt
 * so the rows reflect the new flags. Only the last page shows the finish button, which hands the
 * whole list to the listener.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnChooseAnswerListener;
import com.elvalin.elearning.common.listener.OnChooseQuestionListener;
import com.elvalin.elearning.common.object.MarkSurveyInfo;
import com.elvalin.elearning.common.object.SurveyQuestionInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.search.onlineclass.itemview.ItemOptionSurveyAnswers;

import java.util.ArrayList;
import java.util.List;

import org.jsoup.Jsoup;

public class SurveyAdaper extends PagerAdapter {

    private Context mContext;
    private List<SurveyQuestionInfo> listQuestion = new ArrayList<>();
    private OnChooseQuestionListener mOnChooseQuestionListener;

    public SurveyAdaper(Context context, OnChooseQuestionListener onChooseQuestionListener) {
        this.mContext = context;
        this.mOnChooseQuestionListener = onChooseQuestionListener;
    }

    public void add(SurveyQuestionInfo questionInfo) {
        listQuestion.add(questionInfo);
    }

    public void addAll(List<SurveyQuestionInfo> questionInfos) {
        listQuestion.addAll(questionInfos);
    }

    public void clearAll() {
        listQuestion.clear();
    }

    /**
     * Package-visible and overwritten at the start of each instantiateItem. It holds the question
     * of the most recently built page, which need not be the page on screen.
     */
    SurveyQuestionInfo data = null;

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        data = listQuestion.get(position);
        final ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.item_question_survey, container, false);
        LinearLayout llAddQuestion = layout.findViewById(R.id.llAddQuestion);
        TextView tvTile = layout.findViewById(R.id.tvTitle);
        TextView tvPartName = layout.findViewById(R.id.tvPartName);
        Button btnFinishKS = layout.findViewById(R.id.btnFinishKS);

        // Concatenating the Spanned from Html.fromHtml into a String keeps only its plain text, so
        // the part name shows without formatting.
        tvPartName.setText("Nhóm câu hỏi: " + Html.fromHtml(data.getSurveyPartName()));

        // Required questions get a red "(*)" marker
        if (data.getRequired().equals("1")) {
            // Jsoup reduces the description to plain text, so the red marker's font tag is the
            // only HTML left for Html.fromHtml. getRequired() must be non-null or the check above
            // throws.
            String out = Jsoup.parse(data.getDescription()).text();
            tvTile.setText(Html.fromHtml(String.valueOf((position + 1)) + ". " + out + "<font color='red'> (*)</font>."),
                    TextView.BufferType.SPANNABLE);
        } else {
            // Here too the concatenation drops any formatting from the description.
            tvTile.setText(String.valueOf((position + 1)) + ". " + Html.fromHtml(data.getDescription()));
        }
        llAddQuestion.removeAllViews();
        if (listQuestion.get(position).getListMarkSurvey() != null && listQuestion.get(position).getListMarkSurvey().size() > 0) {
            for (int i = 0; i < listQuestion.get(position).getListMarkSurvey().size(); i++) {
                ItemOptionSurveyAnswers itemSurveyAnswers = new ItemOptionSurveyAnswers(mContext, i, new OnChooseAnswerListener() {
                    @Override
                    public void onChooseAnswer(boolean isChecked, int indexOption) {
                        // Single choice unchecks every other option, then gives the tapped one
                        // isChecked. Example: with three options, tapping index 1 with isChecked
                        // true leaves 0 and 2 false and 1 true. Multiple choice changes only the
                        // tapped option. Any other type changes no flag but still triggers the
                        // rebuild.
                        if (listQuestion.get(position).getType().equals(Constants.khaosat_chon_mot)) {
                            for (int i = 0; i < listQuestion.get(position).getListMarkSurvey().size(); i++) {
                                if (i != indexOption) {
                                    listQuestion.get(position).getListMarkSurvey().get(i).setCheck(false);
                                }
                            }
                            listQuestion.get(position).getListMarkSurvey().get(indexOption).setCheck(isChecked);
                        } else if (listQuestion.get(position).getType().equals(Constants.khaosat_chon_nhieu)) {
                            listQuestion.get(position).getListMarkSurvey().get(indexOption).setCheck(isChecked);
                        }
                        SurveyAdaper.this.notifyDataSetChanged();
                    }
                });
                itemSurveyAnswers.setData(listQuestion.get(position));
                llAddQuestion.addView(itemSurveyAnswers);
            }
        }

        // Only the last position shows the finish button; in a one-question survey that is page 0.
        if (position == listQuestion.size() - 1) {
            btnFinishKS.setVisibility(View.VISIBLE);
        } else {
            btnFinishKS.setVisibility(View.GONE);
        }

        btnFinishKS.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole list with its current check flags, not just this page's
                // question.
                mOnChooseQuestionListener.onFinishSurver(listQuestion);
            }
        });

        container.addView(layout);
        return layout;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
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
}
