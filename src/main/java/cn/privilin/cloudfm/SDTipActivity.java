/*
 * Shows a help screen about switching SD cards, with a title bar, an exit menu entry, and a view
 * that opens an external storage documentation page in a browser when tapped.
 */
package cn.privilin.cloudfm;

import android.os.Bundle;
import android.view.View;

import cn.soltetro.utils.ActivityUtils;
import cn.privilin.cloudfm.lib.BaseSecondFragmentActivity;

public class SDTipActivity extends BaseSecondFragmentActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sdtip);
        mCurActivityShowMenu.add(R.id.menu_exit);
        initTitleBar();
        setTitle("SD卡切换说明");
        // The page opens outside the app through ActivityUtils rather than inside this activity.
        findViewById(R.id.web).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActivityUtils.startWapBrowser(SDTipActivity.this, "http://source.android.com/devices/tech/storage/index.html");
			}
		});
	}

}
