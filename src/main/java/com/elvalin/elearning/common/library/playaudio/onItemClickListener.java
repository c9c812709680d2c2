/*
 * Callback interface that reports a clicked view together with its integer position.
 */
package com.elvalin.elearning.common.library.playaudio;

import android.view.View;

public interface onItemClickListener {
	void onClick(View view, int position);
}
