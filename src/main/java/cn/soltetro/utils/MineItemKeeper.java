/*
 * Builds the Mine page's "more" entries and orders them by saved keys. defaults() makes the fixed
 * entries, each with its key, text, icon and a click listener that opens an activity. getData()
 * loads a serialized list of key strings through ObjectUtils and reorders a fresh default list to
 * match it. updateList() writes the keys of a list back to the same file. Each call builds new
 * entry objects, so entries from two calls are never the same instances.
 */
package cn.soltetro.utils;

import android.text.TextUtils;
import android.view.View;

import cn.privilin.cloudfm.R;
import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * The entries of the Mine page's "more" list in the order the user dragged them to
 * (MineMoreActivity). The order is kept as the entries' keys in the file "mine_item_order.dat"
 * under the app folder; entries missing from it come last in their default order.
 */
public class MineItemKeeper {

	private static final String FILE_NAME = "mine_item_order.dat";

	private static MineItemKeeper gInstance = null;

	/**
	 * Lazy singleton under the class lock; the keeper holds no state, so the one instance only
	 * saves allocations.
	 */
	public static synchronized MineItemKeeper getInstance() {
		if (gInstance == null) {
			gInstance = new MineItemKeeper();
		}
		return gInstance;
	}

	/**
	 * Null when the app folder is not set yet; getData then returns the default order and
	 * updateList saves nothing.
	 */
	private static String savePath() {
		String base = SolteTroApplication.gFileFolder;
		return TextUtils.isEmpty(base) ? null : base + File.separator + FILE_NAME;
	}

	/**
	 * A new list with new listeners on every call; its order is the default order, and its keys
	 * are the only ones a saved order can match.
	 */
	private ArrayList<MineItemData> defaults() {
		ArrayList<MineItemData> l = new ArrayList<MineItemData>();
		l.add(new MineItemData("download", "我的下载", R.drawable.image_titlemenu_download,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.startDownLoadActivity(v.getContext());
					}
				}));
		l.add(new MineItemData("subscribe", "我的订阅", R.drawable.image_titlemenu_ablum,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.startCollecionAlbumActivity(v.getContext());
					}
				}));
		l.add(new MineItemData("history", "播放历史", R.drawable.title_menu_history,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.startHistoryPlayActivity(v.getContext());
					}
				}));
		l.add(new MineItemData("task", "我的阳光币", R.drawable.image_titlemenu_jf,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The login check runs at tap time, so the same entry opens the login
						// screen for a signed-out user.
						if (UserManager.getInstance().isLogin()) {
							ActivityUtils.startMineTaskActivity(v.getContext());
						} else {
							ActivityUtils.startSelcetLoginActivity(v.getContext());
						}
					}
				}));
		l.add(new MineItemData("setting", "设置", R.drawable.image_titlemenu_setting,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ActivityUtils.startMineSettingActivity(v.getContext());
					}
				}));
		return l;
	}

	/** The entries in the saved order. */
	@SuppressWarnings("unchecked")
	public ArrayList<MineItemData> getData() {
		ArrayList<MineItemData> all = defaults();
		String p = savePath();
		Object o = p == null ? null : ObjectUtils.loadObjectData(p);
		// A missing, empty or unreadable file, or one holding anything but an ArrayList, gives the
		// default order.
		if (!(o instanceof ArrayList)) {
			return all;
		}
		ArrayList<MineItemData> result = new ArrayList<MineItemData>();
		// Example: saved ["setting","download","gone"] gives setting, download; "gone" matches
		// nothing and drops out; then subscribe, history and task follow in default order.
		// Non-String elements never equal a key.
		for (Object k : (ArrayList<Object>) o) {
			for (MineItemData d : all) {
				// contains compares by identity because MineItemData does not override equals;
				// this works because every candidate comes from the same list, and it keeps a key
				// saved twice from adding its entry twice.
				if (d.getKey().equals(k) && !result.contains(d)) {
					result.add(d);
				}
			}
		}
		for (MineItemData d : all) {
			if (!result.contains(d)) {
				result.add(d);
			}
		}
		return result;
	}

	/** Saves the order of the list. */
	public void updateList(ArrayList<MineItemData> list) {
		if (list == null) {
			return;
		}
		// Only keys are stored; text, icon and listener always come from defaults(), so changing
		// those never needs the file rewritten.
		ArrayList<String> keys = new ArrayList<String>();
		for (MineItemData d : list) {
			keys.add(d.getKey());
		}
		String p = savePath();
		if (p != null) {
			// The new key list replaces the file; a failed write is logged by ObjectUtils and the
			// result is ignored here.
			ObjectUtils.saveObjectData(keys, p);
		}
	}
}
