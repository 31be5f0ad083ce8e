/*
 * Stand-in for the app's own server (test and demo use only): the answer to each action of
 * /api/ServiceCenter.do, from the catalogue (Catalog) and the in-memory state (State).
 * "login" = the request's usr/usp must name a user (else errcode 100120).
 *
 * catalogue   getCategory/getAlbumTypes/getRadioAreas/getRadioTypes(pad) getAlbumList(tid,tag,ord,rtp)
 *             getTags(rtp,tid) getAlbumDetails(amd,pno,csb[,pse]) getSimilarAlbum(amd) getChapterDetails(chd)
 *             getDjDetails(djd) getDjAlbumList(djd) getDjList(tag,pno) getDJChaptersList(djd,pno)
 *             getDjDynamics(djd,pno,pse) getAlbumListByChannelID(chi) getRadioDetails(chi)
 *             getRadioProgramSchedule(chi,dte,date) getProgramDetails(pid) getProgramBackPlay(chi,pid,dte)
 * recommend   getRecommendTriple(rtp,rid | pno,pse; rtp=special&rid=SPECIAL) getSpecialList(rkt,rid,oby)
 *             getRecommendFlow(pno,pse) getRecommendSlide(rtp,rid) getRecommendLiveWithAC getNewPlayPages(rtp,rid,plu)
 *             getWelcomeInfo getPushDetails getRealAd(adl) getAdList getConfig getUmengMsg(uak,tig)
 *             upDataMessage getWeiboSendPics
 * search      superSearch(type|rtp,kwd,pno,pse) getHotSearchWords getCTR(loc,rid,rtp,tid)
 * comments    getComment(rid,rtp,mcd) upComment(rtp,rid,ctt,cps; login) apraise/appraiseRadio(ari,aro,arv)
 *             objectCount(rtp,rid,cot,cov) playHeartbeat(rtp,rid)
 * community   getCommunityDetails(mid) signCommunity(mid; login) getPostList(mid)
 * live room   getChatRoomCon(pid) enterChatRoom(rtp,rid) doChatRoomMember(crd,cra,cui,cun,cup,cus,tid)
 *             getChatUserInfo(tpf,uid) getChatRoomLog(crd,tid,pno,pse,cmd | without cmd: history)
 *             sendChatGroupMessage(crd,cui,cup,cun,cus,cmi,cmt,cmd,ust,sta,rtp) praiseChatRoomLog(crd,tid,cmd)
 *             chatRoomLogReport(crd,rpn,cmd,rpc) GetFilterKeyWords WeiXinGetActivity(amd,tid) RewardDJ(djd,pid,tid,...)
 * users       userLogin(pwd,un) userLoginByThirdParty(tpf,ats,uid) getUserInfo(none | un,run) userReg(pwd,pn,un,tid,unk)
 *             sendMSM(fsp,cnt) upUserInfo(unk,usx; login) upUserPassword(opw,npw,tid,pn,un) upUserPhoto(phc,phe; login)
 *             upFile(phc,phe) upUserWeiboAccessToken(wpf,uid; login) feedbackQuestion(cnq,cnt,cta)
 *             getFriends(login) friending(rid,rtp,rnm,opt; login) privateLetter(pno,pse; login)
 * integral    getIntegralList getIntegralMyInfo getIntegralMyHistory(pno; login) submitIntegral(iid,inm; login)
 *             submitTask(tmk; login) getTaskDetail(tmk) getTaskList getAccountInfo(login) getDefaultUserPhotos
 * logged only playHeartbeatLog vehicleUsers userPreference userClickPush runBindDevice upPushToken
 * Getui       getuiPush(cid,payload): a developer's message for a device; getuiPull(cid): the Getui
 *             stand-in (com.igexin.sdk.PushService) fetches them
 */
package stubserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

/**
 * Each action name maps to one handler, which builds a Reply from the catalogue c, read here only,
 * and from the mutable state st. Expected failures, such as a missing user, object or parameter,
 * come back as error Replies with one of the ERR_ codes below instead of exceptions.
 */
final class Api {
	/**
	 * The success code. Reply.ok uses it, and every error code below is another six-digit string
	 * of the same form.
	 */
	static final String OK = "100000";
	/** unknown action */
	static final String ERR_UNKNOWN_ACTION = "100001";
	/** enc missing its cipher, or a required parameter missing */
	static final String ERR_BAD_PARAMS = "100002";
	/** the object asked for does not exist */
	static final String ERR_NOT_FOUND = "100004";
	/** userLogin: wrong password */
	static final String ERR_WRONG_PASSWORD = "100111";
	/** userLogin: the account is not registered or not usable (the app's code) */
	static final String ERR_LOGIN_UNREGISTERED = "100112";
	/** upUserPassword: the old password does not match */
	static final String ERR_OLD_PASSWORD = "100113";
	/** the action needs a signed-in user (usr/usp) */
	static final String ERR_NOT_LOGGED_IN = "100120";
	/** getUserInfo: no such user (the app's code) */
	static final String ERR_USER_NOT_FOUND = "100218";
	/** submitIntegral / submitTask: done as often as the task's cycle allows */
	static final String ERR_TASK_DONE = "100301";

	/**
	 * The outcome of one action: the errcode, a result array that is never null, and an optional
	 * message that only msg sets.
	 */
	static final class Reply {
		final String errcode;
		final JSONArray result;
		String message;

		Reply(String errcode, JSONArray result) {
			this.errcode = errcode;
			// A null result becomes an empty array, so callers may pass null and whoever reads the
			// Reply never meets a null result.
			this.result = result == null ? new JSONArray() : result;
		}

		static Reply ok(JSONArray result) {
			return new Reply(OK, result);
		}

		/**
		 * A single object is wrapped into an array built by J.a, so single-object answers still
		 * travel as the first element of result.
		 */
		static Reply ok(JSONObject one) {
			return new Reply(OK, J.a(one));
		}

		static Reply error(String code) {
			return new Reply(code, new JSONArray());
		}

		/**
		 * Sets the message and returns this Reply, so it chains as in Reply.error(code).msg(text).
		 */
		Reply msg(String m) {
			message = m;
			return this;
		}
	}

	/** One request: its parameters and the user its usr/usp name (or null). */
	final class Req {
		final String action;
		final Map<String, String> params;
		final State.User user;

		/**
		 * params must be assigned before user, because p reads the params field. The session is
		 * looked up once, from usr and usp. Wrong or missing credentials leave user null, and the
		 * handlers that need a signed-in user answer ERR_NOT_LOGGED_IN.
		 */
		Req(String action, Map<String, String> params) {
			this.action = action;
			this.params = params;
			this.user = srv.state.session(p("usr"), p("usp"));
		}

		/**
		 * A missing key reads as the empty string and values are trimmed, so callers never see
		 * null, and a value of only spaces becomes "".
		 */
		String p(String key) {
			String v = params.get(key);
			return v == null ? "" : v.trim();
		}

		/** The first of the keys that has a value. */
		String any(String... keys) {
			// Keys are tried in the order given. For any("chi", "rid", "id") with rid=5 and id=7
			// the answer is "5"; if none of the keys has a value, the answer is "".
			for (String k : keys) {
				if (!J.empty(p(k))) {
					return p(k);
				}
			}
			return "";
		}

		/**
		 * J.toInt parses the already trimmed value and falls back to def. Callers clamp the result
		 * with Math.max where a page number or size below 1 would matter.
		 */
		int pi(String key, int def) {
			return J.toInt(p(key), def);
		}

		/** Who praises or counts: the user, else the device. */
		String who() {
			// Without a user, praise and counts are keyed by device: imei=123 counts as
			// "imei:123". With no imei either, every such device shares the key "imei:".
			return user != null ? user.registerName : "imei:" + p("imei");
		}
	}

	private final StubServer srv;
	private final Catalog c;
	/**
	 * The catalogue and state are taken from srv once; the handlers use c and st rather than going
	 * back to srv for them.
	 */
	private final State st;

	Api(StubServer srv) {
		this.srv = srv;
		this.c = srv.catalog;
		this.st = srv.state;
	}

	/**
	 * The URL is rebuilt from the server's base URL on each call; list items and actions carry it
	 * as details_url.
	 */
	private String apiUrl() {
		return srv.getBaseUrl() + "/api/ServiceCenter.do";
	}

	/**
	 * Matching is exact and case-sensitive. The Req, and with it the session lookup, is built
	 * before dispatch, even for actions that ignore the user. A name that matches no branch falls
	 * through to the two checks at the end.
	 */
	Reply answer(String action, Map<String, String> params) {
		Req r = new Req(action, params);
		if ("getCategory".equals(action)) {
			// getCategory and getAlbumTypes both answer from the catalogue's categories list;
			// every call passes type 1 to categories.
			return categories("categories", 1);
		} else if ("getRadioAreas".equals(action)) {
			return categories("radio_areas", 1);
		} else if ("getRadioTypes".equals(action)) {
			return categories("radio_types", 1);
		} else if ("getAlbumTypes".equals(action)) {
			return categories("categories", 1);
		} else if ("getAlbumList".equals(action)) {
			return albumList(r);
		} else if ("getTags".equals(action)) {
			return tags(r);
		} else if ("getAlbumDetails".equals(action)) {
			return albumDetails(r);
		} else if ("getSimilarAlbum".equals(action)) {
			return similarAlbums(r);
		} else if ("getChapterDetails".equals(action)) {
			return chapterDetails(r);
		} else if ("getDjDetails".equals(action)) {
			return djDetails(r);
		} else if ("getDjAlbumList".equals(action)) {
			return djAlbums(r);
		} else if ("getDjList".equals(action)) {
			return djList(r);
		} else if ("getDJChaptersList".equals(action)) {
			return djChapters(r);
		} else if ("getDjDynamics".equals(action)) {
			return djDynamics(r);
		} else if ("getAlbumListByChannelID".equals(action)) {
			return radioAlbums(r);
		} else if ("getRadioDetails".equals(action)) {
			// getRadioDetails gives today's schedule (srv.now()), while getRadioProgramSchedule
			// gives the day chosen by dte or date through scheduleDay.
			return radioSchedule(r, r.any("chi", "rid", "id"), srv.now());
		} else if ("getRadioProgramSchedule".equals(action)) {
			return radioSchedule(r, r.p("chi"), scheduleDay(r));
		} else if ("getProgramDetails".equals(action)) {
			return programDetails(r);
		} else if ("getProgramBackPlay".equals(action)) {
			return programBackPlay(r);
		} else if ("getRecommendTriple".equals(action)) {
			return recommendTriple(r);
		} else if ("getSpecialList".equals(action)) {
			return specialList(r);
		} else if ("getRecommendFlow".equals(action)) {
			return recommendFlow(r);
		} else if ("getRecommendSlide".equals(action)) {
			return recommendSlide(r);
		} else if ("getRecommendLiveWithAC".equals(action)) {
			return recommendLive(r);
		} else if ("superSearch".equals(action)) {
			return search(r);
		} else if ("getHotSearchWords".equals(action)) {
			return Reply.ok(J.o("keywords", J.a(J.strings(c.root, "hot_words"))));
		} else if ("getCTR".equals(action)) {
			// getCTR only adds 1 to the ctr counter of rtp/rid and answers an empty list.
			st.add(r.p("rtp"), r.p("rid"), "ctr", 1);
			return Reply.ok(new JSONArray());
		} else if ("getComment".equals(action)) {
			return comments(r);
		} else if ("upComment".equals(action)) {
			return upComment(r);
		} else if ("getCommunityDetails".equals(action)) {
			return communityDetails(r);
		} else if ("signCommunity".equals(action)) {
			return signCommunity(r);
		} else if ("getPostList".equals(action)) {
			return postList(r);
		} else if ("getChatRoomCon".equals(action)) {
			return chatRoomCon(r);
		} else if ("enterChatRoom".equals(action)) {
			return enterChatRoom(r);
		} else if ("doChatRoomMember".equals(action)) {
			return chatRoomMember(r);
		} else if ("getChatUserInfo".equals(action)) {
			return chatUserInfo(r);
		} else if ("getChatRoomLog".equals(action)) {
			// the chat tab always sends cmd; the history page (UpChatHistoryData) never does
			return params.containsKey("cmd") ? chatLog(r) : chatHistory(r);
		} else if ("sendChatGroupMessage".equals(action)) {
			return sendChatMessage(r);
		} else if ("praiseChatRoomLog".equals(action)) {
			return praiseChatLog(r);
		} else if ("chatRoomLogReport".equals(action)) {
			return report(r);
		} else if ("GetFilterKeyWords".equals(action)) {
			return filterWords();
		} else if ("WeiXinGetActivity".equals(action)) {
			return activities(r);
		} else if ("RewardDJ".equals(action)) {
			return rewardDj(r);
		} else if ("getNewPlayPages".equals(action)) {
			return playPages(r);
		} else if ("getWelcomeInfo".equals(action)) {
			return welcome();
		} else if ("getPushDetails".equals(action)) {
			return pushDetails();
		} else if ("getRealAd".equals(action)) {
			return realAds(r);
		} else if ("getAdList".equals(action)) {
			return adList();
		} else if ("getUmengMsg".equals(action)) {
			// Echoes the device's imei and the tig sent, with a fixed data_type "android" and
			// push_duration "600".
			return Reply.ok(J.o("data_type", "android", "dufaultIMEI", r.p("imei"), "push_duration", "600",
					"tig", r.p("tig")));
		} else if ("upDataMessage".equals(action)) {
			return updates(r);
		} else if ("userLogin".equals(action)) {
			return login(r);
		} else if ("userLoginByThirdParty".equals(action)) {
			return loginThirdParty(r);
		} else if ("getUserInfo".equals(action)) {
			return getUserInfo(r);
		} else if ("userReg".equals(action)) {
			return register(r);
		} else if ("sendMSM".equals(action)) {
			return sendSms(r);
		} else if ("upUserInfo".equals(action)) {
			return upUserInfo(r);
		} else if ("upUserPassword".equals(action)) {
			return upUserPassword(r);
		} else if ("upUserPhoto".equals(action)) {
			return upUserPhoto(r);
		} else if ("upFile".equals(action)) {
			return upFile(r);
		} else if ("upUserWeiboAccessToken".equals(action)) {
			// upUserWeiboAccessToken is answered by bindQq, which accepts only wpf=qq.
			return bindQq(r);
		} else if ("feedbackQuestion".equals(action)) {
			return feedback(r);
		} else if ("getFriends".equals(action)) {
			return friends(r);
		} else if ("friending".equals(action)) {
			return friending(r);
		} else if ("getIntegralList".equals(action)) {
			return integralList(r);
		} else if ("getIntegralMyInfo".equals(action)) {
			return integralInfo(r);
		} else if ("getIntegralMyHistory".equals(action)) {
			return integralHistory(r);
		} else if ("submitIntegral".equals(action)) {
			// submitIntegral and submitTask share one handler but look for the task id under the
			// same keys in a different order.
			return submitTask(r, r.any("iid", "id", "tmk"));
		} else if ("submitTask".equals(action)) {
			return submitTask(r, r.any("tmk", "iid", "id"));
		} else if ("getTaskDetail".equals(action)) {
			return taskDetail(r, r.any("tmk", "id"));
		} else if ("getTaskList".equals(action)) {
			// An empty id makes taskDetail list every task.
			return taskDetail(r, "");
		} else if ("getAccountInfo".equals(action)) {
			return accountInfo(r);
		} else if ("getDefaultUserPhotos".equals(action)) {
			// Photos are numbered from 1 in catalogue order: the first entry of default_photos
			// gets id "1", the second "2".
			JSONArray a = new JSONArray();
			int i = 1;
			for (String p : J.strings(c.root, "default_photos")) {
				a.add(J.o("id", Integer.toString(i++), "url", c.img(p)));
			}
			return Reply.ok(a);
		} else if ("privateLetter".equals(action)) {
			return privateLetters(r);
		} else if ("objectCount".equals(action)) {
			return objectCount(r);
		} else if ("apraise".equals(action) || "appraiseRadio".equals(action)) {
			return praise(r);
		} else if ("playHeartbeat".equals(action)) {
			// One listen is counted for rid, under rtp or under "radio" when rtp is empty. Without
			// rid nothing is counted, but the reply still asks for the next heartbeat after an
			// interval of 60.
			if (!J.empty(r.p("rid"))) {
				st.add(J.empty(r.p("rtp")) ? "radio" : r.p("rtp"), r.p("rid"), "listened_count", 1);
			}
			return Reply.ok(J.o("interval", 60));
		} else if ("playHeartbeatLog".equals(action) || "vehicleUsers".equals(action) || "userPreference".equals(action)
				|| "userClickPush".equals(action) || "runBindDevice".equals(action)) {
			// These actions are only counted: kind "log", with the action name as the id, gains 1
			// per call.
			st.add("log", action, "count", 1);
			return Reply.ok(new JSONArray());
		} else if ("getuiPush".equals(action)) {
			// getuiPush holds a message for the device cid; getuiPull later hands the device its
			// held messages. Both cid and payload are required, and fresh task and message ids are
			// made for each push.
			if (J.empty(r.p("cid")) || J.empty(r.p("payload"))) {
				return Reply.error(ERR_BAD_PARAMS);
			}
			JSONObject m = J.o("payload", r.p("payload"), "taskid", st.newId("task"), "messageid", st.newId("msg"));
			st.holdGetui(r.p("cid"), m);
			return Reply.ok(m);
		} else if ("getuiPull".equals(action)) {
			// What takeGetui returns for cid is copied into a new list before it is wrapped, so
			// the reply holds its own list.
			return Reply.ok(new JSONArray(new ArrayList<Object>(st.takeGetui(r.p("cid")))));
		} else if ("upPushToken".equals(action)) {
			return Reply.ok(J.a("ok"));
		} else if ("getConfig".equals(action)) {
			return config();
		} else if ("getWeiboSendPics".equals(action)) {
			return Reply.ok(J.a(J.o("pic_url", c.img("banner1")), J.o("pic_url", c.img("banner2"))));
		}
		// Only an empty action gets an empty success. Any other unmatched name gets
		// ERR_UNKNOWN_ACTION, with the name in the message.
		if (J.empty(action)) {
			// SchemaActionPage posts to a URL its caller gives, without an action: nothing to do
			return Reply.ok(new JSONArray());
		}
		return Reply.error(ERR_UNKNOWN_ACTION).msg("unknown action " + action);
	}

	// ================================================================ catalogue

	private Reply categories(String key, int type) {
		// Each entry under key becomes a category record built by c.category and is tagged with
		// resource_type equal to the list key, for example "radio_areas".
		JSONArray a = new JSONArray();
		for (JSONObject o : J.objects(c.root, key)) {
			JSONObject cat = c.category(o, type);
			cat.put("resource_type", key);
			a.add(cat);
		}
		return Reply.ok(a);
	}

	/** Albums of a category (tid), with a tag, hot (ord=hot, by listeners) or newest first; radios of an area or radio type. */
	private Reply albumList(Req r) {
		// A tid naming a radio area or radio type, or rtp=radio, switches to radios. There an
		// empty tid lists every radio, and otherwise a radio matches when its area or its type
		// equals tid.
		String tid = r.p("tid");
		String tag = r.p("tag");
		JSONArray a = new JSONArray();
		if (c.areas.containsKey(tid) || c.types.containsKey(tid) || "radio".equals(r.p("rtp"))) {
			for (JSONObject radio : c.radios.values()) {
				if (J.empty(tid) || J.s(radio, "area").equals(tid) || J.s(radio, "type").equals(tid)) {
					a.add(item(c.radio(radio, true)));
				}
			}
			return Reply.ok(a);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject al : c.albums.values()) {
			// A tag matches one of the album's own tags or the name of its category. cat is null
			// when the album's category is not in the catalogue, and then only the album's own
			// tags count.
			JSONObject cat = c.categories.get(J.s(al, "category"));
			boolean inCat = J.empty(tid) || J.s(al, "category").equals(tid);
			boolean hasTag = J.empty(tag) || J.strings(al, "tags").contains(tag)
					|| (cat != null && J.s(cat, "name").equals(tag));
			if (inCat && hasTag) {
				list.add(al);
			}
		}
		// ord=hot sorts by listens; any other ord, or none, sorts newest first.
		sortAlbums(list, "hot".equals(r.p("ord")));
		for (JSONObject al : list) {
			a.add(item(c.album(al, false)));
		}
		return Reply.ok(a);
	}

	private void sortAlbums(List<JSONObject> list, final boolean hot) {
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				// Hot sorts by listened_count descending, so 300 comes before 120. Otherwise
				// uptime_days_ago sorts ascending, so an album 2 days old comes before one 10 days
				// old. Collections.sort is stable, so ties keep the order of c.albums.
				if (hot) {
					return J.i(y, "listened_count", 0) - J.i(x, "listened_count", 0);
				}
				return J.i(x, "uptime_days_ago", 0) - J.i(y, "uptime_days_ago", 0);
			}
		});
	}

	private Reply tags(Req r) {
		// The category is looked up by tid, then by rtp among the categories, then by tid among
		// radio areas and then radio types.
		JSONObject cat = c.categories.get(r.p("tid"));
		String rtp = r.p("rtp");
		if (cat == null) {
			cat = c.categories.get(rtp);
		}
		if (cat == null) {
			cat = c.areas.containsKey(r.p("tid")) ? c.areas.get(r.p("tid")) : c.types.get(r.p("tid"));
		}
		JSONArray values = new JSONArray();
		for (String t : J.strings(cat, "tags")) {
			values.add(J.o("name", t, "text", t, "id", t));
		}
		// record_type is "album" when rtp is empty or names a category; otherwise it is rtp
		// itself, so rtp=radio gives "radio".
		return Reply.ok(J.o("record_type", J.empty(rtp) || c.categories.containsKey(rtp) ? "album" : rtp,
				"type_id", J.s(cat, "id"), "type_name", J.s(cat, "name"), "values", values));
	}

	/** Gives list items the endpoint as details_url (the app requests an item's details there). */
	private JSONObject item(JSONObject o) {
		// Changes o in place and returns it, so callers can wrap a freshly built record inline.
		o.put("details_url", apiUrl());
		return o;
	}

	/**
	 * The paging marker: both id and next_page hold the next page number, or the next offset in
	 * search.
	 */
	private JSONObject more(String next) {
		return J.o("type", "more", "id", next, "next_page", next, "name", "更多");
	}

	private Reply albumDetails(Req r) {
		JSONObject al = c.albums.get(r.any("amd", "id", "rid"));
		if (al == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		String id = J.s(al, "id");
		String csb = r.p("csb");
		// A csb that is sent overrides the album's own sort_by. csb=desc, or no csb with
		// sort_by=desc, gives descending chapters; any other csb, such as asc, gives ascending.
		boolean desc = J.empty(csb) ? "desc".equals(J.s(al, "sort_by")) : "desc".equals(csb);
		// Page number and size are at least 1: pno=0, or a negative pse, becomes 1.
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = Math.max(1, r.pi("pse", 20));
		List<Catalog.Chapter> all = c.chaptersOf(id, desc);
		JSONObject o = c.album(al, true);
		JSONArray chs = new JSONArray();
		for (Catalog.Chapter ch : J.page(all, pno, pse)) {
			chs.add(c.chapter(ch));
		}
		// J.hasPage decides whether a more marker for page pno+1 follows this page; it sits inside
		// the chapters array.
		if (J.hasPage(all.size(), pno, pse)) {
			chs.add(more(Integer.toString(pno + 1)));
		}
		o.put("chapters", chs);
		o.put("page_number", pno);
		// all_number is the album's total number of chapters, not the count on this page.
		o.put("all_number", all.size());
		JSONArray chat = new JSONArray();
		for (JSONObject room : c.rooms.values()) {
			// chat holds the crc records of the rooms that list this album and have not ended.
			if (J.strings(room, "album").contains(id) && !c.roomOver(room)) {
				chat.add(c.crc(room));
			}
		}
		o.put("chat", chat);
		return Reply.ok(o);
	}

	private Reply similarAlbums(Req r) {
		String id = r.any("amd", "id", "rid", "aid");
		// With no id key sent, a parameter whose name is an album id is used. If several such
		// names exist, the last one the map iterates wins.
		if (J.empty(id)) {
			// a raw parameter string such as "1001"
			for (String k : r.params.keySet()) {
				if (c.albums.containsKey(k)) {
					id = k;
				}
			}
		}
		JSONObject al = c.albums.get(id);
		JSONArray a = new JSONArray();
		for (JSONObject other : c.albums.values()) {
			// al == null is tested first, so the DJ clause never reads an unknown album. Another
			// album qualifies when al is unknown, when it shares al's category, or when its DJ
			// list is non-empty and contained in al's DJs; an album with no DJs never matches by
			// the DJ rule.
			if (other != al && (al == null || J.s(other, "category").equals(J.s(al, "category"))
					|| !J.strings(other, "dj").isEmpty() && J.strings(al, "dj").containsAll(J.strings(other, "dj")))) {
				JSONObject o = c.album(other, false);
				// Similar albums carry empty chapters and chat arrays, unlike albumDetails.
				o.put("chapters", new JSONArray());
				o.put("chat", new JSONArray());
				a.add(o);
			}
		}
		return Reply.ok(a);
	}

	private Reply chapterDetails(Req r) {
		Catalog.Chapter ch = c.chapters.get(r.any("chd", "id", "rid"));
		if (ch == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		JSONObject o = c.chapter(ch);
		// The chapter record carries its album, built with the false flag as in lists.
		o.put("album", c.album(ch.album, false));
		return Reply.ok(o);
	}

	private Reply djDetails(Req r) {
		JSONObject dj = c.djs.get(r.any("djd", "id"));
		if (dj == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		JSONObject o = c.dj(dj);
		// is_follow is the string "true" or "false". It is "true" only for a signed-in user whose
		// follows hold this DJ's id.
		o.put("is_follow", r.user != null && r.user.follows.contains(J.s(dj, "id")) ? "true" : "false");
		o.put("album", c.albumList(albumIds(c.albumsOfDj(J.s(dj, "id")))));
		JSONArray progs = new JSONArray();
		// Programmes come from every radio's schedule where this DJ is listed, and each is built
		// against the current time.
		for (JSONObject radio : c.radios.values()) {
			for (JSONObject p : J.objects(radio, "schedule")) {
				if (J.strings(p, "dj").contains(J.s(dj, "id"))) {
					JSONObject po = c.program(radio, p, srv.now(), true);
					progs.add(po);
				}
			}
		}
		o.put("program", progs);
		return Reply.ok(o);
	}

	/**
	 * Keeps the order of albums.
	 */
	private static List<String> albumIds(List<JSONObject> albums) {
		List<String> r = new ArrayList<String>();
		for (JSONObject a : albums) {
			r.add(J.s(a, "id"));
		}
		return r;
	}

	private Reply djAlbums(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject al : c.albumsOfDj(r.any("djd", "id"))) {
			a.add(item(c.album(al, false)));
		}
		return Reply.ok(a);
	}

	/** DJs (type 4), ten a page, with a type 46 marker naming the next page. */
	private Reply djList(Req r) {
		String tag = r.p("tag");
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = r.pi("pse", 3); // DJListActivity sends no pse: small pages, so the few DJs page
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject dj : c.djs.values()) {
			if (J.empty(tag) || J.strings(dj, "tags").contains(tag)) {
				list.add(dj);
			}
		}
		JSONArray a = new JSONArray();
		for (JSONObject dj : J.page(list, pno, pse)) {
			a.add(item(c.dj(dj)));
		}
		if (J.hasPage(list.size(), pno, pse)) {
			JSONObject m = more(Integer.toString(pno + 1));
			// Here the more marker's type becomes the number 46 instead of the string "more";
			// search does the same.
			m.put("type", 46);
			a.add(m);
		}
		return Reply.ok(a);
	}

	/** Chapters of a DJ's albums, newest first. */
	private List<Catalog.Chapter> djChapterList(String djId) {
		List<Catalog.Chapter> list = new ArrayList<Catalog.Chapter>();
		for (JSONObject al : c.albumsOfDj(djId)) {
			list.addAll(c.chaptersOf(J.s(al, "id"), false));
		}
		Collections.sort(list, new Comparator<Catalog.Chapter>() {
			public int compare(Catalog.Chapter x, Catalog.Chapter y) {
				// Newest uptime first. Equal uptimes fall back to descending id as strings, so
				// "1001010" comes before "1001009".
				return x.uptime == y.uptime ? y.id.compareTo(x.id) : (y.uptime > x.uptime ? 1 : -1);
			}
		});
		return list;
	}

	private Reply djChapters(Req r) {
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = r.pi("pse", 20);
		List<Catalog.Chapter> list = djChapterList(r.any("djd", "id"));
		JSONArray a = new JSONArray();
		for (Catalog.Chapter ch : J.page(list, pno, pse)) {
			a.add(c.chapter(ch));
		}
		if (J.hasPage(list.size(), pno, pse)) {
			a.add(more(Integer.toString(pno + 1)));
		}
		return Reply.ok(a);
	}

	/** A DJ's chapters, posts and replies, newest first; the last element tells the paging. */
	private Reply djDynamics(Req r) {
		final String djId = r.any("djd", "id");
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = Math.max(1, r.pi("pse", 20));
		// Each item pairs a timestamp with its JSON, so chapters, posts and replies, which have
		// different shapes, sort together on slot 0.
		List<Object[]> items = new ArrayList<Object[]>();
		for (Catalog.Chapter ch : djChapterList(djId)) {
			JSONObject o = c.chapter(ch);
			o.put("type", "chapter");
			items.add(new Object[] {ch.uptime, o});
		}
		for (JSONObject p : c.posts.values()) {
			if (J.s(p, "owner").equals(djId)) {
				// A post is dated days_ago times Catalog.DAY before srv.startedAt, so days_ago 0
				// places it at server start.
				items.add(new Object[] {srv.startedAt - J.i(p, "days_ago", 0) * Catalog.DAY, c.post(p)});
			}
		}
		for (JSONObject rep : c.replies) {
			if (J.s(rep, "owner").equals(djId)) {
				// A reply sits 60000 ms earlier than a post with the same days_ago, so in
				// newest-first order it comes after such a post.
				long t = srv.startedAt - J.i(rep, "days_ago", 0) * Catalog.DAY - 60000;
				// The reply's post is looked up by its post id. An unknown id leaves an empty post
				// object in the item.
				JSONObject post = c.posts.get(J.s(rep, "post"));
				items.add(new Object[] {t, J.o("type", "reply", "id", J.s(rep, "id"), "name", J.s(rep, "text"),
						"content", J.s(rep, "text"), "user_id", djId, "quote_reply_id", "",
						"create_time", J.dateTime(t), "modify_time", J.dateTime(t), "flo", Integer.toString(J.i(rep, "floor", 1)),
						"owner", c.owner(djId), "post_id", J.s(rep, "post"), "post", post == null ? J.o() : c.post(post))});
			}
		}
		Collections.sort(items, new Comparator<Object[]>() {
			public int compare(Object[] x, Object[] y) {
				// Descending by the time in slot 0.
				return Long.compare((Long) y[0], (Long) x[0]);
			}
		});
		List<Object[]> page = J.page(items, pno, pse);
		JSONArray a = new JSONArray();
		for (Object[] o : page) {
			a.add(o[1]);
		}
		// The last element is a paging record, not an item: size is the number of items on this
		// page, sent beside the page_size and page_number asked for.
		a.add(J.o("size", Integer.toString(page.size()), "page_size", Integer.toString(pse),
				"page_number", Integer.toString(pno)));
		return Reply.ok(a);
	}

	private Reply radioAlbums(Req r) {
		JSONObject radio = c.radios.get(r.any("chi", "rid"));
		if (radio == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		// Album ids come in order: the radio's own album first, then each schedule entry's album
		// the first time it appears, with repeats skipped.
		List<String> ids = new ArrayList<String>();
		if (!J.empty(J.s(radio, "album"))) {
			ids.add(J.s(radio, "album"));
		}
		for (JSONObject p : J.objects(radio, "schedule")) {
			if (!J.empty(J.s(p, "album")) && !ids.contains(J.s(p, "album"))) {
				ids.add(J.s(p, "album"));
			}
		}
		JSONArray a = new JSONArray();
		for (String id : ids) {
			a.add(item(c.album(c.albums.get(id), true)));
		}
		return Reply.ok(a);
	}

	/** The day asked for: dte (yyyyMMdd), else date as a day offset ("0" today, "-1" yesterday). */
	private long scheduleDay(Req r) {
		// An eight-digit dte is parsed and moved to the current hour and minute, so the instant
		// falls at the present time of day on that day. A dte that is not eight digits, or fails
		// to parse, falls back to date as a day offset: date=-1 gives srv.now() minus one
		// Catalog.DAY, and no date gives now.
		String dte = r.p("dte");
		if (dte.matches("\\d{8}")) {
			try {
				// SimpleDateFormat parses in the JVM's default time zone; a new instance is made
				// per call.
				java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyyMMdd");
				Calendar day = c.cal(f.parse(dte).getTime());
				Calendar now = c.cal(srv.now());
				day.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
				day.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
				return day.getTimeInMillis();
			} catch (java.text.ParseException e) {
				// fall through to date
			}
		}
		return srv.now() + r.pi("date", 0) * Catalog.DAY;
	}

	/** The radio with the full programme list of one day (sorted by start), with replays of the ended ones. */
	private Reply radioSchedule(Req r, String radioId, long day) {
		JSONObject radio = c.radios.get(radioId);
		if (radio == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		JSONObject o = item(c.radio(radio, true));
		JSONArray progs = new JSONArray();
		// Each programme of that day's calendar is built with the requested instant as its
		// reference time.
		for (JSONObject p : c.programsOn(radio, c.cal(day))) {
			progs.add(c.program(radio, p, day, false));
		}
		o.put("program", progs);
		// date echoes the day asked for as yyyyMMdd.
		o.put("date", J.fmt(day, "yyyyMMdd"));
		return Reply.ok(o);
	}

	private Reply programDetails(Req r) {
		String pid = r.any("pid", "id");
		JSONObject p = c.programs.get(pid);
		if (p == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		// The radio comes from the programRadio index, keyed by programme id.
		JSONObject radio = c.radios.get(c.programRadio.get(pid));
		JSONObject o = c.program(radio, p, srv.now(), true);
		// aod is sent as an empty array; album is added only when the programme names a known
		// album.
		o.put("aod", new JSONArray());
		JSONObject al = c.albums.get(J.s(p, "album"));
		if (al != null) {
			o.put("album", c.album(al, false));
		}
		return Reply.ok(o);
	}

	private Reply programBackPlay(Req r) {
		JSONObject radio = c.radios.get(r.p("chi"));
		// Without a known chi, the radio that owns programme pid is used.
		if (radio == null && c.programs.containsKey(r.p("pid"))) {
			radio = c.radios.get(c.programRadio.get(r.p("pid")));
		}
		if (radio == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		long day = scheduleDay(r);
		JSONArray a = new JSONArray();
		for (JSONObject p : c.programsOn(radio, c.cal(day))) {
			JSONObject po = c.program(radio, p, day, false);
			// A programme is listed when it matches pid, or when no pid was sent, and its built
			// record has a non-empty playback_url; programmes without a replay URL are left out.
			if ((J.empty(r.p("pid")) || r.p("pid").equals(J.s(p, "id"))) && !J.empty(J.s(po, "playback_url"))) {
				a.add(J.o("id", J.s(p, "id"), "name", J.s(p, "name"), "start_time", J.s(p, "start"),
						"end_time", J.s(p, "end"), "playback_url", J.s(po, "playback_url")));
			}
		}
		return Reply.ok(a);
	}

	// ================================================================ recommendations

	/** do names of Action (the app's table): the target's keys travel in the action object. */
	JSONObject action(String doName, JSONObject target) {
		// event and do are set first and skipped while copying target, so target cannot override
		// them; every other key of target is copied. details_url defaults to the API endpoint when
		// target lacks one.
		JSONObject a = J.o("event", "click", "do", doName);
		for (Map.Entry<String, Object> e : target.entrySet()) {
			if (!e.getKey().equals("event") && !e.getKey().equals("do")) {
				a.put(e.getKey(), e.getValue());
			}
		}
		if (!a.containsKey("details_url")) {
			a.put("details_url", apiUrl());
		}
		return a;
	}

	/** The action a reference ("album:1001", "radio:1", "radio_info:1", "dj:d1", "chapter:1001001", "live:lr1", "category:101", "special:sp1", "entry:ad_in") opens. */
	JSONObject refAction(String ref) {
		// The reference is split at the first colon only, so "entry:a:b" has kind entry and id
		// "a:b", and a reference with no colon has an empty id. An unknown kind, or an id the
		// catalogue lacks, gives null.
		String[] kv = ref.split(":", 2);
		String kind = kv[0];
		String id = kv.length > 1 ? kv[1] : "";
		if (kind.equals("album") && c.albums.containsKey(id)) {
			return action("album_details", c.album(c.albums.get(id), false));
		} else if (kind.equals("radio") && c.radios.containsKey(id)) {
			return action("radio_play", c.radio(c.radios.get(id), true));
		} else if (kind.equals("radio_info") && c.radios.containsKey(id)) {
			return action("radio_details", c.radio(c.radios.get(id), false));
		} else if (kind.equals("dj") && c.djs.containsKey(id)) {
			return action("dj_details", c.dj(c.djs.get(id)));
		} else if (kind.equals("chapter") && c.chapters.containsKey(id)) {
			return action("chapter_play", c.chapter(c.chapters.get(id)));
		} else if (kind.equals("live") && c.rooms.containsKey(id)) {
			return action("enter_chat_room", c.crc(c.rooms.get(id)));
		} else if (kind.equals("category") && c.categories.containsKey(id)) {
			JSONObject cat = c.category(c.categories.get(id), 1);
			return action("album_category", cat);
		} else if (kind.equals("special")) {
			JSONObject sp = specials().getJSONObject(id);
			// A special is not checked against the catalogue here: its action opens getSpecialList
			// with type 22 and carries the special's title and special_type.
			return action("special_list", J.o("id", id, "name", J.s(sp, "title"), "type", 22,
					"action_name", "getSpecialList", "special_type", J.s(sp, "special_type"), "url", ""));
		} else if (kind.equals("entry") && entry(id) != null) {
			// an action written out in the catalogue (links, lists, resource types); paths point at this server
			JSONObject e = entry(id).clone();
			// Only a url starting with "/" is turned into a full address through c.web; other urls
			// pass as they are. The entry was cloned first, so this rewrite leaves the catalogue
			// unchanged.
			if (J.s(e, "url").startsWith("/")) {
				e.put("url", c.web(J.s(e, "url")));
			}
			return action(J.s(e, "do"), e);
		}
		return null;
	}

	/**
	 * Gives null when the catalogue has no entries object or no entry with that id; refAction
	 * relies on this null to reject unknown entries.
	 */
	private JSONObject entry(String id) {
		JSONObject e = c.root.getJSONObject("entries");
		return e == null ? null : e.getJSONObject(id);
	}

	/**
	 * An empty object stands in for a missing specials section, so callers can use containsKey and
	 * getJSONObject on it without a null check.
	 */
	private JSONObject specials() {
		JSONObject s = c.root.getJSONObject("specials");
		return s == null ? new JSONObject() : s;
	}

	/** A recommendation card (Content) for a reference. */
	JSONObject content(String ref) {
		String[] kv = ref.split(":", 2);
		String kind = kv[0];
		String id = kv.length > 1 ? kv[1] : "";
		// refAction is resolved first: a reference it rejects gives no card at all. For the kinds
		// it checks, the lookups below therefore find their object.
		JSONObject act = refAction(ref);
		if (act == null) {
			return null;
		}
		String pic = "";
		String title = "";
		String sub = "";
		String count = "";
		String style = "";
		String start = "";
		String end = "";
		JSONObject crc = null;
		// Each kind fills the picture, title, subtitle, count and style it has; anything a kind
		// does not set stays "".
		if (kind.equals("album")) {
			JSONObject al = c.albums.get(id);
			pic = c.img(J.s(al, "logo"));
			title = J.s(al, "name");
			sub = J.s(al, "intro");
			count = Integer.toString(J.i(al, "listened_count", 0));
			style = "STYLE_ALBUM_1";
		} else if (kind.equals("radio_info")) {
			JSONObject radio = c.radios.get(id);
			pic = c.img(J.s(radio, "logo"));
			title = J.s(radio, "name");
			sub = J.s(radio, "intro");
			style = J.s(radio, "style");
		} else if (kind.equals("radio")) {
			JSONObject radio = c.radios.get(id);
			// A playing radio shows its current programme, c.programAt at now, as the subtitle,
			// along with its start and end; with nothing on air these stay empty.
			JSONObject p = c.programAt(radio, srv.now());
			pic = c.img(J.s(radio, "logo"));
			title = J.s(radio, "name");
			sub = p == null ? "" : J.s(p, "name");
			start = p == null ? "" : J.s(p, "start");
			end = p == null ? "" : J.s(p, "end");
			count = Integer.toString(J.i(radio, "listened_count", 0));
			style = J.s(radio, "style");
			// crc is attached only when the radio has a live room.
			JSONObject room = c.roomOfRadio(id);
			if (room != null) {
				crc = c.crc(room);
			}
		} else if (kind.equals("dj")) {
			JSONObject dj = c.djs.get(id);
			pic = c.img(J.s(dj, "logo"));
			title = J.s(dj, "name");
			sub = J.s(dj, "intro");
			count = Integer.toString(J.i(dj, "followers_count", 0));
			style = "STYLE_STARDJ_1";
		} else if (kind.equals("chapter")) {
			Catalog.Chapter ch = c.chapters.get(id);
			pic = c.img(J.s(ch.album, "logo"));
			title = ch.name;
			sub = J.s(ch.album, "name");
		} else if (kind.equals("live")) {
			JSONObject room = c.rooms.get(id);
			pic = c.img(J.s(room, "logo"));
			title = J.s(room, "topic");
			List<String> names = new ArrayList<String>();
			for (String d : J.strings(room, "dj")) {
				names.add(J.s(c.djs.get(d), "name"));
			}
			sub = join(names, " ");
			start = J.dateTime(c.roomStart(room));
			end = J.dateTime(c.roomEnd(room));
			// A room's count is the catalogue's members figure plus the members joined in state
			// under its group id: 120 plus 3 joined gives "123".
			count = Integer.toString(J.i(room, "members", 0) + st.members(J.s(room, "group_id")).size());
			crc = c.crc(room);
		} else if (kind.equals("category")) {
			JSONObject cat = c.categories.get(id);
			pic = c.img(J.s(cat, "logo"));
			title = J.s(cat, "name");
			sub = J.s(cat, "intro");
		} else if (kind.equals("special")) {
			JSONObject sp = specials().getJSONObject(id);
			pic = c.img("banner2");
			title = J.s(sp, "title");
		} else if (kind.equals("entry")) {
			JSONObject e = entry(id);
			pic = c.img(J.s(e, "logo"));
			title = J.empty(J.s(e, "title")) ? J.s(e, "name") : J.s(e, "title");
			sub = J.s(e, "intro");
		}
		// Every card has the same frame: background holds the picture and the single action,
		// corner_ne holds the count, ref echoes the reference, and uptime is the server start for
		// every card.
		JSONObject o = J.o("background", J.o("pic_spec", "1x1", "pic_url", pic, "text", title, "action", J.a(act)),
				"title", J.o("text", title, "color", "#333333"), "subtitle1", J.o("text", sub, "color", "#999999"),
				"corner_sw", J.o("text", "", "color", "#fc6137"), "corner_ne", J.o("text", count),
				"uptime", J.dateTime(srv.startedAt), "start_time", start, "end_time", end, "style", style,
				"acts", new JSONArray(), "ref", ref);
		if (crc != null) {
			o.put("crc", crc);
		}
		return o;
	}

	private static String join(List<String> l, String sep) {
		// sep goes only between items; an empty list gives "".
		StringBuilder sb = new StringBuilder();
		for (String s : l) {
			if (sb.length() > 0) {
				sb.append(sep);
			}
			sb.append(s);
		}
		return sb.toString();
	}

	/** The references a section lists: its items, or those its "from" names. */
	private List<String> sectionRefs(JSONObject sec, String rid) {
		// "{rid}" in from is replaced by the request's rid, so a page can name "category:{rid}"
		// and list the category asked for.
		String from = J.s(sec, "from").replace("{rid}", rid);
		List<String> refs = new ArrayList<String>();
		if (from.equals("radios")) {
			for (String id : c.radios.keySet()) {
				refs.add("radio:" + id);
			}
		} else if (from.equals("djs")) {
			for (String id : c.djs.keySet()) {
				refs.add("dj:" + id);
			}
		} else if (from.equals("categories")) {
			for (String id : c.categories.keySet()) {
				refs.add("category:" + id);
			}
		} else if (from.equals("live")) {
			for (JSONObject room : c.rooms.values()) {
				if (!c.roomOver(room)) {
					refs.add("live:" + J.s(room, "id"));
				}
			}
		} else if (from.startsWith("albums_by_")) {
			List<JSONObject> l = new ArrayList<JSONObject>(c.albums.values());
			// albums_by_time sorts newest first; any other albums_by_ suffix, such as
			// albums_by_listen, sorts by listens.
			sortAlbums(l, !from.equals("albums_by_time"));
			for (JSONObject al : l) {
				refs.add("album:" + J.s(al, "id"));
			}
		} else if (from.startsWith("category:")) {
			// substring(9) drops "category:". An id that is not a known category lists every album
			// rather than none.
			String cat = from.substring(9);
			for (JSONObject al : c.albums.values()) {
				if (!c.categories.containsKey(cat) || J.s(al, "category").equals(cat)) {
					refs.add("album:" + J.s(al, "id"));
				}
			}
		} else {
			// Any other from, including none, uses the section's explicit items list.
			refs.addAll(J.strings(sec, "items"));
		}
		return refs;
	}

	private JSONObject section(String layout, String title, String specialId, List<String> refs) {
		JSONArray content = new JSONArray();
		for (String ref : refs) {
			JSONObject card = content(ref);
			// References that give no card are dropped, so a section can hold fewer cards than
			// references, or none.
			if (card != null) {
				content.add(card);
			}
		}
		JSONObject t = J.o("text", title, "special_id", specialId);
		// A "more" shortcut opening the special is added only when specialId names an entry of
		// specials.
		if (specials().containsKey(specialId)) {
			JSONObject act = refAction("special:" + specialId);
			t.put("shortcut", J.o("text", "更多", "color", "#999999", "action", J.a(act)));
		}
		return J.o("layout", layout, "title", t, "content", content);
	}

	/** A recommendation page: {title{text, special_type}, data:[{layout, title{...}, content:[Content]}]}. */
	JSONObject recommendPage(JSONObject page, String rid) {
		JSONArray data = new JSONArray();
		for (JSONObject sec : J.objects(page, "sections")) {
			// each_category grows into one section per category, titled with the category's name
			// and holding its albums, with no special id.
			if ("each_category".equals(J.s(sec, "from"))) {
				for (JSONObject cat : c.categories.values()) {
					List<String> refs = new ArrayList<String>();
					for (JSONObject al : c.albums.values()) {
						if (J.s(al, "category").equals(J.s(cat, "id"))) {
							refs.add("album:" + J.s(al, "id"));
						}
					}
					data.add(section(J.s(sec, "layout"), J.s(cat, "name"), "", refs));
				}
			} else {
				data.add(section(J.s(sec, "layout"), J.s(sec, "title"), J.s(sec, "special_id"), sectionRefs(sec, rid)));
			}
		}
		return J.o("title", J.o("text", J.s(page, "title"), "special_type", J.s(page, "special_type")), "data", data);
	}

	private Reply recommendTriple(Req r) {
		String rtp = r.p("rtp");
		JSONObject rec = c.root.getJSONObject("recommend");
		JSONObject alias = c.root.getJSONObject("recommend_alias");
		if ("special".equals(rtp)) {
			// what a special list recommends besides itself (SecSpecialListActivity asks after getSpecialList)
			JSONObject sp = specials().getJSONObject(r.p("rid"));
			// An rid that names no special falls through to the ordinary recommend pages below.
			if (sp != null) {
				// The special's own recommend sections are used when present; otherwise its
				// sections.
				JSONObject page = J.o("title", J.s(sp, "title"), "special_type", "special",
						"sections", sp.containsKey("recommend") ? sp.get("recommend") : sp.get("sections"));
				return Reply.ok(recommendPage(page, r.p("rid")));
			}
		}
		// rtp picks a recommend page directly, else through recommend_alias, else "home"; an rtp
		// found in neither gives the home page.
		String key = rec.containsKey(rtp) ? rtp : alias != null && alias.containsKey(rtp) ? alias.getString(rtp) : "home";
		return Reply.ok(recommendPage(rec.getJSONObject(key), r.p("rid")));
	}

	private Reply specialList(Req r) {
		JSONObject sp = specials().getJSONObject(r.any("rid", "id"));
		if (sp == null && !J.empty(r.p("rkt")) && !"fromid".equals(r.p("rkt"))) {
			// the ranking form (SecRankingListView: rkt, rid, oby "2" hottest / "1" newest)
			sp = J.o("title", "排行榜", "special_type", "ranking", "sections", J.a(J.o("layout", "word", "title", "排行榜",
					"from", "1".equals(r.p("oby")) ? "albums_by_time" : "albums_by_listen")));
		}
		// An unknown rid without the ranking form, or with rkt=fromid, answers ERR_NOT_FOUND.
		if (sp == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		return Reply.ok(recommendPage(sp, r.p("rid")));
	}

	private Reply recommendFlow(Req r) {
		// The flow references are paged before cards are built, so a page holds fewer than pse
		// cards when some references give no card.
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = Math.max(1, r.pi("pse", 5));
		JSONArray a = new JSONArray();
		for (String ref : J.page(J.strings(c.root, "flow"), pno, pse)) {
			JSONObject card = content(ref);
			if (card != null) {
				a.add(card);
			}
		}
		return Reply.ok(a);
	}

	private Reply recommendSlide(Req r) {
		JSONObject slides = c.root.getJSONObject("slides");
		String rtp = r.p("rtp");
		// Slides are taken for rtp when slides has that key, else from the default list.
		List<JSONObject> list = J.objects(slides, slides.containsKey(rtp) ? rtp : "default");
		JSONArray a = new JSONArray();
		for (JSONObject s : list) {
			// A slide whose ref resolves to nothing still appears, with an empty action list.
			JSONObject act = refAction(J.s(s, "ref"));
			a.add(J.o("pic_url", c.img(J.s(s, "pic")), "background", "#34495e", "title", J.s(s, "title"),
					"subtitle", "", "label", "", "label_color", "#fc6137", "style", "",
					"action", act == null ? new JSONArray() : J.a(act)));
		}
		return Reply.ok(a);
	}

	/** Live-room cards, the rooms on air first. */
	private Reply recommendLive(Req r) {
		List<JSONObject> rooms = new ArrayList<JSONObject>();
		for (JSONObject room : c.rooms.values()) {
			if (!c.roomOver(room)) {
				rooms.add(room);
			}
		}
		// Rooms that have not ended are sorted by start time, earliest first.
		Collections.sort(rooms, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				return Long.compare(c.roomStart(x), c.roomStart(y));
			}
		});
		JSONArray a = new JSONArray();
		for (JSONObject room : rooms) {
			JSONObject card = content("live:" + J.s(room, "id"));
			// the Live tab keeps a card only when its first action plays a radio on air (Content.checkLive)
			JSONObject radio = c.radios.get(J.s(room, "radio"));
			if (radio != null) {
				card.getJSONObject("background").getJSONArray("action").add(0, action("radio_play", c.radio(radio, true)));
			}
			a.add(card);
		}
		return Reply.ok(a);
	}

	/** Items whose names hold the keyword, of one kind (rtp: all, radio, album, chapter, dj, community). */
	private Reply search(Req r) {
		String type = r.any("rtp", "type", "stp");
		String kwd = r.any("kwd", "keyword", "key");
		// the search screens send pno as the offset of the first item (0, 10, 20 ...)
		int from = Math.max(0, r.pi("pno", 0));
		int pse = Math.max(1, r.pi("pse", 10));
		// An empty type, or "all", searches every kind. Results are appended in a fixed order of
		// kinds: radios, albums, chapters, DJs, communities.
		boolean all = J.empty(type) || type.equals("all");
		List<JSONObject> found = new ArrayList<JSONObject>();
		if (all || type.equals("radio")) {
			for (JSONObject radio : c.radios.values()) {
				if (J.holds(J.s(radio, "name"), kwd) || J.holds(J.s(radio, "fm_frequency"), kwd)) {
					found.add(item(c.radio(radio, true)));
				}
			}
		}
		if (all || type.equals("album")) {
			for (JSONObject al : c.albums.values()) {
				if (J.holds(J.s(al, "name"), kwd)) {
					found.add(item(c.album(al, false)));
				}
			}
		}
		if (all || type.equals("chapter")) {
			for (Catalog.Chapter ch : c.chapters.values()) {
				if (J.holds(ch.name, kwd)) {
					found.add(c.chapter(ch));
				}
			}
		}
		if (all || type.equals("dj")) {
			for (JSONObject dj : c.djs.values()) {
				if (J.holds(J.s(dj, "name"), kwd)) {
					found.add(item(c.dj(dj)));
				}
			}
		}
		if (all || type.equals("community")) {
			for (JSONObject cm : c.communities.values()) {
				if (J.holds(J.s(cm, "name"), kwd)) {
					found.add(item(c.community(cm, r.user, false)));
				}
			}
		}
		JSONArray a = new JSONArray();
		// The window is clamped to the results. With 23 results and pse 10, pno=10 returns results
		// 10 to 19 and a marker whose id is "20"; pno=20 returns 20 to 22 and no marker; an offset
		// past the end returns an empty list.
		a.addAll(found.subList(Math.min(from, found.size()), Math.min(from + pse, found.size())));
		if (from + pse < found.size()) {
			JSONObject m = more(Integer.toString(from + pse));
			m.put("type", 46);
			a.add(m);
		}
		return Reply.ok(a);
	}

	// ================================================================ comments, communities

	private JSONObject commentJson(State.Comment cm) {
		// Nickname, photo and sex come from c.owner of the stored user name, and both name and
		// nickname carry the nickname. comment_count starts at 0 and is overwritten in comments.
		JSONObject owner = c.owner(cm.user);
		return J.o("type", "content", "id", cm.id, "name", J.s(owner, "nickname"), "register_name", cm.user,
				"nickname", J.s(owner, "nickname"), "photo", J.s(owner, "photo"), "content", cm.text,
				"sex", J.s(owner, "sex"), "create_time", J.dateTime(cm.time), "floor", cm.floor, "comment_count", 0,
				"cps", cm.position, "rtp", cm.rtp, "rid", cm.rid);
	}

	/** Comments newest first, 20 a page; mcd is "-1" for the first page, then the "more" id. */
	private Reply comments(Req r) {
		// mcd is read as an offset; "-1" for the first page clamps to 0. With 45 comments and pse
		// 20: mcd -1 gives 0 to 19 and marker "20"; mcd 20 gives 20 to 39 and marker "40"; mcd 40
		// gives 40 to 44 and no marker.
		List<State.Comment> all = st.comments(r.p("rtp"), r.p("rid"));
		int from = Math.max(0, r.pi("mcd", 0));
		int pse = Math.max(1, r.pi("pse", 20));
		JSONArray a = new JSONArray();
		for (int i = from; i < all.size() && i < from + pse; i++) {
			// the app reads comment_count of a page's first comment as the object's total
			a.add(commentJson(all.get(i)).fluentPut("comment_count", all.size()));
		}
		if (from + pse < all.size()) {
			a.add(more(Integer.toString(from + pse)));
		}
		return Reply.ok(a);
	}

	private Reply upComment(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		String text = r.any("ctt", "cnt", "content");
		if (J.empty(r.p("rid")) || J.empty(text)) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		// An empty rtp is stored as "chapter". cps is stored as the comment's position, and the
		// comment is stamped with the current time.
		State.Comment cm = st.addComment(J.empty(r.p("rtp")) ? "chapter" : r.p("rtp"), r.p("rid"), r.user.registerName, text,
				r.p("cps"), srv.now());
		return Reply.ok(commentJson(cm));
	}

	private Reply communityDetails(Req r) {
		JSONObject cm = c.communities.get(r.any("mid", "id"));
		if (cm == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		return Reply.ok(c.community(cm, r.user, true));
	}

	private Reply signCommunity(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		JSONObject cm = c.communities.get(r.any("mid", "id"));
		if (cm == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		// status is "1" when st.sign reports a new sign-in and "0" otherwise; the community record
		// is rebuilt after signing.
		boolean fresh = st.sign(r.user, J.s(cm, "id"));
		JSONObject o = c.community(cm, r.user, true);
		o.put("status", fresh ? "1" : "0");
		return Reply.ok(o);
	}

	private Reply postList(Req r) {
		String cid = r.any("mid", "cid", "community_id", "id");
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = Math.max(1, r.pi("pse", 20));
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject p : c.posts.values()) {
			// cid matches a post's community or its owner, so a DJ id lists that DJ's posts. With
			// no id, every post is listed.
			if (J.empty(cid) || J.s(p, "community").equals(cid) || J.s(p, "owner").equals(cid)) {
				JSONObject o = c.post(p);
				// the post list reads owner as an array (dynamics read one object)
				o.put("owner", J.a(o.get("owner")));
				list.add(o);
			}
		}
		return Reply.ok(J.a(J.page(list, pno, pse)));
	}

	// ================================================================ live rooms

	private Reply chatRoomCon(Req r) {
		String pid = r.any("pid", "id");
		JSONArray a = new JSONArray();
		for (JSONObject room : c.rooms.values()) {
			if (c.roomOver(room)) {
				continue;
			}
			JSONObject radio = c.radios.get(J.s(room, "radio"));
			JSONObject onAir = radio == null ? null : c.programAt(radio, srv.now());
			// the programme on air gets the room only while the room is on; one not begun is found by its own ids
			boolean onAirAsked = onAir != null && pid.equals(J.s(onAir, "id"));
			// A room matches when pid is its id or group id. For a room already started, it also
			// matches when pid is the programme now on its radio. For a room not yet started, it
			// matches when pid is the room's own programme and that is not the programme on air.
			// Example: room R starts later on a radio now playing p5, and R's programme is p6:
			// pid=p6 finds R and pid=p5 does not.
			if (pid.equals(J.s(room, "id")) || pid.equals(J.s(room, "group_id"))
					|| (c.roomStart(room) <= srv.now() ? onAirAsked : !onAirAsked && pid.equals(c.roomProgramId(room)))) {
				a.add(c.crc(room));
			}
		}
		return Reply.ok(a);
	}

	private Reply enterChatRoom(Req r) {
		// rid is taken as a radio id when rtp=radio or rid names a known radio, and otherwise as a
		// room group id. No room gives an empty success, not an error.
		JSONObject room = "radio".equals(r.p("rtp")) || c.radios.containsKey(r.p("rid")) ? c.roomOfRadio(r.p("rid"))
				: c.roomByGroup(r.p("rid"));
		if (room == null) {
			return Reply.ok(new JSONArray());
		}
		return Reply.ok(J.o("id", J.s(room, "group_id"), "name", J.s(room, "topic"), "header_url", c.img(J.s(room, "logo")),
				"start_time", J.dateTime(c.roomStart(room)), "end_time", J.dateTime(c.roomEnd(room))));
	}

	private Reply chatRoomMember(Req r) {
		String crd = r.p("crd");
		if (J.empty(crd)) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		String cui = r.any("cui", "usr");
		JSONArray list = new JSONArray();
		// The member map is changed and copied into list while holding the state lock, so count
		// and members describe the same moment.
		synchronized (st) {
			Map<String, JSONObject> m = st.members(crd);
			// cra=exit removes cui. Any other cra adds cui, or replaces its entry, with name,
			// photo and sex; an empty cui changes nothing.
			if ("exit".equals(r.p("cra"))) {
				m.remove(cui);
			} else if (!J.empty(cui)) {
				m.put(cui, J.o("cui", cui, "cun", r.p("cun"), "cup", r.p("cup"), "cus", r.p("cus")));
			}
			list.addAll(m.values());
		}
		return Reply.ok(J.o("key", crd, "count", list.size(), "members", list));
	}

	/** The chat identity of a user, by platform (tpf, "" = own account) and user name or open id. */
	private Reply chatUserInfo(Req r) {
		String uid = r.any("uid", "usr");
		// An empty tpf looks uid up as a register name, otherwise as that platform's third-party
		// id. A uid that is no user but a DJ id gets the DJ's chat identity, whose password is
		// "hx-" plus the id.
		State.User u = J.empty(r.p("tpf")) ? st.user(uid) : st.byThirdParty(r.p("tpf"), uid);
		if (u == null && c.djs.containsKey(uid)) {
			JSONObject dj = c.djs.get(uid);
			return Reply.ok(J.o("register_name", uid, "nickname", J.s(dj, "name"), "photo", c.img(J.s(dj, "logo")),
					"sex", J.s(dj, "sex"), "chatroom_username", J.s(dj, "huanxin"), "chatroom_password", "hx-" + uid, "status", "1"));
		}
		if (u == null) {
			return Reply.error(ERR_USER_NOT_FOUND);
		}
		JSONObject o = userInfo(u);
		// The password key is taken out of this copy before it is sent.
		o.remove("resister_password");
		return Reply.ok(o);
	}

	private JSONObject chatJson(State.ChatMessage m) {
		// msg_index is the stored numeric id and msg_id the client's own id; the act_ fields are
		// sent empty and counts carries the praise count.
		return J.o("msg_id", m.msgId, "msg_index", Long.toString(m.id), "msg_info", m.text, "msg_time", m.time,
				"username", m.user, "usernickname", m.nickname, "userphoto", m.photo, "usersex", m.sex,
				"user_type", m.userType, "rtp", m.rtp, "act_type", "", "act_name", "", "act_url", "", "counts", m.praise,
				"sta", m.sta);
	}

	/**
	 * A room's log, oldest first: the newest pse messages older than the message cmd ("0" = the
	 * newest); next is "false" when nothing older is left. tid 1: only DJs, guests, director, activities.
	 */
	private Reply chatLog(Req r) {
		List<State.ChatMessage> all = new ArrayList<State.ChatMessage>();
		for (State.ChatMessage m : st.chat(r.p("crd"), r.pi("tid", 0))) {
			// a message waiting for the room's check (sta 1) is shown to its sender only
			boolean mine = r.user != null && (m.user.equals(r.user.registerName) || m.user.equals("u_" + r.user.registerName));
			if (!"1".equals(m.sta) || mine) {
				all.add(m);
			}
		}
		String cmd = r.p("cmd");
		int pse = Math.max(1, r.pi("pse", 20));
		// end starts past the last visible message. Finding cmd moves end to that message, so it
		// and every newer one are left out; a cmd that is not found acts like "0". With 50 visible
		// messages, pse 20 and cmd at index 30: from is 10, messages 10 to 29 are sent, and next
		// is "true".
		int end = all.size();
		if (!J.empty(cmd) && !"0".equals(cmd)) {
			for (int i = 0; i < all.size(); i++) {
				if (all.get(i).msgId.equals(cmd)) {
					end = i;
					break;
				}
			}
		}
		int from = Math.max(0, end - pse);
		JSONArray logs = new JSONArray();
		for (int i = from; i < end; i++) {
			logs.add(chatJson(all.get(i)));
		}
		return Reply.ok(J.o("next", from > 0 ? "true" : "false", "logs", logs, "crd", r.p("crd")));
	}

	/** A room's messages newest first, paged by pno/pse, as {id, nickname, photo, content, create_time}. */
	private Reply chatHistory(Req r) {
		List<State.ChatMessage> all = st.chat(r.p("crd"), r.pi("tid", 0));
		// A copy is reversed, so the order of the list st.chat returned is untouched and page 1
		// holds the newest messages.
		List<State.ChatMessage> rev = new ArrayList<State.ChatMessage>(all);
		Collections.reverse(rev);
		JSONArray a = new JSONArray();
		for (State.ChatMessage m : J.page(rev, r.pi("pno", 1), r.pi("pse", 20))) {
			a.add(J.o("id", Long.toString(m.id), "nickname", m.nickname, "photo", m.photo, "content", m.text, "create_time", m.time));
		}
		return Reply.ok(a);
	}

	/** Stores a message posted to a room; other users then read it in getChatRoomLog. */
	private Reply sendChatMessage(Req r) {
		String crd = r.p("crd");
		if (J.empty(crd) || J.empty(r.p("cmi"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		State.ChatMessage m = new State.ChatMessage();
		m.room = crd;
		m.user = r.any("cui", "usr");
		m.nickname = r.p("cun");
		m.photo = r.p("cup");
		m.sex = r.p("cus");
		m.text = r.p("cmi");
		// Empty fields get defaults: the current time, user type "0", rtp "0" and sta "0". A
		// message sent with sta "1" is shown in chatLog only to its sender.
		m.time = J.empty(r.p("cmt")) ? J.dateTime(srv.now()) : r.p("cmt");
		m.userType = J.empty(r.p("ust")) ? "0" : r.p("ust");
		m.rtp = J.empty(r.p("rtp")) ? "0" : r.p("rtp");
		m.sta = J.empty(r.p("sta")) ? "0" : r.p("sta");
		// The client's cmd becomes msgId, or null when none was sent; m.id, read after st.addChat,
		// is answered as msg_id.
		m.msgId = J.empty(r.p("cmd")) ? null : r.p("cmd");
		st.addChat(m);
		return Reply.ok(J.o("msg_id", Long.toString(m.id), "cmd", r.p("cmd")));
	}

	/** tid 0: praise the message cmd; tid 1: the room's most praised messages. */
	private Reply praiseChatLog(Req r) {
		String crd = r.p("crd");
		if ("1".equals(r.p("tid"))) {
			List<State.ChatMessage> l = new ArrayList<State.ChatMessage>(st.chat(crd, 0));
			Collections.sort(l, new Comparator<State.ChatMessage>() {
				public int compare(State.ChatMessage x, State.ChatMessage y) {
					// Most praised first; messages with no praise are then left out.
					return y.praise - x.praise;
				}
			});
			JSONArray logs = new JSONArray();
			for (State.ChatMessage m : l) {
				if (m.praise > 0) {
					logs.add(chatJson(m));
				}
			}
			return Reply.ok(J.o("logs", logs));
		}
		// The praise is keyed by r.who(); false from praiseChat is answered as ERR_NOT_FOUND.
		if (!st.praiseChat(crd, r.p("cmd"), r.who())) {
			return Reply.error(ERR_NOT_FOUND);
		}
		State.ChatMessage m = st.chatMessage(crd, r.p("cmd"));
		// The message is read again after praising, and counts is 0 when it cannot be found.
		return Reply.ok(J.o("msg_id", r.p("cmd"), "counts", m == null ? 0 : m.praise));
	}

	private Reply report(Req r) {
		// The report is stored with the reporter (user or device) and the time; the answer is an
		// empty success.
		st.report(J.o("crd", r.p("crd"), "rpn", r.p("rpn"), "cmd", r.p("cmd"), "rpc", r.p("rpc"), "who", r.who(),
				"time", J.dateTime(srv.now())));
		return Reply.ok(new JSONArray());
	}

	private Reply filterWords() {
		JSONArray a = new JSONArray();
		// Only name and text of each filter entry are passed on.
		for (JSONObject f : J.objects(c.root, "filter_words")) {
			a.add(J.o("name", J.s(f, "name"), "text", J.s(f, "text")));
		}
		return Reply.ok(a);
	}

	/** The activities of a programme (amd = p_id) or album; st in ms, dur in seconds. */
	private Reply activities(Req r) {
		String amd = r.p("amd");
		String tid = r.p("tid");
		JSONArray a = new JSONArray();
		// anchor is the server start rounded down to a whole Catalog.MINUTE. Each activity starts
		// start_offset_minutes after it, so offset 10 gives anchor plus ten minutes.
		long anchor = srv.startedAt - srv.startedAt % Catalog.MINUTE;
		for (JSONObject act : J.objects(c.root, "activities")) {
			JSONObject room = c.rooms.get(J.s(act, "live_room"));
			// An activity matches an empty amd, its own album, or its live room's programme id or
			// group id.
			boolean match = J.empty(amd) || amd.equals(J.s(act, "album"))
					|| (room != null && (amd.equals(c.roomProgramId(room)) || amd.equals(J.s(room, "group_id"))));
			// tid filters by cate, except that an empty tid or "1" keeps every activity.
			if (!match || (!J.empty(tid) && !"1".equals(tid) && !tid.equals(J.s(act, "cate")))) {
				continue;
			}
			long start = anchor + J.i(act, "start_offset_minutes", 0) * Catalog.MINUTE;
			String pid = room != null ? c.roomProgramId(room) : amd;
			// dur is length_minutes times 60, so the default 30 gives "1800". cate "0" links to
			// shake.html, and any other cate to vote.html.
			a.add(J.o("cate", J.s(act, "cate"), "avi", J.s(act, "avi"), "pid", pid, "st", Long.toString(start),
					"dur", Integer.toString(J.i(act, "length_minutes", 30) * 60),
					"url", c.web("/web/" + ("0".equals(J.s(act, "cate")) ? "shake" : "vote") + ".html"),
					"avn", J.s(act, "avn")));
		}
		return Reply.ok(a);
	}

	/** tid 1: which of the DJs djd (a|b|c) take rewards ([{id}]); otherwise the reward board of djd. */
	private Reply rewardDj(Req r) {
		// djd is split on |, so "d1|d2" asks about two DJs. An empty djd splits into a single
		// empty id.
		String[] ids = r.p("djd").split("\\|");
		if ("1".equals(r.p("tid"))) {
			JSONArray a = new JSONArray();
			for (String id : ids) {
				JSONObject dj = c.djs.get(id.trim());
				// Boolean.TRUE.equals treats a missing reward flag (null) as false.
				if (dj != null && Boolean.TRUE.equals(dj.getBoolean("reward"))) {
					a.add(J.o("id", id.trim()));
				}
			}
			return Reply.ok(a);
		}
		List<JSONObject> list = new ArrayList<JSONObject>();
		for (JSONObject rw : J.objects(c.root, "rewards")) {
			// With an empty djd, every reward is listed.
			if (java.util.Arrays.asList(ids).contains(J.s(rw, "dj")) || J.empty(r.p("djd"))) {
				long t = srv.startedAt - J.i(rw, "minutes_ago", 0) * Catalog.MINUTE;
				State.User u = st.user(J.s(rw, "un"));
				// as the app reads a reward: unu the giver's name, upt the giver's photo, pam in fen
				list.add(J.o("un", J.s(rw, "un"), "nun", J.s(rw, "nun"), "unu", J.s(rw, "nun"),
						"pam", J.s(rw, "pam"), "msg", J.s(rw, "msg"), "t", J.dateTime(t),
						"upt", u == null ? c.img("user") : u.photoUrl(c)));
			}
		}
		Collections.sort(list, new Comparator<JSONObject>() {
			public int compare(JSONObject x, JSONObject y) {
				// The largest pam comes first, compared as numbers, so "500" ranks above "80".
				return Double.compare(Double.parseDouble(J.s(y, "pam")), Double.parseDouble(J.s(x, "pam")));
			}
		});
		return Reply.ok(J.a(J.page(list, r.pi("pno", 1), r.pi("pse", 20))));
	}

	// ================================================================ screens

	private Reply playPages(Req r) {
		// Every picture gets the same action, from play_pages.ref, or an empty action list when it
		// does not resolve; switch_interval defaults to 5.
		JSONObject pp = c.root.getJSONObject("play_pages");
		JSONArray urls = new JSONArray();
		JSONObject act = refAction(J.s(pp, "ref"));
		for (String pic : J.strings(pp, "pics")) {
			urls.add(J.o("type", "pic", "url", c.img(pic), "cut_show", false, "action", act == null ? new JSONArray() : J.a(act)));
		}
		return Reply.ok(J.o("switch_interval", J.i(pp, "switch_interval", 5), "urls", urls, "rtp", r.p("rtp"), "rid", r.p("rid")));
	}

	private Reply welcome() {
		// action is added only when the welcome's ref resolves.
		JSONObject w = c.root.getJSONObject("welcome");
		JSONObject act = refAction(J.s(w, "ref"));
		JSONObject o = J.o("welcome_message", J.s(w, "welcome_message"), "show_type", J.i(w, "show_type", 1),
				"welcome_picture", c.img(J.s(w, "welcome_picture")), "welcome_click", c.web("/web/welcome.html"),
				"title", J.s(w, "title"));
		if (act != null) {
			o.put("action", act);
		}
		return Reply.ok(o);
	}

	private Reply pushDetails() {
		JSONObject p = c.root.getJSONObject("push");
		// start is the server start rounded down to a whole minute. end_time adds length_minutes,
		// 60 by default, in Catalog.MINUTE units; show_time and type are fixed.
		long start = srv.startedAt - srv.startedAt % Catalog.MINUTE;
		JSONObject act = refAction(J.s(p, "ref"));
		return Reply.ok(J.o("id", J.i(p, "id", 1), "name", J.s(p, "name"), "subtitle", J.s(p, "subtitle"),
				"start_time", start, "end_time", start + J.i(p, "length_minutes", 60) * Catalog.MINUTE,
				"logo", J.i(p, "logo", 1), "logo_url", c.img(J.s(p, "logo_url")), "interval_time", J.i(p, "interval_time", 3600),
				"show_time", 5, "type", 2, "action", act == null ? new JSONArray() : J.a(act)));
	}

	private Reply realAds(Req r) {
		// One fixed ad; adl is echoed back.
		return Reply.ok(J.a(J.o("id", "ad1", "name", "夜读时光", "pic_url", c.img("banner1"), "url", c.web("/web/ad.html"),
				"type", "pic", "adl", r.p("adl"))));
	}

	private Reply adList() {
		JSONArray ads = J.a(J.o("id", "ad1", "type", "pic", "name", "夜读时光", "pic_url", c.img("banner1"), "url", c.web("/web/ad.html")),
				J.o("id", "ad2", "type", "pic", "name", "今晚直播", "pic_url", c.img("banner2"), "url", c.web("/web/ad2.html")));
		return Reply.ok(J.o("ads", ads));
	}

	/** The newest chapter of each album (for the subscription update check); play_time its length "mm:ss". */
	private Reply updates(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject al : c.albums.values()) {
			// The second argument is the desc flag, as in albumDetails, so index 0 is taken as the
			// newest chapter; an album without chapters is skipped.
			List<Catalog.Chapter> l = c.chaptersOf(J.s(al, "id"), true);
			if (l.isEmpty()) {
				continue;
			}
			Catalog.Chapter ch = l.get(0);
			// Audio with no known length shows "00:00", and 125 seconds gives "02:05". Locale.ROOT
			// keeps the digits ASCII.
			int secs = c.audioSeconds.containsKey(ch.audio) ? c.audioSeconds.get(ch.audio) : 0;
			a.add(J.o("parent_id", J.s(al, "id"), "album_name", J.s(al, "name"), "record_id", ch.id, "record_name", ch.name,
					"record_type", "chapter", "record_playurl", c.chapterUrl(ch),
					"play_time", String.format(java.util.Locale.ROOT, "%02d:%02d", secs / 60, secs % 60),
					"check_time", J.dateTime(srv.now())));
		}
		return Reply.ok(a);
	}

	private Reply config() {
		JSONObject conf = c.root.getJSONObject("config");
		// true asks fastjson for an ordered JSONObject, so keys keep the config's order. Each
		// value becomes a string, and one starting with "/" becomes a full URL. url and logo are
		// put after the loop and override config keys of the same names.
		JSONObject o = new JSONObject(true);
		for (Map.Entry<String, Object> e : conf.entrySet()) {
			String v = String.valueOf(e.getValue());
			o.put(e.getKey(), v.startsWith("/") ? c.web(v) : v);
		}
		o.put("url", srv.getBaseUrl());
		o.put("logo", c.img("radio1"));
		return Reply.ok(o);
	}

	// ================================================================ users

	/**
	 * UserInfo as the app reads it (register_name and resister_password become usr/usp). No
	 * bind_weixin: a non-empty one would replace the register name on the app side.
	 */
	JSONObject userInfo(State.User u) {
		// rank is 1 plus total points per hundred, so 250 gives "3". chatroom_username is "u_"
		// plus the register name, a form chatLog also accepts as the sender. qq_id falls back to
		// the bound qqId when the user did not sign in through QQ. photo is "" when the user has
		// none.
		return J.o("register_name", u.registerName, "resister_password", u.password, "nickname", u.nickname,
				"chatroom_username", "u_" + u.registerName, "chatroom_password", "hx-" + u.registerName,
				"status", u.chatroomStatus, "email", u.email, "photo", J.empty(u.photo) ? "" : u.photoUrl(c),
				"sex", u.sex, "mobilephone", u.mobilephone, "available_points", u.points, "total_points", u.totalPoints,
				"rank", Integer.toString(1 + u.totalPoints / 100), "user_signature", u.signature,
				"friends_count", Integer.toString(u.follows.size()), "followers_count", "0", "voice_count", "0",
				"wechat_id", "wechat".equals(u.tpf) ? u.uid : "", "qq_id", "qq".equals(u.tpf) ? u.uid : u.qqId,
				"sina_weibo_id", "sina_weibo".equals(u.tpf) ? u.uid : "", "first_login", "0",
				"account_status", u.status,
				"friend_ids", J.a(new ArrayList<String>(u.follows)));
	}

	private Reply login(Req r) {
		// un, or else pn, names the account. An unknown name is checked again as a phone number
		// bound to a WeChat account.
		String un = r.any("un", "pn");
		State.User u = st.user(un);
		if (u == null) {
			State.User bound = st.byPhone(un);
			if (bound != null && "wechat".equals(bound.tpf)) {
				// a phone bound to a WeChat account only: the app offers to register it
				return new Reply(ERR_LOGIN_UNREGISTERED, J.a(J.o("bind_weixin", bound.registerName, "mobilephone", un)));
			}
			return Reply.error(ERR_LOGIN_UNREGISTERED).msg("not registered");
		}
		// The usability check comes before the password check, so an unusable account answers
		// 100112 even when the password is wrong.
		if (u.abnormal()) {
			return Reply.error(ERR_LOGIN_UNREGISTERED).msg("account not usable");
		}
		if (!u.password.equals(r.p("pwd"))) {
			return Reply.error(ERR_WRONG_PASSWORD).msg("wrong password");
		}
		return Reply.ok(userInfo(u));
	}

	private Reply loginThirdParty(Req r) {
		String tpf = r.p("tpf");
		String uid = r.p("uid");
		if (J.empty(tpf) || J.empty(uid) || J.empty(r.p("ats"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		State.User u = st.byThirdParty(tpf, uid);
		if (u == null) {
			// A first sign-in creates the user tpf_uid with a random eight-character password; ats
			// must be present but is not stored.
			u = st.addUser(tpf + "_" + uid, UUID.randomUUID().toString().substring(0, 8));
			u.tpf = tpf;
			u.uid = uid;
			u.photo = "";
			if ("wechat".equals(tpf)) {
				// the WeChat profile the code is traded for (no WeChat server here: named after the open id)
				u.nickname = "微信用户" + uid.substring(Math.max(0, uid.length() - 4));
				u.sex = "male";
			}
		}
		if (u.abnormal()) {
			return Reply.error(ERR_LOGIN_UNREGISTERED);
		}
		return Reply.ok(userInfo(u));
	}

	/** Binds a QQ account (wpf "qq", its open id uid) to the signed-in user. */
	private Reply bindQq(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		if (!"qq".equals(r.p("wpf")) || J.empty(r.p("uid"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		// The open id is stored as qqId, which userInfo then sends as qq_id.
		r.user.qqId = r.p("uid");
		return Reply.ok(new JSONArray());
	}

	/** The signed-in user, or the one named by un/run (the registration check). */
	private Reply getUserInfo(Req r) {
		String un = r.any("run", "un");
		// A given un or run is looked up as a phone number, not as a register name.
		State.User u = J.empty(un) ? r.user : st.byPhone(un);
		if (u == null) {
			return Reply.error(ERR_USER_NOT_FOUND).msg("user not found");
		}
		return Reply.ok(userInfo(u));
	}

	/** status "0": the name exists already; "1": registered. */
	private Reply register(Req r) {
		String un = r.any("un", "pn");
		if (J.empty(un) || J.empty(r.p("pwd"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		// A name that exists already is a success with status "0", not an error.
		if (st.user(un) != null) {
			return Reply.ok(J.o("status", "0"));
		}
		State.User u = st.addUser(un, r.p("pwd"));
		// pn, or else the name, becomes the phone; unk, or else the name, becomes the nickname.
		u.mobilephone = J.empty(r.p("pn")) ? un : r.p("pn");
		u.nickname = J.empty(r.p("unk")) ? un : r.p("unk");
		return Reply.ok(J.o("status", "1", "register_name", un));
	}

	/** Records the SMS (the tests read its code with getLastSmsCode) and reports it sent. */
	private Reply sendSms(Req r) {
		String phone = r.p("fsp");
		// The number must be eleven digits starting with 1, and cnt must not be empty.
		if (!phone.matches("1\\d{10}") || J.empty(r.p("cnt"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		st.sms(phone, r.p("cnt"));
		// The SMS is only recorded in state, and the answer code is "0".
		return Reply.ok(J.o("code", "0"));
	}

	private Reply upUserInfo(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		// Fields change while holding the state lock, and an empty value leaves a field as it was.
		synchronized (st) {
			if (!J.empty(r.p("unk"))) {
				r.user.nickname = r.p("unk");
			}
			if (!J.empty(r.p("usx"))) {
				r.user.sex = r.p("usx");
			}
			if (!J.empty(r.p("sig"))) {
				r.user.signature = r.p("sig");
			}
		}
		return Reply.ok(userInfo(r.user));
	}

	/** tid "1": a reset after the SMS check (no old password); otherwise opw must match. */
	private Reply upUserPassword(Req r) {
		String un = r.any("un", "pn");
		// Without un or pn the signed-in user is changed; with one, the user of that phone number.
		State.User u = J.empty(un) ? r.user : st.byPhone(un);
		if (u == null) {
			return Reply.error(ERR_USER_NOT_FOUND);
		}
		if (J.empty(r.p("npw"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		// tid "1" skips the old-password check; any other tid needs opw equal to the stored
		// password.
		if (!"1".equals(r.p("tid")) && !u.password.equals(r.p("opw"))) {
			return Reply.error(ERR_OLD_PASSWORD).msg("old password wrong");
		}
		synchronized (st) {
			u.password = r.p("npw");
		}
		// The answer carries the new credentials, so the app's stored usr/usp can follow the
		// change.
		return Reply.ok(J.o("register_name", u.registerName, "resister_password", u.password));
	}

	/** Stores Base64 data (phc) with extension phe under the upload folder; its URL. */
	private String store(Req r) throws IOException {
		// Spaces become plus signs again, as a form-encoded + arrives as a space. The MIME decoder
		// also skips line breaks and other characters outside the Base64 alphabet.
		String data = r.p("phc").replace(' ', '+');
		// Malformed Base64 throws IllegalArgumentException, and the callers' catch of Exception
		// turns it into ERR_BAD_PARAMS.
		byte[] bytes = Base64.getMimeDecoder().decode(data);
		if (bytes.length == 0) {
			throw new IOException("empty");
		}
		// The extension keeps only letters and digits, so "p.n/g" becomes "png"; an empty result
		// uses "bin".
		String ext = r.p("phe").replaceAll("[^A-Za-z0-9]", "");
		if (J.empty(ext)) {
			ext = "bin";
		}
		// The file name is the first 16 hex digits of a random UUID with its dashes removed, plus
		// the extension.
		String name = UUID.randomUUID().toString().replace("-", "").substring(0, 16) + "." + ext;
		FileOutputStream out = new FileOutputStream(new File(srv.getUploadDir(), name));
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
		return srv.getBaseUrl() + "/upload/" + name;
	}

	private Reply upFile(Req r) {
		// Needs no signed-in user, unlike upUserPhoto.
		try {
			return Reply.ok(J.o("url", store(r)));
		} catch (Exception e) {
			return Reply.error(ERR_BAD_PARAMS).msg("bad file data");
		}
	}

	private Reply upUserPhoto(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		// The photo URL is set on the user only after the file has been written.
		try {
			String url = store(r);
			synchronized (st) {
				r.user.photo = url;
			}
			return Reply.ok(J.o("url", url, "photo", url));
		} catch (Exception e) {
			return Reply.error(ERR_BAD_PARAMS).msg("bad photo data");
		}
	}

	private Reply feedback(Req r) {
		// Either cnt or cnq is enough; the feedback is stored with a fresh id.
		if (J.empty(r.p("cnt")) && J.empty(r.p("cnq"))) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		String id = st.newId("fb");
		st.feedback(J.o("id", id, "cnq", r.p("cnq"), "cnt", r.p("cnt"), "cta", r.p("cta"), "who", r.who(),
				"time", J.dateTime(srv.now())));
		return Reply.ok(J.o("id", id, "status", "1"));
	}

	private JSONArray followList(State.User u) {
		// Followed ids that are not DJs still appear, as {id, name} both holding the id; every
		// entry gets rid and rtp=dj.
		JSONArray a = new JSONArray();
		for (String id : u.follows) {
			JSONObject dj = c.djs.get(id);
			JSONObject o = dj == null ? J.o("id", id, "name", id) : c.dj(dj);
			o.put("rid", id);
			o.put("rtp", "dj");
			a.add(o);
		}
		return a;
	}

	private Reply friends(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		// The list is built while holding the state lock, the same lock friending holds when it
		// changes follows.
		synchronized (st) {
			return Reply.ok(followList(r.user));
		}
	}

	/**
	 * Follows (opt add / 1) or unfollows (opt delete / 0 ...) the DJ rid, or the album or radio rid
	 * (rtp album / radio); the list of DJs that results.
	 */
	private Reply friending(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		String rid = r.any("rid", "djd", "id");
		if (J.empty(rid)) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		String opt = r.p("opt").toLowerCase();
		// opt delete, del, remove, cancel, 0, 2 or false, in any case, unfollows; any other opt,
		// or none, follows.
		boolean remove = opt.equals("delete") || opt.equals("del") || opt.equals("remove") || opt.equals("cancel")
				|| opt.equals("0") || opt.equals("2") || opt.equals("false");
		String rtp = r.p("rtp");
		synchronized (st) {
			// rtp album or radio changes subscriptions, anything else changes follows; the answer
			// lists follows either way.
			Set<String> set = rtp.equals("album") || rtp.equals("radio") ? r.user.subscriptions : r.user.follows;
			if (remove) {
				set.remove(rid);
			} else {
				set.add(rid);
			}
			return Reply.ok(followList(r.user));
		}
	}

	// ================================================================ integral

	private JSONObject task(String id) {
		// Linear search of integral_tasks by id; an unknown id gives null.
		for (JSONObject t : J.objects(c.root, "integral_tasks")) {
			if (J.s(t, "id").equals(id)) {
				return t;
			}
		}
		return null;
	}

	private Reply integralList(Req r) {
		JSONArray a = new JSONArray();
		for (JSONObject t : J.objects(c.root, "integral_tasks")) {
			// timesDone counts completions within the task's cycle. integral_completed is that
			// count times the task's points, so 2 completions at 5 points gives "10".
			int done = st.timesDone(r.user, J.s(t, "id"), J.s(t, "cycle"));
			int integral = J.i(t, "integral", 0);
			a.add(J.o("id", J.s(t, "id"), "name", J.s(t, "name"), "type", 0, "cycle", J.s(t, "cycle"),
					"count", Integer.toString(J.i(t, "count", 1)), "remark", J.s(t, "remark"),
					"times_completed", Integer.toString(done), "integral_completed", Integer.toString(done * integral),
					"integral", Integer.toString(integral)));
		}
		return Reply.ok(a);
	}

	private Reply integralInfo(Req r) {
		// A guest gets zero points rather than an error.
		if (r.user == null) {
			return Reply.ok(J.o("current_integral", 0, "total_integral", 0));
		}
		return Reply.ok(J.o("current_integral", r.user.points, "total_integral", r.user.totalPoints,
				"register_name", r.user.registerName));
	}

	private Reply integralHistory(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		int pno = Math.max(1, r.pi("pno", 1));
		int pse = Math.max(1, r.pi("pse", 20));
		List<JSONObject> all;
		// The history is copied under the lock and paged outside it.
		synchronized (st) {
			all = new ArrayList<JSONObject>(r.user.pointHistory);
		}
		JSONArray a = new JSONArray();
		for (JSONObject h : J.page(all, pno, pse)) {
			// Each entry is cloned before cycle is added, so the stored history is unchanged.
			JSONObject o = h.clone();
			o.put("cycle", J.s(task(J.s(h, "task_id")), "cycle"));
			a.add(o);
		}
		if (J.hasPage(all.size(), pno, pse)) {
			a.add(more(Integer.toString(pno + 1)));
		}
		return Reply.ok(a);
	}

	/** Marks a task done for the user and adds its points, as often as its cycle allows. */
	private Reply submitTask(Req r, String id) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		JSONObject t = task(id);
		if (t == null) {
			return Reply.error(ERR_NOT_FOUND);
		}
		synchronized (st) {
			// The limit check and st.done run inside one synchronized block on st. With count 3,
			// the fourth submission in a cycle gets ERR_TASK_DONE.
			if (st.timesDone(r.user, id, J.s(t, "cycle")) >= J.i(t, "count", 1)) {
				return Reply.error(ERR_TASK_DONE).msg("task done");
			}
			st.done(r.user, id, J.s(t, "name"), J.i(t, "integral", 0));
		}
		// current_integral is read after the lock is released.
		return Reply.ok(J.o("id", id, "name", J.s(t, "name"), "integral", Integer.toString(J.i(t, "integral", 0)),
				"current_integral", r.user.points));
	}

	/** One task (tmk) or all: {id, name, intro, integral, status "1" = done in this cycle}. */
	private Reply taskDetail(Req r, String id) {
		JSONArray a = new JSONArray();
		for (JSONObject t : J.objects(c.root, "integral_tasks")) {
			if (!J.empty(id) && !J.s(t, "id").equals(id)) {
				continue;
			}
			// A task is done once timesDone reaches its count within the current cycle.
			boolean done = st.timesDone(r.user, J.s(t, "id"), J.s(t, "cycle")) >= J.i(t, "count", 1);
			a.add(J.o("id", J.s(t, "id"), "name", J.s(t, "name"), "intro", J.s(t, "remark"),
					"integral", Integer.toString(J.i(t, "integral", 0)), "status", done ? "1" : "0"));
		}
		return Reply.ok(a);
	}

	private Reply accountInfo(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		// rank uses the same formula as userInfo.
		return Reply.ok(J.o("register_name", r.user.registerName, "nickname", r.user.nickname,
				"photo", r.user.photoUrl(c), "integral", Integer.toString(r.user.points),
				"rank", Integer.toString(1 + r.user.totalPoints / 100)));
	}

	private Reply privateLetters(Req r) {
		if (r.user == null) {
			return Reply.error(ERR_NOT_LOGGED_IN);
		}
		JSONArray a = new JSONArray();
		// Letters come from the catalogue and are the same for every signed-in user; each is dated
		// minutes_ago before server start.
		for (JSONObject l : J.objects(c.root, "private_letters")) {
			JSONObject dj = c.djs.get(J.s(l, "dj"));
			long t = srv.startedAt - J.i(l, "minutes_ago", 0) * Catalog.MINUTE;
			a.add(J.o("djl", c.img(J.s(dj, "logo")), "djn", J.s(dj, "name"), "isur", J.s(l, "isur"), "msg", J.s(l, "msg"),
					"t", J.dateTime(t)));
		}
		return Reply.ok(J.a(J.page(new ArrayList<Object>(a), r.pi("pno", 1), r.pi("pse", 20))));
	}

	// ================================================================ counters, praise

	/** Adds cov to the counter cot (share_count, download_count...) of rtp/rid; all its counters. */
	private Reply objectCount(Req r) {
		String rtp = r.p("rtp");
		String rid = r.p("rid");
		String cot = r.p("cot");
		if (J.empty(rid) || J.empty(cot)) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		// cov defaults to 1, and v is the value st.add returns for the counter cot.
		long v = st.add(rtp, rid, cot, r.pi("cov", 1));
		int comments = st.commentCount(rtp, rid);
		// comment_count adds the stored comments to any comment_count counter raised through
		// objectCount.
		return Reply.ok(J.o("id", rid, "name", cot, "NUM", Long.toString(v),
				"comment_count", Long.toString(comments + st.count(rtp, rid, "comment_count")),
				"download_count", Long.toString(st.count(rtp, rid, "download_count")),
				"share_count", Long.toString(st.count(rtp, rid, "share_count")),
				"listened_count", Long.toString(st.count(rtp, rid, "listened_count")),
				"marker", cot, "record_id", rid, "record_type", rtp, "uptime", J.dateTime(srv.now())));
	}

	/** apraise / appraiseRadio: ari = object id, aro = its kind, arv "1" (or empty) praises. */
	private Reply praise(Req r) {
		// Without aro, appraiseRadio praises a radio and apraise a chapter.
		String aro = J.empty(r.p("aro")) ? ("appraiseRadio".equals(r.action) ? "radio" : "chapter") : r.p("aro");
		String ari = r.p("ari");
		if (J.empty(ari)) {
			return Reply.error(ERR_BAD_PARAMS);
		}
		// Any arv other than "0", including none, praises; arv "0" only reads the current praise
		// state.
		if (!"0".equals(r.p("arv"))) {
			st.praise(aro, ari, r.who());
		}
		return Reply.ok(J.o("my_praise", st.praised(aro, ari, r.who()) ? "1" : "0",
				"praise_count", Long.toString(st.count(aro, ari, "praise_count"))));
	}
}
