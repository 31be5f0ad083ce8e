package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;
import cn.soltetro.utils.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * One push-binding record: the reply of getUmengMsg (UmengMsgProtocol) and the parameter of
 * runBindDevice (UpUmengDataProtocol). data_type says which display shows it ("android" / "ios");
 * push_duration is the seconds until the next poll.
 */
public class UmengData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String data_type = "";
	public String dufaultIMEI = "";
	public String push_duration = "";

	public void parse(JSONObject jo) {
		if (jo == null) {
			return;
		}
		data_type = JsonUtils.getString(jo, "data_type");
		dufaultIMEI = JsonUtils.getString(jo, "dufaultIMEI");
		push_duration = JsonUtils.getString(jo, "push_duration");
	}

	/**
	 * Seconds until the next poll; 0 when the server gave none.
	 */
	public int getPushDuration() {
		try {
			return Integer.parseInt(push_duration.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "data_type", data_type);
		CommUtils.addParam(sb, "dufaultIMEI", dufaultIMEI);
		return sb.toString();
	}
}
