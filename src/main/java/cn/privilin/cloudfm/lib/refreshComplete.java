package cn.privilin.cloudfm.lib;

/**
 * Told by a list when a reload it was asked for has finished (ok or not), so a pull-down header
 * can close.
 */
public interface refreshComplete {
	public void complete();
}
