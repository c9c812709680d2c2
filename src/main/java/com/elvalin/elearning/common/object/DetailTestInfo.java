/*
 * Test details held as strings, together with the list of results.
 */
package com.elvalin.elearning.common.object;

import java.util.ArrayList;
import java.util.List;

public class DetailTestInfo {
	private String isTesting = "";
	private List<ResultTestInfo> listResult = new ArrayList<ResultTestInfo>();
	private String questionNum = "";
	private String timeTest = "";
	private String timeType = "";

	public String getIsTesting() {
		return isTesting;
	}

	/**
	 * Returns an empty list in place of null, so callers can loop without a check; that list is
	 * new on each call and is not stored.
	 */
	public List<ResultTestInfo> getListResult() {
		return listResult != null ? listResult : new ArrayList<ResultTestInfo>();
	}

	public String getQuestionNum() {
		return questionNum;
	}

	public String getTimeTest() {
		return timeTest;
	}

	public String getTimeType() {
		return timeType;
	}
}
