/*
 * Extends Response's status with a list of CategoryClassInfo in data; data starts as null until
 * assigned.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.CategoryClassInfo;

import java.util.List;

public class CategoryClassResponse extends Response {
	private List<CategoryClassInfo> data = null;

	public List<CategoryClassInfo> getData() {
		return data;
	}
}
