/*
 * Extends Response's status with a list of GroupDocumentInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.GroupDocumentInfo;

import java.util.List;

public class GroupDocumentResponse extends Response {
	private List<GroupDocumentInfo> data = null;

	public List<GroupDocumentInfo> getData() {
		return data;
	}
}
