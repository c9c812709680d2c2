/*
 * Extends Response's status with a list of LogInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.LogInfo;

import java.util.List;

public class LogResponse extends Response {
	private List<LogInfo> data = null;

	public List<LogInfo> getData() {
		return data;
	}
}
