/*
 * Shows a list of ObjInforClient entries as rows that contain only the user name, using the
 * item_phatbieu layout. Rows are recycled through a ViewHolder kept in each view's tag.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;

import java.util.List;

public class CustomPhatBieuAdapter extends BaseAdapter {
    Context mContext;
    // View lookup cache
    private static class ViewHolder {
        TextView txtName;
    }

    private List<ObjInforClient> dataSet;


    public CustomPhatBieuAdapter(List<ObjInforClient> data, Context context) {
        this.dataSet = data;
        this.mContext = context;

    }

    @Override
    public int getCount() {
        return dataSet.size();
    }

    @Override
    public Object getItem(int position) {
        return dataSet.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }


    private int lastPosition = -1;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ObjInforClient dataModel = (ObjInforClient) getItem(position);

        ViewHolder viewHolder;
        View result;

        // On first use the row is inflated and its text1 view is cached in a holder set as the
        // tag. Recycled rows read the holder back from the tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(R.layout.item_phatbieu, parent, false);
            viewHolder.txtName = (TextView) convertView.findViewById(R.id.text1);

            result = convertView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
            result = convertView;
        }

        // The name is set on every call, so a recycled row always shows the item at its current
        // position.
        viewHolder.txtName.setText(dataModel.getUserName());

        return result;
    }
}
