package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;

/**
 * Stand-in for the WeChat SDK's sign-in request and answer (com.tencent.mm.sdk.modelmsg.SendAuth):
 * the answer carries the authorization code, which the app's server trades for the user's
 * token and profile.
 */
public final class SendAuth {
	public static final int TYPE = 1;

	private SendAuth() {
	}

	public static class Req extends BaseReq {
		public String scope;
		public String state;

		@Override
		public int getType() {
			return TYPE;
		}
	}

	public static class Resp extends BaseResp {
		public String code;
		public String state;
		public String url;
		public String lang;
		public String country;

		@Override
		public int getType() {
			return TYPE;
		}
	}
}
