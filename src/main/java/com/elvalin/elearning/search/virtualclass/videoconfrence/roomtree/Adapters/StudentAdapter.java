/*
 * A RecyclerView adapter that shows ObjStudent entries as rows with a name and a status text. The
 * adapter owns its list, which callers fill and empty through addObject, addAll and clearAll. None
 * of these call a notify method, so the caller must notify the adapter after each change. Each
 * row's layoutItem is wired to the holder's onClick.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjStudent;

import java.util.ArrayList;
import java.util.List;

public class StudentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;

    /**
     * Created empty and owned by the adapter; items only come in through addObject and addAll.
     */
    private List<ObjStudent> listStudent = new ArrayList<ObjStudent>();

    public StudentAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Does not notify the RecyclerView, so the new item appears only after the caller notifies the
     * adapter.
     */
    public void addObject(ObjStudent obj) {
        this.listStudent.add(obj);
    }

    public void addAll(List<ObjStudent> obj) {
        this.listStudent.addAll(obj);
    }

    /**
     * Clears only when the list is non-empty; an empty list is left as it is, which gives the same
     * result. It does not notify.
     */
    public void clearAll() {
        if (listStudent != null && listStudent.size() > 0)
            this.listStudent.clear();
    }

    @Override
    public int getItemCount() {
        return listStudent.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_student, parent, false);
        // Every row uses this one holder type, so the cast in onBindViewHolder always matches.
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((ReviewViewHolder) holder).bind(listStudent.get(i));
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View view;
        public ObjStudent data;
        public TextView tvNameStudent, tvStatusStudent;
        public LinearLayout layoutItem;

        public ReviewViewHolder(View v) {
            super(v);
            this.view = v;
            tvNameStudent = (TextView) view.findViewById(R.id.tvNameStudent);
            tvStatusStudent = (TextView) view.findViewById(R.id.tvStatusStudent);
            layoutItem = (LinearLayout) view.findViewById(R.id.layoutItem);

            layoutItem.setOnClickListener(this);
        }

        /**
         * Both text fields are rewritten on every bind, so a recycled holder never shows the
         * previous student's values. data keeps the student currently bound to this holder.
         */
        public void bind(ObjStudent obj) {
            this.data = obj;

            tvNameStudent.setText(data.getName());
            tvStatusStudent.setText(data.getStatus());

        }

        @Override
        public void onClick(View v) {
            // The switch is on view id, and layoutItem is the only view wired to this listener.
            switch (v.getId()) {
                case R.id.layoutItem:
                    break;
            }
        }
    }
}
