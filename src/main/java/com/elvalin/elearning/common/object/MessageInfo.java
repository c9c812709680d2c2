/*
 * Serializable record for one message: its creator, send options, type, a read flag, a list of
 * ReadInfo entries and a NotificationInfo body. String fields start empty, the read list starts
 * empty, and message starts null. Serializing an instance also writes the read list and the
 * message, so ReadInfo and NotificationInfo must be serializable as well, or writing fails with
 * NotSerializableException.
 */
package com.elvalin.elearning.common.object;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MessageInfo implements Serializable {
	private String createdDate = "";
	private String createdUserId = "";
	private String guiEmail = "";
	private String guiHenGio = "";
	private String guiTatCa = "";
	private String id = "";
	private String sentEmail = "";
	private String thietLapNgayGui = "";
	private String type = "";
	/**
	 * isRead is a String kept apart from the read list; setting one never updates the other.
	 */
	private String isRead = "";
	private List<ReadInfo> read = new ArrayList<ReadInfo>();
	/**
	 * Null until setMessage is called, so getMessage() needs a null check.
	 */
	private NotificationInfo message = null;

	public List<ReadInfo> getRead() {
		return read;
	}

	/**
	 * Stores the caller's list reference without copying it.
	 */
	public void setRead(List<ReadInfo> read) {
		this.read = read;
	}

	public String getIsRead() {
		return isRead;
	}

	public void setIsRead(String isRead) {
		this.isRead = isRead;
	}


	public MessageInfo() {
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

	public String getGuiEmail() {
		return guiEmail;
	}

	public void setGuiEmail(String guiEmail) {
		this.guiEmail = guiEmail;
	}

	public String getGuiHenGio() {
		return guiHenGio;
	}

	public void setGuiHenGio(String guiHenGio) {
		this.guiHenGio = guiHenGio;
	}

	public String getGuiTatCa() {
		return guiTatCa;
	}

	public void setGuiTatCa(String guiTatCa) {
		this.guiTatCa = guiTatCa;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSentEmail() {
		return sentEmail;
	}

	public void setSentEmail(String sentEmail) {
		this.sentEmail = sentEmail;
	}

	public String getThietLapNgayGui() {
		return thietLapNgayGui;
	}

	public void setThietLapNgayGui(String thietLapNgayGui) {
		this.thietLapNgayGui = thietLapNgayGui;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public NotificationInfo getMessage() {
		return message;
	}

	public void setMessage(NotificationInfo message) {
		this.message = message;
	}
}
