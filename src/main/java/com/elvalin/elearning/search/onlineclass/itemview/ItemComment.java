/*
 * Shows one comment in a list row: the author's name, the content rendered from HTML and a
 * formatted creation time, with an options icon that opens an edit/delete popup. The constructor
 * inflates the layout and wires the icon. setData stores the comment and decides whether the icon
 * shows. The popup handlers pass that stored comment to the listener, so setData has to run before
 * the menu is used.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.listener.OnEditTopicInfoListener;
import com.elvalin.elearning.common.object.TopicInfo;
import com.elvalin.elearning.common.utils.DateTimeUtils;

public class ItemComment extends LinearLayout implements View.OnClickListener{

    private Activity mContext;
    private View viewRoot;
    private TextView tvUserName,tvDescription,tvTime;
    private ImageView imvOption;


    /**
     * Stays null until setData runs. Both menu handlers forward whatever is stored here.
     */
    private TopicInfo dataComment = null;
    private OnEditTopicInfoListener mOnEditTopicInfoListener;

    public ItemComment(Activity context, OnEditTopicInfoListener onEditTopicInfoListener) {
        super(context);
        mContext = context;
        mOnEditTopicInfoListener = onEditTopicInfoListener;
        // Inflating with this as the root attaches the layout as children of this LinearLayout, so
        // the findViewById calls below search the row itself.
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        viewRoot = inflater.inflate(R.layout.item_comment, this);
        tvUserName = (TextView) viewRoot.findViewById(R.id.tvUserName);
        tvDescription = (TextView) viewRoot.findViewById(R.id.tvDescription);
        tvTime = (TextView) viewRoot.findViewById(R.id.tvTime);
        imvOption = (ImageView) viewRoot.findViewById(R.id.imvOption);


        imvOption.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showMenu(imvOption);
            }
        });
    }

    public void setData(TopicInfo data){
        this.dataComment = data;
        tvUserName.setText(dataComment.getUsername());
        // The content is parsed as HTML, so markup in the comment text is shown as formatting
        // instead of raw tags.
        tvDescription.setText(Html.fromHtml(dataComment.getContent()));
        tvTime.setText(DateTimeUtils.convertDateComment(mContext,dataComment.getCreatedDate()));

        // Only the author of a comment may edit or delete it
        Application myApp = Application.getInstance();
        // equals is called on the comment's username, so that value must be non-null, and
        // currentUser must be set before any row is bound.
        if(dataComment.getUsername().equals(myApp.currentUser.getUserName())){
            imvOption.setVisibility(VISIBLE);
        }else{
            imvOption.setVisibility(GONE);
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * A new popup is built from topic_menu and anchored at the given view on every call, so the
     * menu holds no state between taps.
     */
    public void showMenu(View v) {
        PopupMenu popup = new PopupMenu(mContext, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.topic_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Edit and delete go to different listener methods with the same stored comment.
                // Any other item does nothing, and returning true marks the click as handled in
                // every case.
                if(item.getItemId()==R.id.edit){
                    mOnEditTopicInfoListener.onEditTopic(dataComment);
                }else if(item.getItemId()==R.id.delete){
                    mOnEditTopicInfoListener.onDeleteTopic(dataComment);
                }
                return true;
            }
        });
        popup.show();
    }
}
