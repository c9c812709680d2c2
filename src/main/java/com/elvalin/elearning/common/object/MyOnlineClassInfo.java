/*
 * One enrolled online class with its title, type, status and dates, all kept as strings with no
 * setters and empty by default. Two sets of dates are held apart: classStartDate and classEndDate,
 * and createdDate and endDate.
 */
package com.elvalin.elearning.common.object;

public class MyOnlineClassInfo {
	private String classEndDate = "";
	private String classStartDate = "";
	private String classTitle = "";
	private String createdDate = "";
	private String endDate = "";
	private String id = "";
	private String status = "";
	private String typeId = "";

	public String getClassEndDate() {
		return classEndDate;
	}

	public String getClassStartDate() {
		return classStartDate;
	}

	public String getClassTitle() {
		return classTitle;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public String getId() {
		return id;
	}

	public String getStatus() {
		return status;
	}

	public String getTypeId() {
		return typeId;
	}
}
