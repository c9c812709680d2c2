package com.elvalin.elearning.common.library.playaudio;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background audio service. The video screens stop it before they play; nothing in the app starts
 * or binds it.
 */
public class MediaPlayerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
