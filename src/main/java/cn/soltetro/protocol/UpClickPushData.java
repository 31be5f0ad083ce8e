package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of userClickPush (ClickPushPage): the clicked push message.
 */
public class UpClickPushData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String pid = "";	// push message id

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "pid", pid);
		return sb.toString();
	}
}
