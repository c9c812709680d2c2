/*
 * A document's fields, all strings that start empty and can only be read. Flags such as isDownload
 * are strings too, so callers compare text rather than booleans.
 */
package com.elvalin.elearning.common.object;

public class DocumentInfo {
	private String contents = "";
	private String fileId = "";
	private String id = "";
	private String isDownload = "";
	private String title = "";
	private String typeId = "";

	public String getContents() {
		return contents;
	}

	public String getFileId() {
		return fileId;
	}

	public String getId() {
		return id;
	}

	public String getIsDownload() {
		return isDownload;
	}

	public String getTitle() {
		return title;
	}

	public String getTypeId() {
		return typeId;
	}
}
