package com.weibo.android.model;

/** Stand-in for the old Weibo library's user record (com.weibo.android.model.User): its uid. */
public class User {
	private final String uid;

	public User(String uid) {
		this.uid = uid;
	}

	public String getUid() {
		return uid;
	}
}
