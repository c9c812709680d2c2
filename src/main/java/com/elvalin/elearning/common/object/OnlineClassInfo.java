/*
 * An online class with its description, thumbnail, dates and type fields, all read-only strings
 * that start empty. Numeric values such as maxUser are text as well, so a caller must parse them
 * and handle the empty string that is there when nothing was set.
 */
package com.elvalin.elearning.common.object;

public class OnlineClassInfo {
	private String classType = "";
	private String createdDate = "";
	private String description = "";
	private String endDate = "";
	private String id = "";
	private String maxUser = "";
	private String registerType = "";
	private String startDate = "";
	private String thumbnail = "";
	private String title = "";

	public String getClassType() {
		return classType;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getDescription() {
		return description;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getId() {
		return id;
	}

	public String getMaxUser() {
		return maxUser;
	}

	public String getRegisterType() {
		return registerType;
	}

	public String getStartDate() {
		return startDate;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public String getTitle() {
		return title;
	}
}
