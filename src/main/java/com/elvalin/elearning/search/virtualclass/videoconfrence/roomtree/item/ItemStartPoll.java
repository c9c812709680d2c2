/*
 * Shows one poll entry as a row inflated from item_poll, with a title and a radio button. setData
 * stores the poll id, its text and whether the row may be chosen. A tap anywhere on the row then
 * passes that id and text to the SetPollListener, but only when the flag is set.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.item;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.listener.SetPollListener;

public class ItemStartPoll extends LinearLayout implements View.OnClickListener {

    private View layout;

    private Context mContext;

    private SetPollListener mSetPollListener;

    /**
     * Rows ignore taps until setData is called with true.
     */
    private boolean isSetpoll = false;

    TextView tvTitle;

    RadioButton rb;

    private String data = "";

    private String pollID="";

    public ItemStartPoll(Context context, SetPollListener setPollListener) {
        super(context);
        this.mContext = context;
        this.mSetPollListener = setPollListener;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as root the layout is attached inside this LinearLayout and the call returns
        // this, so layout is the item itself and its click listener covers the whole row.
        layout = inflater.inflate(R.layout.item_poll, this);
        tvTitle = layout.findViewById(R.id.tvTitle);

        rb = layout.findViewById(R.id.rb);
        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // pollID and data are whatever the last setData stored, empty strings if it was
                // never called.
                if (isSetpoll) {
                    mSetPollListener.onSetPollListener(pollID,data);
                }
            }
        });
    }

    public void setData(String pollId,String data, boolean isSetpoll) {
        this.isSetpoll = isSetpoll;
        this.pollID = pollId;
        this.data = data;
        // A null text keeps the previous title on screen, while the null is still stored and later
        // passed to the listener.
        if (data != null) {
            tvTitle.setText(data);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }

    }



}
