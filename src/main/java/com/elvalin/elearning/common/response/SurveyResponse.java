/*
 * Extends Response's status with a list of SurveyPartInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.SurveyPartInfo;

import java.util.List;

public class SurveyResponse extends Response {
	private List<SurveyPartInfo> data = null;

	public List<SurveyPartInfo> getData() {
		return data;
	}
}
