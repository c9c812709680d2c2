package com.elvalin.elearning.common.object;

/**
 * logData is itself a JSON string ({"Action", "Id", "Title"}) that callers parse.
 */
public class LogInfo {
	private String logData = "";
	private String logTime = "";

	public String getLogData() {
		return logData;
	}

	public String getLogTime() {
		return logTime;
	}
}
