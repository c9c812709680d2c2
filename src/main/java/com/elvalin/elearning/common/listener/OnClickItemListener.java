/*
 * Untyped click callback; implementers must cast the Object to whatever type they expect.
 */
package com.elvalin.elearning.common.listener;

public interface OnClickItemListener {
	void onClickItemListener(Object object);
}
