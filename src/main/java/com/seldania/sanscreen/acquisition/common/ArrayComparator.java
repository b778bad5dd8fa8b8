package com.seldania.sanscreen.acquisition.common;

import java.util.Comparator;

import org.apache.commons.lang3.ObjectUtils;

/**
 * Compares two arrays of comparable objects using the natural ordering of those elements.
 * Element i from the first array is compared with element i of the other array.
 * The results is guaranteed to be stable for comparison sorting.
 * 
 * @param <E>  the element type
 */
public class ArrayComparator<E extends Comparable<? super E>> implements Comparator<E[]>
{
	@Override
	public int compare(E[] sa1, E[] sa2)
	{
		// compare common indexes
		int minLength = Math.min(sa1.length, sa2.length);
		for (int i = 0; i < minLength; i++) {
			// Null elements sort before non-null ones; null arrays are not accepted.
			final int cmp = ObjectUtils.compare(sa1[i], sa2[i]);
			if (cmp != 0) return cmp;
		}

		// same common prefix: the shorter array comes first
		return Integer.compare(sa1.length, sa2.length);
	}
}
