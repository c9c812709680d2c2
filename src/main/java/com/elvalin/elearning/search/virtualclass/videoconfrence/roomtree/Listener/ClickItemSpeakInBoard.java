/*
 * Callback reporting an action code and position for a speak item on the board.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

public interface ClickItemSpeakInBoard {
    public void onItemSpeakInBoard(int action,int position);
}
