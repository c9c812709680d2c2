/*
 * An input row for one blank of a fill-in question. It shows the blank's 1-based index in
 * parentheses and an edit box. After every text change the box's full content is reported to the
 * listener. The watcher is attached in the constructor, so filling the box through setData also
 * sends a report.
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

public class ItemFillBlank extends LinearLayout implements View.OnClickListener{

    private Context mContext;
    private View viewRoot;
    private TextView tvIndex;
    private EditText edAnswer;


    /**
     * Zero-based index supplied by the caller. It is used only to build the visible label.
     */
    private int position = 0;
    private AnswerInfo data = null;
    private QuestionInfo dataQuestion = null;
    private OnAnswerFillBlankListener mOnAnswerFillBlankListener;

    public ItemFillBlank(Context context,int position, OnAnswerFillBlankListener onAnswerFillBlankListener) {
        super(context);
        mContext = context;
        this.position = position;
        mOnAnswerFillBlankListener = onAnswerFillBlankListener;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_fillblank, this);
        edAnswer = (EditText)viewRoot.findViewById(R.id.edAnswer);
        tvIndex = (TextView)viewRoot.findViewById(R.id.tvIndex);
        // Shown 1-based: position 0 gives "(1)" and position 4 gives "(5)".
        tvIndex.setText("("+String.valueOf((position+1))+")");


        edAnswer.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole current text is sent, not just the change, so the listener gets the
                // complete answer after each keystroke, and an empty string once the box is
                // cleared. No position is passed, so the receiving listener has to know which
                // blank this row belongs to.
                mOnAnswerFillBlankListener.onAnswer(edAnswer.getText().toString());
            }
        });
    }

    /**
     * setText triggers the watcher, so prefilling a saved answer also calls onAnswer with that
     * same text.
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
