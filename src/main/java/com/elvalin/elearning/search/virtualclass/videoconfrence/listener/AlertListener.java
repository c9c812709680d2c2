/*
 * Callbacks that popups use to report a confirmed alert or the chosen avatar source.
 */
package com.elvalin.elearning.search.virtualclass.videoconfrence.listener;

public interface AlertListener {
    public void onConfirmAlert();
    public void onChangeAvatar(boolean type);
}
