/*
 * Lists MessageInfo notifications and turns a tap into a read request followed by navigation. add
 * and addAll fill items, and onBindViewHolder hands each record to ClassViewHolder.bind. bind
 * shows the message title, its HTML content as styled text, a formatted time, and a background
 * color for read or unread. A tap calls readNotify, which requests the READ_NOTIFICATION endpoint
 * for the record's id. When that request completes, readNotify broadcasts
 * Constants.UPDATE_NOTIFICATION locally and opens the class detail, the notification detail or the
 * discussion detail, depending on the message code. The Activity from the constructor supplies
 * colors, the request and broadcast context, and every launch.
 */
package com.elvalin.elearning.more.notification;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.koushikdutta.async.future.FutureCallback;
import com.koushikdutta.ion.Ion;
import com.koushikdutta.ion.builder.Builders;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.connecting.Webservice;
import com.elvalin.elearning.common.object.MessageInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.common.utils.DateTimeUtils;
import com.elvalin.elearning.common.utils.Utils;
import com.elvalin.elearning.search.onlineclass.activity.DetailDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;

import java.util.ArrayList;
import java.util.List;

public class ListNotificationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Changed only through add, addAll and clear. As in the class list adapter, callers notify the
     * RecyclerView themselves after a change.
     */
    private List<MessageInfo> items;
    private Activity mActivity;

    public ListNotificationAdapter(Activity activity) {

        mActivity = activity;

        items = new ArrayList<MessageInfo>();

    }

    public void add(MessageInfo data)
    {
        if(data != null)
        {
            items.add(data);
        }
    }

    public void addAll(List<MessageInfo> arr)
    {
        if(arr != null)
            items.addAll(arr);
    }

    public void clear()
    {
        // Does not notify the RecyclerView, so the caller decides when the emptied list appears.
        if(items != null && items.size() > 0)
            items.clear();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View classView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notification, parent, false);

        return new ClassViewHolder(classView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        MessageInfo data = items.get(position);

        // Now bind the data to the View(Card)
        ClassViewHolder clsHolder = (ClassViewHolder) holder;

        clsHolder.bind(data);

    }

    @Override
    public int getItemViewType(int position) {
        // Each position gets its own view type, so a holder is only reused for the same position.
        return position;
    }

    public class ClassViewHolder extends RecyclerView.ViewHolder {

        public final View view;

        /**
         * Holds the record from the last bind. readNotify and the three goto methods all read it,
         * so they act on the record the row currently shows.
         */
        private MessageInfo data;

        private TextView tvName;
        private TextView tvDate;
        private TextView tvDescription;
        private LinearLayout llNotification;

        public ClassViewHolder(View itemView) {

            super(itemView);

            view = itemView;

            tvName = (TextView) view.findViewById(R.id.tvName);
            tvDate = (TextView) view.findViewById(R.id.tvDate);
            tvDescription = (TextView) view.findViewById(R.id.tvDescription);
            llNotification = (LinearLayout)view.findViewById(R.id.llNotification);

            // On item click listener
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    readNotify();

                }
            });

        }

        public void bind(MessageInfo data) {
            this.data = data;

            tvName.setText(this.data.getMessage().getTitle());

            // Check html tag content
            Spanned spannedValue = null;
            try
            {
                spannedValue = Html.fromHtml(this.data.getMessage().getContent());
            }catch(Exception ex)
            {
                ex.printStackTrace();
            }

            // If parsing threw, spannedValue is still null. The description is then emptied rather
            // than showing raw markup.
            if(spannedValue != null)
                tvDescription.setText(spannedValue);
            else
                tvDescription.setText("");

            // Process date
            String createdDate = this.data.getMessage().getTime();

            // Only a time string longer than 19 characters is shown. It is cut to characters 0 to
            // 17 (18 characters) and given to DateTimeUtils.convertDateToString with the pattern
            // HH:mm:ss dd/MM/yyyy. For example, a 24-character string loses its last 6 characters
            // before conversion. A null or shorter string clears the date.
            if(createdDate != null && createdDate.length() > 19)
            {
                createdDate = createdDate.substring(0, 18);

                String newDate = "";
                newDate = DateTimeUtils.convertDateToString(createdDate, "HH:mm:ss dd/MM/yyyy");

                tvDate.setText(newDate);

            }
            else
            {
                tvDate.setText("");
            }

            // Only an isRead of exactly "1" gives the white background. Null or any other value
            // uses the unread color.
            if(this.data.getIsRead() != null && this.data.getIsRead().equals("1"))
            {
                llNotification.setBackgroundColor(mActivity.getResources().getColor(R.color.white));
            }
            else
            {
                llNotification.setBackgroundColor(mActivity.getResources().getColor(R.color.unread));
            }

        }

        public void readNotify()
        {
            // An offline tap shows a toast and stops here, with no request, no broadcast and no
            // navigation.
            if(!Utils.isNetworkAvailable(mActivity))
            {
                Toast.makeText(mActivity, R.string.err_no_internet_connection, Toast.LENGTH_SHORT).show();

                return;
            }

            Application app = Application.getInstance();

            // The record id is appended as a path segment: an id of 42 gives the READ_NOTIFICATION
            // URL followed by /42.
            String url = Utils.getApiUrl(Webservice.READ_NOTIFICATION) + "/" + data.getId();

            Builders.Any.B builder = Ion.with(mActivity)
                    .load(url)
                    .addHeader("Authorization", "Bearer " + app.access_token);

            builder.asString()
                    .setCallback(new FutureCallback<String>() {

                        @Override
                        public void onCompleted(Exception e, String result) {

                            // The callback ignores both the exception and the response text. The
                            // broadcast and the navigation below therefore happen whether or not
                            // the read request succeeded.
                            Intent intent = new Intent(Constants.UPDATE_NOTIFICATION);

                            // LocalBroadcastManager delivers this intent only within the app's
                            // process. It is sent before any detail activity is started.
                            LocalBroadcastManager.getInstance(mActivity).sendBroadcast(intent);

                            // Check message is notify or online class ...

                            if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti1))
                            {
                                // This branch and the ones below route by code. Noti1, 2, 3, 5, 6,
                                // 7 and 10 open the class detail, and Noti12 and 13 open the
                                // discussion detail. Noti4, 8, 9 and 11 open the notification
                                // detail, as does any null or unmatched code, because every branch
                                // repeats the null check and a null code falls through to the
                                // final else.
                                gotoDetailClass();
                            }
                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti2))
                            {
                                gotoDetailClass();
                            }
                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti3))
                            {
                                gotoDetailClass();
                            }
                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti4))
                            {
                                gotoDetailNotification();
                            }
                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti5))
                            {
                                gotoDetailClass();
                            }
                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti6))
                            {
                                gotoDetailClass();
                            }
                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti7))
                            {
                                gotoDetailClass();
                            }

                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti8))
                            {
                                gotoDetailNotification();
                            }

                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti9))
                            {
                                gotoDetailNotification();
                            }

                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti10))
                            {
                                gotoDetailClass();
                            }

                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti11))
                            {
                                gotoDetailNotification();
                            }

                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti12))
                            {
                                gotoDetailDiscuss();
                            }

                            else if(data.getMessage().getCode() != null && data.getMessage().getCode().equals(Constants.Noti13))
                            {
                                gotoDetailDiscuss();
                            }

                            else
                            {
                                // Reached by a null code or by any code other than Noti1 to
                                // Noti13.
                                gotoDetailNotification();
                            }

                        }

                    });

        }

        /**
         * Opens the class whose id is the message's notiId1 and marks the launch with
         * isFromNotification set to true. Unlike the extras sent by LopDangHocAdapter, these
         * include no createdDate.
         */
        private void gotoDetailClass()
        {
            String classId = data.getMessage().getNotiId1();
            String classTitle = data.getMessage().getClassTitle();

            Intent intent = new Intent(mActivity, DetailOnlineClassActivity.class);

            Bundle bundle = new Bundle();

            bundle.putString("Id", classId);
            bundle.putBoolean("isFromNotification", true);
            bundle.putString("classTitle", classTitle);

            intent.putExtras(bundle);

            mActivity.startActivity(intent);

        }

        /**
         * Passes the whole message object as a Serializable under "data".
         * DetailNotificationActivity reads that key and casts the value to NotificationInfo.
         */
        private void gotoDetailNotification()
        {
            Intent intent = new Intent(mActivity, DetailNotificationActivity.class);

            Bundle bundle = new Bundle();

            bundle.putSerializable("data", data.getMessage());

            intent.putExtras(bundle);

            mActivity.startActivity(intent);
        }

        /**
         * Sends the message's notiId2 as the Id extra, put directly on the intent without a
         * Bundle.
         */
        private void gotoDetailDiscuss()
        {
            Intent intent = new Intent(mActivity, DetailDiscussActivity.class);

            // Truyen gia tri
            intent.putExtra("Id", data.getMessage().getNotiId2());

            mActivity.startActivity(intent);
        }

    }

}
