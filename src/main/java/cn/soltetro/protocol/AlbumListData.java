/*
 * Parses a generic list entry that adds a tag, a sort order and a with_category_title flag to the
 * base fields, and forces its type code to 30.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;
import cn.soltetro.utils.LogUtils;

import org.json.JSONObject;

public class AlbumListData extends GeneralBaseData {

	private static final long serialVersionUID = 1L;

    public String tag = "";
	// 排序方式
    public String order = "";
	public boolean with_category_title;

    @Override
    public void parse(JSONObject j) {
        if ( j != null) {
            super.parse(j);
            // Set after super.parse, so code 30 replaces whatever the base parse assigned.
            type = 30;

            tag = JsonUtils.getString(j, "tag");
            order = JsonUtils.getString(j, "order");
			with_category_title = JsonUtils.getBoolean(j, "with_category_title");
        }
        printMe();
    }

    private void printMe() {
        LogUtils.DebugLog("printMe " + getClass().getName());
        LogUtils.DebugLog("printMe tag: " + tag);
        LogUtils.DebugLog("printMe order: " + order);
    }

    @Override
    public String getKey() {
        return null;
    }
}
