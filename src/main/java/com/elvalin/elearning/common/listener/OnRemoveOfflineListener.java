/*
 * No-argument callback signalling a remove-offline event; it carries no data about what was
 * removed.
 */
package com.elvalin.elearning.common.listener;

public interface OnRemoveOfflineListener {
	void onRemoveOfflineListener();
}
