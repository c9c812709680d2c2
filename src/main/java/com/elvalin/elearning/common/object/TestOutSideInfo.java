/*
 * Holds five string values of one test entry (diemso, name, registorName, startTime, status). Each
 * starts as "", so a getter returns "" rather than null unless the field is assigned.
 */
package com.elvalin.elearning.common.object;

public class TestOutSideInfo {
	private String diemso = "";
	private String name = "";
	private String registorName = "";
	private String startTime = "";
	private String status = "";

	public String getDiemso() {
		return diemso;
	}

	public String getName() {
		return name;
	}

	public String getRegistorName() {
		return registorName;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getStatus() {
		return status;
	}
}
