/*
 * One test attempt, with its start and end time, mark and total mark, all read-only strings that
 * start empty; callers must parse mark and totalMark before comparing them.
 */
package com.elvalin.elearning.common.object;

public class ResultTestInfo {
	private String endTime = "";
	private String id = "";
	private String mark = "";
	private String startTime = "";
	private String totalMark = "";

	public String getEndTime() {
		return endTime;
	}

	public String getId() {
		return id;
	}

	public String getMark() {
		return mark;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getTotalMark() {
		return totalMark;
	}
}
