package com.easemob.chat;

import java.io.File;

/**
 * Stand-in for the easemob chat SDK's image body. A picture to send names its local file;
 * EMChatManager.sendMessage uploads it and fills in the remote URL and the secret. A received
 * picture has only the remote URL.
 */
public class ImageMessageBody extends MessageBody {
	private String localUrl = "";
	String remoteUrl = "";
	String secret = "";

	public ImageMessageBody(File file) {
		if (file != null) {
			localUrl = file.getAbsolutePath();
		}
	}

	ImageMessageBody(String remoteUrl, String secret) {
		this.remoteUrl = remoteUrl == null ? "" : remoteUrl;
		this.secret = secret == null ? "" : secret;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}
}
