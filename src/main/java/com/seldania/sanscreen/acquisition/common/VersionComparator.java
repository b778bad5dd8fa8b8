package com.seldania.sanscreen.acquisition.common;

import java.util.Comparator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Compares two tool versions to determine whether one version is newer, older,
 * or equal to the other.
 * 
 */
public class VersionComparator implements Comparator<String> {
	/**
	 * Shared singleton, since the comparator holds no state.
	 */
	public static final VersionComparator INSTANCE = new VersionComparator();
	// version pattern, such as '1.0.2', '1.0.1.1', '1.0.3.1.2', etc.
	public static final Pattern VERSION_PATTERN = Pattern.compile("(?:\\d+\\.)+\\d+");

	private VersionComparator() {
		// prevent instantiation
	}

	@Override
	public int compare(String v1, String v2) {
		return compareVersions(v1, v2);
	}

	public static int compareVersions(String v1, String v2) {
		// Only the first dotted numeric run of each string is compared, so "v7.3.5-rc1" and
		// "7.3.5" compare equal. A string with no dot, such as "7", throws.
		return AlphaNumericComparator.CASE_SENSITIVE.compare(extractVersion(v1),
				extractVersion(v2));
	}

	public static String extractVersion(String version) {
		// A null version throws NullPointerException from Pattern.matcher.
		Matcher m = VERSION_PATTERN.matcher(version);
		if (m.find()) {
			// The first match wins, so "2.0 build 1.5" gives "2.0".
			return m.group(0);
		}
		throw new IllegalArgumentException(
				"Version string does not contain numeric sequence in dotted format: " + version);
	}
}
