/*
 * Extends Response's status with a list of ContentInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.ContentInfo;

import java.util.List;

public class ContentResponse extends Response {
	private List<ContentInfo> data = null;

	public List<ContentInfo> getData() {
		return data;
	}
}
