/*
 * Starts a loopback HTTP server on a free port, points AppServerUtils.DebugServicesIP at it and
 * drives HotSearchWordsPage.refresh against it. The server answers every request with whatever
 * `reply` holds at that moment and records the raw query string. A main-looper handler copies each
 * message the page sends into `messages`, and await() idles the main looper until one arrives. The
 * tests then check the message's what and arg1, the parsed searchWords and the query the engine
 * built.
 */
package cn.soltetro.protocol;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.soltetro.utils.AppServerUtils;

/** The request engine, driven through the first commit's HotSearchWordsPage against a loopback endpoint. */
@RunWith(RobolectricTestRunner.class)
public class BaseProtocolPageTest {
	private HttpServer server;
	/**
	 * Volatile because the server's handler thread reads `reply` and writes `lastQuery` while the
	 * test thread sets and checks them.
	 */
	private volatile String reply;
	private volatile String lastQuery;
	/**
	 * Filled only by handleMessage, which runs when await() idles the main looper.
	 */
	private final List<Message> messages = new ArrayList<Message>();
	private Handler handler;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port; backlog 0 means the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/api/ServiceCenter.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Kept undecoded so the tests can check the query's prefix and suffix exactly as
				// the engine sent them.
				lastQuery = ex.getRequestURI().getRawQuery();
				// The declared length is the UTF-8 byte count, not the character count, since each
				// Chinese keyword takes more than one byte.
				byte[] body = reply.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				OutputStream os = ex.getResponseBody();
				os.write(body);
				os.close();
			}
		});
		server.start();
		// tearDown resets this to "".
		AppServerUtils.DebugServicesIP = "127.0.0.1:" + server.getAddress().getPort();
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				// Copied because the looper recycles the delivered Message once handleMessage
				// returns.
				messages.add(Message.obtain(msg));
			}
		};
	}

	@After
	public void tearDown() {
		server.stop(0);
		AppServerUtils.DebugServicesIP = "";
	}

	private Message await() throws InterruptedException {
		// Up to 200 rounds of 25 ms, about 5 s, and it stops early once a message is there.
		for (int i = 0; i < 200 && messages.isEmpty(); i++) {
			Thread.sleep(25);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one message is expected per refresh.
		assertEquals(1, messages.size());
		return messages.remove(0);
	}

	@Test
	public void requestReachesServerAndParserFillsData() throws Exception {
		reply = "{\"errcode\":\"100000\",\"result\":[{\"keywords\":[\"新闻\",\"音乐\"]}]}";
		HotSearchWordsPage page = new HotSearchWordsPage(null, null, handler, null);
		page.refresh("");
		assertEquals(HotSearchWordsPage.MSG_WHAT_OK, await().what);
		assertEquals("新闻", page.searchWords.get(0));
		assertEquals(2, page.searchWords.size());
		assertTrue(lastQuery.startsWith("action=getHotSearchWords&enc="));
		assertTrue(lastQuery.endsWith("&format=json"));
	}

	@Test
	public void sameReplyTwiceIsDataNotChanged() throws Exception {
		reply = "{\"errcode\":\"100000\",\"result\":[{\"keywords\":[\"相声\"]}]}";
		HotSearchWordsPage page = new HotSearchWordsPage(null, null, handler, null);
		page.refresh("");
		assertEquals(HotSearchWordsPage.MSG_WHAT_OK, await().what);
		// The second refresh gets the same reply, so the page reports DATA_NOT_CHANGE and keeps
		// the words it parsed the first time.
		page.refresh("");
		assertEquals(HotSearchWordsPage.MSG_WHAT_DATA_NOT_CHANGE, await().what);
		assertEquals("相声", page.searchWords.get(0));
	}

	@Test
	public void errorCodeReachesHandlerInArg1() throws Exception {
		reply = "{\"errcode\":\"100218\",\"result\":[]}";
		HotSearchWordsPage page = new HotSearchWordsPage(null, null, handler, null);
		page.refresh("");
		Message msg = await();
		assertEquals(HotSearchWordsPage.MSG_WHAT_FAIL, msg.what);
		assertEquals(100218, msg.arg1);
	}

	@Test
	public void noServerGivesMinus99999() throws Exception {
		// Stopping the server first makes the connection fail, and the test expects that failure
		// to show up as arg1 -99999.
		server.stop(0);
		HotSearchWordsPage page = new HotSearchWordsPage(null, null, handler, null);
		page.refresh("");
		Message msg = await();
		assertEquals(HotSearchWordsPage.MSG_WHAT_FAIL, msg.what);
		assertEquals(-99999, msg.arg1);
	}
}
