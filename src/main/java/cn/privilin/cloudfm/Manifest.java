/*
 * Holds one permission name string as a constant.
 */
package cn.privilin.cloudfm;

public final class Manifest {
	public static final class permission {
		public static final String cloudfm = "getui.permission.GetuiService.cn.cnr.cloudfm";
	}
}
