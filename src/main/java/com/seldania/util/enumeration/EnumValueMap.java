/*
 * Keeps one value per enum constant in an array indexed by the constant's ordinal. The array is
 * sized once, at construction, from the largest ordinal among the given keys. put and get then
 * read and write that slot directly. A key with a larger ordinal trips the assertion when
 * assertions are on, and otherwise throws ArrayIndexOutOfBoundsException.
 */
package com.seldania.util.enumeration;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

public class EnumValueMap<K extends Enum, V> implements Serializable {

	private static final long serialVersionUID = 1L;

	// values are indexed by the ordinal of their enum key
	private V[] values;

	public EnumValueMap(K[] keysUniverse) {
		setKeysUniverse(keysUniverse);
	}

	@SuppressWarnings("all")
	private void setKeysUniverse(K[] keysUniverse) {
		assert keysUniverse != null && keysUniverse.length > 0: "array of possible enumeration values is either null or empty";
		int maxIndex = 0;
		for (K key : keysUniverse) {
			// Only the largest ordinal matters, so the keys may be given in any order or with
			// gaps.
			maxIndex = Math.max(maxIndex, key.ordinal());
		}
		// Keys with ordinals 0 and 2 give length 3, and slot 1 stays null.
		values = (V[])new Object[maxIndex + 1];
	}

	public void put(K key, V value) {
		int index = key.ordinal();
		assert index < values.length: "usig enum '" + key + "' with ordinal '" + index + "'. but the map was initialized " +
				"with without it";
		values[index] = value;
	}

	public V get(K key) {
		int index = key.ordinal();
		assert index < values.length: "usig enum '" + key + "' with ordinal '" + index + "'. but the map was initialized " +
				"with without it";
		return values[index];
	}

	public Collection<V> getValues() {
		ArrayList<V> rvValues = new ArrayList<V>();
		// Every slot is copied in ordinal order, including null slots for keys never put.
		for (V value : values) {
			rvValues.add(value);
		}
		return rvValues;
	}
}
