/*
 * Serializable holder of public item state fields, with no logic of its own.
 */
package cn.soltetro.bulletscreen;

import java.io.Serializable;

public class BaseAutoScrollBen implements Serializable {
	private static final long serialVersionUID = 1L;

	public boolean isRunAn;

	public int anRunState;

	public long dispearTime;

	public int identity;

}
