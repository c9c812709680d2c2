/*
 * Mutable holder of three strings for one logged action: an action, an id and a title. Each starts
 * as an empty string, so getters return null only if a setter was given null.
 */
package com.elvalin.elearning.common.object;

public class ActionLogInfo {
	private String Action = "";
	private String Id = "";
	private String Title = "";

	public ActionLogInfo() {
	}

	public String getTitle() {
		return Title;
	}

	public void setTitle(String title) {
		Title = title;
	}

	public String getAction() {
		return Action;
	}

	public void setAction(String action) {
		this.Action = action;
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}
}
