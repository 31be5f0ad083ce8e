package cn.privilin.cloudfm;

import cn.soltetro.protocol.RefreshData;

import java.io.Serializable;

/**
 * One row of the album update list (AlbumUpdateFragment): a followed album with its newest update
 * record (data1) and the one before it (data2, may be null). Kept in the update list's cache file.
 */
public class albumUpdateData implements Serializable {
	private static final long serialVersionUID = 1L;

	/** The album's id (RefreshData.parent_id). */
	public String parent_id = "";
	/** The album's name. */
	public String title = "";
	/** The album's logo (from its collection row). */
	public String logo = "";
	public RefreshData data1 = null;
	public RefreshData data2 = null;
}
