package com.easemob.chat;

/**
 * Stand-in for the easemob chat SDK's group: a group the signed-in account has joined.
 */
public class EMGroup {
	private final String groupId;

	EMGroup(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupId() {
		return groupId;
	}
}
