/*
 * Declares a listener told when loading starts and whether it succeeded.
 */
package cn.privilin.cloudfm;

public class IUIInterface {
	public interface OnLoadingListener {
		public void onStartLoading();
		public void onLoadingOver(boolean success);
	}
}
