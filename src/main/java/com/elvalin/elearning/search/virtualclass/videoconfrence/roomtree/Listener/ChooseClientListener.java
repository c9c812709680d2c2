/*
 * Callback for a chosen client, carrying an action code, the client's info and its list position.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;

public interface ChooseClientListener {
    public void onChooseUser(int action, ObjInforClient objInforClient,int position);
}
