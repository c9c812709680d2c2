/*
 * Callback passing the id of the clicked drawing option item.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.roomtree.Listener;

public interface ClickOptionDrawListener {
    public void onItemOptionClick(int idItem);
}
