package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of getChatUserInfo (ChatUserInfoPage): third-party platform and user id.
 */
public class UpChatUserInfoData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String tpf = "";	// "" / qq / sina_weibo / wechat
	public String uid = "";

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "tpf", tpf);
		CommUtils.addParam(sb, "uid", uid);
		return sb.toString();
	}
}
