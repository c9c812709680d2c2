/*
 * Two no-argument callbacks: one for leaving a class, one for continuing to learn.
 */
package com.elvalin.elearning.common.listener;

public interface OnExitClassListener {
	void onExitClassListener();
	void onContinueLearn();
}
