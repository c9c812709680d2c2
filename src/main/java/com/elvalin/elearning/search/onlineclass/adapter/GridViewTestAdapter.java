/*
 * Shows a grid of numbered question cells backed by a list of QuestionInfo that callers fill with
 * add or addAll and empty with clearAll. The grid reads the list through getCount, getItem and
 * getView. Each cell shows its 1-based position and gets an orange background when that question's
 * isChangeStateQuestion flag is set, or the default background otherwise.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.QuestionInfo;

import java.util.ArrayList;
import java.util.List;

public class GridViewTestAdapter extends BaseAdapter {

    private Context context;
    private List<QuestionInfo> listTest = null;

    public GridViewTestAdapter(Context context) {
        this.context = context;
        listTest = new ArrayList<>();
    }

    public void add(QuestionInfo item) {
         listTest.add(item);
    }

    public void addAll(List<QuestionInfo> list) {
        listTest.addAll(list);
    }

    public void clearAll() {
        if (listTest != null && listTest.size() > 0) {
            listTest.clear();
        }
    }

    @Override
    public int getCount() {
        return listTest.size();
    }

    @Override
    public Object getItem(int i) {
        return listTest.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so items cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        ViewHolder holder;

        // A null convertView means a fresh cell: it is inflated and its views are cached in a
        // ViewHolder stored as the tag. A recycled cell reuses that tag and skips the findViewById
        // lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_grid_view, null);
            holder = new ViewHolder();

            holder.textView = (TextView) convertView.findViewById(R.id.tvNumberQuestion);
            holder.rlGidView = (RelativeLayout) convertView.findViewById(R.id.rlGidView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Shows the 1-based number, so position 0 reads "1". Concatenating with the empty string
        // passes text rather than an int resource id.
        holder.textView.setText("" + (position + 1));

        // Both branches set a background, so a recycled cell never keeps the colour of the
        // question it showed before.
        if(listTest.get(position).isChangeStateQuestion()){
            holder.rlGidView.setBackgroundResource(R.drawable.bg_button_selector_orange);
        }else{
            holder.rlGidView.setBackgroundResource(R.drawable.bg_button_selector_default);
        }

        return convertView;
    }

    public class ViewHolder{
        public TextView textView;
        public RelativeLayout rlGidView;
    }
}
