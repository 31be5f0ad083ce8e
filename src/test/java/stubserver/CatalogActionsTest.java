/*
 * Loads the catalogue through AlbumListPage and AlbumDetailsPage using PageTestBase.load, which
 * fails the test unless the page reports data. list() returns one category's items, and chapters()
 * returns one page of an album's chapters. open() and read() fetch media URLs over plain HTTP,
 * with an optional Range header. The tests check the album order, chapter paging through the
 * "more" id, byte ranges of a chapter MP3, and that a radio's playlist points at segments that
 * start with an ADTS frame.
 */
package stubserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import cn.soltetro.protocol.AlbumChaptersListData;
import cn.soltetro.protocol.AlbumData;
import cn.soltetro.protocol.AlbumDetailsPage;
import cn.soltetro.protocol.AlbumListPage;
import cn.soltetro.protocol.ChaptersData;
import cn.soltetro.protocol.GeneralBaseData;
import cn.soltetro.protocol.MoreData;
import cn.soltetro.protocol.RadioData;
import cn.soltetro.protocol.UpAlbumListData;
import cn.soltetro.protocol.UploadAlbumData;

/** The catalogue and its media, through the app's AlbumListPage / AlbumDetailsPage against the stand-in server. */
public class CatalogActionsTest extends PageTestBase {

	/**
	 * The same UpAlbumListData is passed both to the constructor and to refresh, and the method
	 * returns mData only after load has asserted success.
	 */
	private ArrayList<GeneralBaseData> list(String tid) throws Exception {
		UpAlbumListData up = new UpAlbumListData();
		up.tid = tid;
		AlbumListPage page = new AlbumListPage(null, up, handler, null, false);
		load(page, up);
		return page.mData;
	}

	/** The chapters of one page of an album (page numbers as the screens send them). */
	private AlbumChaptersListData chapters(String album, String pno) throws Exception {
		UploadAlbumData up = new UploadAlbumData();
		up.amd = album;
		up.pno = pno;
		AlbumDetailsPage page = new AlbumDetailsPage(null, up, handler, null, false);
		load(page, up);
		// The details page puts the whole reply in a single entry, whose mData holds the chapters,
		// moreData and album.
		assertEquals(1, page.mData.size());
		return page.mData.get(0).mData;
	}

	/**
	 * Nothing is sent yet: the connection is made when getResponseCode or getInputStream is first
	 * called.
	 */
	private static HttpURLConnection open(String url, String range) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		if (range != null) {
			c.setRequestProperty("Range", range);
		}
		return c;
	}

	private static byte[] read(HttpURLConnection c) throws Exception {
		InputStream in = c.getInputStream();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Reads until read returns -1, so the whole body is collected whatever its chunk sizes.
		for (int n; (n = in.read(buf)) > 0;) {
			bo.write(buf, 0, n);
		}
		in.close();
		return bo.toByteArray();
	}

	@Test
	public void categoryListsItsAlbumsNewestFirst() throws Exception {
		List<String> names = new ArrayList<String>();
		for (GeneralBaseData d : list("101")) {
			assertTrue(d instanceof AlbumData);
			names.add(d.name);
		}
		assertEquals(Arrays.asList("夜读时光", "江湖旧事"), names);
	}

	@Test
	public void secondPageOfAnAlbumBringsTheNextChapters() throws Exception {
		// album 1001: 45 chapters, newest first, 20 a page
		AlbumChaptersListData first = chapters("1001", "1");
		assertEquals(20, first.mList.size());
		assertEquals("夜读第45期", first.mList.get(0).name);
		// moreData's id is the next page number, and it is passed back unchanged as pno.
		String next = ((MoreData) first.moreData).id;
		assertEquals("2", next);

		AlbumChaptersListData second = chapters("1001", next);
		assertEquals(20, second.mList.size());
		// With 45 chapters newest first and 20 a page, page 1 holds 45 down to 26, so page 2
		// starts at 25.
		assertEquals("夜读第25期", second.mList.get(0).name);
		assertEquals("夜读时光", second.album.name);
	}

	@Test
	public void chapterMp3AnswersARangeRequest() throws Exception {
		String url = ((ChaptersData) chapters("1001", "1").mList.get(0)).url;
		assertTrue(url, url.endsWith(".mp3"));
		// "bytes=100-199" is inclusive and asks for 100 bytes, so the expected answer is 206
		// Partial Content with a Content-Range starting "bytes 100-199/".
		HttpURLConnection c = open(url, "bytes=100-199");
		assertEquals(206, c.getResponseCode());
		assertTrue(c.getHeaderField("Content-Range"), c.getHeaderField("Content-Range").startsWith("bytes 100-199/"));
		byte[] part = read(c);
		byte[] whole = read(open(url, null));
		// copyOfRange's end is exclusive, so 100..200 matches the inclusive range 100-199.
		assertArrayEquals(Arrays.copyOfRange(whole, 100, 200), part);
	}

	@Test
	public void liveRadioPlaylistListsAacSegmentsOfAdtsAudio() throws Exception {
		RadioData radio = null;
		for (GeneralBaseData d : list("201")) {
			// Keeps the last item of category 201, and the cast throws if any item is not a
			// RadioData.
			radio = (RadioData) d;
		}
		assertNotNull(radio);
		String playlist = new String(read(open(radio.url, null)), "UTF-8");
		assertTrue(playlist, playlist.startsWith("#EXTM3U"));
		String segment = null;
		// Non-empty lines that do not start with "#" are segment URIs, and the last one is the one
		// fetched.
		for (String line : playlist.split("\n")) {
			if (line.length() > 0 && !line.startsWith("#")) {
				assertTrue(line, line.endsWith(".aac") || line.endsWith(".ts"));
				segment = line;
			}
		}
		assertNotNull(playlist, segment);
		// Resolving against the playlist's URL makes relative segment names work.
		byte[] b = read(open(new URL(new URL(radio.url), segment).toString(), null));
		int i = 0;
		// The ID3 size is four syncsafe bytes of 7 bits each: bytes 00 00 02 01 give (2<<7)|1 =
		// 257, so the audio starts at 267.
		if (b[0] == 'I' && b[1] == 'D' && b[2] == '3') {
			// an ID3 tag first (10 bytes + its syncsafe size), then the audio
			i = 10 + ((b[6] & 0x7f) << 21 | (b[7] & 0x7f) << 14 | (b[8] & 0x7f) << 7 | (b[9] & 0x7f));
		}
		// An ADTS frame starts with the 12-bit sync word 0xFFF: bytes FF F1 give (0xFF<<4)|0xF =
		// 0xFFF.
		assertEquals(0xFFF, ((b[i] & 0xff) << 4) | ((b[i + 1] & 0xf0) >> 4));
	}
}
