/*
 * Extends Response's status with a list of CateTopicInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.CateTopicInfo;

import java.util.List;

public class CateTopicResponse extends Response {
	private List<CateTopicInfo> data = null;

	public List<CateTopicInfo> getData() {
		return data;
	}
}
