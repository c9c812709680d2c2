/*
 * Receiving side of the shared board. One method takes an action with its draw data and the
 * sending client, one reports that the board closed, and one carries a speak-to-board action for a
 * client.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjInforClient;
import com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Objects.ObjOnDraw;

public interface ReciveInforDraw {
    public void onReciveDraw(int action,ObjOnDraw objOnDraw,ObjInforClient client);
    public void onCLoseBoard();
    public void onActionSpeakToBoard(int action,ObjInforClient objInforClient);
}
