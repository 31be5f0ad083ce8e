/*
 * Serializable holder for one reward entry: an int rank plus seven strings, each defaulting to
 * empty. It is filled either through the full constructor or through the no-argument constructor
 * and then the setters. The getters and setters are plain field accessors with no checks.
 */
package cn.privilin.cloudfm.bean;

import java.io.Serializable;

public class RewardBean implements Serializable{
	
	/**
	 * A fixed version id keeps serialized copies readable while the field set stays the same.
	 */
	private static final long serialVersionUID = 1L;
	private int rank = 0;
	private String unu = "";
	private String upt = "";
	private String pam = "";
	private String t = "";
	private String nun = "";
	private String msg = "";
	private String un = "";
	
	public RewardBean(){
		
	}
	
	/**
	 * Argument order matches field order; passing null stores null, replacing the empty-string
	 * defaults.
	 */
	public RewardBean(int rank,String unu ,String upt,String pam,String t,String nun,String msg,String un){
		this.rank = rank;
		this.unu = unu;
		this.upt = upt;
		this.pam = pam;
		this.t = t;
		this.nun = nun;
		this.msg = msg;
		this.un = un;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getUnu() {
		return unu;
	}

	public void setUnu(String unu) {
		this.unu = unu;
	}

	public String getUpt() {
		return upt;
	}

	public void setUpt(String upt) {
		this.upt = upt;
	}

	public String getPam() {
		return pam;
	}

	public void setPam(String pam) {
		this.pam = pam;
	}

	public String getT() {
		return t;
	}

	public void setT(String t) {
		this.t = t;
	}

	public String getNun() {
		return nun;
	}

	public void setNun(String nun) {
		this.nun = nun;
	}

	public String getMsg() {
		return msg;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	public String getUn() {
		return un;
	}

	public void setUn(String un) {
		this.un = un;
	}
	
	
}
