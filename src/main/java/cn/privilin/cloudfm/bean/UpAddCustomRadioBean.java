/*
 * Plain holder of a custom radio's id, name and link, each defaulting to empty.
 */
package cn.privilin.cloudfm.bean;

public class UpAddCustomRadioBean {

	public String id = "";   //编号
	public String name = "";    //名称
	public String url = "";     //链接
	
}
