package com.seldania.sanscreen.acquisition.common;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * Null-safe collection helpers: a null collection counts as an empty one.
 */
public final class CollectionUtils {

	private CollectionUtils() {
	}

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}

	public static int size(Collection<?> collection) {
		return collection == null ? 0 : collection.size();
	}

	public static int size(Map<?, ?> map) {
		return map == null ? 0 : map.size();
	}

	/**
	 * @return the items, or an empty iterable for null, so a for loop can go over either
	 */
	public static <T> Iterable<T> iterable(Iterable<T> items) {
		return items == null ? Collections.<T>emptyList() : items;
	}

	/**
	 * Joins the values with commas, in the collection's order; [10000, 15000] gives "10000,15000".
	 *
	 * @return the joined text, or null for a null or empty collection
	 */
	public static String convertToCSV(Collection<?> values) {
		return isEmpty(values) ? null : StringUtils.join(values, ',');
	}
}
