/*
 * Mutable record for one piece of class content that can nest: the childrens list holds further
 * ContentInfo objects, so a whole content tree hangs off a root. Alongside its descriptive fields
 * it keeps learning progress, such as learn count, learn time, score and the two learn ids. Every
 * field is a String except the TypeInfo type and the child list. The strings start empty, except
 * learnCount and score, which start at "0".
 */
package com.elvalin.elearning.common.object;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike AnswerInfo, this class does not implement Serializable, so Java object serialization
 * cannot write it as it stands.
 */
public class ContentInfo {

	private String attempts = "";
	private String classId = "";
	private String classTitle = "";
	private String description = "";
	private String contentDetail = "";
	private String endDate = "";
	private String fileId = "";
	private String id = "";
	/**
	 * Flags such as isDeleted, isFolder, isRequired and isFinish are strings, not booleans, so
	 * callers compare text; an unset flag reads as an empty string.
	 */
	private String isDeleted = "";
	private String isFolder = "";
	private String isRequired = "";
	private String isFinish = "";
	private String lastState = "";
	private String isScormResult = "";
	private String isStore = "";
	private String lastUpdatedDate = "";
	private String mincore = "";
	private String nodeId = "";
	private String orderNum = "";
	private String ownerId = "";
	private String ownerType = "";
	private String resultDisplayType = "";
	private String resultType = "";
	private String startDate = "";
	private String title = "";
	/**
	 * contentOpenId and contentOpenId1 are two separate values with their own accessors; nothing
	 * here derives one from the other.
	 */
	private String contentOpenId = "";
	private String contentOpenId1 = "";
	/**
	 * Starts null, unlike every String field, so getType() must be null-checked before use.
	 */
	private TypeInfo type = null;

	/**
	 * IdUserLearn and IdContentLearn share their names with fields on FileInfo; nothing in this
	 * class links the two objects.
	 */
	private String IdUserLearn = "";
	private String IdContentLearn = "";
	private String weightScore = "";
	private String learnTime = "";
	/**
	 * learnCount and score default to "0" rather than empty, so parsing them as numbers succeeds
	 * on a fresh object; weightScore and learnTime start empty, and Integer.parseInt throws
	 * NumberFormatException on them.
	 */
	private String learnCount = "0";
	private String score = "0";

	/**
	 * Created empty for each instance, so a leaf node has an empty list rather than null; it stays
	 * non-null unless setChildrens is given null.
	 */
	private List<ContentInfo> childrens = new ArrayList<ContentInfo>();

	public String getScore() {
		return score;
	}

	public void setScore(String score) {
		this.score = score;
	}

	/**
	 * Returns the live list, so adding to it changes this node's children directly.
	 */
	public List<ContentInfo> getChildrens() {
		return childrens;
	}

	/**
	 * Stores the given reference as is, so later changes the caller makes to that list show up in
	 * this node.
	 */
	public void setChildrens(List<ContentInfo> childrens) {
		this.childrens = childrens;
	}

	public String getLearnCount() {
		return learnCount;
	}

	public void setLearnCount(String learnCount) {
		this.learnCount = learnCount;
	}

	public String getLearnTime() {
		return learnTime;
	}

	public void setLearnTime(String learnTime) {
		this.learnTime = learnTime;
	}

	public String getWeightScore() {
		return weightScore;
	}

	public void setWeightScore(String weightScore) {
		this.weightScore = weightScore;
	}

	public String getContentDetail() {
		return contentDetail;
	}

	public void setContentDetail(String contentDetail) {
		this.contentDetail = contentDetail;
	}

	public String getClassTitle() {
		return classTitle;
	}

	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}

	public String getResultType() {
		return resultType;
	}

	public void setResultType(String resultType) {
		this.resultType = resultType;
	}

	public String getIsFinish() {
		return isFinish;
	}

	public String getContentOpenId1() {
		return contentOpenId1;
	}

	public void setContentOpenId1(String contentOpenId1) {
		this.contentOpenId1 = contentOpenId1;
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

	public String getIdUserLearn() {
		return IdUserLearn;
	}

	public void setIdUserLearn(String idUserLearn) {
		IdUserLearn = idUserLearn;
	}

	public String getIdContentLearn() {
		return IdContentLearn;
	}

	public void setIdContentLearn(String idContentLearn) {
		IdContentLearn = idContentLearn;
	}

	public String getContentOpenId() {
		return contentOpenId;
	}

	public void setContentOpenId(String contentOpenId) {
		this.contentOpenId = contentOpenId;
	}

	public TypeInfo getType() {
		return type;
	}

	public void setType(TypeInfo type) {
		this.type = type;
	}

	public String getAttempts() {
		return attempts;
	}

	public void setAttempts(String attempts) {
		this.attempts = attempts;
	}

	public String getClassId() {
		return classId;
	}

	public void setClassId(String classId) {
		this.classId = classId;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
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

	public String getIsDeleted() {
		return isDeleted;
	}

	public void setIsDeleted(String isDeleted) {
		this.isDeleted = isDeleted;
	}

	public String getIsFolder() {
		return isFolder;
	}

	public void setIsFolder(String isFolder) {
		this.isFolder = isFolder;
	}

	public String getIsRequired() {
		return isRequired;
	}

	public void setIsRequired(String isRequired) {
		this.isRequired = isRequired;
	}

	public String getIsScormResult() {
		return isScormResult;
	}

	public void setIsScormResult(String isScormResult) {
		this.isScormResult = isScormResult;
	}

	public String getIsStore() {
		return isStore;
	}

	public void setIsStore(String isStore) {
		this.isStore = isStore;
	}

	public String getLastUpdatedDate() {
		return lastUpdatedDate;
	}

	public void setLastUpdatedDate(String lastUpdatedDate) {
		this.lastUpdatedDate = lastUpdatedDate;
	}

	public String getMincore() {
		return mincore;
	}

	public void setMincore(String mincore) {
		this.mincore = mincore;
	}

	public String getNodeId() {
		return nodeId;
	}

	public void setNodeId(String nodeId) {
		this.nodeId = nodeId;
	}

	public String getOrderNum() {
		return orderNum;
	}

	public void setOrderNum(String orderNum) {
		this.orderNum = orderNum;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public void setOwnerId(String ownerId) {
		this.ownerId = ownerId;
	}

	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public String getResultDisplayType() {
		return resultDisplayType;
	}

	public void setResultDisplayType(String resultDisplayType) {
		this.resultDisplayType = resultDisplayType;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
