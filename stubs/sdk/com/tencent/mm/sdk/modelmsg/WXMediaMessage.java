package com.tencent.mm.sdk.modelmsg;

/** Stand-in for the WeChat SDK's share message (com.tencent.mm.sdk.modelmsg.WXMediaMessage). */
public class WXMediaMessage {
	/** What a message carries (a web page, …). */
	public interface IMediaObject {
	}

	public String title;
	public String description;
	public byte[] thumbData;
	public IMediaObject mediaObject;

	public WXMediaMessage() {
	}

	public WXMediaMessage(IMediaObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
