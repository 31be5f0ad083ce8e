/*
 * Models a DJ: on top of the shared keys it reads sex, photo, two counts, huanxin, the card style,
 * tag text and tag color, and each program object into ProgramList. The card shows intro as the
 * first sub-line and the listened count plus a fixed suffix as the second; a click opens the DJ
 * details screen through GeneralBaseData.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A DJ (host): G keys + sex, photo, listened_count, followers_count, huanxin (chat user) and the
 * programs the DJ hosts (program[Program]).
 */
public class DjData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String sex = "";
	public String photo = "";
	public String listened_count = "0";
	public String followers_count = "0";
	public String huanxin = "";
	public ArrayList<ProgramData> ProgramList = new ArrayList<ProgramData>();

	public DjData() {
		type = 4;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// super.parse would take any nonzero type from the reply, so type is forced back to 4.
			type = 4;
			sex = JsonUtils.getString(jo, "sex");
			photo = JsonUtils.getString(jo, "photo");
			listened_count = JsonUtils.getString(jo, "listened_count");
			// Counts stay strings; a missing or empty value becomes "0", so a DJ without
			// listened_count shows "0" followed by the suffix.
			if (TextUtils.isEmpty(listened_count)) {
				listened_count = "0";
			}
			followers_count = JsonUtils.getString(jo, "followers_count");
			if (TextUtils.isEmpty(followers_count)) {
				followers_count = "0";
			}
			huanxin = JsonUtils.getString(jo, "huanxin");
			setStyleType(JsonUtils.getString(jo, "style"));
			setTagText(JsonUtils.getString(jo, "label"));
			setTagColor(JsonUtils.getString(jo, "label_color"));
			JSONArray ja = JsonUtils.getJSONArray(jo, "program");
			if (ja != null) {
				for (int i = 0; i < ja.length(); i++) {
					JSONObject o = JsonUtils.getJsonArray(ja, i);
					// Non-object entries are skipped, and programs are appended, so a second parse
					// adds to the entries already in ProgramList.
					if (o != null) {
						ProgramData p = new ProgramData();
						p.parse(o);
						ProgramList.add(p);
					}
				}
			}
		}
		LogUtils.DebugLog("printMe " + getClass().getName() + " name: " + name);
	}

	/**
	 * The photo, or the logo when there is no photo.
	 */
	public String getHeadPhoto() {
		// An empty photo, or a null one, falls back to logo.
		return TextUtils.isEmpty(photo) ? logo : photo;
	}

	@Override
	public String getKey() {
		return "dj_" + id;
	}

	@Override
	public String getSubLine1() {
		return intro;
	}

	@Override
	public String getSubLine2() {
		return listened_count + "人收听";
	}
}
