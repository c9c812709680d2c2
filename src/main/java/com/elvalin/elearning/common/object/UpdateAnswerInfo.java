package com.elvalin.elearning.common.object;

import java.io.Serializable;
import java.util.List;

/**
 * The saved answer of one question. Serializable because QuestionInfo holds it.
 * Fields start as null: callers test answer, answerFillBlank, answerMatching and answerJson for
 * null, and a non-null answerJson is parsed again on every rebuild.
 */
public class UpdateAnswerInfo implements Serializable {
	private String questionId;
	private String startTime;
	private String time;
	private String status;
	private List<UpdateAnswerInfo> option;
	private List<String> answer;
	private List<AnswerMatchingInfo> answerMatching;
	private List<AnswerFillBlankInfo> answerFillBlank;
	private String answerJson;

	public UpdateAnswerInfo() {
	}

	public String getQuestionId() {
		return questionId;
	}

	public void setQuestionId(String questionId) {
		this.questionId = questionId;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public void setOption(List<UpdateAnswerInfo> option) {
		this.option = option;
	}

	public List<String> getAnswer() {
		return answer;
	}

	public void setAnswer(List<String> answer) {
		this.answer = answer;
	}

	public List<AnswerMatchingInfo> getAnswerMatching() {
		return answerMatching;
	}

	public void setAnswerMatching(List<AnswerMatchingInfo> answerMatching) {
		this.answerMatching = answerMatching;
	}

	public List<AnswerFillBlankInfo> getAnswerFillBlank() {
		return answerFillBlank;
	}

	public void setAnswerFillBlank(List<AnswerFillBlankInfo> answerFillBlank) {
		this.answerFillBlank = answerFillBlank;
	}

	public String getAnswerJson() {
		return answerJson;
	}

	public void setAnswerJson(String answerJson) {
		this.answerJson = answerJson;
	}
}
