/*
 * Extends Response's status with a list of TestOutSideInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.TestOutSideInfo;

import java.util.List;

public class TestOutsideResponse extends Response {
	private List<TestOutSideInfo> data = null;

	public List<TestOutSideInfo> getData() {
		return data;
	}
}
