/*
 * Holds a single logo string read from the "logo" key; a null JSON object leaves the empty
 * default, and getKey always returns null.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import org.json.JSONObject;

public class GetAlbumListByChannelIDData extends GeneralBaseData {
    public static final long serialVersionUID = 1L;

    public String logo = "";

    @Override
    public void parse(JSONObject jsonCode) {
        if (jsonCode != null) {
            logo = JsonUtils.getString(jsonCode, "logo");
        }
    }

    @Override
    public String getKey() {
        return null;
    }

}
