/*
 * Sending side of the shared board. It passes outgoing draw actions and speak-in-board actions for
 * a client, and reports readiness with width and height through two separate callbacks. On close
 * it hands over the Paint and Path lists with the current position.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

import android.graphics.Paint;
import android.graphics.Path;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;

import java.util.List;

public interface SendInforDraw {
    public void onSendDraw(int action,ObjOnDraw objOnDraw);
    public void onDrawClose(List<Paint> listAllPaint,List<Path> listALlPah,int currentPosition);
    public void onSendDrawReady(int width, int height);
    public void onSendCTDrawReady( int width,int height);
    public void onActonSpeakInBoard(int action,ObjInforClient objInforClient);
}
