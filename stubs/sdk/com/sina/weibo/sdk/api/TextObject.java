package com.sina.weibo.sdk.api;

/** Stand-in for the Weibo SDK's text of a share (com.sina.weibo.sdk.api.TextObject). */
public class TextObject extends BaseMediaObject {
	public String text;
}
