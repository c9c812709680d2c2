/*
 * A row in a learning-results list that works in two modes. setData(ContentInfo) shows a content
 * item's title and a finished or unfinished icon. setData(String) turns the row into a section
 * header with its own background, where only the header text stays visible. Tapping the row opens
 * a KetQuaHocTapPopup with the bound content; if no content has been bound, the tap does nothing.
 */
package com.elvalin.elearning.search.onlineclass.itemview;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.ContentInfo;
import com.elvalin.elearning.search.onlineclass.popup.KetQuaHocTapPopup;

public class ItemResultLearningClass extends LinearLayout {

    private View layout;
    private Context mContext;

    private ImageView imvStatus,imvBatBuoc;
    private TextView tvTitle,tvTitleHeader;
    private RelativeLayout rlContainer;

    private ContentInfo data;

    public ItemResultLearningClass(Context context) {
        super(context);
        mContext = context;

        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With this as the root, inflate returns this LinearLayout itself, so the click listener
        // below covers the whole row.
        layout = inflater.inflate(R.layout.item_ketquahocta, this);
        imvStatus = (ImageView) layout.findViewById(R.id.imvStatus);
        tvTitle = (TextView) layout.findViewById(R.id.tvTitle);
        tvTitleHeader = (TextView) layout.findViewById(R.id.tvTitleHeader);
        imvBatBuoc = (ImageView) layout.findViewById(R.id.imvBatBuoc);
        rlContainer = (RelativeLayout) layout.findViewById(R.id.rlContainer);

        layout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The null check lets header rows that were never given content ignore taps.
                if(data!=null){
                    new  KetQuaHocTapPopup(mContext).openPopup(data);
                }
            }
        });
    }



    public void setData(ContentInfo data){
        this.data = data;

        // Required items are marked with a red "(*)" after the title
        String title = "";
        // Flags arrive as strings and are compared to "true" exactly, so null, "True" or any other
        // value counts as not required.
        if(this.data.getIsRequired()!=null && this.data.getIsRequired().equals("true")){
            imvBatBuoc.setVisibility(GONE);
            title = this.data.getTitle()+" <font color='red'>(*)</font>";
        }else{
            imvBatBuoc.setVisibility(GONE);
            title = this.data.getTitle();
        }
        // SPANNABLE keeps the font tag's colour span that Html.fromHtml produces.
        tvTitle.setText(Html.fromHtml(title), TextView.BufferType.SPANNABLE);

        // The same exact-string rule applies: only "true" shows check_mark, and anything else,
        // including null, shows uncheck.
        if(this.data.getIsFinish()!=null && this.data.getIsFinish().equals("true")){
            imvStatus.setImageResource(R.drawable.check_mark);
        }else{
            imvStatus.setImageResource(R.drawable.uncheck);
        }
    }

    /**
     * Header mode hides the title, the status icon and imvBatBuoc. setData(ContentInfo) makes none
     * of them visible again, so a row turned into a header stays a header.
     */
    public void setData(String nameHeader){
        tvTitleHeader.setText(nameHeader);
        rlContainer.setBackgroundColor(mContext.getResources().getColor(R.color.bg_header));

        imvBatBuoc.setVisibility(GONE);
        imvStatus.setVisibility(GONE);
        tvTitle.setVisibility(GONE);
        tvTitleHeader.setVisibility(VISIBLE);
    }

}
