package cn.privilin.cloudfm;

import android.view.View;

import java.util.ArrayList;

/**
 * Keeps at most one Layout_GuidePreItem checked: tapping an item checks it and unchecks the
 * others; tapping the checked one unchecks it. The listener hears every change of the tapped item.
 */
public class CustomRadioGroup implements View.OnClickListener {

	public interface OnCheckChangedListener {
		void onChanged(Layout_GuidePreItem v, boolean isChecked);
	}

	private final ArrayList<Layout_GuidePreItem> mItems = new ArrayList<Layout_GuidePreItem>();
	private OnCheckChangedListener mListener;

	public void addItemView(Layout_GuidePreItem item) {
		if (item != null && !mItems.contains(item)) {
			mItems.add(item);
			item.setOnClickListener(this);
		}
	}

	public void setOnChangeListener(OnCheckChangedListener listener) {
		mListener = listener;
	}

	public Layout_GuidePreItem getCheckedView() {
		for (Layout_GuidePreItem item : mItems) {
			if (item.isChecked()) {
				return item;
			}
		}
		return null;
	}

	@Override
	public void onClick(View v) {
		Layout_GuidePreItem clicked = (Layout_GuidePreItem) v;
		boolean check = !clicked.isChecked();
		if (check) {
			for (Layout_GuidePreItem item : mItems) {
				if (item != clicked && item.isChecked()) {
					item.setChecked(false);
				}
			}
		}
		clicked.setChecked(check);
		if (mListener != null) {
			mListener.onChanged(clicked, check);
		}
	}
}
