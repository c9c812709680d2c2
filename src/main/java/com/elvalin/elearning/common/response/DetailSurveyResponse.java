/*
 * Extends Response's status with a nested Data object that holds the survey's id, introduce, name,
 * nodeId, ownerId and ownerType strings. The data field starts as null, while each string inside
 * Data starts as "". Callers must therefore test data for null but can read any Data getter
 * without a null check.
 */
package com.elvalin.elearning.common.response;

public class DetailSurveyResponse extends Response {
	private Data data = null;

	public Data getData() {
		return data;
	}

	/**
	 * The survey header.
	 */
	public static class Data {
		private String id = "";
		private String introduce = "";
		private String name = "";
		private String nodeId = "";
		private String ownerId = "";
		private String ownerType = "";

		public String getId() {
			return id;
		}

		public String getIntroduce() {
			return introduce;
		}

		public String getName() {
			return name;
		}

		public String getNodeId() {
			return nodeId;
		}

		public String getOwnerId() {
			return ownerId;
		}

		public String getOwnerType() {
			return ownerType;
		}
	}
}
