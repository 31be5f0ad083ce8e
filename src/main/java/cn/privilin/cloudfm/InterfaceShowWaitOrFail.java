package cn.privilin.cloudfm;

/**
 * What a list page host offers its list: the wait spinner, the retry view, and a forced reload
 * (BaseFrameLayout and BasePullDownFrameLayout implement it; BaseListView calls it).
 */
public interface InterfaceShowWaitOrFail {
	public void showWait();

	public void hideWait();

	public void showFail();

	public void hideFail();

	public void downRefreshData();
}
