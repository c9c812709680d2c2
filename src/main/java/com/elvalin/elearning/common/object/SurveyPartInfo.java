/*
 * A survey part's id and name, read-only and empty by default.
 */
package com.elvalin.elearning.common.object;

public class SurveyPartInfo {
	private String id = "";
	private String name = "";

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
