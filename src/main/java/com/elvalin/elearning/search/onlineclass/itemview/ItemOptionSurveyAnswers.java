/*
 * A tappable choice row for one option of a survey question. It shows the option's title with a
 * check or uncheck icon. On a tap it asks the listener for the opposite state at its position. The
 * row never changes its own icon on a tap; the icon changes only when setData runs again with the
 * updated option.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnChooseAnswerListener;
import com.elvalin.elearning.common.object.MarkSurveyInfo;
import com.elvalin.elearning.common.object.SurveyQuestionInfo;

public class ItemOptionSurveyAnswers extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View viewRoot;
    private ImageView imvAnswer;
    private TextView tvAnswer;
    private LinearLayout llAnswer;


    /**
     * Index into the question's getListMarkSurvey list, read in setData. It must lie inside that
     * list's bounds.
     */
    private int position = 0;
    private MarkSurveyInfo data = null;
    private SurveyQuestionInfo dataQuestion = null;
    private OnChooseAnswerListener mOnChooseAnswerListener;

    public ItemOptionSurveyAnswers(Context context, int position, OnChooseAnswerListener onChooseAnswerListener) {
        super(context);
        mContext = context;
        this.position = position;
        mOnChooseAnswerListener = onChooseAnswerListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_survey_option_answers, this);
        llAnswer = (LinearLayout) viewRoot.findViewById(R.id.llAnswer);
        imvAnswer = (ImageView)viewRoot.findViewById(R.id.imvAnswer);
        tvAnswer = (TextView)viewRoot.findViewById(R.id.tvAnswer);
        llAnswer.setOnClickListener(this);
    }

    public void setData(SurveyQuestionInfo data){
        dataQuestion = data;
        // The option is picked by position, so position 2 binds the third MarkSurveyInfo. A
        // position at or past the list's size throws from get.
        this.data = dataQuestion.getListMarkSurvey().get(position);
        tvAnswer.setText(this.data.getTitle());

        // The icon mirrors the option's stored flag at bind time only.
        if(this.data.isCheck()){
            imvAnswer.setImageResource(R.drawable.check);
        }else{
            imvAnswer.setImageResource(R.drawable.uncheck);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.llAnswer:
                // The inverse of the stored flag is sent, so tapping a checked option reports
                // false and an unchecked one reports true, together with this row's position.
                mOnChooseAnswerListener.onChooseAnswer(!data.isCheck(),position);
                break;
        }
    }
}
