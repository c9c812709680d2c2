/*
 * Extends Response's status with a list of VirtualClassInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.VirtualClassInfo;

import java.util.List;

public class VirtualClassResponse extends Response {
	private List<VirtualClassInfo> data = null;

	public List<VirtualClassInfo> getData() {
		return data;
	}
}
