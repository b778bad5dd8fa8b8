/*
 * Builds multi-key orderings: each compare overload gives the result for one key, and compareAll
 * returns the first nonzero result, so earlier keys take precedence.
 */
package com.seldania.sanscreen.util;

public class KeyCompareUtil
{

	public static int compareAll(Integer... compares) {

				for (Integer compare : compares)
				{
					if (!compare.equals(0)) {
						return compare;
					}
				}
		return 0;
	}

	public static Integer compare(Long o1, Long o2)
	{
		return o1.compareTo(o2);
	}

	public static Integer compare(Integer o1, Integer o2)
	{
		return o1.compareTo(o2);
	}

	public static Integer compare(long o1, long o2)
	{
		return Long.compare(o1, o2);
	}

	public static Integer compare(int o1, int o2)
	{
		return o1 - o2;
	}

	public static Integer compare(String o1, String o2)
	{
		return o1.compareTo(o2);
	}

	public static void main(String[] args)
	{
		// Prints -1 because the int keys tie at 0 and "c" sorts before its extension "cb", so
		// compareAll stops there.
		System.out.println(compareAll(compare(7, 7), compare("c", "cb"), compare(10L, 10L)));

	}

}
