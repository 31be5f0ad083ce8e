package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;

import org.json.JSONObject;

/**
 * Stand-in for the easemob chat SDK's message: type, chat type, direction, status, one body,
 * string (or int) attributes, sender, receiver (group id or user name), id and time. A message
 * travels between devices as one JSON envelope (toEnvelope / fromEnvelope) in the stand-in
 * server's log, see EMChatManager.
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, FILE
	}

	public enum ChatType {
		Chat, GroupChat
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		CREATE, INPROGRESS, SUCCESS, FAIL
	}

	private static final Random RANDOM = new Random();
	private static long lastIdTime = 0;
	private static int idSeq = 0;

	public Status status = Status.CREATE;
	public Direct direct = Direct.SEND;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private MessageBody body;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	private String msgId;
	private long msgTime;
	String from = "";
	private String to = "";

	private EMMessage(Type type) {
		this.type = type;
		this.msgId = newMsgId();
		this.msgTime = System.currentTimeMillis();
	}

	/** A new message of the signed-in account, to be sent. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.direct = Direct.SEND;
		m.status = Status.CREATE;
		String me = EMChatManager.getInstance().currentUserName();
		m.from = me == null ? "" : me;
		return m;
	}

	/** A message as received (kept locally only unless sent). */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage m = new EMMessage(type);
		m.direct = Direct.RECEIVE;
		m.status = Status.CREATE;
		return m;
	}

	/** Millisecond time, then a sequence within that millisecond, then three random digits. */
	private static synchronized String newMsgId() {
		long now = System.currentTimeMillis();
		if (now == lastIdTime) {
			idSeq++;
		} else {
			lastIdTime = now;
			idSeq = 0;
		}
		return now + String.format("%03d%03d", idSeq % 1000, RANDOM.nextInt(1000));
	}

	public void setChatType(ChatType chatType) {
		this.chatType = chatType == null ? ChatType.Chat : chatType;
	}

	public ChatType getChatType() {
		return chatType;
	}

	public void addBody(MessageBody body) {
		this.body = body;
	}

	public MessageBody getBody() {
		return body;
	}

	public void setAttribute(String key, String value) {
		if (key != null) {
			synchronized (attributes) {
				attributes.put(key, value);
			}
		}
	}

	public String getStringAttribute(String key) throws EaseMobException {
		Object v;
		synchronized (attributes) {
			v = attributes.get(key);
		}
		if (v instanceof String) {
			return (String) v;
		}
		throw new EaseMobException("attribute " + key + " not found");
	}

	public int getIntAttribute(String key, int defaultValue) {
		Object v;
		synchronized (attributes) {
			v = attributes.get(key);
		}
		return v instanceof Integer ? ((Integer) v).intValue() : defaultValue;
	}

	public int getIntAttribute(String key) throws EaseMobException {
		Object v;
		synchronized (attributes) {
			v = attributes.get(key);
		}
		if (v instanceof Integer) {
			return ((Integer) v).intValue();
		}
		throw new EaseMobException("attribute " + key + " not found");
	}

	/** The receiver: a group id for group chats, else a user name. */
	public void setReceipt(String to) {
		this.to = to == null ? "" : to;
	}

	public String getTo() {
		return to;
	}

	public String getMsgId() {
		return msgId;
	}

	public long getMsgTime() {
		return msgTime;
	}

	public Type getType() {
		return type;
	}

	// ---------------------------------------------------------------- travel form

	/** The message as it is posted to the server log; null for bodies that cannot travel. */
	String toEnvelope(String device) {
		try {
			JSONObject o = new JSONObject();
			o.put("kind", "msg");
			o.put("dev", device);
			o.put("id", msgId);
			o.put("time", msgTime);
			o.put("from", from);
			o.put("to", to);
			o.put("chat", chatType.name());
			o.put("type", type.name());
			if (body instanceof TextMessageBody) {
				o.put("text", ((TextMessageBody) body).getMessage());
			} else if (body instanceof ImageMessageBody) {
				o.put("url", ((ImageMessageBody) body).getRemoteUrl());
				o.put("secret", ((ImageMessageBody) body).getSecret());
			} else {
				return null;
			}
			JSONObject attrs = new JSONObject();
			synchronized (attributes) {
				for (Map.Entry<String, Object> e : attributes.entrySet()) {
					attrs.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
				}
			}
			o.put("attrs", attrs);
			return o.toString();
		} catch (Exception e) {
			return null;
		}
	}

	/** A received message rebuilt from its envelope, or null when the text is not one. */
	static EMMessage fromEnvelope(String text) {
		try {
			JSONObject o = new JSONObject(text);
			if (!"msg".equals(o.optString("kind"))) {
				return null;
			}
			Type t = Type.valueOf(o.optString("type"));
			EMMessage m = new EMMessage(t);
			m.direct = Direct.RECEIVE;
			m.status = Status.SUCCESS;
			m.msgId = o.optString("id", m.msgId);
			m.msgTime = o.optLong("time", m.msgTime);
			m.from = o.optString("from", "");
			m.to = o.optString("to", "");
			m.chatType = ChatType.valueOf(o.optString("chat", ChatType.Chat.name()));
			if (t == Type.TXT) {
				m.body = new TextMessageBody(o.optString("text", ""));
			} else if (t == Type.IMAGE) {
				m.body = new ImageMessageBody(o.optString("url", ""), o.optString("secret", ""));
			} else {
				return null;
			}
			JSONObject attrs = o.optJSONObject("attrs");
			if (attrs != null) {
				Iterator<String> keys = attrs.keys();
				while (keys.hasNext()) {
					String k = keys.next();
					Object v = attrs.opt(k);
					if (v instanceof Integer || v instanceof String) {
						m.attributes.put(k, v);
					} else if (v != null) {
						m.attributes.put(k, String.valueOf(v));
					}
				}
			}
			return m;
		} catch (Exception e) {
			return null;
		}
	}
}
