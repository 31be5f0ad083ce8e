package cn.soltetro.utils;

import android.view.View;

/**
 * One entry of the "more" list of the Mine page (MineMoreActivity): its text, icon and what a tap
 * opens. key names it in the saved order (MineItemKeeper).
 */
public class MineItemData {

	private final String mKey;
	private final String mText;
	private final int mDrawableId;
	private final View.OnClickListener mClickListener;

	public MineItemData(String key, String text, int drawableId, View.OnClickListener listener) {
		mKey = key;
		mText = text;
		mDrawableId = drawableId;
		mClickListener = listener;
	}

	public String getKey() {
		return mKey;
	}

	public String getText() {
		return mText;
	}

	public int getDrawableId() {
		return mDrawableId;
	}

	public View.OnClickListener getClickListener() {
		return mClickListener;
	}
}
