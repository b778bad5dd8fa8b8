/*
 * Reports issues whose commits appear on one branch but not on another. Both branches' logs are
 * read from a start date, and commits on the first branch whose hashes appear in the second
 * branch's ignore resource are dropped. Non-merge commits are grouped by issue ID, and only IDs
 * found just on the first branch are kept. JIRA bug IDs are then filtered by component and by
 * clones present on the second branch, entries whose issue ID description is listed as ignored are
 * removed, and the rest are written as a sorted CSV file.
 */
package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Ordering;
import com.seldania.sanscreen.acquisition.buildtools.util.JiraUtils;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.Month;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringEscapeUtils;
import org.apache.commons.lang3.StringUtils;

public class GitLogAnalysis {
    private static final String CR_LF = "\r\n";
    private static final String MISSING_IDS_FILE_NAME_SUFFIX = "-ignore_missing.txt";

    /**
     * A bug is kept only if JIRA lists at least one of these components; matching is exact and
     * case-sensitive.
     */
    private static final Set<String> COMPONENT_NAMES = ImmutableSet.of(
        "Acquisition",
        "Automation",
        "Client",
        "DWH",
        "Install",
        "Install_Linux",
        "Reporting",
        "Rest",
        "Server",
        "Spectra-PAS",
        "WebUI"
    );

    /**
     * Expects an existing output directory as the first argument; the branches and start date are
     * fixed here.
     */
    public static void main(String[] args) throws Exception {
        File outputDir = new File(args[0]);
        if (!outputDir.isDirectory()) {
            throw new FileNotFoundException("Invalid output directory: " + outputDir.getAbsolutePath());
        }

        GitUtils.gitFetch();

        LocalDateTime from = LocalDateTime.of(2017, Month.JUNE, 1, 0, 0);
        analyzeLogs("v7.3", "master", from, outputDir);
    }

    public static void analyzeLogs(String branch1,
                                   String branch2,
                                   LocalDateTime from,
                                   File outputDir)
            throws IOException {
        IssueIdManager issueIdManager = new IssueIdManager();

        Commits commits1 = GitUtils.gitLogFrom(issueIdManager, branch1, from, true);
        Commits commits2 = GitUtils.gitLogFrom(issueIdManager, branch2, from, false);

        // load issue IDs that can be ignored
        Set<String> ignoredIds = loadIgnoredIds(branch2);

        // The ignore list is applied twice: here its entries are matched as commit hashes, and
        // after diff they are matched against issue ID descriptions, so one file can hold both
        // kinds.
        commits1 = commits1.removeAll(ignoredIds);

        Collection<IssueInfo> issues = diff(commits1, commits2);
        if (issues != null) {
            issues.removeIf(issueInfo -> ignoredIds.contains(issueInfo.getIssueId().getDescription()));
        }

        if (issues == null || issues.isEmpty()) {
            System.out.println("No report generated because no issues found");
        } else {
            // The file name joins both branches and the current time in milliseconds, e.g.
            // v7.3-master-All-<millis>.csv, so runs in different milliseconds get distinct files.
            String csvFileName = branch1 + '-' + branch2 + "-All-" + System.currentTimeMillis() + ".csv";
            generateCsvReport(issues, new File(outputDir, csvFileName));
        }
    }

    /**
     * Only non-merge commits count (see getCommitsByIssueId). The set difference uses IssueId
     * equality, while clone checks compare IssueId.toString strings.
     */
    public static Collection<IssueInfo> diff(Commits commits1, Commits commits2) {
        final Map<IssueId, Set<Commit>> issuesById1 = getCommitsByIssueId(commits1);
        final Map<IssueId, Set<Commit>> issuesById2 = getCommitsByIssueId(commits2);

        // get IDs as strings
        final Set<String> bugIds2 = new HashSet<>(issuesById2.size());
        // String forms are needed because JIRA reports cloned bug IDs as strings.
        for (IssueId issueId : issuesById2.keySet()) {
            bugIds2.add(issueId.toString());
        }

        // issue IDs found in commits1 only
        Set<IssueId> issueIdsIn1Only = new HashSet<>(issuesById1.keySet());
        issueIdsIn1Only.removeAll(issuesById2.keySet());

        List<IssueInfo> result = new ArrayList<>(issueIdsIn1Only.size());
        System.out.println("----------------------------------------------------------------------");

        for (IssueId issueId : issueIdsIn1Only) {
            IssueInfo issueInfo = new IssueInfo(issueId);

            String bugId = issueId.toString();
            // Non-bug IDs skip JIRA and are always reported; a bug whose lookup returns null is
            // reported too, just without component names.
            if (JiraUtils.isBugId(bugId)) {
                // query JIRA
                JiraUtils.BugInfo bugInfo = JiraUtils.getBugInfo(bugId);
                if (bugInfo != null) {
                    // ignore bugs of unknown components
                    if (Collections.disjoint(COMPONENT_NAMES, bugInfo.getComponentNames())) {
                        System.out.println("Unknown component(s) '" + bugInfo.getComponentNames() + "' for issue " + issueId + " ");
                        continue;
                    } else {
                        issueInfo.setComponentNames(bugInfo.getComponentNames());

                        // check if bug is cloned and exists in 2
                        boolean isClone = false;
                        // The issue is dropped as soon as one of its cloned bug IDs is among
                        // branch 2's issue IDs.
                        for (String clonedBugId : bugInfo.getClonedBugIds()) {
                            if (bugIds2.contains(clonedBugId)) {
                                System.out.println("Cloned issue: " + bugId + " <=> " + clonedBugId);
                                isClone = true;
                                break;
                            }
                        }

                        if (isClone) {
                            continue;
                        }
                    }
                }
            }

            // This set is never empty, because getCommitsByIssueId creates a set only when adding
            // a commit to it; formatLastDate relies on this.
            issueInfo.setCommits(issuesById1.get(issueId));
            result.add(issueInfo);
        }

        return result;
    }

    private static Map<IssueId, Set<Commit>> getCommitsByIssueId(Commits commits) {
        final Map<IssueId, Set<Commit>> commitsByIssueId = new HashMap<>(commits.size());
        for (Commit commit : commits) {
            // Merge commits are skipped, so an issue whose only commits are merges does not appear
            // in the map at all.
            if (commit.isMerge()) {
                continue;
            }

            Set<Commit> commitSet = commitsByIssueId.computeIfAbsent(commit.getIssueId(), k -> new HashSet<>(8));
            commitSet.add(commit);
        }
        return commitsByIssueId;
    }

    private static final Splitter ID_SPLITTER = Splitter.on(',').trimResults().omitEmptyStrings();

    /**
     * Reads the classpath resource "/<branch>-ignore_missing.txt". A missing resource gives an
     * empty set and a warning instead of a failure.
     */
    private static Set<String> loadIgnoredIds(String branch) throws IOException {
        InputStream in = null;
        try {
            String name = '/' + branch + MISSING_IDS_FILE_NAME_SUFFIX;
            in = GitLogAnalysis.class.getResourceAsStream(name);
            if (in == null) {
                System.err.println("Known issue IDs file not found: " + name);
                return Collections.emptySet();
            }

            try (BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
                ImmutableSet.Builder<String> builder = new ImmutableSet.Builder<>();
                String line;
                while ((line = reader.readLine()) != null) {
                    // Text after '#' is a comment, and each remaining line may list several
                    // comma-separated IDs; e.g. "a, b # note" adds a and b, while a line holding
                    // only a comment adds nothing.
                    line = StringUtils.substringBefore(line, "#");
                    if (StringUtils.isBlank(line)) {
                        continue;
                    }
                    builder.addAll(ID_SPLITTER.split(line));
                }
                return builder.build();
            }

        } finally {
            // closeQuietly ignores null and errors on close, so it runs whether or not the
            // resource was found.
            IOUtils.closeQuietly(in);
        }
    }

    public static void generateCsvReport(Collection<IssueInfo> issues, File csvOutputFile) throws IOException {
        List<IssueInfo> sortedIssues = new ArrayList<>(issues);
        // Rows are ordered by IssueInfo.compareTo: component text first, then issue ID.
        Collections.sort(sortedIssues);

        try (BufferedWriter writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(csvOutputFile), StandardCharsets.UTF_8))) {
            writer.write("Issue ID,Date,Author,Component,Comments,Messages,Commits");
            writer.write(CR_LF);
            for (IssueInfo issueInfo : sortedIssues) {
                List<Commit> commits = new ArrayList<>(issueInfo.getCommits());
                // Sorting oldest first lets formatLastDate take the newest commit from the end,
                // and it keeps messages and hashes in time order.
                commits.sort(Commit.CHRONOLOGICAL_COMPARATOR);
                writer.write(issueInfo.getIssueId().toString());
                writer.write(',');
                writer.write(StringEscapeUtils.escapeCsv(formatLastDate(commits)));
                writer.write(',');
                writer.write(StringEscapeUtils.escapeCsv(formatAuthors(commits)));
                writer.write(',');
                writer.write(StringEscapeUtils.escapeCsv(Strings.nullToEmpty(issueInfo.getComponentNamesAsString())));
                // The Comments column is always left empty, which is why two commas are written in
                // a row.
                writer.write(',');
                writer.write(',');
                // Messages and hashes are joined with CRLF inside one cell; escapeCsv quotes such
                // values, so the row stays one CSV record.
                writer.write(StringEscapeUtils.escapeCsv(formatMessages(commits)));
                writer.write(',');
                writer.write(StringEscapeUtils.escapeCsv(formatCommitHashes(commits)));
                writer.write(CR_LF);
            }
        }
    }

    private static String formatAuthors(List<Commit> commits) {
        Set<String> authorNames = new LinkedHashSet<>(commits.size());
        for (Commit commit : commits) {
            authorNames.add(commit.getAuthorName());
        }
        return StringUtils.join(authorNames, ", ");
    }

    /**
     * Commit stores blank subjects as null, so they are skipped here; a repeated subject appears
     * once, at its first position.
     */
    private static String formatMessages(List<Commit> commits) {
        Set<String> messages = new LinkedHashSet<>(commits.size());
        for (Commit commit : commits) {
            if (StringUtils.isNotBlank(commit.getSubject())) {
                messages.add(commit.getSubject());
            }
        }
        return StringUtils.join(messages, CR_LF);
    }

    private static String formatCommitHashes(List<Commit> commits) {
        List<String> hashes = new ArrayList<>(commits.size());
        for (Commit commit : commits) {
            hashes.add(commit.getHash());
        }
        return StringUtils.join(hashes, CR_LF);
    }

    /**
     * Needs a non-empty list sorted oldest first, and formats the newest commit's day as
     * yyyy-MM-dd in the JVM default time zone.
     */
    private static String formatLastDate(List<Commit> commits) {
        long timestampMs = commits.get(commits.size() - 1).getUnixTimestampSec() * 1000;
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(timestampMs));
    }

    /**
     * One report row: the issue ID, its commits on the first branch and, for JIRA bugs, their
     * component names. Both collections default to empty sets and are copied into immutable sets
     * when set.
     */
    private static class IssueInfo implements Comparable<IssueInfo> {
        private final IssueId issueId;
        private Set<Commit> commits = Collections.emptySet();
        private Set<String> componentNames = Collections.emptySet();

        public IssueInfo(IssueId issueId) {
            this.issueId = issueId;
        }

        public IssueId getIssueId() {
            return issueId;
        }

        public Set<Commit> getCommits() {
            return commits;
        }

        public void setCommits(Collection<Commit> commits) {
            if (commits == null || commits.isEmpty()) {
                this.commits = Collections.emptySet();
            } else {
                this.commits = ImmutableSet.copyOf(commits);
            }
        }

        public Set<String> getComponentNames() {
            return componentNames;
        }

        /**
         * Returns null when there are no components, so such issues sort last. Several names are
         * sorted and joined, e.g. {"WebUI", "Rest"} gives "Rest, WebUI".
         */
        public String getComponentNamesAsString() {
            switch (getComponentNames().size()) {
                case 0:
                    return null;
                case 1:
                    return getComponentNames().iterator().next();
                default:
                    List<String> sorted = new ArrayList<>(getComponentNames());
                    Collections.sort(sorted);
                    return StringUtils.join(sorted, ", ");
            }
        }

        public void setComponentNames(Set<String> componentNames) {
            if (componentNames == null || componentNames.isEmpty()) {
                this.componentNames = Collections.emptySet();
            } else {
                this.componentNames = ImmutableSet.copyOf(componentNames);
            }
        }

        private static final Ordering<String> NULL_LAST_ORDERING =
                Ordering.from(AlphaNumericComparator.CASE_INSENSITIVE).nullsLast();

        @Override
        public int compareTo(IssueInfo other) {
            // Issues without components come after all others. Ties on component text fall back to
            // the issue ID, and both comparisons use case-insensitive alphanumeric order.
            int cmp = NULL_LAST_ORDERING.compare(getComponentNamesAsString(), other.getComponentNamesAsString());
            if (cmp != 0) {
                return cmp;
            }
            return AlphaNumericComparator.CASE_INSENSITIVE.compare(issueId.toString(), other.issueId.toString());
        }
    }
}
