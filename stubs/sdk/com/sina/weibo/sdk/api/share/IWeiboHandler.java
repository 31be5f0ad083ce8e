package com.sina.weibo.sdk.api.share;

/** Stand-in for the Weibo SDK's answer handlers (com.sina.weibo.sdk.api.share.IWeiboHandler). */
public interface IWeiboHandler {
	interface Response {
		void onResponse(BaseResponse baseResp);
	}
}
