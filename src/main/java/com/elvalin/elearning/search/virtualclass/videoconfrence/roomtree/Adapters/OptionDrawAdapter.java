/*
 * A RecyclerView of ObjOptionDraw items, each showing a title and an icon. The item whose id
 * equals positionClick gets the black_3 background, and every other item is transparent. Every
 * click passes the item's id to ClickOptionDrawListener. Clicks on ids 2 and 3 also move the
 * highlight. positionClick is compared with item ids, not with list indexes.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener.ClickOptionDrawListener;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOptionDraw;

import java.util.List;

public class OptionDrawAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<ObjOptionDraw> itemOption;
    private Context context;
    ClickOptionDrawListener clickOptionDrawListener;
    /**
     * Starts at 2, so the item with id 2 is highlighted before any click.
     */
    private int positionClick = 2;
    public OptionDrawAdapter(List<ObjOptionDraw> itemOption, Context context, ClickOptionDrawListener clickOptionDrawListener) {
        this.itemOption = itemOption;
        this.context = context;
        this.clickOptionDrawListener = clickOptionDrawListener;
    }

    /**
     * Lets the owner move the highlight and rebinds all rows. A value that matches no id leaves
     * every row transparent.
     */
    public void setPositionClick(int position){
        this.positionClick= position;
        notifyDataSetChanged();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView titleOption;
        public ImageView imgItemOption;
        public ObjOptionDraw objOptionDraw;
        public LinearLayout layoutItemOptionDraw;

        public MyViewHolder(View view) {
            super(view);
            titleOption = (TextView) view.findViewById(R.id.tvItemOption);
            imgItemOption = (ImageView) view.findViewById(R.id.imgItemOption);
            layoutItemOptionDraw = (LinearLayout) view.findViewById(R.id.layoutItemOptionDraw);

            layoutItemOptionDraw.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // only options 2 and 3 stay highlighted as the selected one
                    if (objOptionDraw.getId() == 2 || objOptionDraw.getId() == 3) {
                        // The whole list is rebound so that the previously highlighted row goes
                        // back to transparent.
                        positionClick =  objOptionDraw.getId();
                        notifyDataSetChanged();
                    }
                    // The listener is called for every click, after any highlight change,
                    // including clicks on ids other than 2 and 3.
                    clickOptionDrawListener.onItemOptionClick(objOptionDraw.getId());
                }
            });
        }

        public void onBind(ObjOptionDraw objOptionDraw){
            // The click listener is made once in the constructor, so it reads the item stored here
            // to act on whatever is currently bound.
            this.objOptionDraw = objOptionDraw;
            titleOption.setText(objOptionDraw.getTitle());
            imgItemOption.setImageResource(objOptionDraw.getImrDraw());
            // Example: with positionClick 3 and items with ids 1, 2 and 3, only id 3 gets black_3.
            // The other two are set to transparent, which also clears any old highlight on
            // recycled rows.
            if(this.objOptionDraw.getId() == positionClick){
                layoutItemOptionDraw.setBackgroundColor(context.getResources().getColor(R.color.black_3));
            }else {
                layoutItemOptionDraw.setBackgroundColor(context.getResources().getColor(R.color.transparent));
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_option_draw, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ((MyViewHolder) holder).onBind(itemOption.get(position));
    }

    @Override
    public int getItemCount() {
        return itemOption.size();
    }
}
