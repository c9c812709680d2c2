/*
 * Extends Response's status with a list of MessageInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.MessageInfo;

import java.util.List;

public class NotificationResponse extends Response {
	private List<MessageInfo> data = null;

	public List<MessageInfo> getData() {
		return data;
	}
}
