/*
 * Parses an on-demand audio item on top of the shared fields. It picks one playable url and a
 * download url from several optional keys and copies the album's id, name, logo and url. It can
 * also stand for a downloaded file, and it compares items by url and id.
 */
package cn.soltetro.protocol;

import android.text.TextUtils;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

/**
 * An on-demand audio file (type 5): from the server (G + play_url, download_url, playback_url,
 * size, duration, album{…}) or a downloaded local file (url = its path).
 */
public class AodData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	public String download_url = "";
	public String playback_url = "";
	public String size = "";
	public String duration = "";
	public int durationSec = 0;
	public String showName = "";
	public String fileName = "";
	public String albumId = "";
	public String albumName = "";
	public String albumLogo = "";
	public String albumUrl = "";

	public AodData() {
		type = 5;
	}

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
			// Type is set again after super.parse, so the item stays type 5 whatever the parent
			// parse left.
			type = 5;
			// url is taken from play_url first, then from what super.parse set, then from
			// playback_url. download_url falls back to that result, so with only playback_url
			// present, both hold the playback address.
			String playUrl = JsonUtils.getString(jo, "play_url");
			if (!TextUtils.isEmpty(playUrl)) {
				url = playUrl;
			}
			download_url = JsonUtils.getString(jo, "download_url");
			playback_url = JsonUtils.getString(jo, "playback_url");
			if (TextUtils.isEmpty(url)) {
				url = playback_url;
			}
			if (TextUtils.isEmpty(download_url)) {
				download_url = url;
			}
			size = JsonUtils.getString(jo, "size");
			duration = JsonUtils.getString(jo, "duration");
			durationSec = CommUtils.convert2int(duration);
			showName = name;
			JSONObject album = JsonUtils.getJSONObject(jo, "album");
			if (album != null) {
				albumId = JsonUtils.getString(album, "id");
				albumName = JsonUtils.getString(album, "name");
				albumLogo = JsonUtils.getString(album, "logo");
				albumUrl = JsonUtils.getString(album, "url");
			}
			setStyleType(JsonUtils.getString(jo, "style"));
			setTagText(JsonUtils.getString(jo, "label"));
			setTagColor(JsonUtils.getString(jo, "label_color"));
		}
		LogUtils.DebugLog("printMe " + getClass().getName() + " url: " + url);
	}

	/**
	 * True for a downloaded file (a path rather than an http address).
	 */
	public boolean isLocalFile() {
		return !TextUtils.isEmpty(url) && !url.startsWith("http://") && !url.startsWith("https://");
	}

	/**
	 * A file name safe on the phone's storage, built from the name.
	 */
	public String getDownLoadName() {
		String n = TextUtils.isEmpty(name) ? id : name;
		// Backslash, slash, colon, *, ?, quote, <, >, | and whitespace become '_', so "A/B: C"
		// gives "A_B__C".
		return n == null ? "" : n.replaceAll("[\\\\/:*?\"<>|\\s]", "_");
	}

	@Override
	public String getKey() {
		return "aod_" + id + "_" + url;
	}

	@Override
	public boolean equals(Object o) {
		if (o instanceof AodData) {
			AodData d = (AodData) o;
			return TextUtils.equals(url, d.url) && TextUtils.equals(id, d.id);
		}
		return false;
	}

	@Override
	public int hashCode() {
		// Hashing only the url stays consistent with equals, since equal items share their url.
		return url == null ? 0 : url.hashCode();
	}
}
