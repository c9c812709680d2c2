/*
 * Serializable record for one answer option, carrying its content, explanation, ordering,
 * ownership and audit fields plus the question it belongs to. Every String field starts empty
 * rather than null, so any getter can be read without a null check unless a setter stored null.
 * Because the class is Serializable, an instance can be written whole with Java object
 * serialization.
 */
package com.elvalin.elearning.common.object;

import java.io.Serializable;

public class AnswerInfo implements Serializable {

	private String NewId = "";
	private String Id = "";
	private String Content = "";
	private String CreatedDate = "";
	private String CreatedUserId = "";
	private String Explain = "";
	/**
	 * String flag kept apart from the boolean isCheck below; setIsCheck and setCheck write
	 * different fields, and nothing keeps them in step.
	 */
	private String IsCheck = "";
	private String IsDeleted = "";
	private String LastUpdatedDate = "";
	private String LastUpdatedUserId = "";
	private String NodeId = "";
	/**
	 * Order is held as text, so any numeric ordering must parse it first; compared as strings,
	 * "10" comes before "2".
	 */
	private String Order = "";
	private String OwnerId = "";
	private String OwnerType = "";
	private String QuestionId = "";
	private String AdditionContent = "";
	private String Question = "";
	private String Answer = "";

	/**
	 * Boolean selection state, false by default; it is read through isCheck() and written through
	 * setCheck(), independent of the String IsCheck field.
	 */
	private boolean isCheck = false;

	public String getAnswer() {
		return Answer;
	}

	public void setAnswer(String answer) {
		Answer = answer;
	}

	public boolean isCheck() {
		return isCheck;
	}

	public void setCheck(boolean isCheck) {
		this.isCheck = isCheck;
	}

	public String getNewId() {
		return NewId;
	}

	public void setNewId(String newId) {
		NewId = newId;
	}

	/**
	 * The no-argument constructor leaves every field at its default, either an empty string or
	 * false.
	 */
	public AnswerInfo() {
	}

	public String getId() {
		return Id;
	}

	public void setId(String id) {
		Id = id;
	}

	public String getContent() {
		return Content;
	}

	public void setContent(String content) {
		Content = content;
	}

	public String getCreatedDate() {
		return CreatedDate;
	}

	public void setCreatedDate(String createdDate) {
		CreatedDate = createdDate;
	}

	public String getCreatedUserId() {
		return CreatedUserId;
	}

	public void setCreatedUserId(String createdUserId) {
		CreatedUserId = createdUserId;
	}

	public String getExplain() {
		return Explain;
	}

	public void setExplain(String explain) {
		Explain = explain;
	}

	/**
	 * Returns the String flag, not the boolean that isCheck() returns.
	 */
	public String getIsCheck() {
		return IsCheck;
	}

	public void setIsCheck(String isCheck) {
		IsCheck = isCheck;
	}

	public String getIsDeleted() {
		return IsDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		IsDeleted = isDeleted;
	}

	public String getLastUpdatedDate() {
		return LastUpdatedDate;
	}

	public void setLastUpdatedDate(String lastUpdatedDate) {
		LastUpdatedDate = lastUpdatedDate;
	}

	public String getLastUpdatedUserId() {
		return LastUpdatedUserId;
	}

	public void setLastUpdatedUserId(String lastUpdatedUserId) {
		LastUpdatedUserId = lastUpdatedUserId;
	}

	public String getNodeId() {
		return NodeId;
	}

	public void setNodeId(String nodeId) {
		NodeId = nodeId;
	}

	public String getOrder() {
		return Order;
	}

	public void setOrder(String order) {
		Order = order;
	}

	public String getOwnerId() {
		return OwnerId;
	}

	public void setOwnerId(String ownerId) {
		OwnerId = ownerId;
	}

	public String getOwnerType() {
		return OwnerType;
	}

	public void setOwnerType(String ownerType) {
		OwnerType = ownerType;
	}

	public String getQuestionId() {
		return QuestionId;
	}

	public void setQuestionId(String questionId) {
		QuestionId = questionId;
	}

	public String getAdditionContent() {
		return AdditionContent;
	}

	public void setAdditionContent(String additionContent) {
		AdditionContent = additionContent;
	}

	public String getQuestion() {
		return Question;
	}

	public void setQuestion(String question) {
		Question = question;
	}
}
