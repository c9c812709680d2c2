/*
 * Extends Response's status with one ClassStateInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.ClassStateInfo;

public class ClassStateResponse extends Response {
	private ClassStateInfo data = null;

	public ClassStateInfo getData() {
		return data;
	}
}
