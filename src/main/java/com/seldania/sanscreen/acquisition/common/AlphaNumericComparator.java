package com.seldania.sanscreen.acquisition.common;

import java.util.Comparator;

/**
 * Compares Strings following a natural order, where embedded numbers are compared by their numeric value.
 * <p>
 * Case-insensitive comparison uses the case as a tie breaker between strings of equal length.
 */
public class AlphaNumericComparator implements Comparator<String>
{
	/**
	 * The constructor is private and the only field is final, so these two shared instances are
	 * the only ones.
	 */
	public static final AlphaNumericComparator CASE_SENSITIVE = new AlphaNumericComparator(true);
	public static final AlphaNumericComparator CASE_INSENSITIVE = new AlphaNumericComparator(false);
	
	private final boolean caseSensitive;
	
	private AlphaNumericComparator(boolean caseSensitive)
	{
		this.caseSensitive = caseSensitive;
	}
	
	/**
	 * Compares two char sequences, following a natural order, such as:
	 * 
	 * <pre>
	 * a2
	 * a3
	 * b2
	 * b3
	 * b10
	 * b11
	 * </pre>
	 * 
	 * @param s1 the first char sequence, or null
	 * @param s2 the second char sequence, or null
	 * @return a negative value, zero or a positive value if s1 is less than, equal to or greater than s2
	 */
	public int compareChars(CharSequence s1, CharSequence s2)
	{
		if (s1 == s2) {
			// Same reference, including both null.
			return 0; // considered equals, even if case-sensitive
		} else if (s1 == null) {
			return -1;
		} else if (s2 == null) {
			return 1;
		}

		final int len1 = s1.length();
		final int len2 = s2.length();
		// With an empty string the loop is skipped and the length comparison at the end decides.
		if (len1 != 0 && len2 != 0) {
			char c1, c2;
			int i1 = 0;
			int i2 = 0;
			do {
				c1 = s1.charAt(i1++);
				c2 = s2.charAt(i2++);
				// Lowercasing only when the characters differ leaves c1 and c2 as found when they
				// match.
				if (!caseSensitive) {
					if (c1 != c2) {
						c1 = Character.toLowerCase(c1);
						c2 = Character.toLowerCase(c2);
					}
				}
			} while (c1 == c2 && i1 < len1 && i2 < len2);

			if (c1 == c2) {
				if (!caseSensitive && len1 == len2) {
					// Sort case-insensitive with case-sensitive as a tie breaker.
					// This order is predictable, albeit non-intuitive.
					for (int i = 0; i < len1; i++) {
						final char c = s1.charAt(i);
						// Uppercase sorts first on a tie: "Ab" comes before "ab".
						if (c != s2.charAt(i)) return Character.isUpperCase(c) ? -1 : 1;
					}
					return 0;  // same string, same case: comparison equals
				} else {
					// one string is a prefix of the other: the string of shortest length comes first
					return Integer.compare(len1, len2);
				}
			}

			if (Character.isDigit(c1)) {
				if (Character.isDigit(c2)) {
					// Compare multi-digit numbers otherwise lexicographic sorting would lead to "a23" greater than "a185" 
					int leadingZeroCount1 = 0;
					int leadingZeroCount2 = 0;
					// Only a zero that starts a number, with all digits before it being zeros, is
					// skipped. "a001" vs "a1": two zeros are skipped, c1 becomes '1', the digits
					// are equal and the zero counts 2 to 0 make "a001" larger.
					if (Character.digit(c1, 10) == 0) {
						// Consider 0-filled numbers as larger, like "a001" larger than "a1".
						// Check if this is the beginning of a zero-filled number.
						boolean zeroFilledNumber = true;
						for (int i = i1 - 2; i >= 0; i--) {
							final char c = s1.charAt(i);
							if (Character.isDigit(c) == false) break;
							if (Character.digit(c, 10) != 0) {
								zeroFilledNumber = false;
								break;
							}
						}
						if (zeroFilledNumber) {
							leadingZeroCount1++;
							for (; i1 < len1; i1++) {
								final char c = s1.charAt(i1);
								if (Character.isDigit(c) == false) break;
								if (Character.digit(c, 10) != 0) {
									c1 = c;
									i1++;
									break;
								}
								leadingZeroCount1++;
							}
						}
					} else if (Character.digit(c2, 10) == 0) {
						// check if this is the beginning of a zero-filled number
						boolean zeroFilledNumber = true;
						for (int i = i2 - 2; i >= 0; i--) {
							final char c = s2.charAt(i);
							if (Character.isDigit(c) == false) break;
							if (Character.digit(c, 10) != 0) {
								zeroFilledNumber = false;
								break;
							}
						}
						if (zeroFilledNumber) {
							leadingZeroCount2++;
							for (; i2 < len2; i2++) {
								final char c = s2.charAt(i2);
								if (Character.isDigit(c) == false) break;
								if (Character.digit(c, 10) != 0) {
									c2 = c;
									i2++;
									break;
								}
								leadingZeroCount2++;
							}
						}
					}
					// Counts the remaining digits of each number; more digits means a larger
					// number. "a23" vs "a185": c1 '2', c2 '1', one digit left against two, so
					// "a23" comes first.
					int numLen1 = 0;
					int numLen2 = 0;
					while (i1 < len1 && Character.isDigit(s1.charAt(i1++))) numLen1++;
					while (i2 < len2 && Character.isDigit(s2.charAt(i2++))) numLen2++;
					if (numLen1 == numLen2) {
						// Same number length: the first differing digit decides, then more leading
						// zeros sort later.
						int cmp = Integer.compare((int) c1, (int) c2);
						if (cmp == 0) cmp = Integer.compare(leadingZeroCount1, leadingZeroCount2);
						return cmp;
					} else {
						// shortest string first, if prefix is the same
						return Integer.compare(numLen1, numLen2);
					}
				}
				
				// -------------------- one digit, but not the other --------------------
				// This ensures a stable relation for comparison sorting to work.
				
				// check whether the previous character was a digit
				if (i1 < 2 || !Character.isDigit(s1.charAt(i1 - 2))) return -1; // LHS is one digit; RHS is not.
				
				// check whether the digits before c1 are only zeros
				boolean onlyZerosOnLeft = true;
				// s1 continues a number where s2 does not. Any non-zero digit earlier in that
				// number makes s1 larger.
				int i;
				for (i = i1 - 2; i >= 0; i--) {
					final char c = s1.charAt(i);
					if (Character.isDigit(c) == false) break;
					if (Character.digit(c, 10) != 0) {
						onlyZerosOnLeft = false;
						break;
					}
				}
				if (onlyZerosOnLeft == false) return 1;
				
				
				// is c1 a zero digit?
				if (Character.digit(c1, 10) == 0) {
					// The number in s1 is zeros so far: a later non-zero digit makes it larger;
					// otherwise the next non-digit is compared with c2, and a tie sorts s1 after.
					for (; i1 < len1; i1++) {
						c1 = s1.charAt(i1);
						final boolean isDigit = Character.isDigit(c1); 
						if (isDigit && Character.digit(c1, 10) != 0) return 1;
						if (!isDigit) {
							if (!caseSensitive) c1 = Character.toLowerCase(c1);
							int cmp = Integer.compare((int) c1, (int) c2);
							if (cmp == 0) cmp = 1; // not the same, lowest first
							return cmp;
						}
					}
					// s1 ends in zeros only.
					return -1;
				} else return 1; // c1 is a non-zero digit; c2 is non-empty
					
			} else {
				// same logic as above, with the sides swapped
				if (Character.isDigit(c2)) {
					if (i2 < 2 || !Character.isDigit(s2.charAt(i2 - 2))) return 1;  // RHS is one digit; LHS is not.
					// Mirror of the s1 branch, with the result signs reversed.
					boolean onlyZerosOnLeft = true;
					int i;
					for (i = i2 - 2; i >= 0; i--) {
						final char c = s2.charAt(i);
						if (Character.isDigit(c) == false) break;
						if (Character.digit(c, 10) != 0) {
							onlyZerosOnLeft = false;
							break;
						}
					}
					if (onlyZerosOnLeft == false) return -1;
					if (Character.digit(c2, 10) == 0) {
						for (; i2 < len2; i2++) {
							c2 = s2.charAt(i2);
							final boolean isDigit = Character.isDigit(c2); 
							if (isDigit && Character.digit(c2, 10) != 0) return -1;
							if (!isDigit) {
								if (!caseSensitive) c2 = Character.toLowerCase(c2);
								int cmp = Integer.compare((int) c1, (int) c2);
								if (cmp == 0) cmp = -1; // not the same, lowest first
								return cmp;
							}
						}
						return 1;
					} else return -1;
				}
				// neither character is a digit
				return Integer.compare((int) c1, (int) c2);
			}
		}
		// Nulls were handled above; here the empty string comes first.
		return Integer.compare(len1, len2); // at least one is empty: the empty one comes first
	}
	
	@Override
	public int compare(String s1, String s2)
	{
		return compareChars(s1, s2);
	}
	
	@Override
	public String toString()
	{
		return caseSensitive ? "Case Sensitive" : "Case Insensitive";
	}
}
