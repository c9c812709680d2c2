/*
 * Answers any broadcast it receives by sending a new DELETE_NOTIFICATION broadcast through the
 * context; the incoming intent's action and extras are not read.
 */
package com.elvalin.elearning.common.library.playaudio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.elvalin.elearning.common.utils.Constants;

public class DismissNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent(Constants.DELETE_NOTIFICATION));
    }
}
