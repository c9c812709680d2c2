/*
 * Shows discussion topics in a RecyclerView, one item_topic row per TopicInfo, and callers fill
 * the list through add, addAll and clear. Each ClassViewHolder keeps the topic it was last bound
 * to, and its click handlers read that field when a click happens. Tapping the row passes the
 * topic to OnClickItemListener. The option icon is shown only on topics whose username matches the
 * current user, and it opens a popup menu that sends edit and delete to OnEditTopicInfoListener.
 * add, addAll and clear do not notify the RecyclerView, so the caller refreshes it, for example
 * with notifyDataSetChanged.
 */
package com.elvalin.elearning.search.onlineclass.adapter;

import android.app.Activity;
import android.os.Build;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.library.customview.CircleImageView;
import com.elvalin.elearning.common.library.customview.URLImageParse;
import com.elvalin.elearning.common.listener.OnClickItemListener;
import com.elvalin.elearning.common.listener.OnEditTopicInfoListener;
import com.elvalin.elearning.common.object.TopicInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;

import java.util.ArrayList;
import java.util.List;

public class ListDiscussAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<TopicInfo> items;
    private Activity mActivity;
    private OnClickItemListener mOnClickItemListener;
    private OnEditTopicInfoListener mOnEditTopicInfoListener;

    public ListDiscussAdapter(Activity activity, RecyclerView mRecyclerView, OnClickItemListener onClickItemListener, OnEditTopicInfoListener onEditTopicInfoListener) {
        mActivity = activity;
        mOnClickItemListener = onClickItemListener;
        mOnEditTopicInfoListener = onEditTopicInfoListener;
        items = new ArrayList<>();
    }

    /**
     * Null topics are dropped, so getItemCount counts only real entries.
     */
    public void add(TopicInfo item) {
        if (item != null) {
            items.add(item);
        }
    }

    /**
     * A null list is ignored; otherwise entries are appended, in order, after the existing ones.
     */
    public void addAll(List<TopicInfo> lst) {
        if (lst != null) {
            items.addAll(lst);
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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_topic, parent, false);
        return new ClassViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TopicInfo dataObj = items.get(position);
        ((ClassViewHolder) holder).bind(dataObj, position);
    }

    /**
     * Each position reports its own view type, so RecyclerView reuses a holder only for the same
     * position. onCreateViewHolder ignores the type and always inflates item_topic.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public final View view;
        private TopicInfo data;
        private TextView tvTitle;
        private TextView tvUserName;
        private TextView tvDescription;
        private TextView tvTime;
        private TextView tvCountComment;
        private CircleImageView imvAvatar;
        private ImageView imvOption;
        private View viewLastBottom;

        public ClassViewHolder(View view) {
            super(view);
            this.view = view;
            tvTime = (TextView) this.view.findViewById(R.id.tvTime);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            tvUserName = (TextView) this.view.findViewById(R.id.tvUserName);
            tvDescription = (TextView) this.view.findViewById(R.id.tvDescription);
            tvCountComment = (TextView) this.view.findViewById(R.id.tvCountComment);
            viewLastBottom = this.view.findViewById(R.id.viewLastBottom);
            tvTitle = (TextView) this.view.findViewById(R.id.tvTitle);
            imvAvatar = (CircleImageView) this.view.findViewById(R.id.imvAvatar);
            imvOption = (ImageView) this.view.findViewById(R.id.imvOption);
            // Reads data when the click happens, not when the listener is made, so the click
            // follows whatever topic the holder was last bound to.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mOnClickItemListener.onClickItemListener(data);
                }
            });
            imvOption.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showMenu(imvOption);
                }
            });

        }

        /**
         * All steps run inside one try. If one throws, for example on a null username in the
         * equals check, the trace is printed and the later fields keep the values from the
         * holder's earlier binding.
         */
        public void bind(TopicInfo dataChange, int position) {
            try {
                // Only the last row shows viewLastBottom; with 5 topics that is position 4.
                if (position == items.size() - 1) {
                    viewLastBottom.setVisibility(View.VISIBLE);
                } else {
                    viewLastBottom.setVisibility(View.GONE);
                }
                data = dataChange;
                // Category "News" and title "Hello" give "[News] Hello".
                tvTitle.setText("[" + data.getCate() + "] " + data.getTitle());
                tvUserName.setText(data.getUsername());

                // The count shown is the number of child entries the topic holds.
                tvCountComment.setText(String.valueOf(data.getChilds().size()));
                tvTime.setText(DateTimeUtils.convertDateComment(mActivity, data.getCreatedDate()));
                Application application = Application.getInstance();
                // The option icon, and with it the edit/delete menu, appears only when the topic's
                // username equals the logged-in user's username.
                if (data.getUsername().equals(application.currentUser.getUserName())) {
                    imvOption.setVisibility(View.VISIBLE);
                } else {
                    imvOption.setVisibility(View.GONE);
                }

                // URLImageParse acts as the image getter for img tags in the HTML content and
                // draws into tvDescription.
                URLImageParse urlImageParse = new URLImageParse(mActivity, tvDescription);
                // This inner try keeps a failure in parsing the content local; every other field
                // is already set by this point.
                try {
                    // The fromHtml overload with a mode flag exists from API 24 (N). Older devices
                    // use the overload that takes only the getter and tag handler.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        tvDescription.setText(Html.fromHtml(dataChange.getContent(), Html.FROM_HTML_MODE_LEGACY, urlImageParse, null));
                    } else {
                        tvDescription.setText(Html.fromHtml(dataChange.getContent(), urlImageParse, null));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The menu acts on data as it stands when an item is picked, which is the topic this
         * holder last bound.
         */
        public void showMenu(View v) {
            PopupMenu popup = new PopupMenu(mActivity, v);
            popup.getMenuInflater().inflate(R.menu.topic_menu, popup.getMenu());
            popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                public boolean onMenuItemClick(MenuItem item) {
                    if (item.getItemId() == R.id.edit) {
                        mOnEditTopicInfoListener.onEditTopic(data);
                    } else if (item.getItemId() == R.id.delete) {
                        mOnEditTopicInfoListener.onDeleteTopic(data);
                    }
                    // Returning true marks the click as handled for any menu item, including items
                    // that are neither edit nor delete.
                    return true;
                }
            });
            popup.show();
        }

    }
}
