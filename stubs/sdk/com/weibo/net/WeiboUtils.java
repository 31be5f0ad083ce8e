package com.weibo.net;

import com.weibo.android.model.Status;

import java.util.ArrayList;

/** Stand-in for the old Weibo library's list helpers (com.weibo.net.WeiboUtils). */
public class WeiboUtils {
	/** True when list holds a status with the id of status. */
	public static boolean isExist(ArrayList<Status> list, Status status) {
		if (list == null || status == null) {
			return false;
		}
		for (Status s : list) {
			if (s != null && s.getId() != null && s.getId().equals(status.getId())) {
				return true;
			}
		}
		return false;
	}
}
