/*
 * Robolectric tests of downloading. They cover the batch screen's selection and size total, the
 * DownloadManager queue and the files it writes under FileUtils.getDownloadPath, the Mine tab's
 * downloads and album-folder screens, a queue restored from its saved file, replay downloads of
 * yesterday's radio programme, and the location chosen in settings. Each test runs on a connected
 * mobile network, set by onMobileData, so starting a download brings up the question that
 * confirmMobileData answers. tickFirstChapter stores the batch activity in batch for later checks.
 * waitDownloaded treats a download as done only once its file exists and the manager's file list
 * is empty.
 */
package cn.privilin.cloudfm.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.AlbumDownLoadControlActivity;
import cn.privilin.cloudfm.AlbumDownLoadControlAdapter;
import cn.privilin.cloudfm.DownLoadPositionSetActivity;
import cn.privilin.cloudfm.MineDownLoadActivity;
import cn.privilin.cloudfm.MineDownLoadMoreActivity;
import cn.privilin.cloudfm.MineSettingActivity;
import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.downloadmanager.DownloadData;
import cn.privilin.cloudfm.downloadmanager.DownloadManager;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.ProgramData;
import cn.soltetro.protocol.RadioProgramSchedulePage;
import cn.soltetro.protocol.UpRadioProgramSchedulePageData;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.ObjectUtils;

/** Downloads: the batch screen, the queue and its file, the Mine tab's downloads screens, the location. */
public class MineDownloadTest extends MineTestBase {

	private static ListView list(android.app.Activity a, int id) {
		return (ListView) a.findViewById(id);
	}

	@Before
	public void onMobileData() {
		// Runs before each test: the shadow ConnectivityManager reports a connected TYPE_MOBILE
		// network.
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Confirms the one-time "download on mobile data?" question. */
	private static void confirmMobileData() {
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
	}

	/**
	 * Set by tickFirstChapter and null before it runs; downloadFirstChapter and the size test read
	 * it afterwards.
	 */
	private AlbumDownLoadControlActivity batch;

	/** The album's batch-download screen (as its page opens it): the first chapter ticked, 下载 tapped. */
	private String downloadFirstChapter() throws Exception {
		String name = tickFirstChapter();
		batch.findViewById(R.id.btn_download).performClick();
		confirmMobileData();
		return name;
	}

	/** The album's batch-download screen with the first chapter ticked: its name. */
	private String tickFirstChapter() throws Exception {
		// Opens the screen as the album page does, with the service URL pointed at the stub
		// server's endpoint.
		ActivityUtils.startAlbumDownLoadControlActivity(app, "1001", server.getBaseUrl() + "/api/ServiceCenter.do");
		batch = started(AlbumDownLoadControlActivity.class);
		final ListView chapters = list(batch, R.id.listView);
		waitFor("chapter list", new Callable<Boolean>() {
			public Boolean call() {
				// Waits until the adapter exists and holds at least three chapters.
				return chapters.getAdapter() != null && chapters.getAdapter().getCount() > 2;
			}
		});
		// The row is built from the adapter rather than taken from the ListView, so it exists
		// without layout. Clicking its layout ticks chapter 0, and the title is read from the same
		// row.
		View row = chapters.getAdapter().getView(0, null, chapters);
		row.findViewById(R.id.layout).performClick();
		return ((TextView) row.findViewById(R.id.title)).getText().toString();
	}

	private void waitDownloaded(final File file) throws Exception {
		waitFor("download of " + file, new Callable<Boolean>() {
			public Boolean call() {
				// The file existing is not enough on its own: the manager's file list must also be
				// empty, so the queue has let go of every task.
				return file.exists() && DownloadManager.getInstance().getFileList().isEmpty();
			}
		});
	}

	@Test
	public void chapterDownloadsToTheEndAndPlaysFromTheDownloadsScreen() throws Exception {
		String name = downloadFirstChapter();
		// The file is saved in a folder named after the album, with the chapter title as the file
		// name.
		final File file = new File(FileUtils.getDownloadPath() + "夜读时光" + File.separator + name + ".mp3");
		waitDownloaded(file);
		// The whole length must be written, not a partial file.
		assertEquals(24242, file.length());

		MineDownLoadActivity downloads = openFromMine(R.id.mine_download, MineDownLoadActivity.class);
		ListView albums = list(downloads, R.id.download_list1);
		clickRow(albums, "夜读时光");
		MineDownLoadMoreActivity folder = started(MineDownLoadMoreActivity.class);
		final ListView files = list(folder, R.id.listView);
		waitFor("file list", new Callable<Boolean>() {
			public Boolean call() {
				return files.getAdapter().getCount() == 1;
			}
		});
		clickRow(files, name);
		// the row's title is drawn across the row (no file plays yet)
		assertTrue(files.getChildAt(0).findViewById(R.id.file_title).getWidth() > 200);
		Intent play = shadowOf(app).getNextStartedActivity();
		// The player is built from the intent the row tap started and given window focus by hand;
		// waitPlaying then waits for playback.
		Robolectric.buildActivity(NewPlayActivity.class, play).setup().get().onWindowFocusChanged(true);
		waitPlaying();
		// The service must play the downloaded file's local path.
		assertEquals(file.getAbsolutePath(), service.getPlayList().getCurPlayData().url);
	}

	@Test
	public void theBatchScreenAddsUpTheTickedChaptersSizes() throws Exception {
		tickFirstChapter();
		// One ticked chapter gives 已选1集, with the total shown in kilobytes as 23K.
		assertEquals("已选1集，共23K", ((TextView) batch.findViewById(R.id.tv_tip)).getText().toString());
	}

	@Test
	public void theBatchScreenAddsUpSizesPastTwoGigabytes() {
		// Three chapters of 1024M add up to 3072 MB, which is 3221225472 bytes and past the int
		// limit of 2147483647. The total must therefore be summed without int overflow, so that it
		// is shown as 3G.
		AlbumChaptersListData album = new AlbumChaptersListData();
		for (int i = 0; i < 3; i++) {
			ChaptersData chapter = new ChaptersData();
			chapter.size = "1024M";
			chapter.isChecked = true;
			album.mList.add(chapter);
		}
		// getSelectStr is called on an adapter built without any screen, so no activity is needed.
		assertEquals("已选3集，共3G", new AlbumDownLoadControlAdapter(app, album, null, null, null).getSelectStr());
	}

	@Test
	public void editModeDeletesOnlyTheAlbumFolderTheUserMarked() throws Exception {
		for (String album : new String[] { "1001", "1002" }) {
			// as the player's download button adds the chapter playing
			DownloadManager.getInstance().addNoToast(fetchAlbum(album).mList.get(0), app);
		}
		waitDownloaded(new File(FileUtils.getDownloadPath() + "江湖旧事")); // and the other
		MineDownLoadActivity downloads = openFromMine(R.id.mine_download, MineDownLoadActivity.class);
		// title_right_icon_1 switches the list to edit mode; only the album marked next is deleted
		// after the confirm.
		downloads.findViewById(R.id.title_right_icon_1).performClick();
		ListView albums = list(downloads, R.id.download_list1);
		clickRow(albums, "夜读时光");
		downloads.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();

		// The other album must remain as the only row.
		assertEquals(1, albums.getAdapter().getCount());
		row(albums, "江湖旧事");
	}

	@Test
	public void anAlbumsDeleteButtonStillDeletesItWhenADownloadFinishesMeanwhile() throws Exception {
		// Only an empty album folder is created; no download runs.
		File album = new File(FileUtils.getDownloadPath() + "夜读时光");
		album.mkdirs();
		MineDownLoadActivity downloads = openFromMine(R.id.mine_download, MineDownLoadActivity.class);
		row(list(downloads, R.id.download_list1), "夜读时光").findViewById(R.id.rl_delete).performClick();
		// The looper is drained so the delete dialog is showing before the refresh happens.
		shadowOf(Looper.getMainLooper()).idle();
		downloads.refreshFinishCount(); // as the queue tab does when a download ends
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		// The confirm must still delete the album picked before the refresh rebuilt the list.
		assertFalse(album.exists());
	}

	@Test
	public void deletingEveryFileOfAnAlbumTakesTheAlbumOffTheDownloads() throws Exception {
		String name = downloadFirstChapter();
		waitDownloaded(new File(FileUtils.getDownloadPath() + "夜读时光" + File.separator + name + ".mp3"));
		MineDownLoadActivity downloads = openFromMine(R.id.mine_download, MineDownLoadActivity.class);
		ListView albums = list(downloads, R.id.download_list1);
		clickRow(albums, "夜读时光");
		// The request is peeked before started consumes it, so the folder's result can be handed
		// back to the downloads screen later.
		Intent request = shadowOf(downloads).peekNextStartedActivityForResult().intent;
		final MineDownLoadMoreActivity folder = started(MineDownLoadMoreActivity.class);
		waitFor("file list", new Callable<Boolean>() {
			public Boolean call() {
				return list(folder, R.id.listView).getAdapter().getCount() == 1;
			}
		});
		folder.findViewById(R.id.ll_edit).performClick();
		((CheckBox) folder.findViewById(R.id.select_check)).setChecked(true);
		folder.findViewById(R.id.delete_btn).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.textView2).performClick();
		folder.findViewById(R.id.title_left_img).performClick();
		// Robolectric does not pass a finished activity's result back by itself, so the folder's
		// result code and intent are delivered to the downloads screen, which must then drop the
		// album and remove its folder.
		shadowOf(downloads).receiveResult(request, shadowOf(folder).getResultCode(), shadowOf(folder).getResultIntent());

		assertEquals(0, albums.getAdapter().getCount());
		assertFalse(new File(FileUtils.getDownloadPath() + "夜读时光").exists());
	}

	@Test
	public void aQueueLeftFromTheLastRunComesBackPausedAndStartAllFinishesIt() throws Exception {
		ChaptersData chapter = (ChaptersData) fetchAlbum("1002").mList.get(0);
		ArrayList<DownloadData> saved = new ArrayList<DownloadData>();
		saved.add(new DownloadData(chapter));
		// The queue is saved to the app's queue file before the downloads screen opens, as if left
		// over from the last run.
		ObjectUtils.saveObjectData(saved, SolteTroApplication.gFileFolder + File.separator + "download_queue.dat");

		MineDownLoadActivity downloads = openFromMine(R.id.mine_download, MineDownLoadActivity.class);
		((RadioButton) downloads.findViewById(R.id.tabBtn1)).setChecked(true);
		// The queue list shares its id with the finished tab's list, so it is reached through the
		// pager's second child.
		ListView queue = (ListView) ((ViewGroup) downloads.findViewById(R.id.mPager)).getChildAt(1)
				.findViewById(R.id.download_list1);
		// The restored task must show as paused, with its total size given to one decimal, 23.7K.
		assertEquals("暂停下载", ((TextView) row(queue, chapter.name).findViewById(R.id.file_per)).getText().toString());
		assertEquals("23.7K", ((TextView) row(queue, chapter.name).findViewById(R.id.file_totalSize)).getText().toString());
		TextView startAll = (TextView) downloads.findViewById(R.id.control_text);
		assertEquals("全部开始", startAll.getText().toString());
		// Start-all runs the restored task on mobile data, so the confirm must be answered.
		startAll.performClick();
		confirmMobileData();
		waitDownloaded(new File(FileUtils.getDownloadPath() + "江湖旧事" + File.separator + chapter.name + ".mp3"));
		final ListView albums = list(downloads, R.id.download_list1);
		waitFor("the album in the finished tab", new Callable<Boolean>() {
			public Boolean call() {
				return albums.getAdapter().getCount() == 1;
			}
		});
		// Once done, the album appears in the finished tab and the queue is empty.
		assertEquals(0, queue.getAdapter().getCount());
	}

	/** Yesterday's first programme of radio 1, from its schedule as the replay panel asks for it (it has a replay). */
	private ProgramData yesterdaysFirstProgramme() throws Exception {
		// The request carries yesterday's date as yyyyMMdd in dte and -1 in date, for channel 1.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		UpRadioProgramSchedulePageData up = new UpRadioProgramSchedulePageData();
		up.chi = "1";
		up.dte = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
		up.date = "-1";
		final RadioProgramSchedulePage page = new RadioProgramSchedulePage(up, new Handler(Looper.getMainLooper()), null);
		page.setShowWaitDialogState(false);
		page.refresh(up);
		// The page posts its result through a main-looper handler, so pump runs that looper until
		// at least one programme is parsed.
		pump("yesterday's schedule", new Callable<Boolean>() {
			public Boolean call() {
				return page.getProgramList().size() > 0;
			}
		});
		return page.getProgramList().get(0);
	}

	/** The messages a download task sends, as it sends them; it pauses the task at its progress report number pauseAt. */
	private static class TaskMessages extends Handler {
		/**
		 * Copy-on-write, so reads from waitFor's callable never meet a change made while the list
		 * is iterated.
		 */
		final List<Integer> whats = new CopyOnWriteArrayList<Integer>();
		private final DownloadData task;
		private int pauseAt;

		TaskMessages(DownloadData task, int pauseAt) {
			super(Looper.getMainLooper());
			this.task = task;
			this.pauseAt = pauseAt;
		}

		@Override
		public boolean sendMessageAtTime(Message msg, long uptimeMillis) {
			whats.add(msg.what);
			// pauseAt counts down on each progress report, and the task stops at the report that
			// brings it to 0. With 2, the first report leaves 1 and the second stops the task.
			// Starting at 0, the first report gives -1, so the task is never stopped.
			if (msg.what == DownloadData.MsgWhatDownloadInfo && --pauseAt == 0) {
				task.stop();
			}
			return super.sendMessageAtTime(msg, uptimeMillis);
		}
	}

	private void waitMessage(final TaskMessages messages, final int what) throws Exception {
		waitFor("message " + what, new Callable<Boolean>() {
			public Boolean call() {
				// Completed also ends the wait, so a task that finishes without sending the
				// awaited message still returns; the caller then checks what actually arrived.
				return messages.whats.contains(what) || messages.whats.contains(DownloadData.MsgWhatCompleted);
			}
		});
	}

	@Test
	public void aReplayDownloadPausedAfterItsFirstSegmentResumesToTheWholeReplay() throws Exception {
		DownloadData task = new DownloadData(yesterdaysFirstProgramme(), null);
		// the first report comes before any segment, the second after the first one
		TaskMessages messages = new TaskMessages(task, 2);
		task.start(messages, task, SolteTroApplication.mPlaybackEngine);
		waitMessage(messages, DownloadData.MsgWhatStoped);
		// The same task is started again after the pause and must resume and run to completion.
		task.start(messages, task, SolteTroApplication.mPlaybackEngine);
		waitMessage(messages, DownloadData.MsgWhatCompleted);

		// The whole replay is the sum of the stub's replay-N.aac segment files. The saved AAC must
		// equal that length, so no segment is lost or written twice across the pause.
		long replay = 0;
		for (File f : new File("stubs/server/data/media/audio").listFiles()) {
			if (f.getName().matches("replay-\\d+\\.aac")) {
				replay += f.length();
			}
		}
		assertEquals(replay, new File(task.getSaveAACPath()).length());
		assertFalse(task.running());
	}

	@Test
	public void aSecondReplayOfTheSameNameKeepsTheFirstFile() throws Exception {
		ProgramData programme = yesterdaysFirstProgramme();
		DownloadData first = new DownloadData(programme, null);
		// pauseAt 0 never stops this first task.
		TaskMessages messages = new TaskMessages(first, 0);
		first.start(messages, first, SolteTroApplication.mPlaybackEngine);
		waitMessage(messages, DownloadData.MsgWhatCompleted);

		DownloadData second = new DownloadData(programme, null);
		// A second task for the same programme must choose a different path, so the finished file
		// is not overwritten.
		assertFalse(second.getSaveAACPath().equals(first.getSaveAACPath()));
	}

	@Test
	public void aReplayWhosePlaylistIsGoneFailsAndKeepsNoFile() throws Exception {
		ProgramData programme = yesterdaysFirstProgramme();
		// The playlist name is changed to one the stub does not serve, so the length lookup fails.
		programme.playback_url = programme.playback_url.replace("index.m3u8", "gone.m3u8");
		DownloadData task = new DownloadData(programme, null);
		TaskMessages messages = new TaskMessages(task, 0);
		task.start(messages, task, SolteTroApplication.mPlaybackEngine);
		waitMessage(messages, DownloadData.MsgWhatGetFileLengthFailed);

		assertFalse(messages.whats.contains(DownloadData.MsgWhatCompleted));
		// The failure must leave no partial file behind.
		assertFalse(new File(task.getSaveAACPath()).exists());
	}

	@Test
	public void withTooLittleFreeSpaceTheBatchDownloadIsRefused() throws Exception {
		// the storage has 1 MB free of 1 GB, as the system would report it
		ShadowStatFs.registerStats(FileUtils.getDownloadPath(), 262144, 256, 256);
		downloadFirstChapter();
		waitFor("refusal", new Callable<Boolean>() {
			public Boolean call() {
				return "存储空间不足".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// The refused chapter must not be queued.
		assertTrue(DownloadManager.getInstance().getFileList().isEmpty());
	}

	@Test
	public void downloadsGoToTheCardChosenInTheSettings() throws Exception {
		MineSettingActivity settings = openFromMine(R.id.mine_setting, MineSettingActivity.class);
		row(list(settings, R.id.setting_listView), "下载位置").findViewById(R.id.seleck_item).performClick();
		DownLoadPositionSetActivity position = started(DownLoadPositionSetActivity.class);
		TextView card = (TextView) position.findViewById(R.id.position_set_SD_title);
		position.findViewById(R.id.sdLayout).performClick();
		// Choosing the second card asks for confirmation in a standard AlertDialog, whose positive
		// button accepts.
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

		String name = downloadFirstChapter();
		// The card's root is taken from its label by stripping the 存储卡2（ prefix and the closing
		// bracket, and the file must land in that root's download folder.
		String root = card.getText().toString().replaceAll("^存储卡2（|）$", "");
		waitDownloaded(new File(root + File.separator + "download" + File.separator + "夜读时光" + File.separator + name + ".mp3"));
	}
}
