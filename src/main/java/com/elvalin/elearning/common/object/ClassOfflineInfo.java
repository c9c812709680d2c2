package com.elvalin.elearning.common.object;

/**
 * Both fields start as empty strings and become null only if a setter passes null.
 */
public class ClassOfflineInfo {
	private String ClassId = "";
	private String ClassName = "";

	public ClassOfflineInfo() {
	}

	public String getClassId() {
		return ClassId;
	}

	public void setClassId(String classId) {
		ClassId = classId;
	}

	public String getClassName() {
		return ClassName;
	}

	public void setClassName(String className) {
		ClassName = className;
	}
}
