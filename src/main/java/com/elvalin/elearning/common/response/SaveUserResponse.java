/*
 * Extends Response's status with a single SaveUserInfo in data, starting as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.SaveUserInfo;

public class SaveUserResponse extends Response {
	private SaveUserInfo data = null;

	public SaveUserInfo getData() {
		return data;
	}
}
