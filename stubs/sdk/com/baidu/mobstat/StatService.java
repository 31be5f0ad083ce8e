package com.baidu.mobstat;

import android.content.Context;

/**
 * Stand-in for the Baidu mobile statistics SDK's StatService (no registry serves it). Only the
 * member the app calls; events are dropped, nothing is reported anywhere.
 */
public class StatService {

	/** Records one analytics event (id, label, count): a no-op here. */
	public static void onEvent(Context context, String eventId, String label, int acc) {
	}
}
