package com.elvalin.elearning.common.object;

import java.io.Serializable;

/**
 * One filled blank of a fill-blank answer: id names the blank, ans is the text typed in it.
 * Serializable because it travels inside UpdateAnswerInfo and QuestionInfo.
 */
public class AnswerFillBlankInfo implements Serializable {
	private String id = "";
	private String ans = "";

	public String getId() {
		return id;
	}

	public String getAns() {
		return ans;
	}
}
