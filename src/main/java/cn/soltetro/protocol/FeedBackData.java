/*
 * Holds the id and status strings of a feedbackQuestion reply; a null object leaves both empty.
 */
package cn.soltetro.protocol;

import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * Reply of feedbackQuestion (UpUserFeedbackPage).
 */
public class FeedBackData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id = "";
	public String status = "";

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		id = JsonUtils.getString(jo, "id");
		status = JsonUtils.getString(jo, "status");
	}
}
