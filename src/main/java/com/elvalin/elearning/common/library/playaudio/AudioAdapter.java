/*
 * Binds a list of Audio items to item_audio rows, showing each title with a play or pause icon.
 * Only the focused item gets a blue title, and its icon shows pause while isPlaying is true. Every
 * other row shows black text and the play icon. The adapter keeps the list it was given, so
 * changes to the items' flags appear when rows are bound again.
 */
package com.elvalin.elearning.common.library.playaudio;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elvalin.elearning.R;

import java.util.ArrayList;
import java.util.List;

public class AudioAdapter extends  RecyclerView.Adapter<ViewHolder>{

    /**
     * Replaced by the constructor's list, which every bind reads by position.
     */
    List<Audio> list = new ArrayList<>();
    Context context;

    public AudioAdapter(List<Audio> list,Context context){
        this.list= list;
        this.context=context;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view =  LayoutInflater.from(parent.getContext()).inflate(R.layout.item_audio,parent,false);

        return new ViewHolder(view);
    }


    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.title.setText(list.get(position).getTitle());

        // Every branch sets both the icon and the color, because recycled holders keep whatever
        // the previous row set.
        if (list.get(position).isFocus()){
            holder.title.setTextColor(context.getResources().getColor(R.color.blue1));
            if (list.get(position).isPlaying()){
                holder.play_pause.setImageResource(android.R.drawable.ic_media_pause);
            } else {
                holder.play_pause.setImageResource(android.R.drawable.ic_media_play);

            }
        } else{
            holder.play_pause.setImageResource(android.R.drawable.ic_media_play);

            holder.title.setTextColor(context.getResources().getColor(R.color.black_3));
        }

    }

    @Override
    public int getItemCount() {
        return list.size();
    }



    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }


}
