package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.FileUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A play list of on-demand files (type 3): the audio files of a program (aod[…], with its name and
 * DJs) or the downloaded files of a folder.
 */
public class AodListData extends BaseListData {
	private static final long serialVersionUID = 1L;

	public String programName = "";
	public String djName = "";
	public ArrayList<DjData> dj = new ArrayList<DjData>();

	public AodListData() {
		type = 3;
	}

	/**
	 * Reads a program object: its name, its DJs and its aod[] files.
	 */
	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		programName = JsonUtils.getString(jo, "name");
		JSONArray djs = JsonUtils.getJSONArray(jo, "dj");
		StringBuilder sb = new StringBuilder();
		if (djs != null) {
			for (int i = 0; i < djs.length(); i++) {
				JSONObject o = JsonUtils.getJsonArray(djs, i);
				if (o != null) {
					DjData d = new DjData();
					d.parse(o);
					dj.add(d);
					if (sb.length() > 0) {
						sb.append(",");
					}
					sb.append(d.name);
				}
			}
		}
		djName = sb.toString();
		JSONArray aods = JsonUtils.getJSONArray(jo, "aod");
		if (aods != null) {
			for (int i = 0; i < aods.length(); i++) {
				JSONObject o = JsonUtils.getJsonArray(aods, i);
				if (o != null) {
					AodData a = new AodData();
					a.parse(o);
					mList.add(a);
				}
			}
		}
		LogUtils.DebugLog("printMe " + getClass().getName() + " aod: " + mList.size());
	}

	/**
	 * A list of the files (not folders) of a folder listing; the folder name becomes programName.
	 */
	public static AodListData convertListData(ArrayList<FileUtils.FileData> files) {
		AodListData r = new AodListData();
		if (files == null) {
			return r;
		}
		for (int i = 0; i < files.size(); i++) {
			FileUtils.FileData f = files.get(i);
			if (f == null || f.isPath) {
				continue;
			}
			AodData a = new AodData();
			a.id = "";
			a.url = f.filePath;
			a.name = f.fileName;
			a.showName = f.fileName;
			a.fileName = f.fileName;
			r.mList.add(a);
			if (TextUtils.isEmpty(r.programName) && f.filePath != null) {
				java.io.File parent = new java.io.File(f.filePath).getParentFile();
				if (parent != null) {
					r.programName = parent.getName();
				}
			}
		}
		return r;
	}

	@Override
	public boolean equals(Object o) {
		if (o == this) {
			return true;
		}
		if (o instanceof AodListData) {
			GeneralBaseData a = getCurPlayData();
			GeneralBaseData b = ((AodListData) o).getCurPlayData();
			return a != null && a.equals(b);
		}
		return false;
	}

	@Override
	public int hashCode() {
		GeneralBaseData d = getCurPlayData();
		return d == null ? 0 : d.hashCode();
	}
}
