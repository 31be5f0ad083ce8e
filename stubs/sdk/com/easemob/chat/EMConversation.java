package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the easemob chat SDK's conversation: the messages of one group (or one user) in
 * the order they were added, kept in memory only. getMsgCount, getAllMsgCount and
 * getAllMessages().size() are always the same number. Adding a message whose id is already there
 * does nothing.
 */
public class EMConversation {
	private final String id;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	EMConversation(String id) {
		this.id = id;
	}

	String getId() {
		return id;
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	public synchronized int getAllMsgCount() {
		return messages.size();
	}

	/** A copy, so callers on other threads may walk it while messages arrive. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	/** The message at position, or null outside the list. */
	public synchronized EMMessage getMessage(int position) {
		if (position < 0 || position >= messages.size()) {
			return null;
		}
		return messages.get(position);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public void addMessage(EMMessage message) {
		if (message == null) {
			return;
		}
		synchronized (this) {
			if (indexOf(message.getMsgId()) >= 0) {
				return;
			}
			messages.add(message);
		}
		EMChatManager.getInstance().remember(message);
	}

	public synchronized void removeMessage(String msgId) {
		int i = indexOf(msgId);
		if (i >= 0) {
			messages.remove(i);
		}
	}

	/**
	 * Messages older than startMsgId from the local store. Every message is kept in memory from
	 * the start, so there is never anything further to load: an empty list.
	 */
	public List<EMMessage> loadMoreGroupMsgFromDB(String startMsgId, int pageSize) {
		return new ArrayList<EMMessage>();
	}

	synchronized boolean contains(String msgId) {
		return indexOf(msgId) >= 0;
	}

	synchronized void clear() {
		messages.clear();
	}

	private int indexOf(String msgId) {
		if (msgId == null) {
			return -1;
		}
		for (int i = 0; i < messages.size(); i++) {
			if (msgId.equals(messages.get(i).getMsgId())) {
				return i;
			}
		}
		return -1;
	}
}
