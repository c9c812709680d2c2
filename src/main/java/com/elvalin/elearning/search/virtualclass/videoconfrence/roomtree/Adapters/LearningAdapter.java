/*
 * A RecyclerView adapter for course cards built from OnlineCourseObj. The adapter owns its list,
 * which callers fill and empty through addObject, addAll and clearAll. Each card shows a title, a
 * time, the author, the maximum user count and an image loaded by Ion. The enter-class button
 * saves the course code through SaveShareReferent and starts VirtualClassActivity with IS_MASTER
 * set to true. None of the list methods notify the RecyclerView, so callers must do that after a
 * change.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Adapters;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.koushikdutta.ion.Ion;
import com.elvalin.elearning.R;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.DetailClassLearnActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Activity.VirtualClassActivity;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.OnlineCourseObj;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.search.virtualclass.videoconfrence.ultis.SaveShareReferent;

import java.util.ArrayList;
import java.util.List;

public class LearningAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Activity mActivity;

    /**
     * Created empty and owned by the adapter; items only come in through addObject and addAll.
     */
    private List<OnlineCourseObj> listCourse = new ArrayList<OnlineCourseObj>();

    public LearningAdapter(Activity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Does not call any notify method, so the new item appears only after the caller notifies the
     * adapter.
     */
    public void addObject(OnlineCourseObj obj) {
        this.listCourse.add(obj);
    }

    public void addAll(List<OnlineCourseObj> obj) {
        this.listCourse.addAll(obj);
    }

    /**
     * Clears only when the list is non-empty; an empty list is left as it is, which gives the same
     * result. Like the add methods, it does not notify.
     */
    public void clearAll() {
        if (listCourse != null && listCourse.size() > 0)
            this.listCourse.clear();
    }

    @Override
    public int getItemCount() {
        return listCourse.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_learning_course, parent, false);
        // Every row uses this one holder type, which is why onBindViewHolder can cast it without a
        // check.
        return new ReviewViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int i) {
        ((ReviewViewHolder) holder).bind(listCourse.get(i));
    }

    public class ReviewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public final View view;
        public OnlineCourseObj data;
        public ImageView imvAvatar;
        public TextView tvTitle, tvTime, tvIsDone, tvTeacher, tvNumberStudent
                , tvEnterClass, tvViewDetail;
        public LinearLayout layoutItem;

        public ReviewViewHolder(View v) {
            super(v);
            this.view = v;
            imvAvatar = (ImageView) view.findViewById(R.id.imvAvatar);
            tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            tvTime = (TextView) view.findViewById(R.id.tvTime);
            tvIsDone = (TextView) view.findViewById(R.id.tvIsDone);
            tvTeacher = (TextView) view.findViewById(R.id.tvTeacher);
            tvNumberStudent = (TextView) view.findViewById(R.id.tvNumberStudent);
            tvEnterClass = (TextView) view.findViewById(R.id.tvEnterClass);
            tvViewDetail = (TextView) view.findViewById(R.id.tvViewDetail);
            layoutItem = (LinearLayout) view.findViewById(R.id.layoutItem);

            // The holder itself listens to all three views, and onClick tells them apart by view
            // id.
            tvEnterClass.setOnClickListener(this);
            tvViewDetail.setOnClickListener(this);
            layoutItem.setOnClickListener(this);
        }

        public void bind(OnlineCourseObj obj) {
            this.data = obj;

            // tvViewDetail and tvIsDone are hidden on every bind, whatever the course data.
            tvViewDetail.setVisibility(View.GONE);
            tvIsDone.setVisibility(View.GONE);

            tvTitle.setText(data.getTitle());
            // Each label is a fixed prefix followed by the value. The time is formatted by
            // DateTimeUtils.convertDateToDayMonthYear.
            tvTime.setText("Thời gian: " + DateTimeUtils.convertDateToDayMonthYear(data.getTimePublic()));
            tvTeacher.setText("Giảng viên: " + data.getAuthor());
            tvNumberStudent.setText("Số học viên: " + data.getMaxUser());

            // Ion loads the image into imvAvatar asynchronously and shows no_photo while loading
            // and on error. The path from getImage is appended to a fixed server base.
            Ion.with(imvAvatar)
                    .placeholder(R.drawable.no_photo)
                    .error(R.drawable.no_photo)
                    .load("https://elearning-server.example" + data.getImage());
        }

        @Override
        public void onClick(View v) {
            // data is the course last bound to this holder, so a click acts on the card as it is
            // currently shown.
            switch (v.getId()) {
                case R.id.tvEnterClass:
                    Intent intent = new Intent();
                    intent.putExtra("IS_MASTER", true);
                    // The room code is saved before startActivity is called. The Intent itself
                    // carries only IS_MASTER.
                    SaveShareReferent.saveString("KEY_ROONAME", data.getCode(), mActivity);
                    intent.setClass(mActivity, VirtualClassActivity.class);
                    mActivity.startActivity(intent);
                    break;
                case R.id.tvViewDetail:
                    Intent intent2 = new Intent();
                    intent2.setClass(mActivity, DetailClassLearnActivity.class);
                    mActivity.startActivity(intent2);
                    break;
                // A tap on the card body reaches this case and does nothing further.
                case R.id.layoutItem:
                    break;
            }
        }
    }
}
