package cn.soltetro.thirdparty;

/** A QQ user's profile as the sign-in screens read it: avatar URL, nickname, sex (male/female). */
public class QQData {
	public String head = "";
	public String qqName = "";
	public String sex = "";
}
