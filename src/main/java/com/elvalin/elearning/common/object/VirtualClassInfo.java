/*
 * Holds the descriptive strings of one virtual class: status, code, description, duration, start
 * and end dates, master user name, member limit, title and video address. Each starts as "", so
 * getters give empty text rather than null when a value is unset. Numeric-looking values such as
 * memberLimit and duration are kept as text here.
 */
package com.elvalin.elearning.common.object;

public class VirtualClassInfo {
	private String classStatus = "";
	private String code = "";
	private String description = "";
	private String duration = "";
	private String endDate = "";
	private String masterUsername = "";
	private String memberLimit = "";
	private String startDate = "";
	private String title = "";
	private String videoUrl = "";

	public String getClassStatus() {
		return classStatus;
	}

	public String getCode() {
		return code;
	}

	public String getDescription() {
		return description;
	}

	public String getDuration() {
		return duration;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getMasterUsername() {
		return masterUsername;
	}

	public String getMemberLimit() {
		return memberLimit;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getTitle() {
		return title;
	}

	public String getVideoUrl() {
		return videoUrl;
	}
}
