package cn.soltetro.utils;

import android.text.TextUtils;

import cn.privilin.cloudfm.lib.SolteTroApplication;

import java.io.File;
import java.util.ArrayList;

/**
 * Which channel logo belongs to which live recording (recordlogo.dat under gFileFolder). The
 * recorder adds an entry when it starts a file; the play bar looks the logo up by the file's path.
 */
public class RecordLogoManager {
	public ArrayList<RecordLogoData> mData;

	public RecordLogoManager() {
		Object o = ObjectUtils.loadObjectData(getSavePath());
		if (o instanceof ArrayList) {
			mData = (ArrayList<RecordLogoData>) o;
		} else {
			mData = new ArrayList<RecordLogoData>();
		}
	}

	private static String getSavePath() {
		return SolteTroApplication.gFileFolder + File.separator + "recordlogo.dat";
	}

	/** Records the logo of a new recording; entries whose files are gone are dropped. */
	public void add(String filePath, String logoUrl) {
		if (TextUtils.isEmpty(filePath) || TextUtils.isEmpty(logoUrl)) {
			return;
		}
		for (int i = mData.size() - 1; i >= 0; i--) {
			RecordLogoData d = mData.get(i);
			if (d == null || filePath.equals(d.fileName) || !new File(d.fileName).exists()) {
				mData.remove(i);
			}
		}
		RecordLogoData d = new RecordLogoData();
		d.fileName = filePath;
		d.logoUrl = logoUrl;
		mData.add(d);
		ObjectUtils.saveObjectData(mData, getSavePath());
	}
}
