/*
 * Base for keys that wrap one comparable value: equality, hashing, ordering and text all delegate
 * to that value, with null handled explicitly.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.io.Serializable;
import java.util.Objects;

/**
 * A key made of one comparable value. Keys are equal when they are of the same class and hold
 * equal values; they sort by value, a null value first.
 */
public abstract class SingletonKey<T extends Comparable<? super T>> implements Key<SingletonKey<T>>, Serializable {

	private static final long serialVersionUID = 1L;

	private final T key;

	protected SingletonKey(T key) {
		this.key = key;
	}

	public T getKey() {
		return key;
	}

	@Override
	public int compareTo(SingletonKey<T> other) {
		// The same reference, including two nulls, gives 0; otherwise a null value sorts first, so
		// null against "a" gives -1.
		if (key == other.key) {
			return 0;
		}
		if (key == null) {
			return -1;
		}
		if (other.key == null) {
			return 1;
		}
		return key.compareTo(other.key);
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// Exact class match, so two subclasses holding equal values stay unequal even though
		// compareTo returns 0 for them.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}
		return Objects.equals(key, ((SingletonKey<?>) o).key);
	}

	@Override
	public int hashCode() {
		return Objects.hashCode(key);
	}

	@Override
	public String toString() {
		return String.valueOf(key);
	}
}
