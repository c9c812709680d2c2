package com.elvalin.elearning.common.object;

/**
 * Only written to: the object read from the server is changed by the setters and sent back whole
 * with Gson, so the field names are the JSON names.
 */
public class ClassStateInfo {
	private String classContentId = "";
	private String classUserId = "";
	private String isFinish = "";
	private String isPassed = "";
	private String learnTime = "";
	private String score = "";

	public void setClassContentId(String classContentId) {
		this.classContentId = classContentId;
	}

	public void setClassUserId(String classUserId) {
		this.classUserId = classUserId;
	}

	public void setIsFinish(String isFinish) {
		this.isFinish = isFinish;
	}

	public void setIsPassed(String isPassed) {
		this.isPassed = isPassed;
	}

	public void setLearnTime(String learnTime) {
		this.learnTime = learnTime;
	}

	public void setScore(String score) {
		this.score = score;
	}
}
