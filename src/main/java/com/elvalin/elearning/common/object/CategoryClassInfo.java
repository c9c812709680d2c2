/*
 * A class category's id, owner id and title, each starting as an empty string; ownerId has no
 * setter, so it can only be read.
 */
package com.elvalin.elearning.common.object;

public class CategoryClassInfo {
	private String id = "";
	private String ownerId = "";
	private String title = "";

	public CategoryClassInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
