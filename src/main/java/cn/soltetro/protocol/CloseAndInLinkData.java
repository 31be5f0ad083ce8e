package cn.soltetro.protocol;

import org.json.JSONObject;

/**
 * Web-page action "close_and_in_link" (do 29): close the page and open url (titled name) in the
 * app's web view.
 */
public class CloseAndInLinkData extends GeneralBaseData {
	private static final long serialVersionUID = 1L;

	@Override
	public void parse(JSONObject jo) {
		if (jo != null) {
			super.parse(jo);
		}
	}

	@Override
	public String getKey() {
		return id + "_" + url + "_" + name;
	}
}
