package cn.privilin.cloudfm;

/**
 * Loading progress of a screen's content fragment (CommenInitFragment.setLoadingListener), so the
 * host activity can show and hide its wait view or error image.
 */
public interface onLoadingListener {
	/** A request for the content has started. */
	void onLoadingStart();

	/** The content has loaded and is shown. */
	void onLoadingOver();

	/** The content could not be loaded. */
	void onLoadingErr();
}
