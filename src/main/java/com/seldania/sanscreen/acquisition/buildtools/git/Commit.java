/*
 * Holds one parsed git commit: its hash, its subject (trimmed, and null when blank), body lines,
 * time, author, parents, touched file names and issue ID, with the collections copied into Guava
 * immutable types. Identity rests on the hash alone, so equals and hashCode make sets and maps
 * treat two objects with the same hash as one commit. Readme text is pulled on demand from the
 * subject or body after a case-insensitive tag, and dates are rendered in the JVM default time
 * zone.
 */
package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;

import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;

public class Commit {
    /**
     * Sorts oldest first by seconds; commits with equal timestamps compare as equal.
     */
    public static final Comparator<Commit> CHRONOLOGICAL_COMPARATOR =
            Comparator.comparingLong(commit -> commit.unixTimestampSec);

    private static final DateTimeFormatter COMMIT_DATE_FORMATTER = DateTimeFormatter.ofPattern("uuuu/MM/dd");
    public static final String README_TAG = "[readme]";

    private final String hash;
    private final String subject;
    private final ImmutableList<String> body;
    private final long unixTimestampSec;
    private final String authorName;
    private final ImmutableList<String> parents;
    private final ImmutableSet<String> fileNames;
    private final IssueId issueId;

    public Commit(String hash,
                  String subject,
                  List<String> body,
                  long unixTimestampSec,
                  String authorName,
                  List<String> parents,
                  Set<String> fileNames,
                  IssueId issueId) {
        this.hash = Objects.requireNonNull(hash);
        // A blank or null subject becomes null, so callers test getSubject against null rather
        // than against an empty string.
        this.subject = Strings.emptyToNull(StringUtils.trim(subject));
        // ImmutableList.copyOf throws on a null list or a null element, so body and its lines must
        // be non-null.
        this.body = ImmutableList.copyOf(body);
        this.unixTimestampSec = unixTimestampSec;
        this.authorName = Objects.requireNonNull(authorName);
        // At least one parent is required because getFirstParent reads index 0 without checking.
        if (parents == null || parents.isEmpty()) {
            throw new IllegalArgumentException("Empty parents");
        }
        this.parents = ImmutableList.copyOf(parents);
        this.fileNames = fileNames.isEmpty() ? ImmutableSet.of() : ImmutableSet.copyOf(fileNames);
        this.issueId = Objects.requireNonNull(issueId);
    }

    public String getHash() {
        return hash;
    }

    public String getSubject() {
        return subject;
    }

    /**
     * Looks in the subject first, then in the body lines in order, and returns the first non-blank
     * readme found, or null if there is none.
     */
    public String getReadme() {
        String readme = extractReadme(subject);
        if (StringUtils.isBlank(readme)) {
            for (String message : body) {
                readme = extractReadme(message);
                if (StringUtils.isNotBlank(readme)) {
                    break;
                }
            }
        }
        return  readme;
    }

    /**
     * Returns the text after the first case-insensitive "[readme]", untrimmed: "Fix [README] see
     * docs" gives " see docs", and a tag with nothing after it yields null.
     */
    private String extractReadme(String message) {
        if (StringUtils.containsIgnoreCase(message, README_TAG)) {
            int readmeIndex = StringUtils.indexOfIgnoreCase(message, README_TAG);
            return Strings.emptyToNull(message.substring(readmeIndex + README_TAG.length()));
        }
        return null;
    }

    public ImmutableList<String> getBody() {
        return body;
    }

    public long getUnixTimestampSec() {
        return unixTimestampSec;
    }

    public String getFormattedDate() {
        return getFormattedDate(getUnixTimestampSec());
    }

    /**
     * Uses the JVM default time zone, so one timestamp can print as different days on different
     * hosts; 0 prints 1970/01/01 in UTC.
     */
    public static String getFormattedDate(long unixTimestampSec) {
        Instant branchCommitTimestamp = Instant.ofEpochSecond(unixTimestampSec);
        ZonedDateTime branchCommitDateTime = ZonedDateTime.ofInstant(branchCommitTimestamp, ZoneId.systemDefault());
        return COMMIT_DATE_FORMATTER.format(branchCommitDateTime);
    }

    public String getAuthorName() {
        return authorName;
    }

    public ImmutableList<String> getParents() {
        return parents;
    }

    public String getFirstParent() {
        return parents.get(0);
    }

    /**
     * Two or more parents mark a merge; the constructor already guarantees at least one.
     */
    public boolean isMerge() {
        return parents.size() >= 2;
    }

    public ImmutableSet<String> getFileNames() {
        return fileNames;
    }

    public IssueId getIssueId() {
        return issueId;
    }

    @Override
    public String toString() {
        return "" + hash + '[' +
                "subject=" + subject +
                ", author name=" + authorName +
                ']';
    }

    @Override
    public int hashCode() {
        return hash.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        return (other instanceof Commit) && hash.equals(((Commit) other).hash);
    }
}
