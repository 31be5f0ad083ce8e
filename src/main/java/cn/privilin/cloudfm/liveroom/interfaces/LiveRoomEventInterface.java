/*
 * Single callback delivering live-room command message events, carried as an Intent.
 */
package cn.privilin.cloudfm.liveroom.interfaces;

import android.content.Intent;

/**
 * 直播间命令事件接口
 */
public interface LiveRoomEventInterface {
	
	void cmdMsgEvent(Intent intent);
}
