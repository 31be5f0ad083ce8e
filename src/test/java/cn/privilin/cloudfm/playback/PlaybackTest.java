/*
 * Drives playback end to end under Robolectric, mostly through PlayManager and the player screen.
 * PlayServer is created by hand and its binder registered, so the app's bind reaches it; pump()
 * then forwards the service intents the app started and moves the main looper on by the real time
 * that passed. A static AudioTrack listener adds up the PCM bytes written, so sound means that
 * counter growing. A handler on PlayManager records state and position messages into reports for
 * later checks. Some tests run a PlaybackEngine alone against a local HttpServer that serves
 * made-up HLS playlists and logs each file asked for.
 */
package cn.privilin.cloudfm.playback;

import static cn.privilin.cloudfm.StartTestBase.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicLong;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.AppTestBase;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SolteTroMainActivity;
import cn.privilin.cloudfm.bean.SolteTro_PcmBlock;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.FindRecomListView;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AodData;
import cn.soltetro.protocol.AodListData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.DataDecodeThread;
import cn.soltetro.utils.DataSupportDemandThread;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.PlayDataHelp;
import cn.soltetro.utils.PlayEngineData;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.PlayPcmThread;
import cn.soltetro.utils.PlayServer;
import cn.soltetro.utils.PlaybackEngine;

/**
 * Playback: the play service and engine behind PlayManager, the player screen and the
 * mini bar. The test hosts PlayServer as the system would (binds it, delivers its start intents)
 * and counts the PCM that reaches Robolectric's AudioTrack.
 */
public class PlaybackTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Starts at zero for each test instance and only grows, so tests compare readings taken before
	 * and after a wait rather than resetting it.
	 */
	private final AtomicLong pcmBytes = new AtomicLong();
	/**
	 * Registered with ShadowAudioTrack statically, so it is removed in stopPlayback; otherwise it
	 * would keep counting after its test ends.
	 */
	private final ShadowAudioTrack.OnAudioDataWrittenListener pcmCounter = new ShadowAudioTrack.OnAudioDataWrittenListener() {
		public void onAudioDataWritten(AudioTrack track, byte[] data, AudioFormat format) {
			pcmBytes.addAndGet(data.length);
		}
	};
	private ServiceController<PlayServer> serviceController;
	/**
	 * Wall-clock time of the previous pump; zero until the first call, which therefore moves the
	 * looper on by nothing.
	 */
	private long lastPump;
	/** What PlayManager hands its screens, in order: play states and positions. */
	private final List<int[]> reports = new ArrayList<int[]>();
	/** A server for HLS replies the stand-in does not give, the files it was asked for, and an engine playing from it. */
	private HttpServer hls;
	/**
	 * Synchronized because the HttpServer's handler threads append to it while the test thread
	 * reads it.
	 */
	private final List<String> hlsRequests = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * Held so stopPlayback can release an engine that playReplay started.
	 */
	private PlaybackEngine engine;

	@Before
	public void setUp() {
		ShadowAudioTrack.addAudioDataListener(pcmCounter);
		hostPlayService();
	}

	private void hostPlayService() {
		// create() runs only onCreate; registering the onBind result for PlayServer's component
		// makes a bindService to it connect to this instance, so this must happen before the app
		// binds.
		serviceController = Robolectric.buildService(PlayServer.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayServer.class),
				serviceController.get().onBind(null));
	}

	@After
	public void stopPlayback() {
		// engine and hls stay null in tests that never call playReplay or serveHls.
		if (engine != null) {
			engine.release();
		}
		if (hls != null) {
			// A delay of 0 closes the server at once instead of waiting for open exchanges.
			hls.stop(0);
		}
		PlayManager.destoryInstance();
		serviceController.destroy();
		ShadowAudioTrack.removeAudioDataListener(pcmCounter);
	}

	/**
	 * Hands the service the intents the app started, then runs the main looper with its clock
	 * moved on by the real time passed (the engine's threads run in real time).
	 */
	private void pump() {
		Intent i;
		// Drains every started service intent; ones for other components are dropped, and
		// PlayServer's are delivered with flags 0 and a fixed startId of 1.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() != null && PlayServer.class.getName().equals(i.getComponent().getClassName())) {
				serviceController.get().onStartCommand(i, 0, 1);
			}
		}
		long now = System.currentTimeMillis();
		// Example: 120 ms since the last pump moves the clock 120 ms; a 2 s gap is capped at 500
		// ms, and the first pump of a test moves it 0.
		long passed = lastPump == 0 ? 0 : Math.min(now - lastPump, 500);
		lastPump = now;
		// Runs every main-thread task due within that window, so delayed posts such as timers fire
		// at roughly real pace alongside the engine's threads.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(passed));
	}

	private void await(String what, final Callable<Boolean> condition) throws Exception {
		// Each check pumps first, so a condition that depends on service intents or main-thread
		// messages can become true between checks.
		waitFor(what, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				pump();
				return condition.call();
			}
		});
	}

	/**
	 * Runs for the given real time, pumping about every 20 ms; used where the test must let time
	 * pass instead of waiting for one condition.
	 */
	private void settle(long millis) throws Exception {
		long end = System.currentTimeMillis() + millis;
		while (System.currentTimeMillis() < end) {
			pump();
			Thread.sleep(20);
		}
	}

	private static View findByDescription(View v, String description) {
		// String.valueOf turns a missing description into "null", so views without one never match
		// and never throw.
		if (description.equals(String.valueOf(v.getContentDescription()))) {
			return v;
		}
		// Depth-first, returning the first match in child order.
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View r = findByDescription(((ViewGroup) v).getChildAt(i), description);
				if (r != null) {
					return r;
				}
			}
		}
		return null;
	}

	private static String text(View parent, int id) {
		// Throws ClassCastException if the id names a view that is not a TextView.
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private NewPlayActivity openStartedPlayer() {
		Intent intent;
		// Consumes started activities until the player's; intents for other screens before it are
		// discarded.
		while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
			if (NewPlayActivity.class.getName().equals(intent.getComponent().getClassName())) {
				// windowFocusChanged(true) after setup gives the player window focus as a shown
				// screen would have.
				return Robolectric.buildActivity(NewPlayActivity.class, intent).setup().windowFocusChanged(true).get();
			}
		}
		throw new AssertionError("the player was not opened");
	}

	private PlayManager listen() {
		PlayManager pm = PlayManager.getInstance();
		// Runs on the main looper, so messages land in reports only while pump idles it. Kept
		// entries are state messages whose arg1 marks a play state and all position messages,
		// stored as {what, arg1, arg2}: a state is in arg2, a position in seconds in arg1.
		pm.addHandler(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if ((msg.what == PlaybackEngine.MSG_WHAT_PLAY_STATE && msg.arg1 == PlaybackEngine.MSG_ARG1_PLAY_STATE)
						|| msg.what == PlaybackEngine.MSG_WHAT_PLAY_POSITION) {
					reports.add(new int[] {msg.what, msg.arg1, msg.arg2});
				}
			}
		}, false);
		return pm;
	}

	private void awaitState(final int state) throws Exception {
		await("play state " + state, new Callable<Boolean>() {
			public Boolean call() {
				return PlayManager.getInstance().getPlayState() == state;
			}
		});
	}

	private boolean reported(int state) {
		for (int[] r : reports) {
			// Looks anywhere in reports, so a state seen once stays reported until reports is
			// cleared.
			if (r[0] == PlaybackEngine.MSG_WHAT_PLAY_STATE && r[2] == state) {
				return true;
			}
		}
		return false;
	}

	/** The first position (s) reported after the given play state, or -1. */
	private int positionAfter(int state) {
		// Example: {STATE, _, s}, {POSITION, 0, _}, {POSITION, 3, _} returns 3; zero positions are
		// skipped, and once the state is seen later state reports do not reset the search.
		boolean seen = false;
		for (int[] r : reports) {
			if (r[0] == PlaybackEngine.MSG_WHAT_PLAY_STATE && r[2] == state) {
				seen = true;
			} else if (seen && r[0] == PlaybackEngine.MSG_WHAT_PLAY_POSITION && r[1] > 0) {
				return r[1];
			}
		}
		return -1;
	}

	private int awaitPositionAfter(final int state) throws Exception {
		await("a position after state " + state, new Callable<Boolean>() {
			public Boolean call() {
				return positionAfter(state) > 0;
			}
		});
		// reports is only appended to, so the first match found by the wait is the one returned.
		return positionAfter(state);
	}

	/** Album 1001's first page of chapters, fetched the way PlayManager does (PlayDataHelp). */
	private AlbumChaptersListData albumChapters() throws Exception {
		// A one-slot array so the anonymous Callable can read the page; the helper returns it at
		// once and fills its mData later through the main-thread handler, which pump runs.
		final AlbumDetailsPage[] page = new AlbumDetailsPage[1];
		page[0] = PlayDataHelp.RadioList2AlbumChatpersList("1001", new Handler(Looper.getMainLooper()));
		await("the album's chapters", new Callable<Boolean>() {
			public Boolean call() {
				return page[0].mData.size() > 0;
			}
		});
		// The chapter list of the page's first entry.
		return page[0].mData.get(0).mData;
	}

	private long pcmAfter(long millis) throws Exception {
		long before = pcmBytes.get();
		settle(millis);
		// Counts bytes from any AudioTrack, not only the one under test.
		return pcmBytes.get() - before;
	}

	private void seekTo(NewPlayActivity player, int percent) {
		SeekBar bar = (SeekBar) player.findViewById(R.id.sb_progress_indicator);
		// Replays a drag on the listener the bar holds: start tracking, set progress, stop
		// tracking. With integer maths, a max of 1000 and percent 85 gives 850.
		SeekBar.OnSeekBarChangeListener drag = shadowOf(bar).getOnSeekBarChangeListener();
		drag.onStartTrackingTouch(bar);
		bar.setProgress(bar.getMax() * percent / 100);
		drag.onStopTrackingTouch(bar);
	}

	/** Two chapter MP3s of the stand-in copied into the downloaded-programmes folder. */
	private AodListData downloadedFiles() throws Exception {
		File dir = new File(FileUtils.getProgramDownloadPath(), "夜读时光");
		// Files.copy fails with FileAlreadyExistsException if a file is already there, so each
		// test calls this at most once.
		dir.mkdirs();
		for (String name : new String[] {"ch1.mp3", "ch2.mp3"}) {
			Files.copy(new File("stubs/server/data/media/audio", name).toPath(), new File(dir, name).toPath());
		}
		return AodListData.convertListData(FileUtils.getProgramFileList(dir.getPath() + File.separator, true));
	}

	/**
	 * Serves playlist as index.m3u8 (sent chunked, without a length, when asked), sK.aac as segment
	 * K of the stand-in's replay (2 s each) and cut.aac as such a segment whose body breaks off.
	 * Returns the playlist's address.
	 */
	private String serveHls(final String playlist, final boolean chunked) throws IOException {
		// Port 0 takes any free local port; the actual one is read back for the playlist address.
		hls = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		hls.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				String name = ex.getRequestURI().getPath().substring(1);
				hlsRequests.add(name);
				boolean list = name.equals("index.m3u8");
				// Only names starting with "s" are parsed, taking the digits between "s" and the
				// first dot; index.m3u8 and cut.aac give 0. Example: s1799.aac gives 1799, which
				// is served from replay-2.aac because 1799 % 3 = 2.
				int k = name.startsWith("s") ? Integer.parseInt(name.substring(1, name.indexOf('.'))) : 0;
				byte[] body = list ? playlist.getBytes("UTF-8")
						: Files.readAllBytes(new File("stubs/server/data/media/audio", "replay-" + k % 3 + ".aac").toPath());
				// A length of 0 makes HttpServer send the body chunked; any other value is sent as
				// the exact Content-Length.
				ex.sendResponseHeaders(200, list && chunked ? 0 : body.length);
				OutputStream os = ex.getResponseBody();
				// For cut.aac only half the body is written under a header that promised all of
				// it, so the client sees the body end early.
				os.write(body, 0, name.equals("cut.aac") ? body.length / 2 : body.length);
				os.close();
			}
		});
		hls.start();
		return "http://127.0.0.1:" + hls.getAddress().getPort() + "/index.m3u8";
	}

	/** Plays a programme replay at url on an engine of its own from seek (a fraction); finished is set at its end. */
	private void playReplay(String url, double seek, final AtomicBoolean finished) {
		// Kept in the field so stopPlayback releases it even if the test fails.
		engine = new PlaybackEngine();
		engine.setListener(new PlaybackEngine.Listener() {
			public void onEngineMessage(PlaybackEngine e, int what, int arg1, int arg2) {
			}

			public void onEngineFinished(PlaybackEngine e) {
				finished.set(true);
			}
		});
		PlayEngineData data = new PlayEngineData();
		data.playType_t = PlayEngineData.PLAYBACK_TYPE;
		data.url_t = url;
		// The seek is a fraction of the whole replay, not a time.
		engine.start(data, seek);
	}

	@Test
	public void longReplayStartedNearItsEndPlaysItsLastSegmentOnly() throws Exception {
		// an hour in 2 s segments, started 2 s before its end
		StringBuilder list = new StringBuilder("#EXTM3U\n#EXT-X-TARGETDURATION:2\n");
		// 1800 segments of 2 s make 3600 s.
		for (int k = 0; k < 1800; k++) {
			list.append("#EXTINF:2.000,\ns").append(k).append(".aac\n");
		}
		final AtomicBoolean finished = new AtomicBoolean();
		// 3598.5 / 3600 lands at 3598.5 s, inside segment 1799 (3598 to 3600 s), so only that
		// segment should be fetched.
		playReplay(serveHls(list.append("#EXT-X-ENDLIST\n").toString(), false), 3598.5 / 3600, finished);
		await("the end of the programme", new Callable<Boolean>() {
			public Boolean call() {
				return finished.get();
			}
		});
		// Exactly the playlist and the last segment, in that order, with no earlier segment
		// fetched.
		assertEquals("[index.m3u8, s1799.aac]", hlsRequests.toString());
		assertTrue("PCM " + pcmBytes.get(), pcmBytes.get() > 60000);
	}

	@Test
	public void segmentThatBreaksOffIsFetchedAgainOnlyAfterAPause() throws Exception {
		playReplay(serveHls("#EXTM3U\n#EXTINF:2.000,\ncut.aac\n#EXT-X-ENDLIST\n", false), 0, new AtomicBoolean());
		await("the segment asked for", new Callable<Boolean>() {
			public Boolean call() {
				return hlsRequests.contains("cut.aac");
			}
		});
		// Gives the engine half a second in which an immediate retry would show up as a second
		// request.
		settle(500);
		assertEquals(1, Collections.frequency(hlsRequests, "cut.aac"));
	}

	@Test
	public void playlistSentWithoutALengthPlays() throws Exception {
		// The final argument makes the playlist arrive chunked, with no Content-Length.
		playReplay(serveHls("#EXTM3U\n#EXTINF:2.000,\ns0.aac\n#EXTINF:2.000,\ns1.aac\n#EXT-X-ENDLIST\n", true), 0,
				new AtomicBoolean());
		await("PCM decoded from the segments", new Callable<Boolean>() {
			public Boolean call() {
				return pcmBytes.get() > 20000;
			}
		});
	}

	@Test
	public void pauseWhileABlockIsOnItsWayHoldsTheTrack() throws Exception {
		// A one-slot array so the decoder can reach the thread that is created after it.
		final PlayPcmThread[] pcm = new PlayPcmThread[1];
		PlaybackEngine owner = new PlaybackEngine();
		// Casting null chooses the constructor overload that takes a DataSupportDemandThread.
		DataDecodeThread decoder = new DataDecodeThread(owner, (DataSupportDemandThread) null) {
			private boolean handed;

			@Override
			public SolteTro_PcmBlock getPcmBuffer() {
				// Hands over one block, then reports nothing more.
				if (handed) {
					return null;
				}
				handed = true;
				// the user pauses while this block is being handed over
				pcm[0].Pause();
				// 4410 bytes is 0.1 s at 22050 Hz, mono, 16-bit, which is 44100 bytes per second.
				return new SolteTro_PcmBlock(new byte[4410], 4410);
			}
		};
		pcm[0] = new PlayPcmThread(owner, decoder);
		// A buffer of 8820 bytes holds 0.2 s at this format.
		pcm[0].initAudio(AudioManager.STREAM_MUSIC, 22050, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				8820, AudioTrack.MODE_STREAM);
		pcm[0].start();
		try {
			await("the track held after the block", new Callable<Boolean>() {
				public Boolean call() {
					// True once the block was written and the track has left the playing state.
					return pcmBytes.get() > 0 && pcm[0].m_audio.getPlayState() != AudioTrack.PLAYSTATE_PLAYING;
				}
			});
		} finally {
			// Stop runs even if the wait fails, so the PCM thread does not outlive the test.
			pcm[0].Stop();
		}
	}

	@Test
	public void radioCardOnHomePlaysLiveAacAndPauseStopsTheSound() throws Exception {
		// the stand-in's live room on radio 1 is over, so its home card plays the radio itself
		server.setTimeOffset(3 * 3600 * 1000L);
		final SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
		final ListView feed = (ListView) find(main.getWindow().getDecorView(), FindRecomListView.class);
		await("the home feed", new Callable<Boolean>() {
			public Boolean call() {
				return feed.getAdapter() != null && feed.getAdapter().getCount() > 4;
			}
		});
		// Scrolls the row holding the radio card into place; the short settle lets the list lay it
		// out so findByDescription can reach it.
		feed.setSelection(3);
		settle(100);
		findByDescription(feed, "城市之声").performClick();

		await("PCM decoded from the live AAC segments", new Callable<Boolean>() {
			public Boolean call() {
				return pcmBytes.get() > 20000;
			}
		});
		// the mini bar shows what plays, and opens the player
		View bar = main.findViewById(R.id.stateLayout);
		assertEquals("直播中", text(bar, R.id.subtitle));
		bar.performClick();
		final NewPlayActivity player = openStartedPlayer();
		final View playPause = player.findViewById(R.id.iv_third);
		await("the player showing it playing", new Callable<Boolean>() {
			public Boolean call() {
				return "暂停".equals(playPause.getContentDescription())
						&& player.findViewById(R.id.roundbar_isloading).getVisibility() == View.GONE;
			}
		});

		playPause.performClick();
		awaitState(PlaybackEngine.MSG_ARG2_PLAY_STATE_PAUSE);
		// Lets PCM already on its way land before the silence check; after that, 1.5 s must add no
		// bytes at all.
		settle(300);
		assertEquals("no sound while paused", 0, pcmAfter(1500));
		assertEquals("播放", playPause.getContentDescription());
	}

	@Test
	public void albumChapterPlaysItsMp3AndNextAndSeekWork() throws Exception {
		ActivityUtils.startPlayActivity(app, albumChapters(), 0, null);
		final NewPlayActivity player = openStartedPlayer();
		// Registered after the player opens, so reports starts from this point.
		listen();
		final TextView chapter = (TextView) player.findViewById(R.id.programName);
		await("PCM decoded from the chapter's MP3", new Callable<Boolean>() {
			public Boolean call() {
				return pcmBytes.get() > 20000;
			}
		});
		assertEquals("夜读第45期", chapter.getText().toString());

		// iv_four moves to the next chapter, which the title then shows.
		player.findViewById(R.id.iv_four).performClick();
		awaitState(PlaybackEngine.MSG_ARG2_PLAY_STATE_PLAYING);
		assertEquals("夜读第44期", chapter.getText().toString());
		assertTrue(pcmAfter(500) > 0);

		// drag the bar to the middle of the 6 s chapter
		seekTo(player, 50);
		// Half of a 6 s chapter is 3 s; up to 4 is accepted to allow for the time between the seek
		// and the first position report.
		int landed = awaitPositionAfter(PlaybackEngine.MSG_ARG2_PLAY_STATE_LOCATING);
		assertTrue("position " + landed, landed >= 3 && landed <= 4);
	}

	@Test
	public void brokenStreamShowsTheErrorState() throws Exception {
		RadioData radio = new RadioData();
		radio.id = "9";
		radio.name = "无信号台";
		radio.album = new AlbumData();
		// Points at the test server's live path for id 9, whose failure must show a notice.
		radio.url = server.getBaseUrl() + "/live/9/index.m3u8";
		ActivityUtils.startPlayActivity(app, RadioListData.createListData(radio), 0, null);
		final NewPlayActivity player = openStartedPlayer();
		await("the stream failure notice", new Callable<Boolean>() {
			public Boolean call() {
				return String.valueOf(ShadowToast.getTextOfLatestToast()).contains("无信号台电台播放源出现故障");
			}
		});
		// The loading indicator stays, the player stays open and no PCM is written.
		assertEquals(View.VISIBLE, player.findViewById(R.id.roundbar_isloading).getVisibility());
		assertTrue(!player.isFinishing() && pcmBytes.get() == 0);
	}

	@Test
	public void downloadedFilePlaysFromDisk() throws Exception {
		ActivityUtils.startPlayActivity(app, downloadedFiles(), 0, null);
		openStartedPlayer();
		await("PCM decoded from the local file", new Callable<Boolean>() {
			public Boolean call() {
				return pcmBytes.get() > 20000;
			}
		});
		assertTrue(((AodData) PlayManager.getInstance().getCurPlayData()).isLocalFile());
	}

	@Test
	public void playModeDecidesWhatFollowsTheEnd() throws Exception {
		// Starts at index 1, the second and last of the two files.
		ActivityUtils.startPlayActivity(app, downloadedFiles(), 1, null);
		NewPlayActivity player = openStartedPlayer();
		final PlayManager pm = listen();
		awaitState(PlaybackEngine.MSG_ARG2_PLAY_STATE_PLAYING);

		pm.changePlayMode();
		assertEquals("单曲循环", ShadowToast.getTextOfLatestToast());
		// 85% puts the end of the file close, so the end comes soon.
		seekTo(player, 85);
		await("the same file again after its end", new Callable<Boolean>() {
			public Boolean call() {
				return reported(PlaybackEngine.MSG_ARG2_PLAY_STATE_FINISH)
						&& pm.getPlayState() == PlaybackEngine.MSG_ARG2_PLAY_STATE_PLAYING;
			}
		});
		// Under the first mode reached, the finished file plays again at the same index.
		assertEquals(1, pm.getPlayListData().playIndex);

		pm.changePlayMode();
		assertEquals("循环播放", ShadowToast.getTextOfLatestToast());
		// Under the next mode, ending the last file wraps playback to index 0.
		seekTo(player, 85);
		await("the list starting over after the last file", new Callable<Boolean>() {
			public Boolean call() {
				return pm.getPlayListData().playIndex == 0 && pm.getPlayState() == PlaybackEngine.MSG_ARG2_PLAY_STATE_PLAYING;
			}
		});
	}

	@Test
	public void restartRestoresTheLastListAndItsPosition() throws Exception {
		ActivityUtils.startPlayActivity(app, albumChapters(), 1, null);
		NewPlayActivity player = openStartedPlayer();
		final PlayManager pm = listen();
		awaitState(PlaybackEngine.MSG_ARG2_PLAY_STATE_PLAYING);
		seekTo(player, 50);
		awaitPositionAfter(PlaybackEngine.MSG_ARG2_PLAY_STATE_LOCATING);
		player.findViewById(R.id.iv_third).performClick();
		awaitState(PlaybackEngine.MSG_ARG2_PLAY_STATE_PAUSE);

		// the app and its service go away and start again
		PlayManager.destoryInstance();
		serviceController.destroy();
		hostPlayService();
		reports.clear();
		SolteTroMainActivity main = Robolectric.buildActivity(SolteTroMainActivity.class).setup().get();
		// The mini bar shows the restored chapter before anything plays.
		assertEquals("夜读第44期", text(main.findViewById(R.id.stateLayout), R.id.title));
		listen();
		main.findViewById(R.id.stateControlImagelayout).performClick();
		// A first position of 3 s or more means playback resumed near the saved midpoint instead
		// of at the start.
		int resumed = awaitPositionAfter(4);
		assertTrue("resumed at " + resumed, resumed >= 3);
	}
}
