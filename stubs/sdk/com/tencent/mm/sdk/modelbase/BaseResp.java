package com.tencent.mm.sdk.modelbase;

/**
 * Stand-in for the WeChat SDK's answer base (com.tencent.mm.sdk.modelbase.BaseResp): errCode
 * (ErrCode), the request's transaction and the user's open id.
 */
public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
		int ERR_COMM = -1;
		int ERR_USER_CANCEL = -2;
		int ERR_SENT_FAILED = -3;
		int ERR_AUTH_DENIED = -4;
	}

	public int errCode;
	public String errStr;
	public String transaction;
	public String openId;

	/** 1 sign-in (SendAuth), 2 share (SendMessageToWX). */
	public abstract int getType();
}
