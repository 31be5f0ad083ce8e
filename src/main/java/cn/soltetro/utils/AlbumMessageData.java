package cn.soltetro.utils;

import android.text.TextUtils;

import java.io.File;
import java.io.Serializable;

/**
 * What a download folder belongs to: the album (or radio) id, its logo and its page URL. Kept as
 * a hidden file inside the folder, so the download lists can show the album's logo and the player
 * can find the album again. A folder may be named with or without a trailing separator; a file
 * path stands for the folder it is in.
 */
public class AlbumMessageData implements Serializable {
	private static final long serialVersionUID = 1L;

	private static final String FILE_NAME = ".album_message";

	public String id = "";
	public String logo = "";
	public String url = "";

	/** Saves this record into the folder (created if needed). Nothing is saved without an id or logo. */
	public void SetMessage(String folder) {
		if (TextUtils.isEmpty(id) && TextUtils.isEmpty(logo)) {
			return;
		}
		String f = fileOf(folder);
		if (f == null) {
			return;
		}
		if (id == null) {
			id = "";
		}
		if (logo == null) {
			logo = "";
		}
		if (url == null) {
			url = "";
		}
		ObjectUtils.saveObjectData(this, f);
	}

	/** The record saved in the folder, or null. */
	public static AlbumMessageData getMessage(String folder) {
		String f = fileOf(folder);
		if (f == null) {
			return null;
		}
		Object o = ObjectUtils.loadObjectData(f);
		if (o instanceof AlbumMessageData) {
			AlbumMessageData d = (AlbumMessageData) o;
			if (d.logo == null) {
				d.logo = "";
			}
			if (d.id == null) {
				d.id = "";
			}
			if (d.url == null) {
				d.url = "";
			}
			return d;
		}
		return null;
	}

	private static String fileOf(String folder) {
		if (TextUtils.isEmpty(folder)) {
			return null;
		}
		File dir = new File(folder);
		if (dir.isFile()) {
			dir = dir.getParentFile();
			if (dir == null) {
				return null;
			}
		}
		return new File(dir, FILE_NAME).getAbsolutePath();
	}
}
