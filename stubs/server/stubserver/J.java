/*
 * Stand-in for the app's own server (test and demo use only): small JSON and text helpers.
 */
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

final class J {
	private J() {
	}

	/** An ordered object from key, value pairs; null values are left out. */
	static JSONObject o(Object... kv) {
		JSONObject o = new JSONObject(true);
		for (int i = 0; i + 1 < kv.length; i += 2) {
			if (kv[i + 1] != null) {
				o.put((String) kv[i], kv[i + 1]);
			}
		}
		return o;
	}

	static JSONArray a(Object... items) {
		JSONArray a = new JSONArray();
		for (Object i : items) {
			a.add(i);
		}
		return a;
	}

	static JSONArray a(Collection<?> items) {
		JSONArray a = new JSONArray();
		a.addAll(items);
		return a;
	}

	static String s(JSONObject o, String key) {
		if (o == null) {
			return "";
		}
		Object v = o.get(key);
		return v == null ? "" : v.toString();
	}

	static int i(JSONObject o, String key, int def) {
		if (o == null || o.get(key) == null) {
			return def;
		}
		try {
			return Integer.parseInt(o.get(key).toString().trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static List<String> strings(JSONObject o, String key) {
		List<String> r = new ArrayList<String>();
		JSONArray a = o == null ? null : o.getJSONArray(key);
		if (a != null) {
			for (Object x : a) {
				r.add(String.valueOf(x));
			}
		}
		return r;
	}

	static List<JSONObject> objects(JSONObject o, String key) {
		List<JSONObject> r = new ArrayList<JSONObject>();
		JSONArray a = o == null ? null : o.getJSONArray(key);
		if (a != null) {
			for (int n = 0; n < a.size(); n++) {
				r.add(a.getJSONObject(n));
			}
		}
		return r;
	}

	static int toInt(String s, int def) {
		if (s == null) {
			return def;
		}
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return def;
		}
	}

	static boolean empty(String s) {
		return s == null || s.length() == 0;
	}

	static String fmt(long time, String pattern) {
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	static String dateTime(long time) {
		return fmt(time, "yyyy-MM-dd HH:mm:ss");
	}

	/** Minutes since midnight of "HH:mm" ("23:59" counts as the end of the day). */
	static int minutes(String hhmm) {
		String[] v = hhmm.split(":");
		int m = Integer.parseInt(v[0]) * 60 + Integer.parseInt(v[1]);
		return m == 23 * 60 + 59 ? 24 * 60 : m;
	}

	/** The items of page pno (from 1) of size pse. */
	static <T> List<T> page(List<T> all, int pno, int pse) {
		if (pno < 1) {
			pno = 1;
		}
		if (pse < 1) {
			pse = 20;
		}
		int from = (pno - 1) * pse;
		if (from >= all.size()) {
			return new ArrayList<T>();
		}
		return new ArrayList<T>(all.subList(from, Math.min(all.size(), from + pse)));
	}

	static boolean hasPage(int size, int pno, int pse) {
		return (long) Math.max(pno, 1) * Math.max(pse, 1) < size;
	}

	static boolean holds(String name, String keyword) {
		return name != null && keyword != null && keyword.length() > 0
				&& name.toLowerCase().contains(keyword.toLowerCase());
	}
}
