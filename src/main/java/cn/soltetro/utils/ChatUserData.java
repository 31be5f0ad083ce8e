package cn.soltetro.utils;

import java.io.Serializable;

/**
 * A chat-room user shown on the profile screen (ChatUserDetailActivity, extra "UserData"):
 * avatar URL, nickname and sex ("male"/"男", "female"/"女", anything else unknown).
 */
public class ChatUserData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String userHead = "";
	public String userName = "";
	public String userSex = "";

	public ChatUserData() {
	}

	public ChatUserData(String userHead, String userName, String userSex) {
		this.userHead = userHead == null ? "" : userHead;
		this.userName = userName == null ? "" : userName;
		this.userSex = userSex == null ? "" : userSex;
	}
}
