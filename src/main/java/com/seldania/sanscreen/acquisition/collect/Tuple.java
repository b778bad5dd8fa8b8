package com.seldania.sanscreen.acquisition.collect;

import java.io.Serializable;
import java.util.Arrays;

/**
 * An ordered, immutable list of comparable values, used as the key of the indexed sets. Tuples
 * compare value by value (null first); when one is a prefix of the other, the shorter comes first.
 */
public final class Tuple implements Comparable<Tuple>, Serializable
{
	private static final long serialVersionUID = 1L;

	private final Comparable<?>[] values;

	public Tuple(Comparable<?>... values)
	{
		this.values = values.clone();
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public int compareTo(Tuple other)
	{
		int n = Math.min(values.length, other.values.length);
		for (int i = 0; i < n; i++) {
			Comparable a = values[i];
			Comparable b = other.values[i];
			if (a == b) continue;
			if (a == null) return -1;
			if (b == null) return 1;
			int c = a.compareTo(b);
			if (c != 0) return c;
		}
		return Integer.compare(values.length, other.values.length);
	}

	@Override
	public boolean equals(Object obj)
	{
		return obj instanceof Tuple && Arrays.equals(values, ((Tuple) obj).values);
	}

	@Override
	public int hashCode()
	{
		return Arrays.hashCode(values);
	}

	@Override
	public String toString()
	{
		return Arrays.toString(values);
	}
}
