/*
 * Stand-in for the app's own server (test and demo use only): everything that changes while it
 * runs, kept in memory: users and their sessions' data, SMS codes sent, comments and bullet
 * comments, chat-room members and messages, praise, reports, follows, feedback, integral tasks
 * and points, counters and uploads. All methods lock the one State object.
 */
package stubserver;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.alibaba.fastjson.JSONObject;

final class State {

	static final class User {
		String registerName;
		String password;
		String nickname = "";
		String sex = "";
		/** A picture name of media/img, or a full URL of an upload. */
		String photo = "user";
		String mobilephone = "";
		String status = "1";
		String tpf = "";
		String uid = "";
		/** The QQ open id bound to the account (upUserWeiboAccessToken). */
		String qqId = "";
		String email = "";
		String signature = "";
		String chatroomStatus = "1";
		int points;
		int totalPoints;
		final Set<String> follows = new LinkedHashSet<String>();
		final Set<String> communities = new LinkedHashSet<String>();
		/** ids of the albums and radios the user follows (friending with that rtp) */
		final Set<String> subscriptions = new LinkedHashSet<String>();
		/** community id to the sign-in times */
		final Map<String, List<Long>> signs = new HashMap<String, List<Long>>();
		/** task id to the completion times */
		final Map<String, List<Long>> tasks = new HashMap<String, List<Long>>();
		final List<JSONObject> pointHistory = new ArrayList<JSONObject>();

		String photoUrl(Catalog c) {
			return c.img(photo);
		}

		int signs(String community) {
			List<Long> l = signs.get(community);
			return l == null ? 0 : l.size();
		}

		boolean abnormal() {
			return !"1".equals(status);
		}
	}

	static final class Comment {
		String id;
		String rtp;
		String rid;
		String user;
		String text;
		String position = "";
		long time;
		int floor;
	}

	static final class ChatMessage {
		long id;
		/** msg_id in the log: the sender's own (cmd), else the id as text */
		String msgId;
		String room;
		String user;
		String nickname;
		String photo;
		String sex;
		String text;
		String time;
		String userType = "0";
		String rtp = "0";
		String sta = "0";
		int praise;
	}

	private final StubServer srv;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, String> smsCode = new HashMap<String, String>();
	private final Map<String, String> smsText = new HashMap<String, String>();
	private final List<Comment> comments = new ArrayList<Comment>();
	private final List<ChatMessage> chat = new ArrayList<ChatMessage>();
	/** room group id to its members (chat user name to cui, cun, cup, cus) */
	private final Map<String, Map<String, JSONObject>> members = new HashMap<String, Map<String, JSONObject>>();
	private final Map<String, Long> counters = new HashMap<String, Long>();
	private final List<JSONObject> feedback = new ArrayList<JSONObject>();
	private final List<JSONObject> reports = new ArrayList<JSONObject>();
	private final Map<String, Integer> postsAdded = new HashMap<String, Integer>();
	private final Set<String> praisedBy = new HashSet<String>();
	/** Getui client id to the messages held for it (getuiPush), until its device fetches them */
	private final Map<String, List<JSONObject>> getui = new HashMap<String, List<JSONObject>>();
	private long nextId = 1;

	State(StubServer srv) {
		this.srv = srv;
	}

	/** Seeds users, comments and chat messages from the catalogue. */
	synchronized void seed(Catalog c) {
		for (JSONObject o : J.objects(c.root, "users")) {
			User u = new User();
			u.registerName = J.s(o, "register_name");
			u.password = J.s(o, "password");
			u.nickname = J.s(o, "nickname");
			u.sex = J.s(o, "sex");
			u.photo = J.s(o, "photo");
			u.mobilephone = J.s(o, "mobilephone");
			if (!J.empty(J.s(o, "status"))) {
				u.status = J.s(o, "status");
			}
			u.tpf = J.s(o, "tpf");
			u.uid = J.s(o, "uid");
			u.points = J.i(o, "points", 0);
			u.totalPoints = u.points;
			users.put(u.registerName, u);
		}
		long t = srv.startedAt - 3 * Catalog.DAY;
		for (JSONObject o : J.objects(c.root, "comments")) {
			addComment(J.s(o, "rtp"), J.s(o, "rid"), J.s(o, "user"), J.s(o, "text"), "", t);
			t += 3600000L;
		}
		for (JSONObject room : c.rooms.values()) {
			long mt = c.roomStart(room);
			for (JSONObject m : J.objects(room, "messages")) {
				JSONObject owner = c.owner(J.s(m, "user"));
				ChatMessage cm = new ChatMessage();
				cm.room = J.s(room, "group_id");
				cm.user = J.s(m, "user");
				cm.nickname = J.s(owner, "nickname");
				cm.photo = J.s(owner, "photo");
				cm.sex = J.s(owner, "sex");
				cm.text = J.s(m, "text");
				cm.userType = c.djs.containsKey(cm.user) ? "2" : "1";
				cm.rtp = J.empty(J.s(m, "rtp")) ? cm.rtp : J.s(m, "rtp");
				cm.time = J.dateTime(mt);
				mt += 60000L;
				addChat(cm);
			}
		}
	}

	synchronized String newId(String prefix) {
		return prefix + (nextId++);
	}

	// ---------------------------------------------------------------- users

	synchronized User user(String registerName) {
		return registerName == null ? null : users.get(registerName);
	}

	/** The user whose register name and password the request's usr/usp carry, or null. */
	synchronized User session(String usr, String usp) {
		User u = user(usr);
		return u != null && u.password.equals(usp) ? u : null;
	}

	/** A user by register name or mobile phone. */
	synchronized User byPhone(String phone) {
		if (J.empty(phone)) {
			return null;
		}
		User u = users.get(phone);
		if (u != null) {
			return u;
		}
		for (User x : users.values()) {
			if (phone.equals(x.mobilephone)) {
				return x;
			}
		}
		return null;
	}

	synchronized User byThirdParty(String tpf, String uid) {
		for (User x : users.values()) {
			if (x.tpf.equals(tpf) && x.uid.equals(uid) || "qq".equals(tpf) && x.qqId.equals(uid)) {
				return x;
			}
		}
		return null;
	}

	synchronized User addUser(String registerName, String password) {
		User u = new User();
		u.registerName = registerName;
		u.password = password;
		users.put(registerName, u);
		return u;
	}

	synchronized void sms(String phone, String text) {
		smsText.put(phone, text);
		String code = "";
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("(\\d+)\\D*$").matcher(text);
		if (m.find()) {
			code = m.group(1);
		}
		smsCode.put(phone, code);
	}

	synchronized String smsCode(String phone) {
		return smsCode.get(phone);
	}

	synchronized String smsText(String phone) {
		return smsText.get(phone);
	}

	synchronized int followers(String djId) {
		int n = 0;
		for (User u : users.values()) {
			if (u.follows.contains(djId)) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- comments

	synchronized Comment addComment(String rtp, String rid, String user, String text, String position, long time) {
		Comment c = new Comment();
		c.id = newId("cm");
		c.rtp = rtp;
		c.rid = rid;
		c.user = user;
		c.text = text;
		c.position = position == null ? "" : position;
		c.time = time;
		c.floor = commentCount(rtp, rid) + 1;
		comments.add(c);
		return c;
	}

	/** The comments on one object, newest first. */
	synchronized List<Comment> comments(String rtp, String rid) {
		List<Comment> r = new ArrayList<Comment>();
		for (int i = comments.size() - 1; i >= 0; i--) {
			Comment c = comments.get(i);
			if (c.rid.equals(rid) && (J.empty(rtp) || c.rtp.equals(rtp))) {
				r.add(c);
			}
		}
		return r;
	}

	synchronized int commentCount(String rtp, String rid) {
		int n = 0;
		for (Comment c : comments) {
			if (c.rid.equals(rid) && c.rtp.equals(rtp)) {
				n++;
			}
		}
		return n;
	}

	// ---------------------------------------------------------------- chat rooms

	synchronized ChatMessage addChat(ChatMessage m) {
		m.id = 1000 + chat.size() + 1;
		if (m.msgId == null) {
			m.msgId = Long.toString(m.id);
		}
		chat.add(m);
		return m;
	}

	/**
	 * The messages of a room in the order they came, filtered by the log tab: 0 all (rewards too),
	 * 1 only those of the director, DJs, guests and activities (user_type 0, 2, 3, 4).
	 */
	synchronized List<ChatMessage> chat(String room, int tid) {
		List<ChatMessage> r = new ArrayList<ChatMessage>();
		for (ChatMessage m : chat) {
			if (!m.room.equals(room) || "4".equals(m.sta)) {
				continue;
			}
			if (tid != 1 || m.userType.matches("[0234]")) {
				r.add(m);
			}
		}
		return r;
	}

	synchronized ChatMessage chatMessage(String room, String msgId) {
		for (ChatMessage m : chat) {
			if (m.room.equals(room) && m.msgId.equals(msgId)) {
				return m;
			}
		}
		return null;
	}

	synchronized boolean praiseChat(String room, String msgId, String who) {
		ChatMessage m = chatMessage(room, msgId);
		if (m == null) {
			return false;
		}
		if (praisedBy.add("chat:" + room + ":" + msgId + ":" + who)) {
			m.praise++;
		}
		return true;
	}

	/** The members of a room; the map is live (lock the State to change it). */
	synchronized Map<String, JSONObject> members(String room) {
		Map<String, JSONObject> m = members.get(room);
		if (m == null) {
			m = new LinkedHashMap<String, JSONObject>();
			members.put(room, m);
		}
		return m;
	}

	// ---------------------------------------------------------------- counters, praise, reports

	synchronized long count(String rtp, String rid, String name) {
		Long v = counters.get(rtp + "|" + rid + "|" + name);
		return v == null ? 0 : v.longValue();
	}

	synchronized long add(String rtp, String rid, String name, long by) {
		long v = count(rtp, rid, name) + by;
		counters.put(rtp + "|" + rid + "|" + name, v);
		return v;
	}

	/** Counts one praise per user and object; false when this user had praised it already. */
	synchronized boolean praise(String rtp, String rid, String who) {
		if (!praisedBy.add(rtp + ":" + rid + ":" + who)) {
			return false;
		}
		add(rtp, rid, "praise_count", 1);
		return true;
	}

	synchronized boolean praised(String rtp, String rid, String who) {
		return praisedBy.contains(rtp + ":" + rid + ":" + who);
	}

	synchronized void report(JSONObject r) {
		reports.add(r);
	}

	synchronized List<JSONObject> reports() {
		return new ArrayList<JSONObject>(reports);
	}

	synchronized void feedback(JSONObject f) {
		feedback.add(f);
	}

	synchronized List<JSONObject> feedback() {
		return new ArrayList<JSONObject>(feedback);
	}

	synchronized void holdGetui(String cid, JSONObject m) {
		if (!getui.containsKey(cid)) {
			getui.put(cid, new ArrayList<JSONObject>());
		}
		getui.get(cid).add(m);
	}

	/** The messages held for a Getui client id; they are no longer held. */
	synchronized List<JSONObject> takeGetui(String cid) {
		List<JSONObject> l = getui.remove(cid);
		return l == null ? new ArrayList<JSONObject>() : l;
	}

	synchronized int postsAdded(String community) {
		Integer n = postsAdded.get(community);
		return n == null ? 0 : n;
	}

	// ---------------------------------------------------------------- communities

	synchronized boolean signedToday(User u, String community) {
		List<Long> l = u.signs.get(community);
		if (l == null || l.isEmpty()) {
			return false;
		}
		return sameDay(l.get(l.size() - 1), srv.now());
	}

	synchronized int signsToday(String community) {
		int n = 0;
		for (User u : users.values()) {
			if (signedToday(u, community)) {
				n++;
			}
		}
		return n;
	}

	synchronized boolean sign(User u, String community) {
		if (signedToday(u, community)) {
			return false;
		}
		List<Long> l = u.signs.get(community);
		if (l == null) {
			l = new ArrayList<Long>();
			u.signs.put(community, l);
		}
		l.add(srv.now());
		u.communities.add(community);
		return true;
	}

	// ---------------------------------------------------------------- integral tasks

	/** How often the user did the task in its current cycle ("" = ever, day, week, month). */
	synchronized int timesDone(User u, String taskId, String cycle) {
		List<Long> l = u == null ? null : u.tasks.get(taskId);
		if (l == null) {
			return 0;
		}
		long from = cycleStart(cycle);
		int n = 0;
		for (Long t : l) {
			if (t >= from) {
				n++;
			}
		}
		return n;
	}

	synchronized void done(User u, String taskId, String name, int integral) {
		List<Long> l = u.tasks.get(taskId);
		if (l == null) {
			l = new ArrayList<Long>();
			u.tasks.put(taskId, l);
		}
		l.add(srv.now());
		u.points += integral;
		u.totalPoints += integral;
		u.pointHistory.add(0, J.o("id", newId("ih"), "name", name, "remark", name, "integral", Integer.toString(integral),
				"update_time", J.dateTime(srv.now()), "record_type", "task", "task_id", taskId));
	}

	long cycleStart(String cycle) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(srv.now());
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		if ("day".equals(cycle)) {
			return c.getTimeInMillis();
		}
		if ("week".equals(cycle)) {
			c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
			if (c.getTimeInMillis() > srv.now()) {
				c.add(Calendar.DAY_OF_MONTH, -7);
			}
			return c.getTimeInMillis();
		}
		if ("month".equals(cycle)) {
			c.set(Calendar.DAY_OF_MONTH, 1);
			return c.getTimeInMillis();
		}
		return 0;
	}

	private boolean sameDay(long a, long b) {
		return J.fmt(a, "yyyyMMdd").equals(J.fmt(b, "yyyyMMdd"));
	}
}
