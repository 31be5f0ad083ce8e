package cn.soltetro.thirdparty;

import android.app.Activity;
import android.os.Handler;

/** A platform helper that can share an item (QQUtils, SinaUtils). */
public interface IUserShare {
	void share(ShareMode shareMode, Handler sharehandler, Activity activity, SharedData baseData);
}
