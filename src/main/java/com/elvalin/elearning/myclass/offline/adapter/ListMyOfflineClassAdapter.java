/*
 * Shows the offline classes saved on the device as a RecyclerView list, one row per
 * ClassOfflineInfo showing its class name. The owning screen fills the list through add or addAll
 * and empties it with clear. Each holder keeps the item it was last bound to, so its click
 * handlers act on the current row. Tapping a row opens ListAttachFileOfflineActivity for that
 * class. Tapping the delete icon asks for confirmation, then removes the class from the database,
 * deletes its folder on external storage and calls the OnRemoveOfflineListener.
 */
package com.elvalin.elearning.myclass.offline.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.listener.OnRemoveOfflineListener;
import com.elvalin.elearning.common.object.ClassOfflineInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.myclass.offline.activity.ListAttachFileOfflineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListMyOfflineClassAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Never null after construction. add and addAll ignore null input, and nothing here notifies
     * the RecyclerView, so callers must call notifyDataSetChanged after changes.
     */
    private List<ClassOfflineInfo> items;

    /**
     * Context for the dialog, the database helper and the next activity.
     */
    private Activity mActivity;

    /**
     * Called after a class is deleted. It has no null check, so the constructor must receive a
     * non-null listener.
     */
    private
    OnRemoveOfflineListener mOnRemoveOfflineListener;

    public ListMyOfflineClassAdapter(Activity activity,
                                     OnRemoveOfflineListener onRemoveOfflineListener) {
        this.mActivity = activity;
        this.mOnRemoveOfflineListener = onRemoveOfflineListener;
        items = new ArrayList<>();
    }

    public void add(ClassOfflineInfo data) {
        if (data != null) {
            items.add(data);
        }
    }

    public void addAll(List<ClassOfflineInfo> data) {
        if (data != null) {
            items.addAll(data);
        }
    }

    public void clear() {
        if (items != null && items.size() > 0) {
            items.clear();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every view type gets this same layout.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_search_offline, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ClassOfflineInfo item = items.get(position);
        ClassViewHolder mHolder = (ClassViewHolder) holder;
        mHolder.bind(item);
    }

    /**
     * Listeners are set once per holder and read data at click time, so each click uses the class
     * last passed to bind.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        private CircleImageView imvAvatar;
        private ImageView imvDelete;
        private TextView tvTitle, tvDate;
        private ClassOfflineInfo data;

        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            tvDate = (TextView) this.view.findViewById(R.id.tvDate);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            imvAvatar = (CircleImageView) this.view.findViewById(R.id.imvAvatar);
            imvDelete = (ImageView) this.view.findViewById(R.id.imvDelete);
            imvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    // The dialog cannot be dismissed by back or by touching outside, only by its
                    // buttons.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle("");
                    alertDialogBuilder
                            .setMessage("Bạn có chắc chắn muốn xóa lớp học này?")
                            .setPositiveButton(mActivity.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The database row is removed by class id first, then the
                                    // folder is removed.
                                    DatabaseHelper sqLite = new DatabaseHelper(mActivity);
                                    sqLite.removeClass(data.getClassId());
                                    // The folder is located by class name, not id. For a class
                                    // named "Math" the path is the external storage root, then
                                    // Constants.PATH_NAME, then LearnOffline/Math.
                                    String storage = Environment.getExternalStorageDirectory().getAbsoluteFile() + "/"
                                            + Constants.PATH_NAME + "/LearnOffline" + "/"+data.getClassName();
                                    // Deletes the whole class folder, including any attachment
                                    // files inside it.
                                    Utils.deleteRecursive(new File (storage));
                                    // The adapter's list is left as is; only the listener is
                                    // notified.
                                    mOnRemoveOfflineListener.onRemoveOfflineListener();
                                    dialog.dismiss();
                                }
                            })
                            .setNegativeButton(mActivity.getString(R.string.btn_cancel), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }
                            });

                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
            this.view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mActivity, ListAttachFileOfflineActivity.class);
                    Bundle bundle = new Bundle();
                    // The next screen receives the class id under "Id" and the class name as
                    // "title".
                    bundle.putString("Id", data.getClassId());
                    bundle.putString("title", data.getClassName());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        }

        /**
         * Stores the item for the click handlers and shows the class name. The date line is always
         * hidden.
         */
        public void bind(ClassOfflineInfo data) {
            this.data = data;
            tvTitle.setText(this.data.getClassName());
            tvDate.setVisibility(View.GONE);

        }
    }

    /**
     * Each position becomes its own view type, so holders are reused only for the same position.
     * onCreateViewHolder still inflates one layout for every type.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
