/*
 * Turns commit subject lines into shared IssueId objects and strips or normalizes issue
 * references. createIssueId tries a whole-line match of the regular pattern, then falls back to
 * scanning for references anywhere in the line. Within one manager, equal keys always return the
 * same IssueId, because the map and counter are instance state.
 */
package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.base.Strings;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Manages issue IDs for future reference.
 * <p>
 * This class is used to assign distinct issue IDs starting with {@code 1}.
 */
public class IssueIdManager
{
    /**
     * Used with matches(), so the whole line must fit. For example, "ICI-123: fix parser" gives
     * type "ICI", number "123" and rest "fix parser", since ": " is consumed by the non-word run.
     */
    public static final Pattern REGULAR_ISSUE_ID_PATTERN = Pattern.compile(
            "^[\\W_]?" +
                    "((?:ICI)|(?:IBG)|(?:IFR)|(?:US)|(?:TA)|(?:CIS))" + // issue type
                    "[\\W_]?" +
                    "(\\d+)" + // rally/jira number
                    "(?:\\W+|$)" +
                    "(.*)",
            Pattern.CASE_INSENSITIVE);

    /**
     * A reference must be bounded by non-word characters or the line's ends, so "fooUS12" and
     * "US12x" are not found.
     */
    private static final Pattern IRREGULAR_ISSUE_ID_PATTERN = Pattern.compile(
            "(?:^|\\W+)" +
                    "((?:ICI)|(?:IBG)|(?:IFR)|(?:US)|(?:TA)|(?:CIS))" + // issue type
                    "[\\W_]?" +
                    "(\\d+)" + // rally/jira number
                    "(?=\\W|$)",
            Pattern.CASE_INSENSITIVE);

    /**
     * Keys are normalized IDs, or raw subject lines when no single reference is found.
     */
    private final Map<String, IssueId> issueIdsByKey = new HashMap<>(2048);

    private int nextIssueId = 1;

    public IssueIdManager()
    {
    }

    public IssueId createIssueId(String subjectLine)
    {
        String key;
        String description;

        Matcher m = REGULAR_ISSUE_ID_PATTERN.matcher(subjectLine);
        if (m.matches())
        {
            key = normalizeIssueId(m.group(1), m.group(2));
            description = key;
        }
        else
        {
            m = IRREGULAR_ISSUE_ID_PATTERN.matcher(subjectLine);
            // The set merges repeats: "US12 ... us-12" both normalize to "US12" and count as one.
            Set<String> issueIds = new HashSet<>(8);
            while (m.find())
            {
                issueIds.add(normalizeIssueId(m.group(1), m.group(2)));
            }
            if (issueIds.size() == 1)
            {
                key = issueIds.iterator().next();
                description = key;
            }
            else
            {
                // either no issue ID or multiple issues could be linked
                key = subjectLine;
                // A null description makes IssueId unknown. Here "Merge US5 and TA7" is keyed by
                // its whole subject line.
                description = null;
            }
        }

        IssueId issueId = issueIdsByKey.get(key);
        if (issueId == null)
        {
            issueId = new IssueId(nextIssueId++, description);
            issueIdsByKey.put(key, issueId);
        }

        return issueId;
    }

    /**
     * Removes the issue ID from a commit subject line.
     *
     * @param subjectLine commit subject line
     * @return {@code subjectLine} without the issue ID
     */
    public static String stripIssueId(String subjectLine)
    {
        Matcher m = REGULAR_ISSUE_ID_PATTERN.matcher(subjectLine);
        if (m.matches())
        {
            // Group 3 is the text after the reference; an empty remainder yields null.
            return Strings.emptyToNull(m.group(3).trim());
        }
        else
        {
            return null;
        }
    }

    public static String normalizeIssueId(String issueType, String issueNumber)
    {
        // Input may be any case. For example, ("ibg","42") gives "IBG-42" and ("us","7") gives
        // "US7".
        issueType = issueType.toUpperCase();

        switch(issueType)
        {
        case "ICI":
        case "IBG":
        case "IFR":
        case "CIS":
            return issueType + '-' + issueNumber;
        case "US":
        case "TA":
            return issueType + issueNumber;
        default:
            throw new IllegalArgumentException("Unexpected issue type: " + issueType);
        }
    }
}
