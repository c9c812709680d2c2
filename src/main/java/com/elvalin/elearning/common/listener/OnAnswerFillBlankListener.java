/*
 * Callback that passes a single answer string to whoever implements it.
 */
package com.elvalin.elearning.common.listener;

public interface OnAnswerFillBlankListener {
	void onAnswer(String Answer);
}
