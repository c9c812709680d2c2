/*
 * Callbacks from CreatePollPopup to start a poll with a '|'-joined answer set, or to close it.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

public interface CreatePollListener {
    public void onCreatPollListener(String strPoll);
    public void onClosePollListener();
}
