/*
 * Signs in through UserManager before each test, waiting for the login-success message, and signs
 * out after it. Each test posts through one page and reads the effect back through another, using
 * the shared handler and PageTestBase.load, which asserts the page got data. comments() lists a
 * resource's comments as "nickname:content". The tests cover a posted comment showing up first, a
 * signed-out comment being refused and not stored, the share count rising by one per report on
 * both the page and the server, a followed DJ appearing in the friend list, and a sent chat
 * message closing the room's log.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import cn.privilin.cloudfm.liveroom.bean.ChatMsgGeneralBean;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.CommentPage;
import cn.soltetro.protocol.FriendsPageData;
import cn.soltetro.protocol.GetChatMsgListPage;
import cn.soltetro.protocol.GetFriendListPage;
import cn.soltetro.protocol.ObjectCountPage;
import cn.soltetro.protocol.SendChatGroupMessagePage;
import cn.soltetro.protocol.UpChatGroupMessageParam;
import cn.soltetro.protocol.UpCommentPage;
import cn.soltetro.protocol.UpUserFriendsPageData;
import cn.soltetro.protocol.UploadCommentData;
import cn.soltetro.protocol.UploadGetChatMsgListData;
import cn.soltetro.protocol.UserFriendsPage;
import cn.soltetro.thirdparty.SharedData;
import cn.soltetro.utils.UserManager;

/** Comments, share counts, follows and live-room chat through the app's pages, signed in as a seeded user. */
public class SocialActionsTest extends PageTestBase {

	@Before
	public void signIn() throws Exception {
		// UserManager is reached through getInstance, so this sign-in is what the pages below run
		// under until signOut.
		UserManager.getInstance().loginByYouTing(handler, "13800000000", "123456");
		await(UserManager.MSG_WAHT_YTLOGIN_SUCCESS);
	}

	@After
	public void signOut() {
		UserManager.getInstance().logout();
	}

	/**
	 * Returns entries as "nickname:content", in the order the page holds them.
	 */
	private List<String> comments(String rtp, String rid) throws Exception {
		UploadCommentData up = new UploadCommentData();
		up.rtp = rtp;
		up.rid = rid;
		CommentPage page = new CommentPage(null, up, handler, null);
		load(page, up);
		List<String> r = new ArrayList<String>();
		for (int i = 0; i < page.mData.size(); i++) {
			r.add(page.mData.get(i).nickname + ":" + page.mData.get(i).getContent());
		}
		return r;
	}

	@Test
	public void sentCommentShowsUpFirstInTheList() throws Exception {
		UpCommentPage up = new UpCommentPage(handler, null);
		up.refresh("chapter", "1001044", "第44期也好听", "35");
		awaitData(up);
		// Index 0 is the comment just sent, so the list puts the newest comment first.
		assertEquals("测试用户:第44期也好听", comments("chapter", "1001044").get(0));
	}

	@Test
	public void commentWhenSignedOutIsRefused() throws Exception {
		// Signs out again after the @Before sign-in, so the comment below is sent signed out.
		UserManager.getInstance().logout();
		UpCommentPage up = new UpCommentPage(handler, null);
		up.refresh("chapter", "1001043", "匿名评论", "0");
		// Waits for either OK or FAIL, so a refusal does not hang the test, and expects errcode
		// 100120 in arg1.
		assertEquals(100120, await(UpCommentPage.MSG_WHAT_OK, UpCommentPage.MSG_WHAT_FAIL).arg1);
		// An empty list shows the refused comment was not stored.
		assertTrue(comments("chapter", "1001043").isEmpty());
	}

	@Test
	public void eachShareRaisesTheShareCount() throws Exception {
		ChaptersData chapter = new ChaptersData();
		chapter.id = "1001045";
		// Only the chapter's id is set, and the upload string is built from the SharedData that
		// init fills.
		SharedData shared = new SharedData().init(chapter);
		ObjectCountPage page = new ObjectCountPage(handler);
		load(page, shared.upObjectCountData.getUploadString());
		// The same report sent twice gives "1" and then "2", and the server's own counter for this
		// chapter's share_count must read 2 too.
		assertEquals("1", page.mData.get(0).share_count);
		load(page, shared.upObjectCountData.getUploadString());
		assertEquals("2", page.mData.get(0).share_count);
		assertEquals(2, server.getCount("chapter", "1001045", "share_count"));
	}

	@Test
	public void followedDjIsInTheFriendList() throws Exception {
		UpUserFriendsPageData up = new UpUserFriendsPageData();
		up.rid = "d2";
		up.rtp = "dj";
		up.rnm = "王磊";
		up.opt = "add";
		// The follow request is given opt "add", and load fails the test unless the page reports
		// data.
		load(new UserFriendsPage(up, handler, null), up);

		GetFriendListPage list = new GetFriendListPage(null, null, handler, null);
		load(list, null);
		List<String> seen = new ArrayList<String>();
		for (FriendsPageData f : list.mData) {
			// Each entry is "rid:DJ name", so the check covers both the id and the name of the
			// followed DJ.
			seen.add(f.rid + ":" + f.dj.name);
		}
		assertTrue(seen.toString(), seen.contains("d2:王磊"));
	}

	@Test
	public void chatMessageAppearsInTheRoomLog() throws Exception {
		UpChatGroupMessageParam msg = new UpChatGroupMessageParam();
		msg.crd = "1001001";
		msg.cui = "u_13800000000";
		msg.cun = "测试用户";
		msg.cmi = "主播好，我在听";
		msg.cmd = "m-1";
		msg.ust = "1";
		msg.sta = "0";
		msg.rtp = "0";
		load(new SendChatGroupMessagePage(null, msg, handler, null), msg);

		UploadGetChatMsgListData up = new UploadGetChatMsgListData();
		up.crd = "1001001";
		// The log is read for the same crd the message was sent to.
		up.cmd = "0";
		GetChatMsgListPage log = new GetChatMsgListPage(null, up, handler, null);
		load(log, up);
		// The message just sent must be the log's last entry, and next false means the log has no
		// further page.
		ChatMsgGeneralBean last = log.mData.get(log.mData.size() - 1);
		assertEquals("主播好，我在听", last.getMsg_info());
		assertEquals("测试用户", last.getUsernickname());
		assertFalse(log.next);
	}
}
