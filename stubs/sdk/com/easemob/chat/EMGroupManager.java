package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.List;

/**
 * Stand-in for the easemob chat SDK's group manager. The groups an account is in are kept by
 * EMChatManager for the signed-in account; joining reads the group's log on the server once, so a
 * server that cannot be reached fails the join.
 */
public class EMGroupManager {
	private static EMGroupManager instance;

	public static synchronized EMGroupManager getInstance() {
		if (instance == null) {
			instance = new EMGroupManager();
		}
		return instance;
	}

	/** The groups the signed-in account is in. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		return EMChatManager.getInstance().joinedGroups();
	}

	public void joinGroup(String groupId) throws EaseMobException {
		EMChatManager.getInstance().join(groupId);
	}

	public void exitFromGroup(String groupId) throws EaseMobException {
		EMChatManager.getInstance().leave(groupId);
	}
}
