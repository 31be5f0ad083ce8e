package cn.soltetro.thirdparty;

/** Where a share goes: WeChat chat / Moments, Sina Weibo, QQ, Qzone, Tencent Weibo. */
public enum ShareMode {
	WECHAT, WECHATRINF, SINA, QQ, QQZONE, QQ_WB
}
