/*
 * Feeds an AdapterView with drawing-mode entries, showing each mode's name and marking selected
 * ones with a dark background. getView inflates a row only when no recycled view is offered and
 * caches its child views in a ViewHolder stored as the view's tag. setData then reads the entry at
 * that position from the shared list on every bind.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjModeDraw;

import java.util.List;

public class ModeRawAdapter extends BaseAdapter {

    private List<ObjModeDraw> lstModeDraw;
    private LayoutInflater inflater;
    private Context mContext;


    public ModeRawAdapter(List<ObjModeDraw> lstModeDraw, Context context) {
        this.lstModeDraw = lstModeDraw;
        this.mContext = context;
        inflater = LayoutInflater.from(mContext);

    }

    @Override
    public int getCount() {
        return lstModeDraw.size();
    }

    @Override
    public Object getItem(int position) {
        return lstModeDraw.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ModeRawAdapter.ViewHolder holder;
        if (view == null) {
            view = inflater.inflate(R.layout.layout_item_mode_draw, parent, false);
            holder = new ModeRawAdapter.ViewHolder();
            holder.tvModeDraw = (TextView) view.findViewById(R.id.tvModeDraw);
            holder.layoutModeDraw = (LinearLayout) view.findViewById(R.id.layoutModeDraw);
            view.setTag(holder);
        } else {
            holder = (ModeRawAdapter.ViewHolder) view.getTag();
        }
        holder.setData(position);

        return view;
    }

    public class ViewHolder {
        TextView tvModeDraw;
        LinearLayout layoutModeDraw;


        /**
         * Both branches set the background, so a recycled row never keeps the previous row's
         * selection color; isSelect is read on every bind, so a changed selection appears the next
         * time getView runs for that row.
         */
        public void setData(final int i) {
            if (lstModeDraw.get(i).isSelect()) {
                layoutModeDraw.setBackgroundColor(mContext.getResources().getColor(R.color.black_3));
            } else
                layoutModeDraw.setBackgroundColor(mContext.getResources().getColor(R.color.white));

            String nameMode = lstModeDraw.get(i).getNameMode();
            tvModeDraw.setText(nameMode);
        }

    }
}
