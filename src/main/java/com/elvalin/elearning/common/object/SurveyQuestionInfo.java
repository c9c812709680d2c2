package com.elvalin.elearning.common.object;

import java.util.ArrayList;
import java.util.List;

public class SurveyQuestionInfo {
	/**
	 * A JSON string: an array of {"id", "title", "mark"} options.
	 */
	private String answer = "";
	private String description = "";
	private String id = "";
	/**
	 * Filled by callers from answer; starts as an empty list so they can add to it.
	 */
	private List<MarkSurveyInfo> listMarkSurvey = new ArrayList<MarkSurveyInfo>();
	private String required = "";
	private String surveyPartName = "";
	private String type = "";

	public String getAnswer() {
		return answer;
	}

	public String getDescription() {
		return description;
	}

	public String getId() {
		return id;
	}

	public List<MarkSurveyInfo> getListMarkSurvey() {
		return listMarkSurvey;
	}

	public String getRequired() {
		return required;
	}

	public String getSurveyPartName() {
		return surveyPartName;
	}

	public void setSurveyPartName(String surveyPartName) {
		this.surveyPartName = surveyPartName;
	}

	public String getType() {
		return type;
	}
}
