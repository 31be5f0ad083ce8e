package com.easemob.chat;

import cn.soltetro.protocol.GetChatMsgListPage;
import cn.soltetro.protocol.SendChatGroupMessagePage;
import cn.soltetro.protocol.UpChatGroupMessageParam;
import cn.soltetro.protocol.UpFilePage;
import cn.soltetro.protocol.UpFilePageData;
import cn.soltetro.protocol.UploadGetChatMsgListData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Part of the easemob stand-in: its wire to the app's own server. A room log of that server
 * ("easemob:g:" + group id, "easemob:u:" + user name, apart from the live rooms' own logs) carries
 * one message envelope per entry: sendChatGroupMessage posts an entry, getChatRoomLog reads the
 * newest ones, upFile stores a picture. All calls block the calling thread (never the main one).
 */
class EMServerLog {
	private static final String OK = "100000";

	/** One entry of a log: its server id and text. */
	static final class Entry {
		final long id;
		final String text;

		Entry(long id, String text) {
			this.id = id;
			this.text = text;
		}
	}

	static String groupLog(String groupId) {
		return "easemob:g:" + groupId;
	}

	static String userLog(String userName) {
		return "easemob:u:" + userName;
	}

	/** Posts text to a log as user from; the new entry's id, or -1 when the server is not reached. */
	static long post(String log, String from, String text) {
		final UpChatGroupMessageParam p = new UpChatGroupMessageParam();
		p.crd = log;
		p.cui = from == null ? "" : from;
		p.cmi = text;
		p.cmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
		p.ust = "0";
		p.sta = "0";
		p.rtp = "0";
		final byte[][] reply = new byte[1][];
		SendChatGroupMessagePage page = new SendChatGroupMessagePage(null, p, null, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public Object parserJson(byte[] resp) {
				reply[0] = resp;
				return super.parserJson(resp);
			}
		};
		page.refreshSync(p);
		JSONArray result = result(reply[0]);
		if (result == null) {
			return -1;
		}
		JSONObject o = result.optJSONObject(0);
		return o == null ? 0 : parseId(o.optString("msg_id"));
	}

	/** The newest entries of a log (at most max), oldest first; null when the server is not reached. */
	static List<Entry> read(String log, int max) {
		final UploadGetChatMsgListData up = new UploadGetChatMsgListData();
		up.crd = log;
		up.tid = 0;
		up.pno = 1;
		up.pse = max;
		up.cmd = "0";
		final byte[][] reply = new byte[1][];
		GetChatMsgListPage page = new GetChatMsgListPage(null, up, null, null) {
			private static final long serialVersionUID = 1L;

			@Override
			public Object parserJson(byte[] data) {
				reply[0] = data;
				return super.parserJson(data);
			}
		};
		page.refreshSync(up);
		JSONArray result = result(reply[0]);
		if (result == null) {
			return null;
		}
		List<Entry> list = new ArrayList<Entry>();
		JSONObject first = result.optJSONObject(0);
		JSONArray logs = first == null ? null : first.optJSONArray("logs");
		if (logs != null) {
			for (int i = 0; i < logs.length(); i++) {
				JSONObject o = logs.optJSONObject(i);
				if (o != null) {
					list.add(new Entry(parseId(o.optString("msg_id")), o.optString("msg_info", "")));
				}
			}
		}
		return list;
	}

	/** The id of a log's newest entry (0 for an empty log), or -1 when the server is not reached. */
	static long newestId(String log) {
		List<Entry> l = read(log, 1);
		if (l == null) {
			return -1;
		}
		long id = 0;
		for (Entry e : l) {
			id = Math.max(id, e.id);
		}
		return id;
	}

	/** Uploads a file; its URL on the server, or null. */
	static String upload(File file) {
		if (file == null || !file.isFile()) {
			return null;
		}
		UpFilePageData d = new UpFilePageData();
		d.phc = file.getAbsolutePath();
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		d.phe = dot >= 0 ? name.substring(dot + 1) : "jpg";
		UpFilePage page = new UpFilePage(null);
		page.refreshSync(d);
		return page.url == null || page.url.length() == 0 ? null : page.url;
	}

	/** The result array of a good reply, else null. */
	private static JSONArray result(byte[] reply) {
		if (reply == null) {
			return null;
		}
		try {
			JSONObject o = new JSONObject(new String(reply, "UTF-8"));
			if (!OK.equals(o.optString("errcode", OK))) {
				return null;
			}
			JSONArray a = o.optJSONArray("result");
			return a == null ? new JSONArray() : a;
		} catch (Exception e) {
			return null;
		}
	}

	private static long parseId(String s) {
		try {
			return Long.parseLong(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
