package com.weibo.net;

/**
 * Stand-in for the old Weibo library's request listener (com.weibo.net.MyRequestListener), which
 * no registry serves: the app only creates it and passes it on.
 */
public class MyRequestListener {
	public MyRequestListener() {
	}
}
