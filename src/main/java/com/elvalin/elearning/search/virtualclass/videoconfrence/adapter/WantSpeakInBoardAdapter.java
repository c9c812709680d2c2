/*
 * Feeds a ListView from a list of ObjInforClient that the caller owns. Each row shows one client's
 * user name and reports taps to a ClickItemSpeakInBoard listener, passing an action code and the
 * row position. The adapter keeps the very list reference it was given rather than a copy. The
 * owner must therefore call notifyDataSetChanged after changing that list so the count and rows
 * stay in step.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ClickItemSpeakInBoard;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;

import java.util.List;

/**
 * Raise-hand requests on the board. Tapping a name grants the board to that client (action 1);
 * the cancel icon closes the list without granting (action 0).
 */
public class WantSpeakInBoardAdapter extends BaseAdapter {
    /**
     * The caller's own list; getCount and getItem read it directly on every call.
     */
    private List<ObjInforClient> lstWantSpeak;
    private LayoutInflater inflater;
    private ClickItemSpeakInBoard mListener;

    public WantSpeakInBoardAdapter(List<ObjInforClient> lstWantSpeak, Context context, ClickItemSpeakInBoard listener) {
        this.lstWantSpeak = lstWantSpeak;
        this.mListener = listener;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return lstWantSpeak.size();
    }

    @Override
    public Object getItem(int position) {
        return lstWantSpeak.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row position doubles as the id, so ids are not stable when entries are added or
        // removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Rows are recycled. A fresh row is inflated only when the ListView offers none, so the
        // name and both listeners below are set again for every position.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_want_speak_board, parent, false);
        }
        TextView tvUserName = (TextView) convertView.findViewById(R.id.tvUserName);
        ImageView imvCancel = (ImageView) convertView.findViewById(R.id.imvCancel);
        tvUserName.setText(lstWantSpeak.get(position).getUserName());
        // The listeners are replaced on each bind. Because position is final, a tap reports the
        // position this row view was last bound to, not the one it was first created for.
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemSpeakInBoard(1, position);
            }
        });
        imvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mListener.onItemSpeakInBoard(0, position);
            }
        });
        return convertView;
    }
}
