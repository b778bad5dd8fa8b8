package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.base.CharMatcher;
import com.google.common.base.Splitter;
import com.google.common.base.Strings;
import com.seldania.sanscreen.acquisition.buildtools.util.TextUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Scanner;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.log4j.Logger;

public class GitUtils
{
    private static final Logger logger = Logger.getLogger(GitUtils.class);

    public static final String UNKNOWN_BRANCH_NAME = "unknown_branch";

    private static final int PROCESS_WAIT_SECONDS = 60;

    /**
     * The parser depends on these values matching the %x1D, %x1E and %x1F escapes in the gitLog
     * format string, so change both together.
     */
    private static final char GROUP_SEPARATOR = 0x1D;
    private static final char RECORD_SEPARATOR = 0x1E;
    private static final char UNIT_SEPARATOR = 0x1F;

    /**
     * Splits the %P field, whose parent hashes are separated by spaces. A merge yields two or more
     * entries.
     */
    private static final Splitter PARENTS_SPLITTER = Splitter.on(CharMatcher.whitespace()).trimResults().omitEmptyStrings();

    /**
     * Holds the first result of loadUserName for the life of the JVM. volatile makes the cached
     * value visible to other threads.
     */
    private static volatile String USER_NAME = null;

    private GitUtils()
    {
    }

    /**
     * Pattern for extracting JIRA or Rally ID from the branch name.
     */
    private static final Pattern JIRA_RALLY_PATTERN = Pattern.compile("(ici|ibg|ifr|us|ta|cis)[-_\\s]?(\\d+)", Pattern.CASE_INSENSITIVE);

    /**
     * Extracts a JIRA or Rally ID from the branch name found in {@code .git/HEAD}.
     *
     * @return JIRA or Rally ID, or empty string if not found
     */
    public static String extractIssueId()
    {
        // Example: branch "ICI_1234-fix" gives "ICI-1234". find() takes the first match anywhere
        // in the name. UNKNOWN_BRANCH_NAME has no match and yields "".
        String branchName = getBranchName();
        Matcher m = JIRA_RALLY_PATTERN.matcher(branchName);
        if (m.find())
        {
            String prefix = m.group(1).toUpperCase();
            // US and TA IDs get no hyphen and the others do, so "us-56" becomes "US56" and "cis 9"
            // becomes "CIS-9", the same rule as IssueIdManager.normalizeIssueId.
            if (prefix.equals("US") || prefix.equals("TA"))
            {
                return prefix + m.group(2);
            }
            else
            {
                return prefix + '-' + m.group(2);
            }
        }
        else
        {
            return "";
        }
    }

    /**
     * Returns current Git branch name.
     *
     * @return Git branch name without 'refs/heads/' prefix; or a fixed string if the branch name could not be detected
     */
    public static String getBranchName()
    {
        try
        {
            File acqDir = FileUtils.getParentDirByName(FileUtils.getWorkingDir(), "collector");
            File headFile = new File(acqDir, FileUtils.joinPaths(".git", "HEAD"));
            List<String> lines = org.apache.commons.io.FileUtils.readLines(headFile, StandardCharsets.UTF_8);
            if (lines.size() > 0)
            {
                // A symbolic HEAD reads "ref: refs/heads/<branch>", and the text after the last
                // '/' is returned, so a branch "feature/x" comes back as "x". A detached HEAD
                // holds a bare hash with neither '/' nor a space and is returned whole.
                String fullBranchName = lines.get(0);
                int index = fullBranchName.lastIndexOf('/');
                if (index < 0)
                {
                    // Without any '/', the text after the last space is taken, e.g. "ref: main"
                    // gives "main".
                    index = fullBranchName.lastIndexOf(' ');
                }

                if (index >= 0)
                {
                    return fullBranchName.substring(index + 1);
                }
                else
                {
                    return fullBranchName;
                }
            }
            else
            {
                return UNKNOWN_BRANCH_NAME;
            }

        }
        catch (IOException e)
        {
            // A missing or unreadable HEAD file is reported on standard output and treated like an
            // empty one.
            System.out.println(e.getMessage());
            return UNKNOWN_BRANCH_NAME;
        }
    }

    /**
     * Returns Git user name (from the {@code .gitconfig} file or from the user name system
     * property).
     *
     * @return user name
     */
    public static String getUserName()
    {
        if (USER_NAME == null)
        {
            USER_NAME = loadUserName();
        }
        return USER_NAME;
    }

    /**
     * Runs {@code git fetch} in the user directory and waits for its completion.
     *
     * @throws IOException if an I/O error occurs
     * @throws InterruptedException if the current thread is interrupted while waiting for the git process
     */
    public static void gitFetch() throws IOException, InterruptedException
    {
        gitFetch(null);
    }

    /**
     * Runs {@code git fetch} in the user directory and waits for its completion.
     *
     * @param branchName optional branch
     *
     * @throws IOException if an I/O error occurs
     * @throws InterruptedException if the current thread is interrupted while waiting for the git process
     */
    public static void gitFetch(String branchName) throws IOException, InterruptedException
    {
        // Without a branch, git fetch uses its default remote. With one, only that branch is
        // fetched from origin.
        List<String> command = new ArrayList<>(Arrays.asList("git", "fetch"));
        if (StringUtils.isNotBlank(branchName))
        {
            command.addAll(Arrays.asList("origin", branchName));
        }

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(SystemUtils.getUserDir());
        // Git's output and prompts go straight to this JVM's console, so nothing is read from the
        // process here.
        builder.inheritIO();
        Process process = builder.start();

        // After 60 seconds the process is killed, and the timeout surfaces as
        // InterruptedIOException, an IOException subclass. Interruption of the wait propagates as
        // InterruptedException.
        boolean completed = process.waitFor(PROCESS_WAIT_SECONDS, TimeUnit.SECONDS);
        if (!completed)
        {
            process.destroy();
            throw new InterruptedIOException("Git fetch process timed out");
        }
    }

    /**
     * Checks if the git hash string is valid.
     *
     * @param hash hash string
     * @return {@code true} if {@code hash} is valid Git hash
     */
    public static boolean isHash(String hash)
    {
        // Null and "" are rejected. Length is not checked, so any non-empty run of hex digits
        // passes, including an abbreviated hash.
        if (StringUtils.isEmpty(hash))
        {
            return false;
        }

        for (int i = hash.length() - 1; i >= 0; --i)
        {
            if (!TextUtils.isHexChar(hash.charAt(i)))
            {
                return false;
            }
        }

        return true;
    }

    /**
     * Returns the current HEAD commit hash.
     *
     * @return head commit hash
     * @throws IOException if an I/O error occurs
     */
    public static String getHeadHash() throws IOException
    {
        ProcessBuilder builder = new ProcessBuilder("git", "rev-parse", "HEAD");
        builder.directory(SystemUtils.getUserDir());
        // Error output is merged into the same stream, so a git error message ends up in the
        // IOException text.
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.PIPE);
        Process process = builder.start();

        try (InputStream in = process.getInputStream())
        {
            List<String> lines = IOUtils.readLines(in, StandardCharsets.UTF_8);
            // Exactly one line, all hex, is accepted. Anything else throws, including no output.
            if (lines.size() == 1)
            {
                String hash = lines.get(0);
                if (isHash(hash))
                {
                    return hash;
                }
                else
                {
                    throw new IOException("Unexpected hash value: " + hash);
                }
            }
            else
            {
                throw new IOException("Unexpected output: " + lines);
            }
        }
    }

    /**
     * Runs {@code git log} with specific command line arguments, and parses the command output
     * returning a {@link Commits} object.
     *
     * @param args arguments passed to the 'git log' command
     * @return {@link Commits} object
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLog(String... args) throws IOException
    {
        return gitLog(new IssueIdManager(), args);
    }

    /**
     * Runs {@code git log} with specific command line arguments, and parses the command output
     * returning a {@link Commits} object.
     *
     * @param issueIdManager manager for issue IDs
     * @param args arguments passed to the 'git log' command
     * @return {@link Commits} object
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLog(IssueIdManager issueIdManager, String... args) throws IOException
    {
        List<String> command = new ArrayList<>(5 + args.length);
        command.addAll(Arrays.asList(
                "git",             // git command
                "log",             // log command
                "--format=%x1E%H%x1F%ct%x1F%an%x1F%P%x1F%s%n%b%x1D",
                                   // %x1E = record separator
                                   // %x1F = unit separator
                                   // %x1D = group separator
                                   // %H   = commit hash
                                   // %ct  = commit timestamp (seconds since epoch)
                                   // %an  = author name
                                   // %P   = parent commit(s) hashes separated by spaces
                                   // %s   = subject line
                                   // %n   = line break
                                   // %b   = body
                "--reverse",       // commits are displayed starting with the oldest
                "--name-only"));   // show list of modified file names
        // Caller arguments are appended after the fixed options, typically revisions and filters
        // such as --since or ^ref.
        command.addAll(Arrays.asList(args));

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(SystemUtils.getUserDir());
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.PIPE);
        Process process = builder.start();

        List<Commit> commits = new ArrayList<>(256);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8)))
        {
            // Each commit arrives as a header line starting with RS that holds hash, timestamp,
            // author, parents and subject separated by US, then its body lines, then a line
            // starting with GS, then the file names from --name-only. Both flags start false, so
            // lines before the first header are not parsed, such as git error text merged from
            // stderr; they are kept in otherLines for the error message.
            boolean isBodySection = false;
            boolean isFileNameSection = false;
            String[] parts = null;
            List<String> bodyLines = new ArrayList<>();
            Set<String> fileNames = new LinkedHashSet<>();
            List<String> otherLines = new ArrayList<>();
            String separators = RECORD_SEPARATOR + "" + UNIT_SEPARATOR;

            String line;
            while ((line = in.readLine()) != null)
            {
                // As a consequence, blank lines inside a commit body are not kept in bodyLines.
                if (line.isEmpty())
                {
                    // Empty lines carry no information in any section
                    continue;
                }

                char marker = line.charAt(0);
                if (marker == RECORD_SEPARATOR)
                {
                    // A new header completes the previous commit. On the first header parts is
                    // still null, so nothing is saved and only the buffers are cleared.
                    saveCommit(commits, parts, bodyLines, fileNames, issueIdManager);
                    // The leading RS is skipped and empty tokens are kept, so an empty parent
                    // list (root commit) still gives five fields.
                    parts = StringUtils.splitPreserveAllTokens(line.substring(1), separators);

                    if (parts.length != 5)
                    {
                        throw new IOException("Unexpected line format: " + line);
                    }

                    isBodySection = true;
                    isFileNameSection = false;
                }
                else if (marker == GROUP_SEPARATOR)
                {
                    // The GS line only ends the body; any text after GS on that line is ignored.
                    isBodySection = false;
                    isFileNameSection = true;
                }
                else if (isBodySection)
                {
                    bodyLines.add(line);
                }
                else if (isFileNameSection)
                {
                    // LinkedHashSet keeps file names in first-seen order and drops duplicates.
                    fileNames.add(line);
                }
                else
                {
                    otherLines.add(line);
                }
            }

            // The last commit has no following header, so it is saved here.
            saveCommit(commits, parts, bodyLines, fileNames, issueIdManager);

            try
            {
                if (process.waitFor() != 0)
                {
                    throw new IOException("Git log failed with exit status " + process.exitValue()
                            + ": " + StringUtils.join(otherLines, '\n'));
                }
            }
            catch (InterruptedException e)
            {
                throw new InterruptedIOException("Git log process got interrupted");
            }
        }
        System.out.println("Executed command: " + StringUtils.join(builder.command(), ' '));
        return new Commits(commits);
    }

    /**
     * Year/month/day with no time of day. Used both for the --since argument and by
     * parseFromString.
     */
    private static final DateTimeFormatter GIT_DATE_FORMATTER = DateTimeFormatter.ofPattern("uuuu/MM/dd");

    /**
     * <p>This method returns a {@link Commits} object containing the non-merge commits of the given
     * branch (looking back up to one year before {@code from}) together with their ancestors.
     *
     * <p>The method assumes that {@code origin/branch_name} has been fetched, and so
     * {@code origin/branch_name} is up to date.
     *
     * @param issueIdManager manager for issue IDs
     * @param branchName branch name
     * @param from if {@code excludeOldCommits} is set, branch commits prior to this date/time and their ancestors are excluded
     * @param excludeOldCommits if {@code true}, commits older than {@code from} are excluded
     * @return the selected non-merge commits
     *
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLogFrom(IssueIdManager issueIdManager, String branchName,
                                     LocalDateTime from, boolean excludeOldCommits) throws IOException
    {
        // Fetch commits since 'from - 1 year' on the origin branch
        Commits branchCommits = gitLog(
                issueIdManager,
                "--since=" + GIT_DATE_FORMATTER.format(from.plusYears(-1)),
                "origin/" + branchName
        );
        // index carries over from the exclusion loop to the collection loop, so collection starts
        // at the first commit not older than from.
        List<Commit> mainlineCommits = branchCommits.getBranchCommits();

        // Holds all 'old' commits that should be excluded from further processing
        Set<Commit> excludedCommits = new HashSet<>(2048);
        int index = 0;

        // If excludeOldCommits is false, index stays 0 and every mainline commit in the fetched
        // range is kept.
        if (excludeOldCommits)
        {
            // Get epoch seconds of 'from' time
            ZonedDateTime fromDateTime = ZonedDateTime.of(from, ZoneId.systemDefault());
            // from carries no zone and is read in the JVM default zone, so the cut-off moves with
            // the machine's zone setting. %ct timestamps do not depend on a zone.
            long fromUnixTimestampSec = Instant.from(fromDateTime).getEpochSecond();

            while (index < mainlineCommits.size())
            {
                Commit commit = mainlineCommits.get(index);

                if (commit.getUnixTimestampSec() >= fromUnixTimestampSec)
                {
                    // First commit not older than 'from'; the remaining ones are all newer or equal
                    break;
                }

                index++;
                // An old mainline commit and the ancestors returned for it are both excluded.
                // Passing the growing set lets each search skip what earlier iterations already
                // excluded.
                excludedCommits.add(commit);

                // Any ancestor commit of this commit will be treated as commits before 'from'.
                Set<Commit> ancestors = branchCommits.getAncestors(commit, excludedCommits); // exclude earlier commits
                excludedCommits.addAll(ancestors);
            }
        }

        // For each remaining commit add it and its not yet excluded ancestors to the result;
        // ancestors already found are ignored in subsequent ancestor searches.
        Set<Commit> commits = new HashSet<>(2048);

        while (index < mainlineCommits.size())
        {
            Commit commit;
            commit = mainlineCommits.get(index++);

            commits.add(commit);
            Set<Commit> ancestors = branchCommits.getAncestors(commit, excludedCommits);
            commits.addAll(ancestors);
            // Found ancestors also join excludedCommits, so searches for newer mainline commits
            // do not return them again. commits still keeps them.
            excludedCommits.addAll(ancestors); // already covered
        }

        // Remove any merges
        List<Commit> nonMergedCommits = new ArrayList<>(commits.size());
        // commits is a HashSet, so the returned commits come in no defined order, unlike the
        // order git printed them in.
        for (Commit commit : commits)
        {
            // Merges are dropped only after the ancestor walk, so a merge on the branch still
            // contributes its ancestors to the result.
            if (!commit.isMerge())
            {
                nonMergedCommits.add(commit);
            }
        }

        return new Commits(nonMergedCommits);
    }

    /**
     * Returns a {@link Commits} object containing all commits on the given remote branch that are
     * not reachable from the given remote release branch.
     *
     * @param branchName branch name
     * @param releaseBranchName last release branch name
     * @return all commits on this branch since the last release
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLogSinceLastRelease(String branchName, String releaseBranchName) throws IOException
    {
        return gitLogSinceLastRelease(branchName, releaseBranchName, true);
    }

    /**
     * Equivalent to {@link #gitLogSinceLastRelease(String, String)} except that local branches are
     * compared unless {@code compareRemote} is {@code true}.
     *
     * @param branchName branch name
     * @param releaseBranchName last release branch name
     * @param compareRemote if {@code true}, the 'origin' remote branches are used
     * @return all commits on this branch since the last release
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLogSinceLastRelease(String branchName, String releaseBranchName, boolean compareRemote) throws IOException
    {
        // Example: ("dev", "rel") with compareRemote runs git log origin/dev ^origin/rel.
        // Otherwise it runs git log dev ^rel.
        if (compareRemote)
        {
            branchName = "origin/" + branchName;
            releaseBranchName = "^origin/" + releaseBranchName;
        }
        else
        {
            releaseBranchName = "^" + releaseBranchName;
        }

        // Following command lists all commits reachable from a or b that are not reachable from c:
        // $ git log a b ^c
        return gitLog(branchName, releaseBranchName);
    }

    /**
     * Returns a {@link Commits} object containing all commits between the current head and the specified
     * commit hash.
     *
     * @param previousCommit a specific commit hash, or the hash describing a branch position
     * @return a {@link Commits} object
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLogSinceCommit(String previousCommit) throws IOException
    {
        // Following command lists all commits reachable from a or b that are not reachable from c:
        // $ git log a b ^c
        return gitLog(getHeadHash(), "^" + previousCommit);
    }

    /**
     * Returns a {@link Commits} object containing all commits between the current head and the
     * oldest commit made since the specified date.
     *
     * @param sinceDate a date
     * @return  a {@link Commits} object
     * @throws IOException if an I/O error occurs
     */
    public static Commits gitLogSinceCommitDate(LocalDate sinceDate) throws IOException
    {
        // Plain git log output is used here only to find the oldest commit on or after sinceDate,
        // which --reverse lists first.
        List<String> command = new ArrayList<>(3);
        command.addAll(Arrays.asList("git",
                "log",
                "--reverse",
                "--since=" + GIT_DATE_FORMATTER.format(sinceDate)));

        ProcessBuilder builder = new ProcessBuilder(command);
        builder.directory(SystemUtils.getUserDir());
        builder.redirectErrorStream(true);
        builder.redirectOutput(ProcessBuilder.Redirect.PIPE);
        Process process = builder.start();

        String hashToUse = null;

        try (BufferedReader in = new BufferedReader(
                new InputStreamReader(process.getInputStream(),
                        StandardCharsets.UTF_8)))
        {
            String line;

            while ((line = in.readLine()) != null)
            {
                if (StringUtils.isEmpty(line))
                {
                    continue;
                }

                System.out.println("line is " + line);

                // The first line has the form "commit <hash>"
                String[] parts = StringUtils.split(line, " ");
                hashToUse = parts[1].trim();

                if (StringUtils.isNotBlank(hashToUse))
                {
                    break;
                }
            }
        }

        System.out.print("hash to use is " + hashToUse);

        // No output, meaning no commits since the date, gives an empty Commits without running a
        // second git log.
        if (StringUtils.isNotBlank(hashToUse))
        {
            // The range "head ^hash" leaves out hashToUse itself, so the oldest commit since the
            // date is not among the returned commits.
            return gitLogSinceCommit(hashToUse);
        }
        else
        {
            return new Commits(Collections.emptyList());
        }
    }

    /**
     * Saves a git commit represented by {@link #gitLog(IssueIdManager, String...)}, by creating a Commit object.
     *
     * @param commits list of {@link Commit} objects
     * @param parts parts of the commit (commit hash, timestamp, author name, parent hashes, subject line)
     * @param bodyLines lines of the main body of the commit
     * @param fileNames list of modified file names
     * @param issueIdManager manager for issue IDs
     */
    private static void saveCommit(
            List<Commit> commits,
            String[] parts,
            List<String> bodyLines,
            Set<String> fileNames,
            IssueIdManager issueIdManager)
    {
        if (parts != null)
        {
            // Indices follow the --format order: 0 hash, 1 %ct epoch seconds, 2 author, 3
            // space-separated parents, 4 subject. The issue ID is derived from the subject alone.
            String subjectLine = parts[4];
            commits.add(new Commit(
                    parts[0], // commit hash
                    subjectLine, // subject line
                    bodyLines, // body lines
                    Long.parseLong(parts[1]), // commit timestamp
                    parts[2], // author name
                    PARENTS_SPLITTER.splitToList(parts[3]), // parent commit hashes
                    fileNames, // list of modified file names
                    issueIdManager.createIssueId(subjectLine))); // issue ID
        }

        // The same bodyLines and fileNames instances are reused for every commit and are cleared
        // here, after the Commit is built, ready for the next one.
        bodyLines.clear();
        fileNames.clear();
    }

    /**
     * Loads user name from {@code .gitconfig}.
     *
     * @return user name
     */
    private static String loadUserName()
    {
        // Only .gitconfig in the home directory is consulted. Repository-level config is not read.
        File userDir = org.apache.commons.io.FileUtils.getUserDirectory();
        File gitConfigFile = new File(userDir, ".gitconfig");
        if (gitConfigFile.isFile())
        {
            try (BufferedReader reader = new BufferedReader(
                    FileUtils.openReader(gitConfigFile, StandardCharsets.UTF_8)))
            {
                for (String line; (line = reader.readLine()) != null; )
                {
                    line = line.trim();

                    // The header must be exactly "[user]" after trimming. A subsection form such
                    // as [user "x"] is not recognized.
                    if (line.equals("[user]"))
                    {
                        while ((line = reader.readLine()) != null)
                        {
                            // Inside the section, any line without '=' ends the search. A blank
                            // line, a comment or the next section header before "name" therefore
                            // falls back to the system user name.
                            int index = line.indexOf('=');
                            if (index < 0)
                            {
                                // end of the [user] section without a name
                                return SystemUtils.USER_NAME;
                            }

                            if (line.substring(0, index).trim().equals("name"))
                            {
                                String userName = line.substring(index + 1).trim();
                                if (userName.isEmpty())
                                {
                                    return SystemUtils.USER_NAME;
                                }
                                return userName;
                            }
                        }
                    }
                }
            }
            catch (IOException e)
            {
                // A read error is only logged at debug level, and the system user name is used.
                if (logger.isDebugEnabled())
                {
                    logger.debug("Error reading git config: " + e.getMessage());
                }
            }
        }

        // Also reached when there is no [user] section, or when the file ends inside it without a
        // name.
        return SystemUtils.USER_NAME;
    }

    /**
     * Strips commit message of its cherry-picked suffix.
     *
     * @param subjectLine git commit message (subject line)
     * @return the git commit message (subject line) without the '(cherry picked from commit ...)' suffix text
     */
    public static String stripCherryPicked(String subjectLine)
    {
        // Example: "Fix crash (cherry picked from commit 1a2b)" becomes "Fix crash".
        final String prefix = "(cherry picked from commit ";

        int startIndex = subjectLine.indexOf(prefix);
        // startIndex must be above 0, so a subject that begins with the note is returned
        // unchanged. A note without a closing ')' is also left in place.
        if (startIndex > 0)
        {
            int endIndex = subjectLine.indexOf(')', startIndex);
            if (endIndex > startIndex)
            {
                // Join the text before and after the cherry-pick note, and trim the
                // result in case it ends with whitespace.

                String newSubjectLine = subjectLine.substring(0, startIndex) +
                        subjectLine.substring(endIndex + 1);

                return newSubjectLine.trim();
            }
        }

        return subjectLine;
    }

    /**
     * Removes trailing whitespace and period characters, and prepends the first character with an
     * uppercase character.
     *
     * @param message a commit subject line
     * @return cleansed message
     */
    public static String formatMessage(String message)
    {
        // Remove leading and trailing whitespace
        message = Strings.nullToEmpty(message).trim();

        // Remove cherry-picked message portion
        message = stripCherryPicked(message);

        // Remove all whitespace at the end
        message = CharMatcher.whitespace().trimTrailingFrom(message);

        // Remove full-stop at the end
        message = CharMatcher.anyOf(".").trimTrailingFrom(message);

        // Null, blank, or periods only all end up empty here and give the placeholder.
        if (StringUtils.isEmpty(message))
        {
            return "No information";
        }

        // Example: "  fix parser.. " becomes "Fix parser". Only the first character changes case.
        char firstChar = message.charAt(0);
        if (!Character.isUpperCase(firstChar))
        {
            message = Character.toUpperCase(firstChar) + message.substring(1);
        }

        return message;
    }

    /**
     * Checks if the given branch exists.
     *
     * @param branchName    branch name
     * @return True if this branch exists.
     * @throws IOException  if an I/O error occurs
     */
    public static boolean checkBranchExists( String branchName ) throws IOException
    {
        // Exit status 0 means the name resolves to an object. Any revision expression git accepts
        // counts, not only branch names.
        List<String> command = new ArrayList<>(4);

        command.addAll(Arrays.asList( "git", "rev-parse", "--verify", branchName ));
        return runCommand( command );
    }

    /**
     * Undo all the local changes in the given path.
     *
     * @param path          directory/file path to be checked out to current commit
     * @param askPermission whether to ask permission from user or not.
     * @return True if checkout successfully
     * @throws IOException if an I/O error occurs
     */
    public static boolean checkoutCurrentBranch( String path, boolean askPermission ) throws IOException
    {
        String response;

        // Only an exact lower-case "y" proceeds. "Y", "yes" or an empty line return false without
        // running git.
        if (askPermission)
        {
            System.out.println( "All the non-staged files will be erased under " + path );
            System.out.println( "Are you sure you want to run 'git checkout --' [y/n]: " );

            Scanner scanner = new Scanner( System.in );
            // nextLine throws NoSuchElementException if standard input is already closed.
            response = scanner.nextLine();

            System.out.println( "Entered: " + response );
        }
        else
        {
            response = "y";
        }

        if ("y".equals( response ))
        {
            List<String> command = new ArrayList<>( 3 );

            // '--' makes git read path as a path, not a branch, so unstaged changes under it are
            // discarded.
            command.addAll( Arrays.asList( "git", "checkout", "--", path ));
            return runCommand( command );
        }
        else
        {
            return false;
        }
    }

    /**
     * Runs the command in the user directory and returns true only for exit status 0. Both timeout
     * and interruption surface as InterruptedIOException, so callers handle only IOException.
     */
    private static boolean runCommand(List<String> command) throws IOException
    {
        System.out.println("Running command '" + StringUtils.join(command, " ") + "'");

        ProcessBuilder builder = new ProcessBuilder( command );

        builder.directory( SystemUtils.getUserDir() );
        builder.redirectErrorStream( true );
        builder.redirectOutput( ProcessBuilder.Redirect.PIPE );
        Process process = builder.start();

        try
        {
            // This limit is far shorter than gitFetch's 60 seconds. A slower command is killed and
            // reported as timed out.
            boolean completed = process.waitFor( 5, TimeUnit.SECONDS );
            if (!completed)
            {
                process.destroy();
                throw new InterruptedIOException("Command " + StringUtils.join(command, " ")
                        + " timed out");
            }
        }
        catch (InterruptedException e)
        {
            throw new InterruptedIOException("Command " + StringUtils.join(command, " ")
                    + " got interrupted");
        }

        return process.exitValue() == 0;
    }

    /**
     * Parse the date string with given format pattern to LocalDate object.
     * @param date Date string
     * @return LocalDate object
     */
    public static LocalDate parseFromString(String date){

        // Throws DateTimeParseException unless the text has the "uuuu/MM/dd" form that
        // GIT_DATE_FORMATTER also writes.
        return LocalDate.parse( date, GIT_DATE_FORMATTER );
    }
}
