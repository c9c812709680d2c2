/*
 * Extends Response's status with a list of DocumentInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.DocumentInfo;

import java.util.List;

public class DocumentResponse extends Response {
	private List<DocumentInfo> data = null;

	public List<DocumentInfo> getData() {
		return data;
	}
}
