package cn.soltetro.utils;

import java.io.Serializable;

/**
 * One local "praise" (like) of a chapter, kept by PraiseManager in praise.dat. Two entries are
 * equal when they name the same id, so the list's contains/remove find them.
 */
public class PraiseData implements Serializable {
	private static final long serialVersionUID = 1L;
	public String albumID = "";

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof PraiseData)) {
			return false;
		}
		String other = ((PraiseData) o).albumID;
		return albumID == null ? other == null : albumID.equals(other);
	}

	@Override
	public int hashCode() {
		return albumID == null ? 0 : albumID.hashCode();
	}
}
