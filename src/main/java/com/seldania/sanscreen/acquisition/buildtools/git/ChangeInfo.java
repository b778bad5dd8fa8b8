package com.seldania.sanscreen.acquisition.buildtools.git;

import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;

import java.util.Comparator;

/**
 * Contains basic information about a code change.
 * Instances are immutable.
 */
public class ChangeInfo {

    /**
     * Oldest first. Equal timestamps compare as 0, so a stable sort keeps their input order.
     */
    public static final Comparator<ChangeInfo> CHRONOLOGICAL_COMPARATOR = (change1, change2) ->
            Long.compare(change1.unixTimestampSec, change2.unixTimestampSec);

    /**
     * Newest first. The arguments are swapped here rather than wrapping the comparator above with
     * reversed().
     */
    public static final Comparator<ChangeInfo> REVERSE_CHRONOLOGICAL_COMPARATOR = (change1, change2) ->
            Long.compare(change2.unixTimestampSec, change1.unixTimestampSec);

    private final IdeaModule dataSource;
    private final IssueId issueId;
    private final long unixTimestampSec;
    private final String message;

    public ChangeInfo(IdeaModule dataSource, IssueId issueId, long unixTimestampSec, String message) {
        this.dataSource = dataSource;
        this.issueId = issueId;
        this.unixTimestampSec = unixTimestampSec;
        this.message = message;
    }

    /**
     * @return the module from which the commit originated
     */
    public IdeaModule getDataSource() {
        return dataSource;
    }

    /**
     * @return the ID of the issue related to the change
     */
    public IssueId getIssueId() {
        return issueId;
    }

    /**
     * @return the Unix timestamp of the commit
     */
    public long getUnixTimestampSec() {
        return unixTimestampSec;
    }

    /**
     * @return the commit message
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when dataSource is null, because the constructor does not
        // check any of its arguments.
        return issueId + " - " + dataSource.getName() + " - " + message;
    }
}
