package com.igexin.sdk;

/**
 * Stand-in for the Getui push SDK's PushConsts (no registry serves the SDK): the "action" extra
 * of the broadcast that hands the app a pushed message.
 */
public class PushConsts {
	/** A pushed message: extras "payload" (bytes), "taskid", "messageid". */
	public static final int GET_MSG_DATA = 10001;
}
