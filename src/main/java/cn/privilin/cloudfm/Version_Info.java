/*
 * Shows the about screen and fills in the version text.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.widget.TextView;

import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * 关于我们 (from the settings): the app's name, version and a short introduction.
 */
public class Version_Info extends BaseSecondFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.version_info);
		mCurActivityShowMenu.add(R.id.menu_exit);
		initTitleBar();
		setTitle(R.string.mine_version_title);
		TextView version = (TextView) findViewById(R.id.version_text);
		String v = SolteTroApplication.gVersionInfo;
		// gVersionInfo is used when it is set; when it is null or empty, the version is read
		// through getVersion instead.
		if (v == null || v.length() == 0) {
			v = SolteTroApplication.getVersion(this);
		}
		// The version is placed directly after the currentVersion label text, with nothing added
		// between them.
		version.setText(getString(R.string.currentVersion) + v);
	}
}
