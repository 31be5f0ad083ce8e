package cn.soltetro.utils;

/** Guards against double taps. */
public class ClickUtils {
	private static final long INTERVAL = 500;
	private static long lastClickTime = 0;

	/** True when called again within 500 ms of the previous accepted click. */
	public static synchronized boolean isFastDoubleClick() {
		long now = System.currentTimeMillis();
		long diff = now - lastClickTime;
		if (diff >= 0 && diff < INTERVAL) {
			return true;
		}
		lastClickTime = now;
		return false;
	}
}
