/*
 * Wraps two View and ViewTreeObserver calls whose method changed at API level 16, choosing at run
 * time between the newer method and the deprecated one. Null arguments make both public methods do
 * nothing.
 */
package cn.soltetro.utils;

import android.annotation.TargetApi;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.View;
import android.view.ViewTreeObserver;

public class VersionDiffUtils {

	/**
	 * 对版本在16为基线,做兼容性处理
	 * 
	 * @param observer
	 * @param victim
	 */
	public static void removeGlobalLayoutListener(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
		// A null observer or listener makes this a no-op instead of throwing.
		if(observer != null && victim != null) {
			// 以版本号是否大于等于16作为基线划分
			if (Build.VERSION.SDK_INT < 16) {
				removeGlobalLayoutListenerPre16(observer, victim);
			}else {
				// 这里的执行需要android 4.1的系统才能进行编译,所以，需要一个独立的方法
				removeGlobalLayoutListenerPost16(observer, victim);
			}
		}
	}
	
	/**
	 * Lets this API-16 call build against a lower minimum SDK. It is only reached when SDK_INT is
	 * at least 16.
	 */
	@TargetApi(16)
	private static void removeGlobalLayoutListenerPost16(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
		observer.removeOnGlobalLayoutListener(victim);
	}
	
	/**
	 * Hides the deprecation warning for the old call, which runs only below level 16.
	 */
	@SuppressWarnings("deprecation")
	private static void removeGlobalLayoutListenerPre16(ViewTreeObserver observer, ViewTreeObserver.OnGlobalLayoutListener victim) {
		observer.removeGlobalOnLayoutListener(victim);
	}
	
	public static void setBackground(View v, Drawable drawable) {
		// A null view or drawable is ignored, so this cannot be used to clear a background.
		if(v != null && drawable != null) {
			if(Build.VERSION.SDK_INT < 16) {
				// Android 4.1以下的系统
				setBackgroundPre16(v, drawable);
			}else {
				setBackgroundPost16(v, drawable);
			}
		}
	}
	
	@TargetApi(16)
	private static void setBackgroundPost16(View v, Drawable drawable) {
		v.setBackground(drawable);
	}
	
	@SuppressWarnings("deprecation")
	private static void setBackgroundPre16(View v, Drawable drawable) {
		v.setBackgroundDrawable(drawable);
	}
}
