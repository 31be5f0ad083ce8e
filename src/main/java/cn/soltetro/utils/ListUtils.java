package cn.soltetro.utils;

import java.util.List;

/** List helper. */
public class ListUtils {

	/** True when the list is non-null and has at least one element. */
	public static boolean isValid(List<?> list) {
		return list != null && !list.isEmpty();
	}
}
