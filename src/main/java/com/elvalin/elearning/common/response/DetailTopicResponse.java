/*
 * Extends Response's status with a single TopicInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.TopicInfo;

public class DetailTopicResponse extends Response {
	private TopicInfo data = null;

	public TopicInfo getData() {
		return data;
	}
}
