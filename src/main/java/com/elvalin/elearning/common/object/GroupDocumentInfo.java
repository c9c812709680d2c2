/*
 * A document group's id and title, read-only and empty by default.
 */
package com.elvalin.elearning.common.object;

public class GroupDocumentInfo {
	private String id = "";
	private String title = "";

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}
}
