package cn.privilin.cloudfm.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.privilin.cloudfm.onLoadingListener;

/**
 * Base of the fragments that build their view from one layout: onCreateView inflates
 * getLayoutID() into rootView once and then calls initUI(); later calls hand back the same view.
 * A host activity that wants to follow the loading sets an onLoadingListener.
 */
public abstract class CommenInitFragment extends Fragment {
	/** The fragment's view, inflated from getLayoutID(). */
	protected View rootView;
	protected LayoutInflater inflater;
	/** Told when the content starts loading, has loaded or failed; may be null. */
	protected onLoadingListener onLoadingListener;

	/** The layout the fragment's view is inflated from. */
	public abstract int getLayoutID();

	/** Binds the views of rootView; runs once, right after the inflation. */
	public abstract void initUI();

	public void setLoadingListener(onLoadingListener listener) {
		onLoadingListener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.inflater = inflater;
		if (rootView == null) {
			rootView = inflater.inflate(getLayoutID(), container, false);
			initUI();
		} else if (rootView.getParent() instanceof ViewGroup) {
			// The kept view may still sit in the container it was shown in before.
			((ViewGroup) rootView.getParent()).removeView(rootView);
		}
		return rootView;
	}
}
