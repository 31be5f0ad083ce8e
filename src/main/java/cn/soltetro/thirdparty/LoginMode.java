package cn.soltetro.thirdparty;

/**
 * How the user signed in: not at all, through QQ / Sina Weibo / WeChat, or with the app's own
 * account (phone number and password).
 */
public enum LoginMode {
	NONE, QQ, SINA, WECHAT, YOUTING
}
