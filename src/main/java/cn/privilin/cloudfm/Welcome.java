package cn.privilin.cloudfm;

import android.content.Intent;
import android.os.Bundle;

import cn.soltetro.openscreen.OpenScreenManager;
import cn.soltetro.utils.ActivityUtils;
import cn.soltetro.utils.PrefUtils;
import cn.privilin.cloudfm.lib.BaseFragmentActivity;
import cn.privilin.cloudfm.lib.SolteTroApplication;

/**
 * Open-screen page the main screen starts on launch. The first run of a version goes to the
 * introduction (IntroduceActivity, then the interest guide); later runs let OpenScreenManager
 * show the downloaded ad for its time (a tap runs its action) or close at once.
 */
public class Welcome extends BaseFragmentActivity {

	/**
	 * Preference key (true until the introduction was shown for this version); also part of
	 * SolteTroApplication.getWelcomePath().
	 */
	public static String FIRST_RUN() {
		return "first_run_" + SolteTroApplication.getVersionCode();
	}

	/** Only the page that ran the manager may release it: another Welcome may run it now. */
	private boolean mManagerStarted;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome);

		if (PrefUtils.getPrefBoolean(this, FIRST_RUN(), true)) {
			PrefUtils.setPrefBoolean(this, FIRST_RUN(), false);
			ActivityUtils.startActivity(this, new Intent(this, IntroduceActivity.class));
			finish();
			return;
		}

		OpenScreenManager manager = OpenScreenManager.getInstance();
		mManagerStarted = true;
		manager.init(this);
		manager.initBootomViewHeight();
		manager.run();
	}

	@Override
	public boolean isFullSrceen() {
		return true;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mManagerStarted) {
			OpenScreenManager.getInstance().activityExit();
		}
	}
}
