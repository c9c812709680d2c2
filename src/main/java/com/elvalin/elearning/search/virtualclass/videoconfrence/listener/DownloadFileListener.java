/*
 * Callbacks carrying a file's metadata, its sender info and an item position (the same fields a
 * Message holds), plus one taking a user id and name on accepting speech.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjInforUser;
import com.elvalin.elearning.search.virtualclass.videoconfrence.webrtc.ObjMetadata;

public interface DownloadFileListener {
    public void onDownloadFileListener(ObjMetadata metadata, ObjInforUser objInforUser, int position);
    public void onAcceptSpeak(String userID, String userName);
}
