/*
 * Mutable record of one test attempt by a class user: the test form and class content it belongs
 * to, its timing and status, the last question reached, and totals for marks and correct answers.
 * Every one of its 29 fields is a String that starts empty. That includes values that read as
 * counts, indexes or seconds, so callers convert them and must cope with the empty default. Four
 * fields hold answer, part, question and result data as single strings that this class never
 * parses.
 */
package com.elvalin.elearning.common.object;

/**
 * Not Serializable, unlike AnswerInfo and MessageInfo.
 */
public class ListTestInfo {

    private String classContentId = "";
    private String classId = "";
    private String classUserId = "";
    private String createdDate = "";
    private String createdUserId = "";
    /**
     * dataAnswer, dataPart and dataQuestion are opaque text here; any structure inside them is
     * visible only to code that decodes them.
     */
    private String dataAnswer = "";
    private String dataPart = "";
    private String dataQuestion = "";
    private String endTime = "";
    private String id = "";
    private String isDeleted = "";
    /**
     * lastQuestionId and lastQuestionIndex are stored independently, and setting one does not
     * update the other, so they agree only if the caller sets both together.
     */
    private String lastQuestionId = "";
    /**
     * An index held as text; Integer.parseInt on the default empty string throws
     * NumberFormatException.
     */
    private String lastQuestionIndex = "";
    private String lastQuestionStartTime = "";
    private String lastUpdatedDate = "";
    private String lastUpdatedUserId = "";
    /**
     * listResult is a single string, not a list, despite its name.
     */
    private String listResult = "";
    private String mark = "";
    private String nodeId = "";
    private String ownerId = "";
    private String ownerType = "";
    private String startTime = "";
    /**
     * status is free text; this class imposes no set of allowed values.
     */
    private String status = "";
    private String testFormId = "";
    /**
     * timeType is also text, and no allowed values are enforced here.
     */
    private String timeType = "";
    /**
     * totalMark, totalQuestion, totalQuestionTrue and totalSeconds are text. A ratio such as
     * totalQuestionTrue over totalQuestion needs both parsed first, for example "7" and "10"
     * giving 0.7, and a zero totalQuestion has to be caught before dividing.
     */
    private String totalMark = "";
    private String totalQuestion = "";
    private String totalQuestionTrue = "";
    private String totalSeconds = "";

    /**
     * Leaves all 29 fields as empty strings.
     */
    public ListTestInfo() {}

    public String getClassContentId() {
        return classContentId;
    }

    public void setClassContentId(String classContentId) {
        this.classContentId = classContentId;
    }

    public String getClassId() {
        return classId;
    }

    public void setClassId(String classId) {
        this.classId = classId;
    }

    public String getClassUserId() {
        return classUserId;
    }

    public void setClassUserId(String classUserId) {
        this.classUserId = classUserId;
    }

    public String getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public String getCreatedUserId() {
        return createdUserId;
    }

    public void setCreatedUserId(String createdUserId) {
        this.createdUserId = createdUserId;
    }

    public String getDataAnswer() {
        return dataAnswer;
    }

    public void setDataAnswer(String dataAnswer) {
        this.dataAnswer = dataAnswer;
    }

    public String getDataPart() {
        return dataPart;
    }

    public void setDataPart(String dataPart) {
        this.dataPart = dataPart;
    }

    public String getDataQuestion() {
        return dataQuestion;
    }

    public void setDataQuestion(String dataQuestion) {
        this.dataQuestion = dataQuestion;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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

    public String getLastQuestionId() {
        return lastQuestionId;
    }

    public void setLastQuestionId(String lastQuestionId) {
        this.lastQuestionId = lastQuestionId;
    }

    /**
     * Returns the text as stored, which stays empty until it is set.
     */
    public String getLastQuestionIndex() {
        return lastQuestionIndex;
    }

    public void setLastQuestionIndex(String lastQuestionIndex) {
        this.lastQuestionIndex = lastQuestionIndex;
    }

    public String getLastQuestionStartTime() {
        return lastQuestionStartTime;
    }

    public void setLastQuestionStartTime(String lastQuestionStartTime) {
        this.lastQuestionStartTime = lastQuestionStartTime;
    }

    public String getLastUpdatedDate() {
        return lastUpdatedDate;
    }

    public void setLastUpdatedDate(String lastUpdatedDate) {
        this.lastUpdatedDate = lastUpdatedDate;
    }

    public String getLastUpdatedUserId() {
        return lastUpdatedUserId;
    }

    public void setLastUpdatedUserId(String lastUpdatedUserId) {
        this.lastUpdatedUserId = lastUpdatedUserId;
    }

    public String getListResult() {
        return listResult;
    }

    public void setListResult(String listResult) {
        this.listResult = listResult;
    }

    public String getMark() {
        return mark;
    }

    public void setMark(String mark) {
        this.mark = mark;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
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

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getTestFormId() {
        return testFormId;
    }

    public void setTestFormId(String testFormId) {
        this.testFormId = testFormId;
    }

    public String getTimeType() {
        return timeType;
    }

    public void setTimeType(String timeType) {
        this.timeType = timeType;
    }

    public String getTotalMark() {
        return totalMark;
    }

    public void setTotalMark(String totalMark) {
        this.totalMark = totalMark;
    }

    public String getTotalQuestion() {
        return totalQuestion;
    }

    public void setTotalQuestion(String totalQuestion) {
        this.totalQuestion = totalQuestion;
    }

    public String getTotalQuestionTrue() {
        return totalQuestionTrue;
    }

    public void setTotalQuestionTrue(String totalQuestionTrue) {
        this.totalQuestionTrue = totalQuestionTrue;
    }

    /**
     * Seconds held as text; for example, "90" parsed gives one and a half minutes.
     */
    public String getTotalSeconds() {
        return totalSeconds;
    }

    public void setTotalSeconds(String totalSeconds) {
        this.totalSeconds = totalSeconds;
    }
}
