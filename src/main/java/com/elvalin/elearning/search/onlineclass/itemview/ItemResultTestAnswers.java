/*
 * Renders one answer option of a finished test question as a row with a checked or unchecked icon,
 * the answer text and a correct-answer label. The row is built for a fixed index, and setData
 * later reads the answer at that index from the question, so one question object can fill a row
 * for each option.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.AnswerInfo;
import com.elvalin.elearning.common.object.QuestionInfo;

public class ItemResultTestAnswers extends LinearLayout implements View.OnClickListener {

    private View viewRoot;
    private LinearLayout llAnswer;
    private ImageView imvAnswer;
    private TextView tvAnswer, tvCorrectAns;

    private AnswerInfo data = null;//Câu trả lời tại vị trí này
    private QuestionInfo dataQuestion = null;//Toàn bộ nội dung câu hỏi
    private Context mContext;
    private int position = 0;//Vi tri nut tra loi

    public ItemResultTestAnswers(Context context, int position) {
        super(context);
        this.mContext = context;
        this.position = position;

        LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this as the root attaches the layout's children directly to this
        // LinearLayout.
        viewRoot = mInflater.inflate(R.layout.item_result_option_answers, this);

        llAnswer = (LinearLayout) viewRoot.findViewById(R.id.llAnswer);
        imvAnswer = (ImageView) viewRoot.findViewById(R.id.imvAnswer);
        tvAnswer = (TextView) viewRoot.findViewById(R.id.tvAnswer);
        tvCorrectAns = (TextView) viewRoot.findViewById(R.id.tvCorrectAns);

        llAnswer.setOnClickListener(this);
    }

    public void setData(QuestionInfo data) {

        this.dataQuestion = data;
        // position must be below the size of getTestAnswer(), or get throws
        // IndexOutOfBoundsException.
        this.data = data.getTestAnswer().get(position);
        tvAnswer.setText(this.data.getContent());

        // The boolean isCheck() picks the icon, while the string from getIsCheck() below controls
        // the correct-answer label; the two are read separately.
        if (this.data.isCheck()) {
            imvAnswer.setImageResource(R.drawable.check);
        } else {
            imvAnswer.setImageResource(R.drawable.uncheck);
        }

        // Only the exact string "true" shows the label; null or any other text hides it and resets
        // the row background to white.
        if (this.data.getIsCheck() != null && this.data.getIsCheck().equals("true")) {
            tvCorrectAns.setVisibility(VISIBLE);
        } else {
            tvCorrectAns.setVisibility(GONE);
            llAnswer.setBackgroundColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
    }
}
