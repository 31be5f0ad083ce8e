package cn.privilin.cloudfm.lib;

/**
 * Observer of the sign-in state. UserManager.attach/detach keeps the observers and calls update
 * with the new state after a login or logout.
 */
public interface LoginStateInterface {
	void update(boolean isLogin);
}
