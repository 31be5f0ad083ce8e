package cn.soltetro.utils;

import java.io.Serializable;

import cn.soltetro.protocol.UserInfoData;
import cn.soltetro.thirdparty.LoginMode;

/**
 * The signed-in state that UserManager saves to userKeeper.dat (Java serialization).
 */
public class UserKeeper implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isLogin = false;
	public LoginMode mode = LoginMode.NONE;
	public UserInfoData infoData;
	public String nickName;
	public String sex;
	public String headPhoto;
}
