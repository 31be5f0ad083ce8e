package com.sina.weibo.sdk.api;

/**
 * Stand-in for the Weibo SDK's share message (com.sina.weibo.sdk.api.WeiboMultiMessage): text,
 * picture and link card.
 */
public class WeiboMultiMessage {
	public TextObject textObject;
	public ImageObject imageObject;
	public BaseMediaObject mediaObject;
}
