/*
 * Holds seven string values of a user, each starting as "", so an unset value reads as empty text
 * rather than null. userId, userName, displayName, branchId and organizeTrainingId each have a
 * getter and a setter. fullName and email are written through setters.
 */
package com.elvalin.elearning.common.object;

/**
 * The signed-in user, filled from the login token claims and the owner lookup.
 */
public class UserInfo {
	private String userId = "";
	private String userName = "";
	private String displayName = "";
	private String fullName = "";
	private String email = "";
	private String branchId = "";
	private String organizeTrainingId = "";

	/**
	 * The no-argument constructor leaves every field at "" until a setter runs.
	 */
	public UserInfo() {
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getBranchId() {
		return branchId;
	}

	public void setBranchId(String branchId) {
		this.branchId = branchId;
	}

	public String getOrganizeTrainingId() {
		return organizeTrainingId;
	}

	public void setOrganizeTrainingId(String organizeTrainingId) {
		this.organizeTrainingId = organizeTrainingId;
	}
}
