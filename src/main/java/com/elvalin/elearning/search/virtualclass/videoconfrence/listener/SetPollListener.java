/*
 * Callback that passes a poll question and its answer as two strings.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

public interface SetPollListener {
    public void onSetPollListener(String question, String answer);
}
