package com.elvalin.elearning.common.object;

import java.io.Serializable;

/**
 * Serializable because it is put into Bundles; it is also held by the Serializable MessageInfo.
 * NotiId1 and NotiId2 keep the capitalised names of the notification payload keys.
 */
public class NotificationInfo implements Serializable {
	private String NotiId1 = "";
	private String NotiId2 = "";
	private String classTitle = "";
	private String code = "";
	private String title = "";
	private String content = "";
	private String time = "";

	public NotificationInfo() {
	}

	public String getNotiId1() {
		return NotiId1;
	}

	public void setNotiId1(String notiId1) {
		NotiId1 = notiId1;
	}

	public String getNotiId2() {
		return NotiId2;
	}

	public void setNotiId2(String notiId2) {
		NotiId2 = notiId2;
	}

	public String getClassTitle() {
		return classTitle;
	}

	public void setClassTitle(String classTitle) {
		this.classTitle = classTitle;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getTime() {
		return time;
	}
}
