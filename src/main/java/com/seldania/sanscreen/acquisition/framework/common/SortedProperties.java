/*
 * Gives Properties a sorted view. keys, keySet and entrySet each build a fresh sorted copy of the
 * current entries, ordered by the text of each key. The table underneath stays unsorted.
 */
package com.seldania.sanscreen.acquisition.framework.common;

import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.TreeSet;

/**
 * Properties that list their keys in sorted order, so that store and storeToXML write them
 * sorted by key.
 */
public class SortedProperties extends Properties {

	private static final long serialVersionUID = 1L;

	/**
	 * Compares String.valueOf of each key, so non-string keys sort by their text, and two
	 * different keys with the same text, such as "1" and the Integer 1, collapse into one element
	 * of the sorted views.
	 */
	private static final Comparator<Object> KEY_ORDER = Comparator.comparing(String::valueOf);

	public SortedProperties() {
		super();
	}

	/**
	 * Creates a copy holding all entries of the given properties.
	 */
	public SortedProperties(Properties properties) {
		super();
		// Copies only the entries held in the given map itself; its defaults are not carried over.
		putAll(properties);
	}

	@Override
	public synchronized Enumeration<Object> keys() {
		return Collections.enumeration(keySet());
	}

	@Override
	public Set<Object> keySet() {
		Set<Object> keys = new TreeSet<>(KEY_ORDER);
		keys.addAll(super.keySet());
		// Unmodifiable copy: unlike Properties.keySet, removing through it throws instead of
		// removing the entry.
		return Collections.unmodifiableSet(keys);
	}

	@Override
	public Set<Map.Entry<Object, Object>> entrySet() {
		Set<Map.Entry<Object, Object>> entries = new TreeSet<>(Map.Entry.comparingByKey(KEY_ORDER));
		entries.addAll(super.entrySet());
		// The sorted entries are copied into a LinkedHashSet, whose iteration keeps the key order.
		return Collections.unmodifiableSet(new LinkedHashSet<>(entries));
	}
}
