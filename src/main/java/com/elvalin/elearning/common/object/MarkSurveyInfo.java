package com.elvalin.elearning.common.object;

/**
 * One option of a survey question, built by hand from the question's answer string.
 * isCheck is the user's choice.
 */
public class MarkSurveyInfo {
	private String id = "";
	private String mark = "";
	private String title = "";
	private boolean isCheck = false;

	public MarkSurveyInfo() {
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}
}
