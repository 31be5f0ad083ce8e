/*
 * Builds a full-window PopupWindow menu from layout_custom_menu and hands back all its input to
 * the caller's listeners. One click listener is set on eight item layouts and on the cancel
 * button, so that listener must tell views apart by id. The touch and key listeners are set on the
 * root view, which fills the popup. The second overload also shows or hides six of the items from
 * a string of code characters. Each call inflates a new view and a new popup, and showing the
 * popup is left to the caller.
 */
package cn.soltetro.widget;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.privilin.cloudfm.R;

public class CustomMenu {
	private static final String TAG = "CustomMenu";
	// 获取PopupWindow实例
	public static PopupWindow getMenu(Activity mContext, OnClickListener itemsOnClick, 
			OnTouchListener onTouchListener, OnKeyListener onKeyListener) {
		// The view is inflated with a null parent, so the root layout's own layout params are not
		// applied. The size passed to the PopupWindow decides the size instead.
		LayoutInflater inflater = (LayoutInflater) mContext
				.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_custom_menu, null);
		// MATCH_PARENT for width and height, so the popup fills the window and this view
		// receives the touches around the items.
		PopupWindow popwindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable popup takes window focus, which lets key events such as Back reach the
		// view's key listener rather than the activity.
		popwindow.setFocusable(true);
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		
		// Without focus in touch mode, the root view could not hold focus after touch input, so
		// the key listener would not fire.
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(onKeyListener);
		view.setOnTouchListener(onTouchListener);
		Log.i(TAG, popwindow.toString());

		// Each findViewById result is used without a null check, so a layout without one of these
		// ids fails with a NullPointerException at setOnClickListener.
		final RelativeLayout livelayout1 = (RelativeLayout) view.findViewById(R.id.livelayout1);
		final RelativeLayout livelayout2 = (RelativeLayout) view.findViewById(R.id.livelayout2);
		final RelativeLayout livelayout3 = (RelativeLayout) view.findViewById(R.id.livelayout3);
		final RelativeLayout livelayout4 = (RelativeLayout) view.findViewById(R.id.livelayout4);
		final RelativeLayout livelayout5 = (RelativeLayout) view.findViewById(R.id.livelayout5);
		final RelativeLayout livelayout6 = (RelativeLayout) view.findViewById(R.id.livelayout6);
		final RelativeLayout livelayout7 = (RelativeLayout) view.findViewById(R.id.livelayout7);
		final RelativeLayout livelayout10 = (RelativeLayout) view.findViewById(R.id.livelayout10);
		
		// The cancel button gets the same click listener as the items, so closing the menu is up
		// to that listener.
		final ImageButton menuitemcancel = (ImageButton) view.findViewById(R.id.menu_item_txt_cancel);

		// 设置按钮监听
		livelayout1.setOnClickListener(itemsOnClick);
		livelayout2.setOnClickListener(itemsOnClick);
		livelayout3.setOnClickListener(itemsOnClick);
		livelayout4.setOnClickListener(itemsOnClick);
		livelayout5.setOnClickListener(itemsOnClick);
		livelayout6.setOnClickListener(itemsOnClick);
		livelayout7.setOnClickListener(itemsOnClick);
		livelayout10.setOnClickListener(itemsOnClick);
		menuitemcancel.setOnClickListener(itemsOnClick);
		Log.i(TAG, popwindow.toString());
		return popwindow;
	}
	
	public static PopupWindow getMenu(Activity mContext, OnClickListener itemsOnClick, 
			OnTouchListener onTouchListener, OnKeyListener onKeyListener, String visibleCodes) {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getLayoutInflater();
		View view = inflater.inflate(R.layout.layout_custom_menu, null);
		// A value of -1 is ViewGroup.LayoutParams.MATCH_PARENT, so this popup is sized like the
		// one in the first overload.
		PopupWindow popwindow = new PopupWindow(view, -1, -1);
		popwindow.setFocusable(true);
		popwindow.setTouchable(true);
		popwindow.setOutsideTouchable(true);
		
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(onKeyListener);
		view.setOnTouchListener(onTouchListener);
		Log.i(TAG, popwindow.toString());
		
		final RelativeLayout livelayout1 = (RelativeLayout) view.findViewById(R.id.livelayout1);
		final RelativeLayout livelayout2 = (RelativeLayout) view.findViewById(R.id.livelayout2);
		final RelativeLayout livelayout3 = (RelativeLayout) view.findViewById(R.id.livelayout3);
		final RelativeLayout livelayout4 = (RelativeLayout) view.findViewById(R.id.livelayout4);
		final RelativeLayout livelayout5 = (RelativeLayout) view.findViewById(R.id.livelayout5);
		final RelativeLayout livelayout6 = (RelativeLayout) view.findViewById(R.id.livelayout6);
		final RelativeLayout livelayout7 = (RelativeLayout) view.findViewById(R.id.livelayout7);
		final RelativeLayout livelayout10 = (RelativeLayout) view.findViewById(R.id.livelayout10);
		
		final ImageButton menuitemcancel = (ImageButton) view.findViewById(R.id.menu_item_txt_cancel);
		
		// 设置按钮监听
		livelayout1.setOnClickListener(itemsOnClick);
		livelayout2.setOnClickListener(itemsOnClick);
		livelayout3.setOnClickListener(itemsOnClick);
		livelayout4.setOnClickListener(itemsOnClick);
		livelayout5.setOnClickListener(itemsOnClick);
		livelayout6.setOnClickListener(itemsOnClick);
		livelayout7.setOnClickListener(itemsOnClick);
		livelayout10.setOnClickListener(itemsOnClick);
		menuitemcancel.setOnClickListener(itemsOnClick);
		
		// 非 "0" 时按所含代码决定各菜单项是否显示
		if (!visibleCodes.equals("0")) {
			livelayout1.setVisibility(visibleCodes.contains("1") ? View.VISIBLE : View.GONE);
			livelayout2.setVisibility(visibleCodes.contains("4") ? View.VISIBLE : View.GONE);
			livelayout3.setVisibility(visibleCodes.contains("2") ? View.VISIBLE : View.GONE);
			livelayout4.setVisibility(visibleCodes.contains("5") ? View.VISIBLE : View.GONE);
			livelayout7.setVisibility(visibleCodes.contains("6") ? View.VISIBLE : View.GONE);
			livelayout10.setVisibility(visibleCodes.contains("3") ? View.VISIBLE : View.GONE);
		}
		
		return popwindow;
	}
}
