/*
 * Holds one discussion entry as a set of strings, plus a list of nested TopicInfo children, so a
 * topic and its replies form a tree of the same type. Every string starts as "" and childs starts
 * as an empty list. Getters therefore return empty text or an empty list, never null, unless a
 * field is assigned.
 */
package com.elvalin.elearning.common.object;

import java.util.ArrayList;
import java.util.List;

public class TopicInfo {
	private String cate = "";
	/**
	 * The comments of a topic; starts as an empty list.
	 */
	private List<TopicInfo> childs = new ArrayList<TopicInfo>();
	private String classId = "";
	private String content = "";
	private String createdDate = "";
	private String id = "";
	private String itemId = "";
	private String parentId = "";
	private String status = "";
	private String title = "";
	private String updatedDate = "";
	private String username = "";

	public String getCate() {
		return cate;
	}

	/**
	 * Returns the field itself, not a copy, so adding to or removing from the result changes this
	 * topic's children.
	 */
	public List<TopicInfo> getChilds() {
		return childs;
	}

	public String getClassId() {
		return classId;
	}

	public String getContent() {
		return content;
	}

	public String getCreatedDate() {
		return createdDate;
	}

	public String getId() {
		return id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getParentId() {
		return parentId;
	}

	public String getStatus() {
		return status;
	}

	public String getTitle() {
		return title;
	}

	public String getUpdatedDate() {
		return updatedDate;
	}

	public String getUsername() {
		return username;
	}
}
