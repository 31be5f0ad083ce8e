package cn.privilin.cloudfm.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;

import cn.privilin.cloudfm.AppTestBase;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.BaseListData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AlbumListPage;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.UpAlbumListData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PlayDataHelp;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayServer;
import cn.soltetro.utils.UserManager;

/**
 * Does the host's part for the player's jobs: runs PlayServer (Robolectric.buildService), hands its
 * binder to PlayManager's bindService and delivers the app's startService intents to it; fetches
 * the stand-in's radio 1 and album 1001 through the app's pages; signs in through UserManager.
 */
public abstract class PlayerTestBase extends AppTestBase {
	protected Application app;
	protected ServiceController<PlayServer> serviceController;
	protected PlayServer service;
	private int startId;
	/** The player openPlayer opened last. */
	protected ActivityController<NewPlayActivity> playerController;

	@Before
	public void startPlayServer() throws Exception {
		app = RuntimeEnvironment.getApplication();
		SolteTroApplication.mContext = app;
		serviceController = Robolectric.buildService(PlayServer.class).create();
		service = serviceController.get();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayServer.class),
				service.onBind(null));
		// as at a real start: PlayManager is up with its first list (the bundled radio's album)
		pump("first play list", 100, new Callable<Boolean>() {
			public Boolean call() {
				AlbumDetailsPage p = PlayManager.getInstance().albumDetailsPage_init;
				return p == null || PlayManager.getInstance().getPlayType() == PlayManager.PlayType_AlbumListPlay;
			}
		});
	}

	@After
	public void stopPlayServer() {
		PlayManager.destoryInstance();
		deliver();
		serviceController.destroy();
	}

	/** Hands the app's startService intents for PlayServer to the service, as the system would. */
	protected void deliver() {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() != null && PlayServer.class.getName().equals(i.getComponent().getClassName())) {
				service.onStartCommand(i, 0, ++startId);
			}
		}
	}

	/** Like waitFor, delivering service starts and moving the main looper's clock on by step ms a poll. */
	protected void pump(String what, long stepMs, Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 600; i++) {
			deliver();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(stepMs));
			deliver();
			if (condition.call()) {
				return;
			}
			Thread.sleep(20);
		}
		org.junit.Assert.assertTrue("timed out waiting for " + what, condition.call());
	}

	protected void pump(String what, Callable<Boolean> condition) throws Exception {
		pump(what, 0, condition);
	}

	protected RadioListData fetchRadio() throws Exception {
		return fetchRadio("1");
	}

	/** A radio of the stand-in as the app's radio lists carry it (getAlbumList rtp=radio), as a one-item list. */
	protected RadioListData fetchRadio(String id) throws Exception {
		UpAlbumListData up = new UpAlbumListData();
		up.rtp = "radio";
		final AlbumListPage page = new AlbumListPage(null, up, new Handler(Looper.getMainLooper()), null, false);
		page.setShowWaitDialogState(false);
		page.refresh(up);
		pump("radio list", new Callable<Boolean>() {
			public Boolean call() {
				return page.mData.size() > 0;
			}
		});
		for (GeneralBaseData d : page.mData) {
			if (id.equals(d.id)) {
				return RadioListData.createListData(d);
			}
		}
		throw new AssertionError("no radio " + id);
	}

	/** The first page of an album's chapters (getAlbumDetails), as the app's PlayDataHelp asks. */
	protected AlbumChaptersListData fetchAlbum(String id) throws Exception {
		final AlbumDetailsPage page = PlayDataHelp.RadioList2AlbumChatpersList(id, new Handler(Looper.getMainLooper()));
		pump("album details", new Callable<Boolean>() {
			public Boolean call() {
				return page.mData != null && page.mData.size() > 0;
			}
		});
		return page.mData.get(0).mData;
	}

	/** Signs in the stand-in's seed user through the app's own login code. */
	protected void signIn() throws Exception {
		UserManager.getInstance().loginByYouTing(new Handler(Looper.getMainLooper()), "13800000000", "123456");
		pump("sign-in", new Callable<Boolean>() {
			public Boolean call() {
				return UserManager.getInstance().isLogin() && UserManager.getInstance().getNickName() != null;
			}
		});
	}

	protected int playState() {
		return service.getPlayState();
	}

	/** Plays the list through PlayManager and waits until the service reports playing (4). */
	protected void playAndWait(BaseListData list, int index) throws Exception {
		PlayManager.getInstance().play(list, index, app);
		waitPlaying();
	}

	protected void waitPlaying() throws Exception {
		pump("playing", 100, new Callable<Boolean>() {
			public Boolean call() {
				return playState() == 4;
			}
		});
	}

	/** Lays the list out as a tall screen would and returns the row view at position. */
	protected static View row(ListView lv, int position) {
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		lv.layout(0, 0, 480, 4000);
		return lv.getChildAt(position - lv.getFirstVisiblePosition());
	}

	/** Opens the player as ActivityUtils.startPlayActivity does, with the list to play. */
	protected NewPlayActivity openPlayer(BaseListData list, int index) throws Exception {
		ActivityUtils.startPlayActivity(app, list, index, null);
		playerController = Robolectric.buildActivity(NewPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
		NewPlayActivity a = playerController.get();
		a.onWindowFocusChanged(true);
		waitPlaying();
		// the screen's refresh after onResume
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		return a;
	}
}
