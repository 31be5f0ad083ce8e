/*
 * Drives the album screens through the app's own entry points and checks what they show and what
 * they ask of the stub server. Each test parses an album item from the server's getAlbumDetails
 * reply, then either clicks it or hands it to an ActivityUtils starter, and builds the requested
 * screen with next(). Because loads run off the main thread, each test polls views or the server's
 * call log with waitFor and waitShown instead of asserting at once. Call counts are compared with
 * a baseline taken just before an action, since earlier steps may already have asked. serverDown
 * and serverUp redirect the app's debug host to show the error and retry paths.
 */
package cn.privilin.cloudfm.details;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.AlbumInfoIntroActivity;
import cn.privilin.cloudfm.DetailActivity;
import cn.privilin.cloudfm.DetailAlbumListActivity;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SelcetLoginActivity;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayManager;
import stubserver.StubServer;

/** Album pages: with a community, without one, the programme list and the introduction. */
public class AlbumDetailTest extends DetailTestBase {

	/** An album item as a list of the stand-in server carries it. */
	private AlbumData album(String id) throws Exception {
		// The item is filled from the same record the detail action returns for this album id, so
		// its fields match what the opened screen later fetches.
		AlbumData a = new AlbumData();
		a.parse(fromServer("getAlbumDetails", "amd=" + id));
		return a;
	}

	private NewAlbumInfoActivity openCommunityAlbum(AlbumData album) throws Exception {
		// The click records a start request on the application; next() checks that it targets the
		// community-album screen and builds that screen.
		album.onClick(new View(app));
		return next(NewAlbumInfoActivity.class);
	}

	/** Opened twice: the second time the server's reply is unchanged from the cached one. */
	@Test
	public void albumWithCommunityOpensFromItsItemEachTime() throws Exception {
		// Each pass opens a fresh screen, and times is the running total of getCommunityDetails
		// requests expected: 1 after the first pass, 2 after the second, so every opening must ask
		// again even when a cached reply exists.
		for (int i = 1; i <= 2; i++) {
			// The anonymous Callable can only capture a final copy of the loop counter.
			final int times = i;
			NewAlbumInfoActivity a = openCommunityAlbum(album("1001"));
			waitShown("album loaded", a.findViewById(R.id.wait_progress), false);
			waitFor("community asked", new Callable<Boolean>() {
				public Boolean call() {
					return count("getCommunityDetails") == times;
				}
			});
			assertEquals("c1", server.lastCall("getCommunityDetails").params.get("mid"));
			assertEquals("夜读时光", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
			// Back must finish the screen, so the second pass starts from a newly built one.
			a.findViewById(R.id.btn_back2).performClick();
			assertTrue(a.isFinishing());
		}
	}

	@Test
	public void followOnTheCommunityAlbumStaysFollowedAfterTheRefresh() throws Exception {
		// Following needs a signed-in user; signIn waits until the server has answered
		// getUserInfo.
		signIn();
		NewAlbumInfoActivity a = openCommunityAlbum(album("1001"));
		waitShown("album loaded", a.findViewById(R.id.wait_progress), false);
		waitFor("community asked", new Callable<Boolean>() {
			public Boolean call() {
				return count("getCommunityDetails") > 0;
			}
		});
		runFor(100);
		waitShown("follow button", a.findViewById(R.id.btn_focus), true);
		// asked is the baseline count; the follow must trigger one more community request than
		// this.
		int asked = count("getCommunityDetails");
		a.findViewById(R.id.btn_focus).performClick();
		// Checked right after the click and before the refresh, so the toast comes from the follow
		// itself.
		assertEquals("添加关注成功", ShadowToast.getTextOfLatestToast());
		final int before = asked;
		waitFor("community asked again", new Callable<Boolean>() {
			public Boolean call() {
				return count("getCommunityDetails") > before;
			}
		});
		// Gives the refreshed reply time to reach the views; the followed state shows the sign
		// button and hides the follow button.
		runFor(300);
		assertTrue(a.findViewById(R.id.btn_sign).isShown());
		assertTrue(!a.findViewById(R.id.btn_focus).isShown());
	}

	/** A follow on another album's screen leaves a closed album screen quiet. */
	@Test
	public void closedAlbumScreenAsksNothingWhenAFollowChanges() throws Exception {
		signIn();
		// Started without next() so the controller is kept and the screen can be taken through its
		// whole lifecycle.
		album("1001").onClick(new View(app));
		ActivityController<NewAlbumInfoActivity> closed = Robolectric.buildActivity(NewAlbumInfoActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		waitShown("album loaded", closed.get().findViewById(R.id.wait_progress), false);
		closed.get().findViewById(R.id.btn_back2).performClick();
		closed.pause().stop().destroy();
		// seen marks the end of the call log once album 1001's screen is destroyed; only requests
		// after it are checked.
		int seen = server.getCalls().size();

		NewAlbumInfoActivity a = openCommunityAlbum(album("1002"));
		waitShown("follow button", a.findViewById(R.id.btn_focus), true);
		final int asked = count("getCommunityDetails");
		a.findViewById(R.id.btn_focus).performClick();
		waitFor("community asked again", new Callable<Boolean>() {
			public Boolean call() {
				return count("getCommunityDetails") > asked;
			}
		});
		runFor(300);
		List<StubServer.Call> calls = server.getCalls();
		// No later request, including the refresh caused by following on album 1002, may carry
		// amd=1001; the failure message names the action and its parameters.
		for (StubServer.Call c : calls.subList(seen, calls.size())) {
			assertFalse(c.action + " " + c.params, "1001".equals(c.params.get("amd")));
		}
	}

	@Test
	public void albumAsksSignInWhenItsOpenerRequiresIt() throws Exception {
		// The last argument makes the opener require sign-in; setUpApp left nobody signed in, so
		// the album screen starts the login screen.
		ActivityUtils.startAlbumDetailsActivity(app, album("1001"), true);
		// Taking the album screen's start request off the queue lets the next
		// getNextStartedActivity return the request the album screen itself made.
		next(NewAlbumInfoActivity.class);
		assertEquals(SelcetLoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void albumErrorShowsImageAndTapRetries() throws Exception {
		// Redirected before opening, so the first load fails and the error image appears.
		serverDown();
		NewAlbumInfoActivity a = openCommunityAlbum(album("1001"));
		View err = a.findViewById(R.id.iv_err);
		waitShown("error image", err, true);
		serverUp();
		// The tap retries at once: the progress view is already shown when the click returns.
		err.performClick();
		assertTrue(a.findViewById(R.id.wait_progress).isShown());
		waitShown("album loaded", a.findViewById(R.id.wait_progress), false);
		assertTrue(!err.isShown());
		assertEquals("夜读时光", ((TextView) a.findViewById(R.id.tv_title)).getText().toString());
	}

	@Test
	public void albumWithoutCommunityMovesToDetailScreenWithItsProgrammes() throws Exception {
		// Album 1004 has no community, so the community screen finishes itself and starts
		// DetailActivity instead.
		final NewAlbumInfoActivity first = openCommunityAlbum(album("1004"));
		waitFor("community page closed", new Callable<Boolean>() {
			public Boolean call() {
				return first.isFinishing();
			}
		});
		DetailActivity d = next(DetailActivity.class);
		advance(200);
		final ListView list = (ListView) d.findViewById(R.id.layout_bottom).findViewById(R.id.listView);
		waitFor("programmes", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		// csb=desc asks for chapters newest first; finding that first name among the rows shows
		// the screen lists newest first.
		String newest = fromServer("getAlbumDetails", "amd=1004&csb=desc").getJSONArray("chapters")
				.getJSONObject(0).getString("name");
		assertTrue(rows(list).contains(newest));
		assertTrue(texts(d.findViewById(R.id.layout_albumHead)).contains("经典相声集"));
		assertTrue(!d.findViewById(R.id.wait_progress).isShown());
	}

	@Test
	public void programmeListPagesOnMoreAndPlaysTappedChapter() throws Exception {
		ActivityUtils.startDetailAlbumListActivity(app, album("1001"));
		DetailAlbumListActivity d = next(DetailAlbumListActivity.class);
		final ListView list = (ListView) d.findViewById(R.id.listView);
		waitFor("first page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 2;
			}
		});
		// header, 20 chapters from the newest, the "more" row, footer
		assertEquals(23, list.getAdapter().getCount());
		assertTrue(rows(list).contains("夜读第45期"));
		// Position 21 is the more row: header at 0, chapters at 1 to 20, more at 21, footer at 22.
		tapRow(list, 21);
		waitFor("second page", new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter().getCount() > 23;
			}
		});
		// Tapping more requests page 2 through the pno parameter.
		assertEquals("2", server.lastCall("getAlbumDetails").params.get("pno"));
		// 43 is 23 plus 20 appended chapters: issues 45 down to 6 now, with the more row still
		// present since older chapters remain.
		assertEquals(43, list.getAdapter().getCount());
		assertTrue(rows(list).contains("夜读第6期"));
		// Position 1 is the newest chapter, issue 45, so position 2 plays issue 44.
		tapRow(list, 2);
		assertEquals("夜读第44期", PlayManager.getInstance().getCurPlayData().name);
	}

	@Test
	public void introShowsScheduleAndDjs() throws Exception {
		ActivityUtils.startAlbumInfoIntroActivity(app, album("1001"), false);
		AlbumInfoIntroActivity a = next(AlbumInfoIntroActivity.class);
		// The expected texts keep their line breaks and tabs as rendered; on failure the message
		// prints every visible text.
		assertTrue(texts(a).toString(), texts(a).contains("每晚一段好文字\n《夜读时光》陪你读完一天里最后的一段文字。"));
		assertTrue(texts(a).toString(), texts(a).contains("城市之声\t\t每天    21:00-23:59"));
		assertTrue(texts(a.findViewById(R.id.layout_djs)).contains("林夕"));
		assertTrue(a.findViewById(R.id.btn_funs).isShown());
	}
}
