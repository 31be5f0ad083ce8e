package cn.soltetro.protocol;

import cn.soltetro.utils.CommUtils;

import java.io.Serializable;

/**
 * Request parameters of vehicleUsers (VehicleUsersPage): headset and bluetooth state.
 */
public class UpVehicleUsersPageData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String aux = "";	// headset state
	public String bto = "";	// bluetooth state

	public String getUploadString() {
		StringBuffer sb = new StringBuffer();
		CommUtils.addParam(sb, "aux", aux);
		CommUtils.addParam(sb, "bto", bto);
		return sb.toString();
	}
}
