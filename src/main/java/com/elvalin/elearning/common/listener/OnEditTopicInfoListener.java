/*
 * A pair of callbacks for edit and delete requests, each handing over the affected TopicInfo.
 */
package com.elvalin.elearning.common.listener;

import com.elvalin.elearning.common.object.TopicInfo;

public interface OnEditTopicInfoListener {
	void onEditTopic(TopicInfo obj);

	void onDeleteTopic(TopicInfo obj);
}
