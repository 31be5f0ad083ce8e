/*
 * Wraps android.util.Log, prefixing each message with a tag and the calling class and method taken
 * from the current stack trace. Output depends on isDebug, which is false and is not assigned
 * anywhere in this class, so each method returns 0 or logs nothing.
 */
package cn.soltetro.utils;

import android.util.Log;

/**
 * 控制开关，日志的统一管理类；可以优化和屏蔽msg里点消耗
 *
 */

public class NewLogUtils {
	private static boolean isDebug = false;
	
	public static int v(String head, String tag, String msg) {
		if ( ! isDebug) {
			return 0;
		}
		// The logged text has the form tag_Class_method()_msg, and Log's return value is passed
		// through.
		return Log.v(head, tag + "_" + getClassMethodName("v") + "_" + msg);
	}
	
	public static int d(String head, String tag, String msg) {
		if ( ! isDebug) {
			return 0;
		}
		return Log.d(head, tag + "_" + getClassMethodName("d") + "_" + msg);
	}
	
	public static int i(String head, String tag, String msg) {
		if ( ! isDebug) {
			return 0;
		}
		return Log.i(head, tag + "_" + getClassMethodName("i") + "_" + msg);
	}
	
	public static int w(String head, String tag, String msg) {
		if ( ! isDebug) {
			return 0;
		}
		return Log.w(head, tag + "_" + getClassMethodName("w") + "_" + msg);
	}
	
	public static int e(String head, String tag, String msg) {
		if ( ! isDebug) {
			return 0;
		}
		return Log.e(head, tag + "_" + getClassMethodName("e") + "_" + msg);
	}

	// 获取调用者的类名、方法名
	private static String getClassMethodName(String logLevel) {
		StackTraceElement[] sts = new Throwable().getStackTrace();

		StackTraceElement st = null;

		for (int i = 0; i < sts.length; i++) {

			// The first frame whose name matches the level letter, ignoring case, is this wrapper;
			// the next frame is the caller, unless it matches too, in which case the one after is
			// used, and no match gives an empty prefix.
			if (sts[i].getMethodName().equalsIgnoreCase(logLevel)) {
				if (i + 2 < sts.length) {
					if (sts[i + 1].getMethodName().equalsIgnoreCase(logLevel)) {
						st = sts[i + 2];
					} else {
						st = sts[i + 1];
					}
					break;
				}
			}
		}

		return st == null ? "" : st.getClassName() + "_" + st.getMethodName()
				+ "()";
	}
	
	public static void showLog(String head, String str) {

		if (!isDebug) {
			return;
		}

		str = str.trim();

		int index = 0;
		// Each piece of at most 4000 characters is logged separately; 9000 characters give pieces
		// at 0, 4000 and 8000, the last 1000 long, and a null str throws at trim.
		int maxLength = 4000;
		String sub;
		// 长度小于等于限制直接打印
		while (index < str.length()) {
			// 剩下的文本还是大于限制的长度所以要截取再输出
			if (str.length() <= index + maxLength) {
				sub = str.substring(index);
			} else {
				sub = str.substring(index, index + maxLength);
			}

			index += maxLength;

			Log.d(head == null ? "str" : head, sub.trim());
		}

	}

}
