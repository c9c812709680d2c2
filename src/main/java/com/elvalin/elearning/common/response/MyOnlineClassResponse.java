package com.elvalin.elearning.common.response;

import com.elvalin.elearning.common.object.MyOnlineClassInfo;

import java.util.ArrayList;
import java.util.List;

public class MyOnlineClassResponse extends Response {
	private Data data = null;

	public Data getData() {
		return data;
	}

	/**
	 * The data object of the reply; the classes are in details.
	 */
	public static class Data {
		private List<MyOnlineClassInfo> details = new ArrayList<MyOnlineClassInfo>();

		public List<MyOnlineClassInfo> getDetails() {
			return details;
		}
	}
}
