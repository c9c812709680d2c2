/*
 * Extends Response's status with a list of SurveyQuestionInfo in data, which starts as null.
 */
package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.SurveyQuestionInfo;

import java.util.List;

public class SurveyQuestionResponse extends Response {
	private List<SurveyQuestionInfo> data = null;

	public List<SurveyQuestionInfo> getData() {
		return data;
	}
}
