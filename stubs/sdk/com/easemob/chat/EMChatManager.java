package com.easemob.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Stand-in for the easemob chat SDK's manager (only the members the app calls), doing the work
 * with the app's own server in place of the chat cloud (see EMServerLog):
 * <ul>
 * <li>login posts a sign-in notice to the account's own log and marks the manager connected;</li>
 * <li>sendMessage uploads a picture first (upFile), then posts the message's envelope to the log
 * of its group or user;</li>
 * <li>while the account is in a group, a background thread reads the logs of its groups and its
 * own log every second. A new message from another device goes into its conversation and is
 * announced by the ordered broadcast getNewMessageBroadcastAction() with extras "from" and
 * "msgid", on the main thread, one broadcast at a time. A sign-in notice of the same account
 * from another device disconnects this one: the connection listeners get -1014.</li>
 * </ul>
 * Messages the app adds to a conversation, and messages sent, are found again by getMessage.
 */
public class EMChatManager {
	/** The account signed in on another device. */
	static final int ERROR_CONFLICT = -1014;
	/** The chat server could not be reached. */
	static final int ERROR_UNABLE_CONNECT = -1001;
	/** Not signed in. */
	static final int ERROR_NOT_LOGGED_IN = -1003;
	/** Empty user name or password. */
	static final int ERROR_INVALID_USER = -1005;
	/** A message that cannot be sent (no body, missing picture). */
	static final int ERROR_INVALID_MESSAGE = -2001;

	private static final long POLL_INTERVAL_MS = 1000;
	private static final int POLL_PAGE = 50;

	private static EMChatManager instance;
	private final EMChatOptions chatOptions = new EMChatOptions();
	private final List<EMConnectionListener> connectionListeners = new ArrayList<EMConnectionListener>();
	private volatile boolean connected;

	/** Tells this device's sign-in notices from other devices'. */
	private final String deviceId = Long.toHexString(new Random().nextLong());
	private String currentUser;
	/** Id of the last entry of the account's own log already handled. */
	private long ownLogSeen;
	/** Joined group id to the id of the last entry of its log already handled. */
	private final Map<String, Long> groups = new LinkedHashMap<String, Long>();
	private final Map<String, EMConversation> conversations = new HashMap<String, EMConversation>();
	private final Map<String, EMMessage> messages = new HashMap<String, EMMessage>();
	private Thread poller;
	private Handler mainHandler;
	/** Messages (with their conversation id) waiting to be added and announced (main thread only). */
	private final LinkedList<Object[]> pendingBroadcasts = new LinkedList<Object[]>();
	private boolean broadcasting;

	public static synchronized EMChatManager getInstance() {
		if (instance == null) {
			instance = new EMChatManager();
		}
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	public void addConnectionListener(EMConnectionListener listener) {
		synchronized (connectionListeners) {
			if (listener != null && !connectionListeners.contains(listener)) {
				connectionListeners.add(listener);
			}
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		synchronized (connectionListeners) {
			connectionListeners.remove(listener);
		}
	}

	public String getIncomingVoiceCallBroadcastAction() {
		return "easemob.voicecall.incomingvoicecall." + packageName();
	}

	public String getNewMessageBroadcastAction() {
		return "easemob.newmsg." + packageName();
	}

	public boolean isConnected() {
		return connected;
	}

	/**
	 * Signs in on a background thread; the callback and the listeners' onConnected run there.
	 * Fails with an empty name or password, or when the server cannot be reached.
	 */
	public void login(final String userName, final String password, final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				if (isEmpty(userName) || isEmpty(password)) {
					if (callback != null) {
						callback.onError(ERROR_INVALID_USER, "user name or password is empty");
					}
					return;
				}
				long id = EMServerLog.post(EMServerLog.userLog(userName), userName, loginNotice(userName));
				if (id < 0) {
					if (callback != null) {
						callback.onError(ERROR_UNABLE_CONNECT, "unable to connect to the chat server");
					}
					return;
				}
				synchronized (EMChatManager.this) {
					if (!userName.equals(currentUser)) {
						groups.clear();
						ownLogSeen = 0;
					}
					currentUser = userName;
					// earlier sign-ins (of any device) are older than this one
					ownLogSeen = Math.max(ownLogSeen, id);
					connected = true;
				}
				for (EMConnectionListener l : listeners()) {
					l.onConnected();
				}
				if (callback != null) {
					callback.onSuccess();
				}
				startPolling();
			}
		}, "easemob-login").start();
	}

	public void logout() {
		synchronized (this) {
			connected = false;
			groups.clear();
			poller = null;
		}
	}

	/** The conversation of a group id or user name, created empty; always the same object. */
	public synchronized EMConversation getConversation(String id) {
		String key = id == null ? "" : id;
		EMConversation c = conversations.get(key);
		if (c == null) {
			c = new EMConversation(key);
			conversations.put(key, c);
		}
		return c;
	}

	public boolean clearConversation(String id) {
		EMConversation c;
		synchronized (this) {
			c = conversations.get(id == null ? "" : id);
		}
		if (c == null) {
			return false;
		}
		c.clear();
		return true;
	}

	/** The group if the signed-in account is in it, else null. */
	public synchronized EMGroup getGroup(String groupId) {
		return groupId != null && groups.containsKey(groupId) ? new EMGroup(groupId) : null;
	}

	/** A message sent, received or added to a conversation, by its id. */
	public synchronized EMMessage getMessage(String msgId) {
		return msgId == null ? null : messages.get(msgId);
	}

	/**
	 * Sends on a background thread: a picture is uploaded first (its remote URL and secret are set),
	 * then the message goes to the log of its group (group chat) or user. status is SUCCESS or
	 * FAIL before the callback, which runs on the main thread. The message is not added to any
	 * conversation here.
	 */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		if (message == null) {
			return;
		}
		final String me;
		synchronized (this) {
			me = currentUser;
			messages.put(message.getMsgId(), message);
		}
		if (isEmpty(message.from) && me != null) {
			message.from = me;
		}
		message.status = EMMessage.Status.INPROGRESS;
		new Thread(new Runnable() {
			@Override
			public void run() {
				int error = 0;
				String reason = "";
				if (!connected) {
					error = ERROR_NOT_LOGGED_IN;
					reason = "not logged in";
				} else if (message.getBody() instanceof ImageMessageBody) {
					ImageMessageBody body = (ImageMessageBody) message.getBody();
					String url = EMServerLog.upload(new java.io.File(body.getLocalUrl()));
					if (url == null) {
						error = ERROR_INVALID_MESSAGE;
						reason = "the picture could not be uploaded";
					} else {
						body.remoteUrl = url;
						body.secret = Long.toHexString(new Random().nextLong());
					}
				}
				if (error == 0) {
					String envelope = message.toEnvelope(deviceId);
					String log = message.getChatType() == EMMessage.ChatType.GroupChat
							? EMServerLog.groupLog(message.getTo()) : EMServerLog.userLog(message.getTo());
					if (envelope == null) {
						error = ERROR_INVALID_MESSAGE;
						reason = "unsupported message body";
					} else if (EMServerLog.post(log, message.from, envelope) < 0) {
						error = ERROR_UNABLE_CONNECT;
						reason = "unable to connect to the chat server";
					}
				}
				message.status = error == 0 ? EMMessage.Status.SUCCESS : EMMessage.Status.FAIL;
				final int code = error;
				final String text = reason;
				runOnMain(new Runnable() {
					@Override
					public void run() {
						if (callback == null) {
							return;
						}
						if (code == 0) {
							callback.onSuccess();
						} else {
							callback.onError(code, text);
						}
					}
				});
			}
		}, "easemob-send").start();
	}

	// ---------------------------------------------------------------- for the other stand-in classes

	synchronized String currentUserName() {
		return currentUser;
	}

	synchronized void remember(EMMessage m) {
		messages.put(m.getMsgId(), m);
	}

	synchronized List<EMGroup> joinedGroups() throws EaseMobException {
		if (!connected) {
			throw new EaseMobException("not logged in");
		}
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (String id : groups.keySet()) {
			list.add(new EMGroup(id));
		}
		return list;
	}

	/** Joins a group: from now on, messages posted to its log reach this device. */
	void join(String groupId) throws EaseMobException {
		if (!connected) {
			throw new EaseMobException("not logged in");
		}
		if (isEmpty(groupId)) {
			throw new EaseMobException("no group id");
		}
		long newest = EMServerLog.newestId(EMServerLog.groupLog(groupId));
		if (newest < 0) {
			throw new EaseMobException("unable to connect to the chat server");
		}
		synchronized (this) {
			if (!connected) {
				throw new EaseMobException("not logged in");
			}
			if (!groups.containsKey(groupId)) {
				groups.put(groupId, newest);
			}
		}
		startPolling();
	}

	void leave(String groupId) throws EaseMobException {
		if (!connected) {
			throw new EaseMobException("not logged in");
		}
		synchronized (this) {
			groups.remove(groupId);
		}
	}

	// ---------------------------------------------------------------- receiving

	private synchronized void startPolling() {
		if (poller != null || !connected || groups.isEmpty()) {
			return;
		}
		poller = new Thread(new Runnable() {
			@Override
			public void run() {
				poll();
			}
		}, "easemob-receive");
		poller.setDaemon(true);
		poller.start();
	}

	private void poll() {
		while (true) {
			String me;
			List<String> ids;
			synchronized (this) {
				if (poller != Thread.currentThread()) {
					return;
				}
				if (!connected || groups.isEmpty()) {
					poller = null;
					return;
				}
				me = currentUser;
				ids = new ArrayList<String>(groups.keySet());
			}
			readOwnLog(me);
			for (String id : ids) {
				readGroupLog(id);
			}
			try {
				Thread.sleep(POLL_INTERVAL_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void readGroupLog(String groupId) {
		List<EMServerLog.Entry> entries = EMServerLog.read(EMServerLog.groupLog(groupId), POLL_PAGE);
		if (entries == null) {
			return;
		}
		for (EMServerLog.Entry e : entries) {
			synchronized (this) {
				Long seen = groups.get(groupId);
				if (seen == null) {
					return;
				}
				if (e.id <= seen.longValue()) {
					continue;
				}
				groups.put(groupId, e.id);
			}
			EMMessage m = EMMessage.fromEnvelope(e.text);
			if (m != null && m.getChatType() == EMMessage.ChatType.GroupChat) {
				deliver(m, groupId);
			}
		}
	}

	private void readOwnLog(String me) {
		List<EMServerLog.Entry> entries = EMServerLog.read(EMServerLog.userLog(me), POLL_PAGE);
		if (entries == null) {
			return;
		}
		for (EMServerLog.Entry e : entries) {
			synchronized (this) {
				if (!me.equals(currentUser) || e.id <= ownLogSeen) {
					continue;
				}
				ownLogSeen = e.id;
			}
			if (isLoginFromElsewhere(e.text, me)) {
				conflict();
				return;
			}
			EMMessage m = EMMessage.fromEnvelope(e.text);
			if (m != null && m.getChatType() == EMMessage.ChatType.Chat) {
				deliver(m, m.from);
			}
		}
	}

	/** Puts a message from another device into its conversation and announces it. */
	private void deliver(final EMMessage m, final String conversationId) {
		synchronized (this) {
			if (messages.containsKey(m.getMsgId())) {
				return; // sent from here
			}
			messages.put(m.getMsgId(), m);
		}
		runOnMain(new Runnable() {
			@Override
			public void run() {
				pendingBroadcasts.add(new Object[] {m, conversationId});
				sendNextBroadcast();
			}
		});
	}

	/**
	 * Main thread: one new message per turn of the main loop, in arrival order, is added to its
	 * conversation and announced. The next one follows from a message posted after this broadcast,
	 * so it comes only after the receivers' work that this broadcast queued.
	 */
	private void sendNextBroadcast() {
		Context ctx = EMChat.getInstance().appContext;
		if (broadcasting || pendingBroadcasts.isEmpty() || ctx == null) {
			return;
		}
		Object[] next = pendingBroadcasts.removeFirst();
		EMMessage m = (EMMessage) next[0];
		String conversationId = (String) next[1];
		boolean wanted;
		synchronized (this) {
			wanted = connected && (m.getChatType() != EMMessage.ChatType.GroupChat || groups.containsKey(conversationId));
		}
		if (!wanted) {
			// signed out or left the group meanwhile: dropped
			sendNextBroadcast();
			return;
		}
		broadcasting = true;
		getConversation(conversationId).addMessage(m);
		Intent intent = new Intent(getNewMessageBroadcastAction());
		intent.setPackage(ctx.getPackageName());
		intent.putExtra("from", m.from);
		intent.putExtra("msgid", m.getMsgId());
		intent.putExtra("type", m.getType().ordinal());
		ctx.sendOrderedBroadcast(intent, null);
		mainHandler().post(new Runnable() {
			@Override
			public void run() {
				broadcasting = false;
				sendNextBroadcast();
			}
		});
	}

	private void conflict() {
		synchronized (this) {
			connected = false;
			groups.clear();
			poller = null;
		}
		for (EMConnectionListener l : listeners()) {
			l.onDisconnected(ERROR_CONFLICT);
		}
	}

	private String loginNotice(String user) {
		try {
			JSONObject o = new JSONObject();
			o.put("kind", "login");
			o.put("dev", deviceId);
			o.put("from", user);
			o.put("time", System.currentTimeMillis());
			return o.toString();
		} catch (Exception e) {
			return "{\"kind\":\"login\"}";
		}
	}

	private boolean isLoginFromElsewhere(String text, String me) {
		try {
			JSONObject o = new JSONObject(text);
			return "login".equals(o.optString("kind")) && me.equals(o.optString("from"))
					&& !deviceId.equals(o.optString("dev"));
		} catch (Exception e) {
			return false;
		}
	}

	// ---------------------------------------------------------------- helpers

	private List<EMConnectionListener> listeners() {
		synchronized (connectionListeners) {
			return new ArrayList<EMConnectionListener>(connectionListeners);
		}
	}

	private void runOnMain(Runnable r) {
		mainHandler().post(r);
	}

	private synchronized Handler mainHandler() {
		if (mainHandler == null) {
			mainHandler = new Handler(Looper.getMainLooper());
		}
		return mainHandler;
	}

	private static String packageName() {
		Context ctx = EMChat.getInstance().appContext;
		return ctx != null ? ctx.getPackageName() : "";
	}

	private static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}
}
