package com.seldania.sanscreen.acquisition.datasource.brocade.model;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The first integer after the leading "v" is considered to be the first digit of this version number, second number
 * is the second digit and so on. The third digit may be followed by an optional postfix of word characters. When
 * comparing two {@link Version} identifiers the postfix is compared lexicographically and not numerically.
 */
public class Version implements Comparable<Version> {
    private static final Pattern pattern = Pattern.compile("v(\\d+)\\.(\\d+)\\.(\\d+)(\\w+)?");
    int firstDigit, secondDigit, thirdDigit;
    String lastLetter = null;

    /**
     *
     * @param version argument required to match regex "v(\\d+)\\.(\\d+)\\.(\\d+)(\\w+)?"
     * @throws IllegalArgumentException if the string is null or does not match
     */
    public Version(String version) throws IllegalArgumentException {
        if (version == null) throw new IllegalArgumentException("Version string cannot be null!");

        // Store this to be used in #toString()
        this.versionString = version;

        Matcher m = pattern.matcher(version);
        if (!m.matches()) throw new IllegalArgumentException("Failed to parse version string: " + version);

        // Numbers beyond int range throw NumberFormatException, which is itself an
        // IllegalArgumentException.
        firstDigit = Integer.parseInt(m.group(1));
        secondDigit = Integer.parseInt(m.group(2));
        thirdDigit = Integer.parseInt(m.group(3));
        // The pattern always has four groups, so this always runs. An absent postfix leaves
        // lastLetter null.
        if (m.groupCount() == 4) {
            lastLetter = m.group(4);
        }
    }

    @Override
    public int compareTo(Version v) {
        int[] thisDigits = {firstDigit, secondDigit, thirdDigit};
        int[] otherDigits = {v.firstDigit, v.secondDigit, v.thirdDigit};

        for (int i = 0; i < thisDigits.length; i++) {
            if (thisDigits[i] != otherDigits[i]) {
                return thisDigits[i] < otherDigits[i] ? -1 : 1;
            }
        }
        if (lastLetter == null && v.lastLetter == null) {
            return 0;
        }
        if (lastLetter == null) {
            // For case a.b.c < a.b.cz
            return -1;
        }
        if (v.lastLetter == null) {
            // For case a.b.cz > a.b.c
            return 1;
        }

        // Postfixes compare as strings, so "b10" sorts before "b9".
        return lastLetter.compareTo(v.lastLetter);
    }

    // We will use the original version string
    private String versionString;

    @Override
    public String toString() {
        return versionString;
    }
}
