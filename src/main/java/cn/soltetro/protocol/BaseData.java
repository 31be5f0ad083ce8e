package cn.soltetro.protocol;

import java.io.Serializable;

/**
 * Plain base of data objects: id, name and url.
 */
public class BaseData implements Serializable {
	private static final long serialVersionUID = 1L;

	public String id = "";
	public String name = "";
	public String url = "";
}
