/*
 * Mutable record describing one file linked to a class: its id, name, path, duration, start and
 * end times, subtitle, and the user and content learn ids. All ten fields are strings that start
 * empty. Callers must therefore parse times and duration themselves, and Integer.parseInt fails on
 * the empty default.
 */
package com.elvalin.elearning.common.object;

public class FileInfo {
	private String FileId = "";
	private String FileName = "";
	private String FilePath = "";
	private String ClassId = "";
	private String Duration = "";
	private String StartTime = "";
	private String EndTime = "";
	private String SubTitle = "";
	/**
	 * Named like the matching fields on ContentInfo; nothing here links the two objects.
	 */
	private String IdUserLearn = "";
	private String IdContentLearn = "";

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

	public String getSubTitle() {
		return SubTitle;
	}

	public void setSubTitle(String subTitle) {
		SubTitle = subTitle;
	}

	/**
	 * Leaves all fields as empty strings.
	 */
	public FileInfo() {
	}

	public String getFileId() {
		return FileId;
	}

	public void setFileId(String fileId) {
		FileId = fileId;
	}

	public String getFileName() {
		return FileName;
	}

	public void setFileName(String fileName) {
		FileName = fileName;
	}

	public String getFilePath() {
		return FilePath;
	}

	public void setFilePath(String filePath) {
		FilePath = filePath;
	}

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public String getDuration() {
		return Duration;
	}

	public void setDuration(String duration) {
		Duration = duration;
	}

	public String getStartTime() {
		return StartTime;
	}

	public void setStartTime(String startTime) {
		StartTime = startTime;
	}

	public String getEndTime() {
		return EndTime;
	}

	public void setEndTime(String endTime) {
		EndTime = endTime;
	}
}
