package cn.soltetro.protocol;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 * Action target "auto_down_apk" (do 15): an installation package (url) to download.
 */
public class AutoDownApkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public AutoDownApkData() {
		type = 15;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return "apk_" + url;
	}

	/**
	 * Hands the package address to the system, which downloads it.
	 */
	@Override
	public void onClick(View v) {
		if (v == null || TextUtils.isEmpty(url)) {
			return;
		}
		try {
			Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			v.getContext().startActivity(i);
		} catch (Exception e) {
			LogUtils.PST(e);
		}
	}
}
