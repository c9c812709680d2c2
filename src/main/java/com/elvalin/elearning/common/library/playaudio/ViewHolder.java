/*
 * Finds the title text and the play/pause icon once per row view, so binding a row only sets their
 * content and does not search the layout again.
 */
package com.elvalin.elearning.common.library.playaudio;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;

/**
 * Row holder of AudioAdapter (layout item_audio).
 */
public class ViewHolder extends RecyclerView.ViewHolder {

    public TextView title;
    public ImageView play_pause;

    public ViewHolder(View itemView) {
        super(itemView);
        title = (TextView) itemView.findViewById(R.id.title);
        play_pause = (ImageView) itemView.findViewById(R.id.play_pause);
    }
}
