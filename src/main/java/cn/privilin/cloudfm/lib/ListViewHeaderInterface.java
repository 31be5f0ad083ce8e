package cn.privilin.cloudfm.lib;

/**
 * Told by HeaderListView1 how far its first row (the header) has scrolled away: 0 = fully shown,
 * 1 = gone. Used to fade a title bar in.
 */
public interface ListViewHeaderInterface {
	public void upDateTitleLayoutBack(float fScale);
}
