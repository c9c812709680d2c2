/*
 * A read-only counterpart of the fill-blank row, used to show results. It has the same layout and
 * the same 1-based "(n)" label. The edit box cannot take focus and its text watcher has empty
 * bodies, so setData only displays the given answer and the stored listener is not called by this
 * class.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnAnswerFillBlankListener;
import com.elvalin.elearning.common.object.AnswerInfo;
import com.elvalin.elearning.common.object.QuestionInfo;

public class ItemResultFillBlank extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View viewRoot;
    private TextView tvIndex;
    private EditText edAnswer;


    private int position = 0;
    private AnswerInfo data = null;
    private QuestionInfo dataQuestion = null;
    private OnAnswerFillBlankListener mOnAnswerFillBlankListener;

    public ItemResultFillBlank(Context context, int position, OnAnswerFillBlankListener onAnswerFillBlankListener) {
        super(context);
        mContext = context;
        this.position = position;
        mOnAnswerFillBlankListener = onAnswerFillBlankListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_fillblank, this);
        edAnswer = (EditText)viewRoot.findViewById(R.id.edAnswer);
        // A non-focusable EditText cannot receive keyboard input, which keeps the shown answer
        // from being edited.
        edAnswer.setFocusable(false);
        tvIndex = (TextView)viewRoot.findViewById(R.id.tvIndex);
        // Position 2 is shown as "(3)".
        tvIndex.setText("("+String.valueOf((position+1))+")");


        // All three callbacks are empty, so text set through setData triggers no report.
        edAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Only displays the text; unlike the input row, no listener call follows.
     */
    public void setData(String data){
        edAnswer.setText(data);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

        }
    }
}
