/*
 * Checks recording through PlayManager.StartToRecord. On a live radio the engine starts recording
 * and a pause click ends it. The one file left in gFileFolderAudio is registered in
 * RecordLogoManager with the radio's logo, plays back as a RecordListData, and is then listed in
 * the history as a recording. On an album chapter the request is refused with a toast and no file
 * is written.
 */
package cn.privilin.cloudfm.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import cn.privilin.cloudfm.NewPlayActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.bean.RecordItemBean;
import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.protocol.RadioListData;
import cn.soltetro.protocol.RecordListData;
import cn.soltetro.utils.NewHistoryPlayPage;
import cn.soltetro.utils.PlayManager;
import cn.soltetro.utils.RecordLogoData;
import cn.soltetro.utils.RecordLogoManager;

/** Recording a live radio to an FLV file (StartToRecord, stopped by the player's pause) and playing it back. */
public class RecordTest extends PlayerTestBase {
	@Test
	public void liveRadioIsRecordedUntilPausedAndPlaysBackAsARecording() throws Exception {
		RadioListData radio = fetchRadio();
		NewPlayActivity a = openPlayer(radio, 0);
		// This starts recording on the service's engine; the pump waits until the engine exists
		// and reports that it is recording.
		PlayManager.getInstance().StartToRecord();
		pump("recording", 100, new Callable<Boolean>() {
			public Boolean call() {
				return service.getEngine() != null && service.getEngine().isRecording();
			}
		});
		assertEquals(a.getString(R.string.record_success), ShadowToast.getTextOfLatestToast());
		// Three seconds of recording give the file enough length for the duration check during
		// playback.
		runFor(3000);
		// iv_third acts as the pause. The pump then waits for state 8 together with Recording()
		// turning false.
		a.findViewById(R.id.iv_third).performClick();
		pump("paused, recording closed", 100, new Callable<Boolean>() {
			public Boolean call() {
				return playState() == 8 && !PlayManager.getInstance().Recording();
			}
		});

		File[] files = new File(SolteTroApplication.gFileFolderAudio).listFiles();
		// Exactly one file may be left, so files[0] is the recording.
		assertEquals(1, files.length);
		File flv = files[0];
		assertTrue(flv.getName(), flv.getName().startsWith("城市之声_") && flv.getName().endsWith(".flv"));
		// The first stored logo entry must point at the file and carry the logo of the radio that
		// was recorded.
		RecordLogoData logo = new RecordLogoManager().mData.get(0);
		assertEquals(flv.getPath(), logo.fileName);
		assertEquals(radio.getCurPlayData().logo, logo.logoUrl);

		RecordItemBean item = new RecordItemBean();
		// as a list of recordings names them
		item.fileName = flv.getName();
		item.showName = flv.getName();
		item.chineseName = "城市之声";
		playAndWait(RecordListData.createListData(item), 0);
		pump("recording's length known", 200, new Callable<Boolean>() {
			public Boolean call() {
				return PlayManager.getInstance().getLastPlayDuration() >= 2;
			}
		});
		// The history names a recording with a prefix plus the part of the file name after the
		// first underscore, which split("_")[1] takes.
		assertEquals("录音 " + flv.getName().split("_")[1], new NewHistoryPlayPage().mData.get(0).name);
	}

	@Test
	public void onDemandAudioCannotBeRecorded() throws Exception {
		final NewPlayActivity a = openPlayer(fetchAlbum("1001"), 0);
		PlayManager.getInstance().StartToRecord();
		pump("record refused", 100, new Callable<Boolean>() {
			public Boolean call() {
				return a.getString(R.string.record_fial).equals(ShadowToast.getTextOfLatestToast());
			}
		});
		// After the refusal the audio folder must hold no file at all.
		assertEquals(0, new File(SolteTroApplication.gFileFolderAudio).listFiles().length);
	}
}
