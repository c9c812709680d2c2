/*
 * Extends Response's status with one DetailTestInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.DetailTestInfo;

public class DetailTestResponse extends Response {
	private DetailTestInfo data = null;

	public DetailTestInfo getData() {
		return data;
	}
}
