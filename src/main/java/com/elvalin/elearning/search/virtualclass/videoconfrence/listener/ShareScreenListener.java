/*
 * Single no-argument callback for confirming a screen share.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

public interface ShareScreenListener {
    public void onConfirmShareScreen();
}
