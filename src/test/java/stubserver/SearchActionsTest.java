/*
 * Runs searches through SearchPage, built with CommUtils.setUploadSearchData(kind, word, offset),
 * and reads the hot words through HotSearchWordsPage, each loaded with PageTestBase.load. The
 * tests check that every found name contains the word, that results come ten at a time with
 * hasMore marking a further page, and that the hot words match the server's list exactly.
 */
package stubserver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.HotSearchWordsPage;
import cn.soltetro.protocol.SearchPage;
import cn.soltetro.utils.CommUtils;

/** Search through the app's SearchPage / HotSearchWordsPage against the stand-in server. */
public class SearchActionsTest extends PageTestBase {

	/**
	 * Keeps the list's order so it can be compared with an exact expected list.
	 */
	private static List<String> names(List<GeneralBaseData> items) {
		List<String> r = new ArrayList<String>();
		for (GeneralBaseData d : items) {
			r.add(d.name);
		}
		return r;
	}

	@Test
	public void wordFindsTheItemsWhoseNamesHoldIt() throws Exception {
		SearchPage page = new SearchPage(handler, null);
		load(page, CommUtils.setUploadSearchData("all", "新闻", 0));
		List<String> found = names(page.mData);
		assertTrue(found.toString(), found.contains("都市新闻台") && found.contains("早安新闻"));
		for (String n : found) {
			assertTrue(n, n.contains("新闻"));
		}

		// The same page object is reused, and the exact-list check shows this load replaced the
		// earlier results instead of adding to them.
		load(page, CommUtils.setUploadSearchData("album", "相声", 0));
		assertEquals(Arrays.asList("经典相声集"), names(page.mData));
		assertFalse(page.hasMore());
	}

	@Test
	public void offsetPagesTenAtATimeWithAMoreMarker() throws Exception {
		// "江湖旧事" has 12 chapters; the screens step the offset by 10
		SearchPage page = new SearchPage(handler, null);
		// Offset 0 gives 10 of the 12 chapters and hasMore; offset 10 gives the remaining 2 and no
		// more.
		load(page, CommUtils.setUploadSearchData("chapter", "江湖", 0));
		assertEquals(10, page.mData.size());
		assertTrue(page.hasMore());
		List<String> first = names(page.mData);

		load(page, CommUtils.setUploadSearchData("chapter", "江湖", 10));
		assertEquals(2, page.mData.size());
		assertFalse(page.hasMore());
		assertTrue(page.mData.get(0) instanceof ChaptersData);
		// The second page's first name must not appear on the first page, so the two pages do not
		// overlap.
		assertFalse(first.contains(page.mData.get(0).name));
	}

	@Test
	public void hotWordsAreTheServersList() throws Exception {
		HotSearchWordsPage page = new HotSearchWordsPage(null, null, handler, null);
		load(page, "");
		assertEquals(Arrays.asList("夜读", "相声", "新闻", "江湖", "古典", "睡前故事"), page.searchWords);
	}
}
