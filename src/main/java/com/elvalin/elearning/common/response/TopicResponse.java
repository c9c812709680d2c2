/*
 * Extends Response's status with a list of TopicInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.TopicInfo;

import java.util.List;

public class TopicResponse extends Response {
	private List<TopicInfo> data = null;

	public List<TopicInfo> getData() {
		return data;
	}
}
