/*
 * Holds the intent action broadcast after login so listeners can refresh login state.
 */
package cn.privilin.cloudfm;

/**
 * 广播常量
 *
 */
public class BroadcastConstants {	
    
	public static final String ReFresh_Login_State = "android.login.action.state";//登录状态刷新广播

}
