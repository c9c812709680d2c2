/*
 * A tappable choice row for one answer of a test question. It shows the answer's content with a
 * check or uncheck icon. On a tap it asks the listener for the opposite state at its position. It
 * works the same way as the survey option row, but reads from the question's getTestAnswer list,
 * and its icon changes only when setData is called again.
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
import com.elvalin.elearning.common.object.AnswerInfo;
import com.elvalin.elearning.common.object.QuestionInfo;

public class ItemOptionTestAnswers extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View viewRoot;
    private ImageView imvAnswer;
    private TextView tvAnswer;
    private LinearLayout llAnswer;


    private int position = 0;
    private AnswerInfo data = null;
    private QuestionInfo dataQuestion = null;
    private OnChooseAnswerListener mOnChooseAnswerListener;

    public ItemOptionTestAnswers(Context context, int position, OnChooseAnswerListener onChooseAnswerListener) {
        super(context);
        mContext = context;
        this.position = position;
        mOnChooseAnswerListener = onChooseAnswerListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Reuses the survey option layout, which supplies the llAnswer, imvAnswer and tvAnswer
        // views found below.
        viewRoot = inflater.inflate(R.layout.item_survey_option_answers, this);
        llAnswer = (LinearLayout) viewRoot.findViewById(R.id.llAnswer);
        imvAnswer = (ImageView)viewRoot.findViewById(R.id.imvAnswer);
        tvAnswer = (TextView)viewRoot.findViewById(R.id.tvAnswer);
        llAnswer.setOnClickListener(this);
    }

    public void setData(QuestionInfo data){
        dataQuestion = data;
        // The answer is chosen by position; for example, position 0 binds the first AnswerInfo of
        // getTestAnswer. A position outside the list throws.
        this.data = dataQuestion.getTestAnswer().get(position);
        tvAnswer.setText(this.data.getContent());

        // The icon reflects the answer's stored flag only at the moment of binding.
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
                // Sends the inverse of the stored flag with this row's position, so a checked
                // answer asks to be unchecked.
                mOnChooseAnswerListener.onChooseAnswer(!data.isCheck(),position);
                break;
        }
    }
}
