package cn.soltetro.utils;

/**
 * A local file shown in an edit list (a finished download, a recording, a download task): it can
 * be marked for deletion and removes itself from disk.
 */
public interface LocalFileUtils {

	void setIsDelete(boolean isDelete);

	boolean getIsDelete();

	String getPath();

	String getName();

	void delMySelf();
}
