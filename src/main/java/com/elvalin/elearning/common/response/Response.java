package com.elvalin.elearning.common.response;

/**
 * Base of the server replies. status is compared with "true"; JSON booleans arrive as strings.
 */
public class Response {
	private String status = "";

	public String getStatus() {
		return status;
	}
}
