package cn.privilin.cloudfm;

import android.app.Activity;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.LogUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/**
 * Base listener of a QQ open-API call (sign-in again, Tencent Weibo post) made from a screen:
 * the answer is logged, an error or a cancel is shown as a toast on that screen. Subclasses
 * override what they handle.
 */
public class BaseUIListener implements IUiListener {
	protected Activity mActivity;

	public BaseUIListener(Activity activity) {
		mActivity = activity;
	}

	@Override
	public void onComplete(Object response) {
		LogUtils.d("BaseUIListener onComplete " + response);
	}

	@Override
	public void onError(UiError e) {
		LogUtils.d("BaseUIListener onError " + e);
		CommUtils.showToast(mActivity, "操作失败");
	}

	@Override
	public void onCancel() {
		CommUtils.showToast(mActivity, "操作取消");
	}
}
