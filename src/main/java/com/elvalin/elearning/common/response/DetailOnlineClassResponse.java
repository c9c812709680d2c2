/*
 * Extends Response's status with one OnlineClassInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.OnlineClassInfo;

public class DetailOnlineClassResponse extends Response {
	private OnlineClassInfo data = null;

	public OnlineClassInfo getData() {
		return data;
	}
}
