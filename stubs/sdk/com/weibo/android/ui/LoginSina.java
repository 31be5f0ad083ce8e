package com.weibo.android.ui;

/**
 * Stand-in for the old Weibo helper library's sign-in holder (com.weibo.android.ui.LoginSina),
 * which no registry serves: only the app key (CONSUMER_KEY) the app reads, taken from the server
 * config's holder (Values.SINA_CONSUMER_KEY) when first used.
 */
public class LoginSina {
	public static String CONSUMER_KEY = Values.SINA_CONSUMER_KEY;
}
