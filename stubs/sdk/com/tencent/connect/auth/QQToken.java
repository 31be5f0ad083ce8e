package com.tencent.connect.auth;

/**
 * Stand-in for the QQ SDK's session token (com.tencent.connect.auth.QQToken), which no registry
 * serves: the access token and open id of one app id, and when the token runs out.
 */
public class QQToken {
	private final String mAppId;
	private String mAccessToken;
	private String mOpenId;
	/** When the token runs out (ms since the epoch); 0 = no token. */
	private long mExpireAt;

	public QQToken(String appId) {
		mAppId = appId;
	}

	public String getAppId() {
		return mAppId;
	}

	public String getAccessToken() {
		return mAccessToken;
	}

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	/** expiresIn: seconds from now, as the sign-in answer gives it ("expires_in"). */
	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		long sec = 0;
		try {
			sec = Long.parseLong(expiresIn.trim());
		} catch (Exception e) {
			sec = 0;
		}
		mExpireAt = sec > 0 ? System.currentTimeMillis() + sec * 1000L : 0;
	}

	/** Seconds left until the token runs out (0 when there is none). */
	public long getExpireTimeInSecond() {
		long left = (mExpireAt - System.currentTimeMillis()) / 1000L;
		return left > 0 ? left : 0;
	}

	public boolean isSessionValid() {
		return mAccessToken != null && mAccessToken.length() > 0 && mOpenId != null
				&& mOpenId.length() > 0 && System.currentTimeMillis() < mExpireAt;
	}

	void clear() {
		mAccessToken = null;
		mOpenId = null;
		mExpireAt = 0;
	}
}
