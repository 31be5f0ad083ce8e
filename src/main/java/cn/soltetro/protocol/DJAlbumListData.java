/*
 * Album entry that marks itself ranked on parse and shows its upload time and favorites count as
 * its first sub line.
 */
package cn.soltetro.protocol;

import org.json.JSONObject;

public class DJAlbumListData extends AlbumData {
	private static final long serialVersionUID = 3L;
	
	public void parse(JSONObject jo) {
		if (jo != null) {
			hasRank = true;
			super.parse(jo);
		}
	}

	@Override
	public String getSubLine1() {
		return getUpTime() + "     " + favorites_count + "人收藏";
	}

	@Override
	public String getKey() {
		return null;
	}
}
