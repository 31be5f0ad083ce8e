package cn.soltetro.protocol;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One element of the chapter details reply: the chapter (with its album).
 */
public class ChapterDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public ChaptersData chapter = new ChaptersData();

	public void parse(JSONObject jo) {
		if (jo != null) {
			chapter.parse(jo);
		}
	}
}
