/*
 * Stand-in for the app's own server (test and demo use only): the catalogue read from
 * data/catalog.json (categories, radios with weekly schedules, albums and their chapters, DJs,
 * live rooms, communities...) and the builders that turn it into the JSON objects the app's
 * parsers read. Times come from the server clock; URLs point back at the server itself.
 */
package stubserver;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.parser.Feature;

final class Catalog {
	static final long MINUTE = 60000L;
	static final long DAY = 24 * 60 * MINUTE;

	/** One chapter of an album, listed or generated from the album's chapter_gen. */
	static final class Chapter {
		String id;
		String name;
		int seq;
		String audio;
		long uptime;
		JSONObject album;
	}

	final StubServer srv;
	final JSONObject root;
	final Map<String, JSONObject> categories = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> areas = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> types = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> djs = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> albums = new LinkedHashMap<String, JSONObject>();
	final Map<String, List<Chapter>> chaptersByAlbum = new LinkedHashMap<String, List<Chapter>>();
	final Map<String, Chapter> chapters = new LinkedHashMap<String, Chapter>();
	final Map<String, JSONObject> radios = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> programs = new LinkedHashMap<String, JSONObject>();
	final Map<String, String> programRadio = new LinkedHashMap<String, String>();
	final Map<String, JSONObject> rooms = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> communities = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> posts = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> replies = new ArrayList<JSONObject>();
	/** Audio name to its length in seconds, measured from the file. */
	final Map<String, Integer> audioSeconds = new LinkedHashMap<String, Integer>();

	Catalog(StubServer srv, File dataDir) throws IOException {
		this.srv = srv;
		String text = new String(Files.readAllBytes(new File(dataDir, "catalog.json").toPath()), "UTF-8");
		root = JSON.parseObject(text, Feature.OrderedField);
		index("categories", categories);
		index("radio_areas", areas);
		index("radio_types", types);
		index("djs", djs);
		index("albums", albums);
		index("radios", radios);
		index("live_rooms", rooms);
		index("communities", communities);
		index("posts", posts);
		replies.addAll(J.objects(root, "replies"));
		File audioDir = new File(dataDir, "media/audio");
		for (JSONObject album : albums.values()) {
			makeChapters(album, audioDir);
		}
		for (JSONObject radio : radios.values()) {
			for (JSONObject p : J.objects(radio, "schedule")) {
				programs.put(J.s(p, "id"), p);
				programRadio.put(J.s(p, "id"), J.s(radio, "id"));
			}
		}
	}

	private void index(String key, Map<String, JSONObject> into) {
		for (JSONObject o : J.objects(root, key)) {
			into.put(J.s(o, "id"), o);
		}
	}

	private void makeChapters(JSONObject album, File audioDir) {
		String aid = J.s(album, "id");
		List<Chapter> list = new ArrayList<Chapter>();
		List<JSONObject> listed = J.objects(album, "chapters");
		JSONObject gen = album.getJSONObject("chapter_gen");
		int count = gen != null ? J.i(gen, "count", 0) : listed.size();
		int every = gen != null ? J.i(gen, "every_days", 1) : 1;
		List<String> audios = gen != null ? J.strings(gen, "audio") : new ArrayList<String>();
		long newest = srv.startedAt - J.i(album, "uptime_days_ago", 0) * DAY;
		for (int seq = 1; seq <= count; seq++) {
			Chapter c = new Chapter();
			c.seq = seq;
			c.id = aid + String.format("%03d", seq);
			if (gen != null) {
				c.name = String.format(J.s(gen, "title"), seq);
				c.audio = audios.get((seq - 1) % audios.size());
			} else {
				c.name = J.s(listed.get(seq - 1), "name");
				c.audio = J.s(listed.get(seq - 1), "audio");
			}
			c.uptime = newest - (long) (count - seq) * every * DAY;
			c.album = album;
			if (!audioSeconds.containsKey(c.audio)) {
				audioSeconds.put(c.audio, Media.mp3Seconds(new File(audioDir, c.audio + ".mp3")));
			}
			list.add(c);
			chapters.put(c.id, c);
		}
		chaptersByAlbum.put(aid, list);
	}

	// ---------------------------------------------------------------- lookups

	String img(String name) {
		if (J.empty(name)) {
			return "";
		}
		if (name.startsWith("http://") || name.startsWith("https://")) {
			return name;
		}
		return srv.getBaseUrl() + "/img/" + name + ".png";
	}

	/** The protocol endpoint; list items carry it as details_url (their details are asked there). */
	String apiUrl() {
		return srv.getBaseUrl() + "/api/ServiceCenter.do";
	}

	String web(String path) {
		return srv.getBaseUrl() + path;
	}

	List<Chapter> chaptersOf(String albumId, boolean desc) {
		List<Chapter> l = chaptersByAlbum.get(albumId);
		List<Chapter> r = l == null ? new ArrayList<Chapter>() : new ArrayList<Chapter>(l);
		if (desc) {
			Collections.reverse(r);
		}
		return r;
	}

	List<JSONObject> albumsOfDj(String djId) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject a : albums.values()) {
			if (J.strings(a, "dj").contains(djId)) {
				r.add(a);
			}
		}
		return r;
	}

	/** The schedule entries of a radio on the day of cal, ordered by start. */
	List<JSONObject> programsOn(JSONObject radio, Calendar cal) {
		int week = cal.get(Calendar.DAY_OF_WEEK) - 1;
		List<JSONObject> r = new ArrayList<JSONObject>();
		for (JSONObject p : J.objects(radio, "schedule")) {
			List<String> days = J.strings(p, "days");
			if (days.isEmpty() || days.contains(Integer.toString(week))) {
				r.add(p);
			}
		}
		Collections.sort(r, new Comparator<JSONObject>() {
			public int compare(JSONObject a, JSONObject b) {
				return J.minutes(J.s(a, "start")) - J.minutes(J.s(b, "start"));
			}
		});
		return r;
	}

	Calendar cal(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		return c;
	}

	long dayStart(Calendar c) {
		Calendar d = (Calendar) c.clone();
		d.set(Calendar.HOUR_OF_DAY, 0);
		d.set(Calendar.MINUTE, 0);
		d.set(Calendar.SECOND, 0);
		d.set(Calendar.MILLISECOND, 0);
		return d.getTimeInMillis();
	}

	/** The programme of radio on air at time, or null. */
	JSONObject programAt(JSONObject radio, long time) {
		Calendar c = cal(time);
		int m = c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE);
		for (JSONObject p : programsOn(radio, c)) {
			if (J.minutes(J.s(p, "start")) <= m && m < J.minutes(J.s(p, "end"))) {
				return p;
			}
		}
		return null;
	}

	long roomStart(JSONObject room) {
		long anchor = srv.startedAt - srv.startedAt % MINUTE;
		return anchor + J.i(room, "start_offset_minutes", 0) * MINUTE;
	}

	long roomEnd(JSONObject room) {
		return roomStart(room) + J.i(room, "length_minutes", 60) * MINUTE;
	}

	boolean roomOver(JSONObject room) {
		return srv.now() >= roomEnd(room);
	}

	/** The live room of a radio that has not ended yet, or null. */
	JSONObject roomOfRadio(String radioId) {
		for (JSONObject room : rooms.values()) {
			if (J.s(room, "radio").equals(radioId) && !roomOver(room)) {
				return room;
			}
		}
		return null;
	}

	JSONObject roomByGroup(String groupId) {
		for (JSONObject room : rooms.values()) {
			if (J.s(room, "group_id").equals(groupId) || J.s(room, "id").equals(groupId)) {
				return room;
			}
		}
		return null;
	}

	/**
	 * The programme id a live room belongs to (numeric): its radio's programme on air now, or at the
	 * room's start while it has not begun (the app matches it with the current programme), else its
	 * group id.
	 */
	String roomProgramId(JSONObject room) {
		JSONObject radio = radios.get(J.s(room, "radio"));
		JSONObject p = radio == null ? null : programAt(radio, Math.max(srv.now(), roomStart(room)));
		return p == null ? J.s(room, "group_id") : J.s(p, "id");
	}

	// ---------------------------------------------------------------- builders

	/** A user as the parsers read a DJ-like owner: sex, username, nickname, photo, dj_id. */
	JSONObject owner(String who) {
		JSONObject dj = djs.get(who);
		if (dj != null) {
			return J.o("sex", J.s(dj, "sex"), "username", J.s(dj, "huanxin"), "nickname", J.s(dj, "name"),
					"photo", img(J.s(dj, "logo")), "dj_id", J.s(dj, "id"));
		}
		State.User u = srv.state.user(who);
		if (u != null) {
			return J.o("sex", u.sex, "username", u.registerName, "nickname", u.nickname, "photo", u.photoUrl(this), "dj_id", "");
		}
		return J.o("sex", "", "username", who, "nickname", who, "photo", img("user"), "dj_id", "");
	}

	JSONObject dj(JSONObject dj) {
		String id = J.s(dj, "id");
		return J.o("id", id, "name", J.s(dj, "name"), "type", 4, "logo", img(J.s(dj, "logo")), "photo", img(J.s(dj, "logo")),
				"icon", img(J.s(dj, "logo")), "sex", J.s(dj, "sex"), "intro", J.s(dj, "intro"),
				"introduction", J.s(dj, "introduction"), "huanxin", J.s(dj, "huanxin"),
				"listened_count", Integer.toString(J.i(dj, "listened_count", 0)),
				"followers_count", Integer.toString(J.i(dj, "followers_count", 0) + srv.state.followers(id)),
				"voice_count", Integer.toString(albumsOfDj(id).size()),
				"share_play_url", web("/web/share.html?dj=" + id), "url", "", "details_url", apiUrl(),
				"style", "STYLE_STARDJ_1");
	}

	JSONArray djList(List<String> ids) {
		JSONArray a = new JSONArray();
		for (String id : ids) {
			JSONObject d = djs.get(id);
			if (d != null) {
				a.add(dj(d));
			}
		}
		return a;
	}

	/** An album; full adds its DJs, owners, community and programmes (with their live rooms). */
	JSONObject album(JSONObject a, boolean full) {
		String id = J.s(a, "id");
		List<Chapter> chs = chaptersByAlbum.get(id);
		int n = chs == null ? 0 : chs.size();
		long uptime = n == 0 ? srv.startedAt : chs.get(n - 1).uptime;
		JSONObject o = J.o("id", id, "name", J.s(a, "name"), "type", 6, "logo", img(J.s(a, "logo")),
				"play_pic", img(J.s(a, "logo")), "intro", J.s(a, "intro"), "introduction", J.s(a, "introduction"),
				"author", J.s(a, "author"), "writer", J.s(a, "author"), "chapter_type", "1",
				"comment_count", Integer.toString(J.i(a, "comment_count", 0) + srv.state.commentCount("album", id)),
				"listened_count", Integer.toString(J.i(a, "listened_count", 0) + (int) srv.state.count("album", id, "listened_count")),
				"chapter_count", Integer.toString(n), "chapters_count", Integer.toString(n),
				"favorites_count", Integer.toString(J.i(a, "favorites_count", 0)),
				"up_status", J.s(a, "sort_by").equals("desc") ? "更新中" : "已完结",
				"uptime", J.dateTime(uptime), "style", "STYLE_ALBUM_1", "label", "", "label_color", "",
				"sort_by", J.s(a, "sort_by"), "album_direct", "false",
				"share_play_url", web("/web/share.html?album=" + id), "details_url", apiUrl(), "url", "");
		JSONObject cat = categories.get(J.s(a, "category"));
		o.put("category", cat == null ? "" : J.s(cat, "name"));
		if (full) {
			o.put("dj", djList(J.strings(a, "dj")));
			JSONArray owners = new JSONArray();
			for (String d : J.strings(a, "dj")) {
				// AlbumOwner reads id, name, logo, type
				JSONObject ow = owner(d);
				ow.put("id", d);
				ow.put("name", J.s(ow, "nickname"));
				ow.put("logo", J.s(ow, "photo"));
				ow.put("type", 4);
				owners.add(ow);
			}
			o.put("owner", owners);
			JSONArray comm = new JSONArray();
			JSONObject c = communities.get(J.s(a, "community"));
			if (c != null) {
				comm.add(community(c, null, false));
			}
			o.put("community", comm);
			o.put("program", albumPrograms(id));
		}
		return o;
	}

	/** The radio programmes that carry an album, with their weekly play times. */
	JSONArray albumPrograms(String albumId) {
		JSONArray r = new JSONArray();
		for (JSONObject radio : radios.values()) {
			for (JSONObject p : J.objects(radio, "schedule")) {
				if (J.s(p, "album").equals(albumId)) {
					r.add(program(radio, p, srv.now(), true));
				}
			}
		}
		return r;
	}

	JSONArray albumList(List<String> ids) {
		JSONArray r = new JSONArray();
		for (String id : ids) {
			JSONObject a = albums.get(id);
			if (a != null) {
				r.add(album(a, false));
			}
		}
		return r;
	}

	String chapterUrl(Chapter c) {
		return srv.getBaseUrl() + "/media/chapter/" + c.id + ".mp3";
	}

	/** A size as the app's download screens read it: a number and its unit K or M ("23.7K"). */
	private static String sizeText(long bytes) {
		return bytes >= 1024 * 1024 ? String.format(java.util.Locale.ROOT, "%.1fM", bytes / 1048576.0)
				: String.format(java.util.Locale.ROOT, "%.1fK", bytes / 1024.0);
	}

	JSONObject chapter(Chapter c) {
		int secs = audioSeconds.containsKey(c.audio) ? audioSeconds.get(c.audio) : 0;
		String url = chapterUrl(c);
		String aid = J.s(c.album, "id");
		return J.o("id", c.id, "name", c.name, "type", 7, "logo", img(J.s(c.album, "logo")),
				"intro", J.s(c.album, "intro"), "duration", Integer.toString(secs),
				"size", sizeText(srv.media.audioSize(c.audio + ".mp3")),
				"play_url", url, "url", url, "download_url", url,
				"listened_count", Long.toString(1000 + c.seq * 7 + srv.state.count("chapter", c.id, "listened_count")),
				"uptime", J.fmt(c.uptime, "yyyy-MM-dd"), "album_id", aid,
				"album", J.o("id", aid, "name", J.s(c.album, "name"), "logo", img(J.s(c.album, "logo")),
						"type", 6, "sort_by", J.s(c.album, "sort_by")),
				"comment_count", Integer.toString(srv.state.commentCount("chapter", c.id)),
				"praise_count", Long.toString(srv.state.count("chapter", c.id, "praise_count")),
				"sequence_time", J.dateTime(c.uptime),
				"share_play_url", web("/web/share.html?chapter=" + c.id), "details_url", apiUrl(),
				"play_list", J.a(J.o("url", url)));
	}

	/** The live stream of a radio (HLS). */
	String liveUrl(String radioId) {
		return srv.getBaseUrl() + "/live/" + radioId + "/index.m3u8";
	}

	/** A radio; its programme list is the one on air now (program is then an array of one). */
	JSONObject radio(JSONObject r, boolean withProgram) {
		String id = J.s(r, "id");
		String url = liveUrl(id);
		JSONObject o = J.o("id", id, "name", J.s(r, "name"), "type", 2, "logo", img(J.s(r, "logo")),
				"intro", J.s(r, "intro"), "introduction", J.s(r, "intro"), "play_url", url,
				"code_rate", J.s(r, "code_rate"),
				"listened_count", Long.toString(J.i(r, "listened_count", 0) + srv.state.count("radio", id, "listened_count")),
				"style", J.s(r, "style"), "label", J.s(r, "fm_frequency"), "label_color", "#e74c3c",
				"fm_frequency", J.s(r, "fm_frequency"), "chat_room", J.s(r, "chat_room"),
				"chat_room_enable", J.s(r, "chat_room").equals("open") ? "1" : "0",
				"enable", "true", "share_play_url", web("/web/radio_share.html?radio=" + id),
				"details_url", apiUrl(), "play_list", J.a(J.o("url", url)));
		o.put("chat_room_id", "");
		JSONObject room = roomOfRadio(id);
		if (room != null) {
			o.put("chat_room_id", J.s(room, "group_id"));
		}
		JSONObject al = albums.get(J.s(r, "album"));
		if (al != null) {
			o.put("album", album(al, false));
		}
		if (withProgram) {
			JSONObject p = programAt(r, srv.now());
			JSONArray progs = new JSONArray();
			if (p != null) {
				progs.add(program(r, p, srv.now(), false));
			}
			o.put("program", progs);
			if (room != null) {
				o.put("crc", crc(room));
			}
		}
		return o;
	}

	/** The light radio object a programme carries. */
	JSONObject radioRef(JSONObject r) {
		String id = J.s(r, "id");
		return J.o("id", id, "name", J.s(r, "name"), "type", 2, "logo", img(J.s(r, "logo")), "play_url", liveUrl(id),
				"fm_frequency", J.s(r, "fm_frequency"), "enable", "true",
				"play_list", J.a(J.o("url", liveUrl(id))));
	}

	String replayUrl(String radioId, long day, String programId) {
		return srv.getBaseUrl() + "/replay/" + radioId + "/" + J.fmt(day, "yyyyMMdd") + "/" + programId + "/index.m3u8";
	}

	/**
	 * A programme as broadcast on the day of time: its play times, DJs, the replay once it has
	 * ended, and its live room (crc, an array) while both are on air.
	 */
	JSONObject program(JSONObject radio, JSONObject p, long time, boolean withRadio) {
		String pid = J.s(p, "id");
		String rid = J.s(radio, "id");
		Calendar c = cal(time);
		long day = dayStart(c);
		long start = day + J.minutes(J.s(p, "start")) * MINUTE;
		long end = day + J.minutes(J.s(p, "end")) * MINUTE;
		long now = srv.now();
		JSONArray playTime = new JSONArray();
		List<String> days = J.strings(p, "days");
		for (int w = 0; w < 7; w++) {
			if (days.isEmpty() || days.contains(Integer.toString(w))) {
				playTime.add(J.o("week", w, "start_time", J.s(p, "start"), "end_time", J.s(p, "end")));
			}
		}
		JSONObject o = J.o("id", pid, "name", J.s(p, "name"), "type", 3, "logo", img(J.s(radio, "logo")),
				"intro", J.s(p, "intro"), "introduction", J.s(p, "intro"),
				"start_time", J.s(p, "start"), "end_time", J.s(p, "end"),
				"playback_url", end <= now ? replayUrl(rid, day, pid) : "",
				"special_area", "", "comment_count", Integer.toString(srv.state.commentCount("program", pid)),
				"listened_count", Long.toString(500 + srv.state.count("program", pid, "listened_count")),
				"share_play_url", web("/web/share.html?program=" + pid),
				"play_time", playTime, "dj", djList(J.strings(p, "dj")));
		JSONArray crcs = new JSONArray();
		JSONObject room = roomOfRadio(rid);
		if (room != null && start <= now && now < end && roomStart(room) <= now) {
			crcs.add(crc(room));
		}
		o.put("crc", crcs);
		if (withRadio) {
			o.put("radio", radioRef(radio));
		}
		return o;
	}

	/** A live room (GetChatRoomConData): times around now, its albums, DJs and guests. */
	JSONObject crc(JSONObject room) {
		JSONArray guests = new JSONArray();
		for (JSONObject g : J.objects(room, "guest")) {
			guests.add(J.o("phone", J.s(g, "phone"), "name", J.s(g, "name"), "sex", J.s(g, "sex")));
		}
		String gid = J.s(room, "group_id");
		return J.o("id", J.s(room, "id"), "name", J.s(room, "topic"), "type", 48, "logo", img(J.s(room, "logo")),
				"topic", J.s(room, "topic"), "live_id", J.s(room, "id"),
				"start_time", J.dateTime(roomStart(room)), "end_time", J.dateTime(roomEnd(room)),
				"verify", J.s(room, "verify"), "group_id", gid, "p_id", roomProgramId(room),
				"mCount", Integer.toString(J.i(room, "members", 0) + srv.state.members(gid).size()),
				"album", albumList(J.strings(room, "album")), "dj", djList(J.strings(room, "dj")), "guest", guests);
	}

	JSONObject community(JSONObject c, State.User user, boolean full) {
		String id = J.s(c, "id");
		int posts = 0;
		for (JSONObject p : this.posts.values()) {
			if (J.s(p, "community").equals(id)) {
				posts++;
			}
		}
		int members = J.i(c, "user_count", 0) + (user != null && user.communities.contains(id) ? 1 : 0);
		JSONObject o = J.o("id", id, "name", J.s(c, "name"), "type", 37, "logo", img(J.s(c, "logo")),
				"intro", J.s(c, "intro"), "post_count", Integer.toString(posts + srv.state.postsAdded(id)),
				"user_conut", Integer.toString(members), "user_count", Integer.toString(members),
				"banner_pic", img("banner1"), "banner_text", J.s(c, "notice_board"),
				"create_time", J.dateTime(srv.startedAt - 100 * DAY), "status", "1");
		if (full) {
			int signs = J.i(c, "sign_count", 0) + srv.state.signsToday(id);
			o.put("sign_count", Integer.toString(signs));
			o.put("notice_board", J.s(c, "notice_board"));
			boolean added = user != null && (user.communities.contains(id) || user.subscriptions.contains(J.s(c, "album")));
			boolean signed = user != null && srv.state.signedToday(user, id);
			o.put("is_add", added ? "true" : "false");
			o.put("is_signed", signed ? "true" : "false");
			int level = user == null ? 0 : Math.min(9, 1 + user.signs(id) / 3);
			o.put("my_level", Integer.toString(level));
			o.put("my_level_value", Integer.toString(user == null ? 0 : user.signs(id) * 10));
			o.put("next_level_value", Integer.toString(level * 30 + 30));
		}
		JSONArray al = new JSONArray();
		JSONObject a = albums.get(J.s(c, "album"));
		if (a != null) {
			al.add(album(a, false));
		}
		o.put("album", al);
		o.put("dj", djList(J.strings(c, "dj")));
		return o;
	}

	/** A post; its content travels as a URL-encoded JSON array of parts. */
	JSONObject post(JSONObject p) {
		String id = J.s(p, "id");
		long t = srv.startedAt - J.i(p, "days_ago", 0) * DAY;
		String parts = JSON.toJSONString(J.a(J.o("type", "text", "text", J.s(p, "text"))));
		JSONObject c = communities.get(J.s(p, "community"));
		int replies = 0;
		for (JSONObject r : this.replies) {
			if (J.s(r, "post").equals(id)) {
				replies++;
			}
		}
		return J.o("id", id, "post_id", id, "name", J.s(p, "title"), "type", "post", "post_title", J.s(p, "title"),
				"content", J.s(p, "text"), "post_content", Des.urlEncode(parts),
				"is_top", J.s(p, "is_top").equals("true") ? "true" : "false",
				"is_essence", J.s(p, "is_essence").equals("true") ? "true" : "false",
				"is_online", "true", "is_offline", "false", "is_report", "false", "is_agree", "false",
				"agree_count", Integer.toString(J.i(p, "agree_count", 0)),
				"reply_count", Integer.toString(replies), "browse_count", Integer.toString(J.i(p, "browse_count", 0)),
				"browser_count", Integer.toString(J.i(p, "browse_count", 0)), "status", "1",
				"create_time", J.dateTime(t), "modify_time", J.dateTime(t),
				"user_id", J.s(p, "owner"), "community_id", J.s(p, "community"),
				"owner", owner(J.s(p, "owner")),
				"community", c == null ? J.o("id", "", "album", new JSONArray(), "dj", new JSONArray()) : community(c, null, false));
	}

	JSONObject category(JSONObject c, int type) {
		String id = J.s(c, "id");
		JSONArray children = new JSONArray();
		for (String tag : J.strings(c, "tags")) {
			children.add(J.o("id", id, "name", tag, "type", 1, "tag", tag));
		}
		return J.o("id", id, "name", J.s(c, "name"), "type", type, "show_type", 0, "logo", img(J.s(c, "logo")),
				"icon", img(J.s(c, "logo")), "intro", J.s(c, "intro"), "url", "", "children", children);
	}
}
