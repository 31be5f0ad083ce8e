package com.weibo.net;

import java.util.ArrayList;

/**
 * Stand-in for the old Weibo library's request parameters (com.weibo.net.WeiboParameters), which
 * no registry serves: keys and values in the order added.
 */
public class WeiboParameters {
	private final ArrayList<String> mKeys = new ArrayList<String>();
	private final ArrayList<String> mValues = new ArrayList<String>();

	public void add(String key, String value) {
		int i = mKeys.indexOf(key);
		if (i >= 0) {
			mValues.set(i, value);
		} else {
			mKeys.add(key);
			mValues.add(value);
		}
	}

	public int size() {
		return mKeys.size();
	}

	public String getKey(int location) {
		return location >= 0 && location < mKeys.size() ? mKeys.get(location) : "";
	}

	public String getValue(String key) {
		int i = mKeys.indexOf(key);
		return i >= 0 ? mValues.get(i) : null;
	}
}
