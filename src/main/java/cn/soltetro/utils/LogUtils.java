package cn.soltetro.utils;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

/**
 * Log helper of the app: debug lines go to logcat under one tag, and a few flags the debug
 * screen toggles (LOG_ON, ShowStyle, LianTongErrorShow, CollectSortShow).
 */
public class LogUtils {
	public static final String TAG = "soltetro";

	/** Extra debug output (network speed toasts, server log switch). */
	public static boolean LOG_ON = false;
	/** Debug display style, toggled in the debug screen. */
	public static boolean ShowStyle = false;
	public static boolean LianTongErrorShow = false;
	public static boolean CollectSortShow = false;

	public static void DebugLog(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void DebugLog(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}

	public static void d(Class<?> cls, String msg) {
		Log.d(cls == null ? TAG : cls.getSimpleName(), String.valueOf(msg));
	}

	public static void x(String msg) {
		Log.v(TAG, String.valueOf(msg));
	}

	public static void t(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

	public static void DebugLogPlay(String msg) {
		Log.d(TAG + "_play", String.valueOf(msg));
	}

	/** Prints a caught throwable. */
	public static void PST(Throwable e) {
		if (e != null) {
			Log.w(TAG, e.toString(), e);
		}
	}

	public static void ShowToast(Context context, String text, int duration) {
		if (context != null) {
			Toast.makeText(context, text, duration).show();
		}
	}

	public static void ShowToast(Context context, int resId, int duration) {
		if (context != null) {
			Toast.makeText(context, resId, duration).show();
		}
	}
}
