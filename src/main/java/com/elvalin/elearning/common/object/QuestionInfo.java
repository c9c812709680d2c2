package com.elvalin.elearning.common.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable because it is put into Bundles, so everything it holds is Serializable too.
 */
public class QuestionInfo implements Serializable {
	/**
	 * The saved answer of this question; null until one is set.
	 */
	private UpdateAnswerInfo answerInfo = null;
	private String content = "";
	private String explain = "";
	private String id = "";
	private String questionTime = "";
	private List<AnswerInfo> testAnswer = new ArrayList<AnswerInfo>();
	private List<AnswerInfo> testAnswerOption = new ArrayList<AnswerInfo>();
	private String testId = "";
	private String type = "";
	/**
	 * Client-side only: true once the question has an answer.
	 */
	private boolean changeStateQuestion = false;

	public UpdateAnswerInfo getAnswerInfo() {
		return answerInfo;
	}

	public void setAnswerInfo(UpdateAnswerInfo answerInfo) {
		this.answerInfo = answerInfo;
	}

	public String getContent() {
		return content;
	}

	public String getExplain() {
		return explain;
	}

	public String getId() {
		return id;
	}

	public String getQuestionTime() {
		return questionTime;
	}

	public List<AnswerInfo> getTestAnswer() {
		return testAnswer;
	}

	public void setTestAnswer(List<AnswerInfo> testAnswer) {
		this.testAnswer = testAnswer;
	}

	public List<AnswerInfo> getTestAnswerOption() {
		return testAnswerOption;
	}

	public String getTestId() {
		return testId;
	}

	public void setTestId(String testId) {
		this.testId = testId;
	}

	public String getType() {
		return type;
	}

	public boolean isChangeStateQuestion() {
		return changeStateQuestion;
	}

	public void setChangeStateQuestion(boolean changeStateQuestion) {
		this.changeStateQuestion = changeStateQuestion;
	}
}
