/*
 * Extends Response's status with a list of OnlineClassInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.OnlineClassInfo;

import java.util.List;

public class OnlineClassResponse extends Response {
	private List<OnlineClassInfo> data = null;

	public List<OnlineClassInfo> getData() {
		return data;
	}
}
