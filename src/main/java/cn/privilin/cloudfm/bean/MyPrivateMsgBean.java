package cn.privilin.cloudfm.bean;

import java.io.Serializable;

/**
 * One conversation of the private-letter list (privateLetter, MyPrivateMsgListPage), a fastjson
 * bean: DJ logo and name, unread count, last message and its time.
 */
public class MyPrivateMsgBean implements Serializable {

	private static final long serialVersionUID = 1L;
	private String djl = "";		// DJ logo url
	private String djn = "";		// DJ name
	private String isur = "";	// unread count
	private String msg = "";		// last message
	private String t = "";		// time of the last message

	public String getDjl() {
		return djl;
	}

	public void setDjl(String djl) {
		this.djl = djl;
	}

	public String getDjn() {
		return djn;
	}

	public void setDjn(String djn) {
		this.djn = djn;
	}

	public String getIsur() {
		return isur;
	}

	public void setIsur(String isur) {
		this.isur = isur;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}
}
