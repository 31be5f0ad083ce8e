/*
 * Tests the Welcome page and the first-run path. launchWithAd() waits until the launcher has saved
 * exactly one non-empty ad picture from the server, then follows the main screen and returns the
 * Welcome controller, so each ad test starts with the picture on disk. The other tests either
 * build the guide screens directly or walk through introduction, gender and work choice, and
 * interest grid. They then read back the interests that PreferenceKeeper writes to a file after a
 * delay.
 */
package cn.privilin.cloudfm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import cn.privilin.cloudfm.lib.SolteTroApplication;
import cn.soltetro.openscreen.OpenScreenUtils;
import cn.soltetro.openscreen.StartActivity;
import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.PrefUtils;
import cn.soltetro.utils.PreferenceKeeper.PreferenceData;

/** The opening page: its ad from the stand-in, and the first-run introduction and interest guide. */
public class StartWelcomeTest extends StartTestBase {

	/** The launcher fetches the ad and keeps its picture; then the main screen opens the Welcome page. */
	private ActivityController<Welcome> launchWithAd() throws Exception {
		PrefUtils.setPrefBoolean(app, Welcome.FIRST_RUN(), false);
		Robolectric.buildActivity(StartActivity.class).setup();
		// The picture is fetched on a worker thread, so the directory is polled; listFiles gives
		// null while the directory does not exist, and exactly one file is required.
		waitFor("the ad picture kept", new Callable<Boolean>() {
			public Boolean call() {
				File[] kept = new File(OpenScreenUtils.getSaveImageDir()).listFiles();
				return kept != null && kept.length == 1 && kept[0].length() > 0;
			}
		});
		// One more second lets the launcher's delayed jump start the main screen, whose startup in
		// turn starts Welcome.
		idle(1000);
		follow(SolteTroMainActivity.class);
		return followController(Welcome.class);
	}

	@Test
	public void openingAdShowsAndItsTapRunsItsAction() throws Exception {
		Welcome welcome = launchWithAd().get();
		idle(0);
		View ad = welcome.findViewById(R.id.ImageView01);
		assertEquals(View.VISIBLE, ad.getVisibility());
		assertNotNull(((ImageView) ad).getDrawable());
		assertFalse(welcome.isFinishing());

		ad.performClick();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(NewAlbumInfoActivity.class.getName(), next.getComponent().getClassName());
		// The ad's action opens the album screen with the id carried by the server's ad, and the
		// tap also finishes the Welcome page.
		assertEquals("1001", next.getStringExtra("ID"));
		assertTrue(welcome.isFinishing());
	}

	@Test
	public void openingAdClosesAfterItsTime() throws Exception {
		// shown for 5 s from its start (the fade-in's second has run in the setup)
		Welcome welcome = launchWithAd().get();
		// The page must still be open after three seconds and finished after two more, with
		// isFromWelcome back at 0.
		idle(3000);
		assertFalse(welcome.isFinishing());
		idle(2000);
		assertTrue(welcome.isFinishing());
		assertEquals(0, SolteTroApplication.isFromWelcome);
	}

	@Test
	public void openingAdShowsAgainOnTheNextLaunchOfTheProcess() throws Exception {
		ActivityController<Welcome> first = launchWithAd();
		idle(6000);
		assertTrue(first.get().isFinishing());
		// The first Welcome is fully destroyed, and a new one is then built directly, without the
		// launcher's fetch.
		first.pause().stop().destroy();
		// the app is launched again while its process lives on
		Welcome again = Robolectric.buildActivity(Welcome.class).setup().get();
		idle(0);
		assertNotNull(((ImageView) again.findViewById(R.id.ImageView01)).getDrawable());
	}

	@Test
	public void skippingTheGuideSavesTheDefaultInterests() throws Exception {
		GuideTestActivity guide = Robolectric.buildActivity(GuideTestActivity.class).setup().get();
		// The start button stays disabled until both a gender and a work are chosen, as the
		// first-run test shows; skip bypasses it.
		assertFalse(guide.findViewById(R.id.start_test).isEnabled());
		guide.findViewById(R.id.skip).performClick();
		assertEquals(SolteTroMainActivity.class.getName(),
				shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		List<PreferenceData> saved = savedInterests();
		// Each check joins a saved entry's name and type; the indexes pin the order of the default
		// list, and the last entry's titleType is checked as well.
		assertEquals("精彩直播1", saved.get(0).name + saved.get(0).type);
		assertEquals("相声1", saved.get(8).name + saved.get(8).type);
		assertEquals("新闻资讯0", saved.get(9).name + saved.get(9).type);
		assertEquals(2, saved.get(saved.size() - 1).titleType);
	}

	/** PreferenceKeeper's store, once its delayed write has run. */
	@SuppressWarnings("unchecked")
	private List<PreferenceData> savedInterests() {
		// Six seconds covers PreferenceKeeper's delayed write before the file is read back with
		// CommUtils.loadObjectData.
		idle(6000);
		return (List<PreferenceData>) CommUtils.loadObjectData(SolteTroApplication.gFileFolder + File.separator + "_preference_");
	}

	@Test
	public void firstRunGoesThroughTheGuideAndSavesTheInterests() throws Exception {
		launch();
		Welcome welcome = follow(Welcome.class);
		// On a first run Welcome finishes itself at once and starts the introduction.
		assertTrue(welcome.isFinishing());
		IntroduceActivity intro = follow(IntroduceActivity.class);
		intro.findViewById(R.id.startMain).performClick();

		GuideTestActivity guide = follow(GuideTestActivity.class);
		View start = guide.findViewById(R.id.start_test);
		guide.findViewById(R.id.work2).performClick();
		// A work alone keeps start disabled; choosing the gender as well enables it.
		assertFalse(start.isEnabled());
		guide.findViewById(R.id.layout_female).performClick();
		assertTrue(start.isEnabled());
		start.performClick();

		GuideTest2Activity guide2 = follow(GuideTest2Activity.class);
		assertEquals("女 · 学生", ((TextView) guide2.findViewById(R.id.test2_info)).getText().toString());
		GridView grid = (GridView) guide2.findViewById(R.id.test2_grid);
		// Taps grid positions 3 and 9; the two chosen interests come first in the saved list of
		// 16, ahead of the rest.
		for (int pos : new int[] {3, 9}) {
			grid.performItemClick(grid.getChildAt(pos), pos, pos);
		}
		guide2.findViewById(R.id.test2_start).performClick();
		Intent main = shadowOf(app).getNextStartedActivity();
		assertEquals(SolteTroMainActivity.class.getName(), main.getComponent().getClassName());
		assertTrue(main.getBooleanExtra(SolteTroMainActivity.EXTRA_PREFERENCE_CHANGED, false));

		List<PreferenceData> saved = savedInterests();
		List<String> names = new ArrayList<String>();
		for (PreferenceData d : saved) {
			names.add(d.name + d.type);
		}
		assertEquals(Arrays.asList("英语学习1", "财经1"), names.subList(0, 2));
		assertEquals(16, saved.size());
	}
}
