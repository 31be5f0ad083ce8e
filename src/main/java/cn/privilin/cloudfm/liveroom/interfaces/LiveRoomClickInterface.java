/*
 * Callbacks for header, activity and praise clicks, each receiving the clicked view and its chat
 * message.
 */
package cn.privilin.cloudfm.liveroom.interfaces;

import android.view.View;

import cn.privilin.cloudfm.liveroom.bean.ChatMsgBaseBean;

public interface LiveRoomClickInterface {

	void headerClick(View view,ChatMsgBaseBean model);
	
	void activeClick(View view,ChatMsgBaseBean model);
	
	void praiseClick(View view,ChatMsgBaseBean model);
	
}
