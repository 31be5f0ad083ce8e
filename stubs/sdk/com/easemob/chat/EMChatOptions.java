/*
 * Each setter stores its value in a private field that has no getter, so no option changes
 * behavior here.
 */
package com.easemob.chat;

/**
 * Stand-in for the easemob chat SDK's options: plain settings holder.
 */
public class EMChatOptions {
	private boolean acceptInvitationAlways = true;
	private boolean useRoster = false;
	private boolean notifyBySoundAndVibrate = true;
	private boolean noticeBySound = true;
	private boolean noticedByVibrate = true;
	private boolean useSpeaker = true;
	private boolean showNotificationInBackgroud = true;

	public void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	public void setUseRoster(boolean value) {
		useRoster = value;
	}

	public void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	public void setNoticeBySound(boolean value) {
		noticeBySound = value;
	}

	public void setNoticedByVibrate(boolean value) {
		noticedByVibrate = value;
	}

	public void setUseSpeaker(boolean value) {
		useSpeaker = value;
	}

	public void setShowNotificationInBackgroud(boolean value) {
		showNotificationInBackgroud = value;
	}
}
