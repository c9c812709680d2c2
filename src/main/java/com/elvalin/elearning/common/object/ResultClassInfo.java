/*
 * One learning result for a class content item: which content and file it refers to, the learner's
 * finish flag, learn time and score, and the last saved state. Unlike most of these objects, every
 * field has a setter, so the object can be built or changed in code as well as read. All values
 * are strings that start empty. Numeric ones such as score and learnTime therefore need parsing,
 * and an empty value has to be treated as missing.
 */
package com.elvalin.elearning.common.object;

public class ResultClassInfo {
	private String classContentId = "";
	private String contentId = "";
	private String fileId = "";
	private String id = "";
	private String isFinish = "";
	private String lastState = "";
	private String learnTime = "";
	private String score = "";
	private String title = "";

	public ResultClassInfo() {
	}

	public String getClassContentId() {
		return classContentId;
	}

	public void setClassContentId(String classContentId) {
		this.classContentId = classContentId;
	}

	public String getContentId() {
		return contentId;
	}

	public void setContentId(String contentId) {
		this.contentId = contentId;
	}

	public String getFileId() {
		return fileId;
	}

	public void setFileId(String fileId) {
		this.fileId = fileId;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getIsFinish() {
		return isFinish;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}

	public String getLastState() {
		return lastState;
	}

	public void setLastState(String lastState) {
		this.lastState = lastState;
	}

	public String getLearnTime() {
		return learnTime;
	}

	public void setLearnTime(String learnTime) {
		this.learnTime = learnTime;
	}

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
