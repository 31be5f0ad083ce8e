package cn.soltetro.protocol;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One element of the DJ details reply: the DJ.
 */
public class DjDetailsPageData implements Serializable {
	private static final long serialVersionUID = 1L;

	public DjData dj = new DjData();

	public void parse(JSONObject jo) {
		if (jo != null) {
			dj.parse(jo);
		}
	}
}
