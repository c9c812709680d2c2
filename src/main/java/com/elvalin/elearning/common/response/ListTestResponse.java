/*
 * Extends Response's status with a single ListTestInfo object in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.ListTestInfo;

import java.util.List;

public class ListTestResponse extends Response {
	private ListTestInfo data = null;

	public ListTestInfo getData() {
		return data;
	}
}
