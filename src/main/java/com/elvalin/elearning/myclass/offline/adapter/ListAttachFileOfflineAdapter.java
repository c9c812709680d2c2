/*
 * Shows an offline class's downloaded attachment files as a RecyclerView list, with one row per
 * FileInfo showing its file name. The owning screen fills the list through add or addAll and
 * empties it with clear. Each holder keeps the FileInfo it was last bound to, so its two click
 * handlers act on the current row. Tapping a row opens PlayVideoSyncOfflineActivity with that
 * file's local path and ids. Tapping the delete icon asks for confirmation, then removes the
 * database record and the file on disk and calls the OnRemoveOfflineListener given at
 * construction.
 */
package com.elvalin.elearning.myclass.offline.adapter;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.DatabaseHelper;
import com.elvalin.elearning.common.listener.OnRemoveOfflineListener;
import com.elvalin.elearning.common.object.FileInfo;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.myclass.offline.activity.PlayVideoSyncOfflineActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ListAttachFileOfflineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Created empty in the constructor and never replaced, so it is not null. add and addAll skip
     * a null argument, and none of these methods calls notifyDataSetChanged, so the caller must do
     * that after changing the list.
     */
    private List<FileInfo> items;

    /**
     * Used as the Context for the confirmation dialog, the database helper and starting the player
     * activity.
     */
    private Activity mActivity;

    /**
     * Called after a file has been deleted. It is called without a null check, so the constructor
     * must receive a non-null listener.
     */
    private
    OnRemoveOfflineListener mOnRemoveOfflineListener;

    public ListAttachFileOfflineAdapter(Activity activity,
                                        OnRemoveOfflineListener onRemoveOfflineListener) {
        this.mActivity = activity;
        this.mOnRemoveOfflineListener = onRemoveOfflineListener;
        items = new ArrayList<>();
    }

    public void add(FileInfo data) {
        if (data != null) {
            items.add(data);
        }
    }

    public void addAll(List<FileInfo> data) {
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
        // The same row layout is inflated for every view type.
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_video_offline, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FileInfo item = items.get(position);
        ClassViewHolder mHolder = (ClassViewHolder) holder;
        mHolder.bind(item);
    }

    /**
     * The listeners are attached once in the constructor and read data only when clicked, so they
     * always act on the item most recently passed to bind.
     */
    public class ClassViewHolder extends RecyclerView.ViewHolder {
        public final View view;
        private ImageView imvAvatar, imvDelete;
        private TextView tvTitle, tvDate;
        private FileInfo data;

        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            tvDate = (TextView) this.view.findViewById(R.id.tvDate);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            imvAvatar = (ImageView) this.view.findViewById(R.id.imvAvatar);
            imvDelete = (ImageView) this.view.findViewById(R.id.imvDelete);
            imvDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mActivity);
                    // Back and outside taps cannot close the dialog, so it ends only through one
                    // of its two buttons.
                    alertDialogBuilder.setCancelable(false);
                    alertDialogBuilder.setTitle("");
                    alertDialogBuilder
                            .setMessage("Bạn có chắc chắn muốn xóa video này?")
                            .setPositiveButton(mActivity.getString(R.string.btn_confirm), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // The record is removed by file id before the disk is touched.
                                    // If the path no longer exists, only the record is removed.
                                    DatabaseHelper sqLite = new DatabaseHelper(mActivity);
                                    sqLite.removeAttachFile(data.getFileId());
                                    File file  = new File (data.getFilePath());
                                    if(file.exists()){
                                        // deleteRecursive also accepts a directory, so the stored
                                        // path may point to a folder as well as a single file.
                                        Utils.deleteRecursive(file);
                                    }
                                    // The adapter's own list is not changed here; only the
                                    // listener is told about the removal.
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
                    Intent intent = new Intent(mActivity, PlayVideoSyncOfflineActivity.class);
                    Bundle bundle = new Bundle();
                    // The player receives the local file path under strURLVideo, flags saying this
                    // start is not online and comes from the offline tab, and the file, class and
                    // learning ids under the keys shown.
                    bundle.putString("title", data.getFileName());
                    bundle.putBoolean("isViewOnline", false);
                    bundle.putBoolean("isFromOfflineTab", true);
                    bundle.putString("strURLVideo", data.getFilePath());
                    bundle.putString("strId", data.getFileId());
                    bundle.putString("classId", data.getClassId());
                    bundle.putString("token", data.getIdUserLearn());
                    bundle.putString("id_video", data.getIdContentLearn());
                    intent.putExtras(bundle);
                    mActivity.startActivity(intent);
                }
            });
        }

        /**
         * Stores the item for the click handlers and fills the title. The date line is hidden for
         * every row.
         */
        public void bind(FileInfo data) {
            this.data = data;
            tvTitle.setText(this.data.getFileName());
            tvDate.setVisibility(View.GONE);

        }
    }

    /**
     * Returning the position gives each row its own view type, so RecyclerView reuses a holder
     * only for the same position. onCreateViewHolder ignores the type and inflates one layout
     * anyway.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }
}
