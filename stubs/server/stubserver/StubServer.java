/*
 * Stand-in for the app's own server (test and demo use only; nothing in src/main depends on it).
 *
 * Answers the app's protocol on 127.0.0.1:
 *   /api/ServiceCenter.do?action=NAME&enc=ENC&format=json   (GET, or POST as a form)
 * where ENC is the URL-encoded Base64 of DES/ECB/PKCS5Padding (key "sT0lteTr") over "k=v&...",
 * ending in the common parameters imei, sysid, verid, chnid, usr (register name) and usp (its
 * password). The reply is {"errcode":"100000","result":[...]} or another errcode. It also serves
 * the pictures, chapter MP3s, live HLS radios, programme replays and uploads its data points at
 * (see Media). The data come from data/catalog.json; what changes is kept in memory (State).
 *
 * Start: StubServer.main(new String[] {"8765"}) (or -Dstubserver.port=8765; port 0 = any free
 * port), or in-process from a test: StubServer s = StubServer.start(0); ... s.getPort() ... s.stop();
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class StubServer {
	public static final int DEFAULT_PORT = 8765;
	/** Requests kept for getCalls (the older half goes when full). */
	static final int MAX_CALLS = 5000;

	static {
		// The app sends everything as GET, uploads (Base64 in enc) too: allow long request lines.
		// Read once per JVM by the JDK server, so this only helps before its first HttpServer.
		if (System.getProperty("sun.net.httpserver.maxReqHeaderSize") == null) {
			System.setProperty("sun.net.httpserver.maxReqHeaderSize", Integer.toString(32 << 20));
		}
	}

	/** One request the server answered: its action and decrypted parameters. */
	public static final class Call {
		public final String action;
		public final Map<String, String> params;
		public final String errcode;

		Call(String action, Map<String, String> params, String errcode) {
			this.action = action;
			this.params = Collections.unmodifiableMap(params);
			this.errcode = errcode;
		}

		public String toString() {
			return action + " " + params + " -> " + errcode;
		}
	}

	final long startedAt;
	final Catalog catalog;
	final State state;
	final Media media;
	final Api api;
	private final File dataDir;
	private final File uploadDir;
	private final HttpServer http;
	private final ExecutorService pool;
	private volatile long timeOffset;
	private final List<Call> calls = new ArrayList<Call>();

	private StubServer(int port, File dataDir) throws IOException {
		this.dataDir = dataDir;
		startedAt = System.currentTimeMillis();
		uploadDir = new File(System.getProperty("java.io.tmpdir"), "stubserver-uploads-" + startedAt + "-" + System.nanoTime() % 100000);
		if (!uploadDir.mkdirs() && !uploadDir.isDirectory()) {
			throw new IOException("cannot make " + uploadDir);
		}
		// bound first: the data's URLs carry the port
		http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		state = new State(this);
		media = new Media(this, dataDir);
		catalog = new Catalog(this, dataDir);
		state.seed(catalog);
		api = new Api(this);
		pool = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "stubserver");
				t.setDaemon(true);
				return t;
			}
		});
		http.setExecutor(pool);
		http.createContext("/api/ServiceCenter.do", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					serveApi(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					Media.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		http.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws IOException {
				try {
					media.handle(ex);
				} catch (RuntimeException e) {
					e.printStackTrace();
					Media.send(ex, 500, "text/plain", String.valueOf(e).getBytes("UTF-8"));
				}
			}
		});
		http.start();
	}

	/** Starts a server on 127.0.0.1:port (0 = a free port) with the data in stubs/server/data. */
	public static StubServer start(int port) throws IOException {
		return start(port, findDataDir());
	}

	public static StubServer start(int port, File dataDir) throws IOException {
		return new StubServer(port, dataDir);
	}

	public static void main(String[] args) throws IOException {
		// the port: args[0], else -Dstubserver.port (exec:java's exec.args would also reach the
		// pom's aapt execution), else 8765
		int port = args.length > 0 ? Integer.parseInt(args[0])
				: Integer.parseInt(System.getProperty("stubserver.port", Integer.toString(DEFAULT_PORT)));
		StubServer s = start(port);
		System.out.println("stand-in server listening on " + s.getBaseUrl() + " (data " + s.dataDir + ", uploads " + s.uploadDir + ")");
	}

	/** The data folder: -Dstubserver.data, else stubs/server/data below the working folder or above the classes. */
	static File findDataDir() throws IOException {
		String prop = System.getProperty("stubserver.data");
		if (prop != null) {
			return new File(prop);
		}
		List<File> tries = new ArrayList<File>();
		tries.add(new File("stubs/server/data"));
		tries.add(new File("data"));
		try {
			File f = new File(StubServer.class.getProtectionDomain().getCodeSource().getLocation().toURI());
			for (int i = 0; i < 5 && f != null; i++, f = f.getParentFile()) {
				tries.add(new File(f, "stubs/server/data"));
			}
		} catch (URISyntaxException e) {
			// keep the others
		} catch (RuntimeException e) {
			// keep the others
		}
		for (File f : tries) {
			if (new File(f, "catalog.json").isFile()) {
				return f.getAbsoluteFile();
			}
		}
		throw new IOException("stubs/server/data not found (set -Dstubserver.data)");
	}

	public int getPort() {
		return http.getAddress().getPort();
	}

	/** http://127.0.0.1:PORT */
	public String getBaseUrl() {
		return "http://127.0.0.1:" + getPort();
	}

	/** "127.0.0.1:PORT", the form AppServerUtils.DebugServicesIP takes. */
	public String getHostPort() {
		return "127.0.0.1:" + getPort();
	}

	/** Stops serving and deletes the uploads it received. */
	public void stop() {
		http.stop(0);
		pool.shutdownNow();
		File[] files = uploadDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
		uploadDir.delete();
	}

	/** The server clock (the system clock plus any offset a test set). */
	public long now() {
		return System.currentTimeMillis() + timeOffset;
	}

	public void setTimeOffset(long millis) {
		timeOffset = millis;
	}

	public File getUploadDir() {
		return uploadDir;
	}

	// ---------------------------------------------------------------- state for tests

	/** The code the last SMS to phone carried (its last digits), or null. */
	public String getLastSmsCode(String phone) {
		return state.smsCode(phone);
	}

	public String getLastSmsText(String phone) {
		return state.smsText(phone);
	}

	/** A counter of objectCount and the like, e.g. getCount("chapter", "1001045", "share_count"). */
	public long getCount(String rtp, String rid, String counter) {
		return state.count(rtp, rid, counter);
	}

	public boolean hasUser(String registerName) {
		return state.user(registerName) != null;
	}

	/** A user's profile fields and points as JSON text, or null. */
	public String getUserJson(String registerName) {
		State.User u = state.user(registerName);
		return u == null ? null : api.userInfo(u).toJSONString();
	}

	public int getUserPoints(String registerName) {
		State.User u = state.user(registerName);
		return u == null ? 0 : u.points;
	}

	/** The DJs a user follows. */
	public List<String> getFollows(String registerName) {
		State.User u = state.user(registerName);
		return u == null ? new ArrayList<String>() : new ArrayList<String>(u.follows);
	}

	/** The texts of a chat room's messages (group id), oldest first. */
	public List<String> getChatTexts(String groupId) {
		List<String> r = new ArrayList<String>();
		for (State.ChatMessage m : state.chat(groupId, 0)) {
			r.add(m.text);
		}
		return r;
	}

	/** The texts of the comments on an object, newest first. */
	public List<String> getCommentTexts(String rtp, String rid) {
		List<String> r = new ArrayList<String>();
		for (State.Comment c : state.comments(rtp, rid)) {
			r.add(c.text);
		}
		return r;
	}

	public List<String> getFeedbackTexts() {
		List<String> r = new ArrayList<String>();
		for (JSONObject f : state.feedback()) {
			r.add(J.s(f, "cnt"));
		}
		return r;
	}

	public int getReportCount() {
		return state.reports().size();
	}

	/** Every request answered so far, oldest first. */
	public List<Call> getCalls() {
		synchronized (calls) {
			return new ArrayList<Call>(calls);
		}
	}

	/** The last request of an action, or null. */
	public Call lastCall(String action) {
		synchronized (calls) {
			for (int i = calls.size() - 1; i >= 0; i--) {
				if (calls.get(i).action.equals(action)) {
					return calls.get(i);
				}
			}
		}
		return null;
	}

	/**
	 * Answers one request in-process, as the endpoint would: plain is the decrypted parameter
	 * string ("k=v&...", values URL-encoded, usr/usp included when a user is meant). The reply JSON.
	 */
	public String call(String action, String plain) {
		Map<String, String> params = Des.splitParams(plain, true);
		Api.Reply reply = api.answer(action, params);
		synchronized (calls) {
			calls.add(new Call(action, params, reply.errcode));
		}
		return replyJson(reply);
	}

	private static String replyJson(Api.Reply reply) {
		JSONObject body = J.o("errcode", reply.errcode, "result", reply.result);
		if (reply.message != null) {
			body.put("msg", reply.message);
		}
		return JSON.toJSONString(body, SerializerFeature.DisableCircularReferenceDetect);
	}

	// ---------------------------------------------------------------- the protocol

	private void serveApi(HttpExchange ex) throws IOException {
		Map<String, String> outer = Des.splitParams(ex.getRequestURI().getRawQuery(), true);
		if (ex.getRequestMethod().equalsIgnoreCase("POST")) {
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			String body = new String(readAll(ex.getRequestBody()), "UTF-8");
			if (type == null || type.contains("x-www-form-urlencoded") || type.contains("text/plain")) {
				for (Map.Entry<String, String> e : Des.splitParams(body, true).entrySet()) {
					if (!outer.containsKey(e.getKey())) {
						outer.put(e.getKey(), e.getValue());
					}
				}
			}
		}
		String action = outer.containsKey("action") ? outer.get("action") : "";
		Map<String, String> params = new LinkedHashMap<String, String>();
		for (Map.Entry<String, String> e : outer.entrySet()) {
			if (!e.getKey().equals("action") && !e.getKey().equals("enc") && !e.getKey().equals("format")) {
				params.put(e.getKey(), e.getValue());
			}
		}
		Api.Reply reply;
		String enc = outer.get("enc");
		if (enc != null) {
			String plain = Des.decrypt(enc);
			if (plain == null) {
				reply = Api.Reply.error(Api.ERR_BAD_PARAMS);
			} else {
				params.putAll(Des.splitParams(plain, true));
				reply = api.answer(action, params);
			}
		} else {
			reply = api.answer(action, params);
		}
		synchronized (calls) {
			if (calls.size() >= MAX_CALLS) {
				calls.subList(0, MAX_CALLS / 2).clear();
			}
			calls.add(new Call(action, params, reply.errcode));
		}
		byte[] out = replyJson(reply).getBytes("UTF-8");
		Media.send(ex, 200, "application/json; charset=utf-8", out);
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		int n;
		while ((n = in.read(buf)) > 0) {
			bo.write(buf, 0, n);
		}
		return bo.toByteArray();
	}
}
