package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * The signed-in user's points, reply of getIntegralMyInfo (GetMyIntegralInfoPage), a fastjson
 * bean.
 */
public class GetMyIntegralInfoData implements Serializable {

	private static final long serialVersionUID = 1L;
	private int current_integral;

	public int getCurrent_integral() {
		return current_integral;
	}

	public void setCurrent_integral(int current_integral) {
		this.current_integral = current_integral;
	}
}
