package cn.soltetro.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.widget.PopupWindow;

import cn.privilin.cloudfm.R;

/**
 * The bottom menu of a collected item in the collection lists (layout_custom_menu_diyradio):
 * diylayout2 makes a custom radio from it, diylayout cancels. Every entry gets the caller's click
 * listener; keys go to onKeyListener. A touch outside the entries closes the menu unless the
 * caller gives its own touch listener. The caller shows it.
 */
public class DiyRadioCustomMenu {

	public static PopupWindow getMenu(Activity activity, OnClickListener itemsOnClick,
			OnTouchListener onTouchListener, OnKeyListener onKeyListener) {
		LayoutInflater inflater = activity.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_custom_menu_diyradio, null);
		final PopupWindow pop = new PopupWindow(view, -1, -1);
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		pop.setBackgroundDrawable(new ColorDrawable(0x00000000));

		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(onKeyListener);
		if (onTouchListener != null) {
			view.setOnTouchListener(onTouchListener);
		} else {
			view.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_UP) {
						pop.dismiss();
					}
					return true;
				}
			});
		}
		int[] ids = { R.id.diylayout1, R.id.diylayout2, R.id.diylayout };
		for (int id : ids) {
			View item = view.findViewById(id);
			if (item != null) {
				item.setOnClickListener(itemsOnClick);
			}
		}
		return pop;
	}
}
