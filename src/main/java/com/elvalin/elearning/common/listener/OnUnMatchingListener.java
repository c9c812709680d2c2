/*
 * Callback that reports an un-matching event along with the AnswerInfo involved.
 */
package com.elvalin.elearning.common.listener;

import com.elvalin.elearning.common.object.AnswerInfo;

public interface OnUnMatchingListener {
	void onUnMatchingListener(AnswerInfo info);
}
