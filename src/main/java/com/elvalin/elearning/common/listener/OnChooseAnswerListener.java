/*
 * Callback that reports a checked or unchecked state for the answer at an index.
 */
package com.elvalin.elearning.common.listener;

public interface OnChooseAnswerListener {
	void onChooseAnswer(boolean isCheck, int position);
}
