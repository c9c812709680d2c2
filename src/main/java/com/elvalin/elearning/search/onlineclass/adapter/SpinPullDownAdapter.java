/*
 * Supplies AnswerInfo entries to a Spinner, showing each entry's content text. The constructor
 * copies the given list into listPullDown, and the count, the items and both views come from that
 * copy. The closed view always inflates the platform simple_spinner_dropdown_item, whatever layout
 * id the constructor received. Open rows use item_choose_diaphuong, and neither view reuses
 * convertView.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.AnswerInfo;

import java.util.ArrayList;
import java.util.List;

public class SpinPullDownAdapter extends ArrayAdapter<AnswerInfo> {

    private Context context;
    private List<AnswerInfo> listPullDown = new ArrayList<>();

    public SpinPullDownAdapter(Context context, int textViewResourceId,
                               List<AnswerInfo> objects) {
        super(context, textViewResourceId, objects);
        this.context = context;
        listPullDown.addAll(objects);
    }

    @Override
    public int getCount() {
        return listPullDown.size();
    }

    @Override
    public AnswerInfo getItem(int position) {
        return listPullDown.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is the position itself, not the AnswerInfo id.
        return position;
    }

    @Override
    public View getView(int position, View convertView,  ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
        TextView textView = convertView.findViewById(android.R.id.text1);
        textView.setText(listPullDown.get(position).getContent());
        return convertView;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        convertView = inflater.inflate(R.layout.item_choose_diaphuong, null);
        TextView textView = convertView.findViewById(R.id.tvTenDepart);
        textView.setText(listPullDown.get(position).getContent());
        return convertView;
    }
}
