package stubserver;

import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;

import cn.privilin.cloudfm.AppTestBase;
import cn.soltetro.protocol.BaseProtocolPage;

/** Base of the stand-in server's tests: a main-looper handler that keeps what the app's pages send. */
abstract class PageTestBase extends AppTestBase {
	private final List<Message> got = new ArrayList<Message>();
	protected Handler handler;

	@Before
	public void makeHandler() {
		handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
	}

	/** The next message whose what is one of whats (others before it are dropped). */
	protected Message await(final int... whats) throws Exception {
		final Message[] found = new Message[1];
		waitFor("message " + whats[0], new Callable<Boolean>() {
			public Boolean call() {
				while (!got.isEmpty()) {
					Message m = got.remove(0);
					for (int w : whats) {
						if (m.what == w) {
							found[0] = m;
							return true;
						}
					}
				}
				return false;
			}
		});
		return found[0];
	}

	/** Waits for the page's answer and asserts it brought data (OK, or unchanged from the cache). */
	protected void awaitData(BaseProtocolPage page) throws Exception {
		Message m = await(page.getMsgWhatOk(), page.getMsgWhatDataNotChange(), page.getMsgWhatError());
		assertTrue(page.getActionName() + " failed, errcode " + m.arg1, m.what != page.getMsgWhatError());
	}

	/** Sends the page's request with param and waits for its data. */
	protected void load(BaseProtocolPage page, Object param) throws Exception {
		page.refresh(param);
		awaitData(page);
	}
}
