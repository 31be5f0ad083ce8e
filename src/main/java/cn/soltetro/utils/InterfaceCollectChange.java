package cn.soltetro.utils;

/**
 * Told by CollectionManager when the user's collections (radios or albums) have changed.
 */
public interface InterfaceCollectChange {

	void CollectChanged();
}
