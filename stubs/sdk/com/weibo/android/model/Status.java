package com.weibo.android.model;

/**
 * Stand-in for the old Weibo library's status record (com.weibo.android.model.Status), which no
 * registry serves: its id and its author.
 */
public class Status {
	private final String id;
	private final User user;

	public Status(String id, User user) {
		this.id = id;
		this.user = user;
	}

	public String getId() {
		return id;
	}

	public User getUser() {
		return user;
	}
}
