/*
 * Shows a full-screen popup menu whose content view slides up from the bottom on show and slides
 * down again before the popup is dismissed. getMenu inflates the layout, sends clicks on every
 * menu item and the cancel button to one caller-supplied listener, and attaches this object's
 * touch and key listeners to the root view. A touch that reaches the root while the popup is
 * showing, or any key event, calls hideShareWindow. hideShareWindow runs a 300 ms slide-out and
 * dismisses the popup in its end callback, with the hiding flag guarding against a restart.
 */
package cn.soltetro.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import cn.privilin.cloudfm.R;

public class SharePop {
	private static final String TAG = "CustomMenu";
	
	Context mContext;
	
	PopupWindow popupwindow ;
	// Set while the slide-out runs, so a second hide (a key's up after its down) does not restart it.
	private boolean hiding = false;
	
	public SharePop(Context mContext, View.OnClickListener l) {
		this.mContext = mContext;
		// Both listener fields are already set here because Java runs field initializers before
		// the constructor body. The popup is built once and reused for every show and hide.
		this.popupwindow = getMenu(mContext, l, onTouchListenser, onKeyListener);
	}

	/**
	 * The method is static, so it only wires the listeners it is given. The context must be an
	 * Activity, or the cast throws ClassCastException.
	 */
	public static PopupWindow getMenu(Context context,
			View.OnClickListener menuOnClickListener,
			View.OnTouchListener onTouchListenser,
			View.OnKeyListener onKeyListener) {
		View view = ((Activity) context).getLayoutInflater().inflate(
				R.layout.layout_custom_menu, null);
		// MATCH_PARENT for width and height, so the root view fills the whole window and
		// taps outside the menu content land on it.
		PopupWindow pop = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		// A focusable popup receives key events, and the root view can take them once it is
		// focusable in touch mode, so the key listener is able to close the popup.
		pop.setFocusable(true);
		pop.setTouchable(true);
		pop.setOutsideTouchable(true);
		view.setFocusableInTouchMode(true);
		view.setOnKeyListener(onKeyListener);
		view.setOnTouchListener(onTouchListenser);
		Log.i(TAG, pop.toString());
		// 实例化布局中实现的控件
		RelativeLayout menuTxtLayout1 = (RelativeLayout) view
				.findViewById(R.id.livelayout1);
		RelativeLayout menuTxtLayout2 = (RelativeLayout) view
				.findViewById(R.id.livelayout2);
		RelativeLayout menuTxtLayout3 = (RelativeLayout) view
				.findViewById(R.id.livelayout3);
		RelativeLayout menuTxtLayout4 = (RelativeLayout) view
				.findViewById(R.id.livelayout4);
		RelativeLayout menuTxtLayout5 = (RelativeLayout) view
				.findViewById(R.id.livelayout5);
		RelativeLayout menuTxtLayout6 = (RelativeLayout) view
				.findViewById(R.id.livelayout6);
		RelativeLayout menuTxtLayout7 = (RelativeLayout) view
				.findViewById(R.id.livelayout7);
		RelativeLayout menuTxtLayout10 = (RelativeLayout) view
				.findViewById(R.id.livelayout10);
		
		ImageButton menuTxtImage4 = (ImageButton) view
				.findViewById(R.id.menu_item_txt_cancel);
		// 把点击事件监听器传进来，设初监听事件
		menuTxtLayout1.setOnClickListener(menuOnClickListener);
		menuTxtLayout2.setOnClickListener(menuOnClickListener);
		menuTxtLayout3.setOnClickListener(menuOnClickListener);
		menuTxtLayout4.setOnClickListener(menuOnClickListener);
		menuTxtLayout5.setOnClickListener(menuOnClickListener);
		menuTxtLayout6.setOnClickListener(menuOnClickListener);
		menuTxtLayout7.setOnClickListener(menuOnClickListener);
		menuTxtLayout10.setOnClickListener(menuOnClickListener);
		menuTxtImage4.setOnClickListener(menuOnClickListener);
		Log.i(TAG, pop.toString());
		return pop;
	}

	private View.OnTouchListener onTouchListenser = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Only touches that no child consumes reach this point, such as taps outside the menu
			// items. Returning false leaves the event unconsumed.
			if (popupwindow.isShowing()) {
				hideShareWindow();
			}
			return false;
		}
	};

	private View.OnKeyListener onKeyListener = new View.OnKeyListener() {

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// 任意按键都关闭弹出窗，并消费该事件
			hideShareWindow();
			return true;
		}
	};
	
	/** 隐藏分享窗口 */
	public void hideShareWindow() {
		// Calls made while the popup is closed, or while a slide-out is already running, do
		// nothing.
		if (popupwindow.isShowing() && !hiding) {
			hiding = true;
			View annimLayout = popupwindow.getContentView().findViewById(
					R.id.contentLayout);
			// The content slides down by its own laid-out height. With a height of 400 px, it
			// moves from y 0 to y 400 over 300 ms.
			int height = annimLayout.getHeight();
			TranslateAnimation trans = new TranslateAnimation(
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
					Animation.ABSOLUTE, 0, Animation.ABSOLUTE, height);
			trans.setDuration(300);
			trans.setInterpolator(new AccelerateDecelerateInterpolator());
			// Keeps the content at its end position so it does not jump back into view before
			// dismiss.
			trans.setFillAfter(true);
			trans.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// Cleared before dismissing so the next show and hide cycle can slide out
					// again.
					hiding = false;
					if (popupwindow != null && popupwindow.isShowing()) {
						popupwindow.dismiss();
					}
				}
			});
			annimLayout.startAnimation(trans);
		}
	}
	
	/**
	 * 显示分享窗口
	 * @param layoutView 弹出窗依附的view
	 */
	public void showShareWindow(View layoutView) {
		hiding = false;
		popupwindow.showAtLocation(layoutView, Gravity.BOTTOM,
				0, 0);
		View annimLayout = popupwindow.getContentView().findViewById(
				R.id.contentLayout);
		annimLayout.setVisibility(View.VISIBLE);
		int height = annimLayout.getHeight();
		// The content starts one full own height below its resting place and ends at its normal
		// position. The relative start is resolved when the animation runs.
		TranslateAnimation trans = new TranslateAnimation(Animation.ABSOLUTE,
				0, Animation.ABSOLUTE, 0, Animation.RELATIVE_TO_SELF, 1.0f,
				Animation.ABSOLUTE, 0);
		trans.setDuration(300);
		trans.setInterpolator(new AccelerateDecelerateInterpolator());
		trans.setFillAfter(true);
		annimLayout.startAnimation(trans);
	}	

}
