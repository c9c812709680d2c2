/*
 * Receives push messages from Firebase Cloud Messaging and turns each one into a system
 * notification whose tap opens a screen chosen from the message. onMessageReceived first sends a
 * local broadcast. It then reads the title and body from the notification payload and parses each
 * data value as JSON into the shared mNotificationInfo field, before it calls showMessage.
 * showMessage picks the target activity from the login state and the parsed code, uses the goto
 * helpers to build the intent and its extras, and posts the notification under
 * Constants.NOTIFICATION_ID, which it then increments. The helpers read mNotificationInfo, so they
 * are called only after parsing and only when it is non-null.
 */
package com.elvalin.elearning.common.connecting.firebase;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.google.gson.Gson;
import com.elvalin.elearning.Application;
import com.elvalin.elearning.LoginActivity;
import com.elvalin.elearning.MainActivity;
import com.elvalin.elearning.R;
import com.elvalin.elearning.common.object.NotificationInfo;
import com.elvalin.elearning.common.utils.Constants;
import com.elvalin.elearning.more.notification.DetailNotificationActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailDiscussActivity;
import com.elvalin.elearning.search.onlineclass.activity.DetailOnlineClassActivity;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Parsed data payload of the message being handled, reset for each message and read by
     * showMessage and the goto helpers. Null means no data value parsed, and taps then go to
     * MainActivity or LoginActivity without extras.
     */
    private NotificationInfo mNotificationInfo = null;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        try {
            // The update broadcast goes out before any parsing, so local receivers hear of every
            // message, even one that fails in the steps below.
            Intent intent = new Intent(Constants.UPDATE_NOTIFICATION);
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
            // Cleared so that a payload parsed for an earlier message cannot pick the target of
            // this one.
            mNotificationInfo = null;
            // For a message with no notification payload, getNotification() returns null, so this
            // call throws and lands in the outer catch, and no notification is posted for that
            // message.
            String message = remoteMessage.getNotification().getBody();
            String title = remoteMessage.getNotification().getTitle();
            Log.d("Notification_Error", String.valueOf(message));
            Log.d("Notification_Error", String.valueOf(title));

            Map<String, String> data = remoteMessage.getData();
            // Every data value is tried as JSON for NotificationInfo, and each one that parses
            // overwrites the field. A value that fails leaves the earlier result in place, so with
            // several entries the last parseable one in the map's iteration order is used.
            for (Object key : data.keySet().toArray()) {
                String value = data.get(key.toString());
                Log.d("Notification_Error", value);
                try {
                    mNotificationInfo = new Gson().fromJson(value, NotificationInfo.class);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.d("Notification_Error", e.getMessage());
                }
            }

            showMessage(message, title);
        } catch (Exception e) {
            Log.d("Notification_Error", e.getMessage());
            e.printStackTrace();
        }
    }

    private void showMessage(String message, String title) {

        Intent thisIntent = null;
        Application app = Application.getInstance();
        // A non-empty access token counts as logged in; otherwise every tap goes to LoginActivity.
        if (app != null && app.access_token != null && !app.access_token.equals("")) {
            if (mNotificationInfo != null) {
                // Codes route to three screens. Noti1, Noti2, Noti3, Noti5, Noti6, Noti7 and
                // Noti10 open the class detail; Noti4, Noti8, Noti9 and Noti11 open the
                // notification detail; Noti12 and Noti13 open the discussion detail. For example,
                // a payload whose code equals Constants.Noti12 opens DetailDiscussActivity with
                // its NotiId2 as Id.
                if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti1)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti2)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti3)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti4)) {
                    thisIntent = gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti5)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti6)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti7)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti8)) {
                    thisIntent = gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti9)) {
                    thisIntent = gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti10)) {
                    thisIntent = gotoDetailClass();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti11)) {
                    thisIntent = gotoDetailNotification();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti12)) {
                    thisIntent = gotoDetailDiscuss();
                } else if (mNotificationInfo.getCode() != null && mNotificationInfo.getCode().equals(Constants.Noti13)) {
                    thisIntent = gotoDetailDiscuss();
                } else {
                    // A null code, or one not listed above, falls back to the main screen.
                    thisIntent = new Intent();
                    thisIntent.setClass(MyFirebaseMessagingService.this, MainActivity.class);
                }
            } else {
                thisIntent = new Intent(this, MainActivity.class);
            }
        } else {
            // Without a login, a parsed payload is still handed to LoginActivity through
            // gotoLogin's extras; with no payload, LoginActivity opens without extras.
            if (mNotificationInfo != null) {
                thisIntent = gotoLogin();
            } else {
                thisIntent = new Intent(this, LoginActivity.class);
            }
        }

        // FLAG_ACTIVITY_CLEAR_TOP: if the target activity is already in the task, the activities
        // above it are finished and that instance is brought forward instead of a copy being
        // stacked on top.
        thisIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // FLAG_ONE_SHOT makes the pending intent usable for only one tap. Its request code is the
        // notification's id, so each notification keeps its own target and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, Constants.NOTIFICATION_ID, thisIntent,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // Vibration timings in milliseconds: wait 500, then on and off in turn, which gives two
        // 500 ms pulses.
        long[] pattern = {500, 500, 500, 500, 500};

        BitmapFactory.decodeResource(getResources(), R.drawable.edoc_newlogo);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // The channel id is fixed, so every notification shares one channel.
        String CHANNEL_ID = "channel-01";// The id of the channel.
        //need to create a channel for android 8.0 and above
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Channel Name";// The user-visible name of the channel.
            // On 8.0 and above the channel's importance, not the builder's priority, decides how
            // prominently the notification appears; HIGH lets it show as a heads-up banner.
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID, name, importance);
            notificationManager.createNotificationChannel(mChannel);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.edoc_newlogo)
                .setContentTitle(title)
                .setContentText(message)
                .setColor(getResources().getColor(R.color.colorPrimary))
                .setAutoCancel(true).setSound(defaultSoundUri).setVibrate(pattern)
                .setLights(Color.GREEN, 1, 1)
                .setDefaults(Notification.DEFAULT_ALL)
                .setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(pendingIntent);
        // The current id is posted and then incremented, so each message gets a fresh id and does
        // not replace the previous notification; for example, ids 5 and then 6. The counter is a
        // static field, so it starts again from its initial value in a new process.
        notificationManager.notify(Constants.NOTIFICATION_ID, notificationBuilder.build());
        Constants.NOTIFICATION_ID++;
    }

    /**
     * Builds the class detail intent with NotiId1 as Id, the class title as classTitle, and
     * isFromNotification set to true.
     */
    private Intent gotoDetailClass() {
        String course_id = mNotificationInfo.getNotiId1();
        String class_title = mNotificationInfo.getClassTitle();

        Intent thisIntent = new Intent(this, DetailOnlineClassActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("Id", course_id);
        bundle.putBoolean("isFromNotification", true);
        bundle.putString("classTitle", class_title);

        thisIntent.putExtras(bundle);
        return thisIntent;
    }

    /**
     * For a logged-out user. Instead of choosing a screen by code, this passes both ids, the class
     * title and the code itself to LoginActivity, with isFromNotification set to true.
     */
    private Intent gotoLogin() {
        String course_id = mNotificationInfo.getNotiId1();
        String section_id = mNotificationInfo.getNotiId2();
        String class_title = mNotificationInfo.getClassTitle();

        Intent thisIntent = new Intent(this, LoginActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("NotiId1", course_id);
        bundle.putString("NotiId2", section_id);
        bundle.putBoolean("isFromNotification", true);
        bundle.putString("classTitle", class_title);
        bundle.putString("code", mNotificationInfo.getCode());

        thisIntent.putExtras(bundle);
        return thisIntent;
    }

    private Intent gotoDetailNotification() {
        Intent thisIntent = new Intent(this, DetailNotificationActivity.class);
        Bundle bundle = new Bundle();
        // The whole payload object is passed as a Serializable extra under data, which requires
        // NotificationInfo to be Serializable for this to compile.
        bundle.putSerializable("data", mNotificationInfo);
        thisIntent.putExtras(bundle);
        return thisIntent;
    }

    private Intent gotoDetailDiscuss() {
        Intent thisIntent = new Intent(this, DetailDiscussActivity.class);
        // The discussion screen gets NotiId2 as Id, whereas the class detail uses NotiId1.
        thisIntent.putExtra("Id", mNotificationInfo.getNotiId2());
        return thisIntent;
    }
}
