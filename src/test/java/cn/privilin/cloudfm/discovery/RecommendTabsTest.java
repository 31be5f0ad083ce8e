/*
 * Opens the secondary recommend screen through the album card of the category tab. It checks the
 * order of the recommend tab's sections against the saved interests, the two ranking pages, and
 * what each card's tap starts. Interests come either from the first-run guide or straight from
 * `PreferenceKeeper` through `chooseInterest`. The recommend list is rebuilt by calling
 * `PreferenceChanged` on the layout that holds it. `PreferenceKeeper` is dropped before each test,
 * so saved interests do not carry over between tests.
 */
package cn.privilin.cloudfm.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;

import cn.privilin.cloudfm.AlbumListActivity;
import cn.privilin.cloudfm.BaseFrameLayout;
import cn.privilin.cloudfm.GuideTest2Activity;
import cn.privilin.cloudfm.NewAlbumInfoActivity;
import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.SecRankingLayout;
import cn.privilin.cloudfm.SecSpecialListActivity;
import cn.privilin.cloudfm.fragments.SecRecommendFragment;
import cn.privilin.cloudfm.liveroom.activity.ChatStudioActivity;
import cn.soltetro.protocol.AlbumListData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.utils.PreferenceKeeper;
import cn.soltetro.utils.PreferenceKeeper.PreferenceData;

/** The secondary recommend screen: recommend sections by interest, the rankings, its cards. */
public class RecommendTabsTest extends DiscoveryTestBase {

	/**
	 * Saves a one-entry interest list whose entry is the given special, of type
	 * `TypeCollectRadio`.
	 */
	private static void chooseInterest(String specialId) {
		PreferenceData p = new PreferenceData();
		p.id = specialId;
		p.type = PreferenceData.TypeCollectRadio;
		PreferenceKeeper.getInstance().saveData(new ArrayList<PreferenceData>(Arrays.asList(p)));
	}

	@Test
	public void recommendSectionsFollowTheInterestsAndTheirChange() throws Exception {
		// the first-run guide: 新闻资讯 ticked
		GuideTest2Activity guide = Robolectric.buildActivity(GuideTest2Activity.class).setup().get();
		GridView grid = (GridView) guide.findViewById(R.id.test2_grid);
		// Clicking the grid's first cell ticks that interest, and the start button then leaves the
		// guide with it saved.
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		guide.findViewById(R.id.test2_start).performClick();
		SecRecommendFragment f = secRecommend(main());
		ListView list = recommendTab(f);
		waitText(list, "排行榜");
		List<String> t = texts(list);
		assertTrue(t.toString(), t.indexOf("新闻资讯") < t.indexOf("今日推荐") && t.indexOf("今日推荐") < t.indexOf("排行榜"));

		chooseInterest("sp1");
		// as a host passes the interest broadcast on (the main screen does so for its Find pages)
		((BaseFrameLayout) list.getParent()).PreferenceChanged();
		t = texts(list);
		assertTrue(t.toString(), t.indexOf("热门专辑") < t.indexOf("今日推荐") && t.indexOf("今日推荐") < t.indexOf("排行榜"));
	}

	@Test
	public void rankingTabsListTheAlbumsHottestAndNewestFirst() throws Exception {
		final SecRecommendFragment f = secRecommend(main());
		final List<String> firsts = new ArrayList<String>();
		// Each attempt starts from an empty list. Every ranking page that has loaded (one showing
		// 古典音乐之旅) counts as `hot` when 经典相声集 comes before 早安新闻, and as `new` otherwise. The wait
		// ends when two pages have loaded.
		waitFor("both rankings", new Callable<Boolean>() {
			public Boolean call() {
				firsts.clear();
				for (SecRankingLayout page : rankings(f.getView(), new ArrayList<SecRankingLayout>())) {
					List<String> t = texts(page.mListView);
					if (t.contains("古典音乐之旅")) {
						firsts.add(t.indexOf("经典相声集") < t.indexOf("早安新闻") ? "hot" : "new");
					}
				}
				return firsts.size() == 2;
			}
		});
		assertTrue(firsts.toString(), firsts.contains("hot") && firsts.contains("new"));
		assertEquals("album", server.lastCall("getSpecialList").params.get("rkt"));
	}

	/**
	 * Collects every ranking page below the view, depth first, hidden ones included, since there
	 * is no `isShown` check as in `find`. It does not look inside a ranking page.
	 */
	private static List<SecRankingLayout> rankings(View v, List<SecRankingLayout> out) {
		if (v instanceof SecRankingLayout) {
			out.add((SecRankingLayout) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				rankings(((ViewGroup) v).getChildAt(i), out);
			}
		}
		return out;
	}

	/**
	 * The starts are checked one by one right after each tap, in the order they were made.
	 */
	@Test
	public void eachRecommendCardOpensWhatItsActionNames() throws Exception {
		ListView list = recommendTab(secRecommend(main()));
		waitText(list, "长篇连播");

		tap(list, "夜读时光"); // album_details
		assertEquals("1001", started(NewAlbumInfoActivity.class).getStringExtra("ID"));
		tap(list, "都市新闻台"); // radio_play
		playing("2");
		// Only the started screen's class is checked for this card.
		tap(list, "城市之声"); // a radio whose live room is on air
		started(ChatStudioActivity.class);
		tap(list, "更多"); // special_list
		assertEquals("sp1", ((GeneralBaseData) started(SecSpecialListActivity.class).getSerializableExtra(SecSpecialListActivity.SID_DATA)).id);
		tap(list, "长篇连播"); // album_category (a category card shows its subtitle)
		assertEquals("101", ((AlbumListData) started(AlbumListActivity.class).getSerializableExtra(AlbumListActivity.S_DATA)).id);
	}
}
