/*
 * Callback that reports a matched pair as two strings, a key and a value.
 */
package com.elvalin.elearning.common.listener;

public interface OnMatchingListener {
	void onMatchingListener(String key, String value);
}
