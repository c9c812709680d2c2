/*
 * A topic category's id and title, each starting as an empty string rather than null.
 */
package com.elvalin.elearning.common.object;

public class CateTopicInfo {
	private String id = "";
	private String title = "";

	public CateTopicInfo() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
