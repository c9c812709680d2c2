/*
 * A record that ties a user to a survey through surveyId, with audit data on who created and last
 * updated it and when, the user's names and department, and a mark against a total mark. All
 * sixteen fields are strings with getters only and start empty. Flags such as isDeleted and
 * numbers such as mark therefore arrive as text that callers must interpret.
 */
package com.elvalin.elearning.common.object;

public class SaveUserInfo {
	private String createdDate = "";
	private String createdUserId = "";
	private String departmentName = "";
	private String displayName = "";
	private String id = "";
	private String isDeleted = "";
	private String lastUpdatedDate = "";
	private String lastUpdatedUserId = "";
	private String mark = "";
	private String nodeId = "";
	private String ownerId = "";
	private String ownerType = "";
	private String surveyId = "";
	private String totalMark = "";
	private String userId = "";
	private String userName = "";

	public String getCreatedDate() {
		return createdDate;
	}

	public String getCreatedUserId() {
		return createdUserId;
	}

	public String getDepartmentName() {
		return departmentName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getId() {
		return id;
	}

	public String getIsDeleted() {
		return isDeleted;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public String getLastUpdatedUserId() {
		return lastUpdatedUserId;
	}

	public String getMark() {
		return mark;
	}

	public String getNodeId() {
		return nodeId;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public String getSurveyId() {
		return surveyId;
	}

	public String getTotalMark() {
		return totalMark;
	}

	public String getUserId() {
		return userId;
	}

	public String getUserName() {
		return userName;
	}
}
