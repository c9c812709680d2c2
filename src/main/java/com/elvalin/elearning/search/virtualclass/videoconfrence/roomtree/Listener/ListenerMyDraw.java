/*
 * Callback delivering an ObjOnDraw for the local user's own drawing.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;

public interface ListenerMyDraw {
    public void onMyDraw(ObjOnDraw myDraw);
}
