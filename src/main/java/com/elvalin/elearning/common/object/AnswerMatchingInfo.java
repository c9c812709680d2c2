package com.elvalin.elearning.common.object;

import java.io.Serializable;

/**
 * One matched pair of a matching answer: key is the option id, data the answer placed on it.
 * Serializable because it travels inside UpdateAnswerInfo and QuestionInfo.
 */
public class AnswerMatchingInfo implements Serializable {
	private String key = "";
	private AnswerInfo data = null;

	public AnswerMatchingInfo() {
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public AnswerInfo getData() {
		return data;
	}

	public void setData(AnswerInfo data) {
		this.data = data;
	}
}
