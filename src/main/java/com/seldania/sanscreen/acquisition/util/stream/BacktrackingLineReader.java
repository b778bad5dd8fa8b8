package com.seldania.sanscreen.acquisition.util.stream;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;

/**
 * <p>
 * Wrapper around a {@link LineReader} that allows going back by 1 line. This is to help when traversing
 * large amounts of output that end in a prompt.
 * i.e.
 * 
 * <pre>
 * {@code
 * Line 1
 * Line 2
 * Line 3
 * [/]#
 * }
 * </pre>
 * 
 * Calling unreadLine() on line 4, would make line 4 the next line again.
 * This will allow for end of output to be easily determined without having to specially format the prompt.
 * Only a single line can be unread at a time.
 * </p>
 * 
 */

public class BacktrackingLineReader implements LineReader {
    private final LineReader lineReader;
    private String lastLine = null;
    private String nextLine = null;

    public BacktrackingLineReader(LineReader lineReader) {
        this.lineReader = lineReader;
    }


    /**
     * {@inheritDoc}
     * 
     * An empty line returned by the reader will be returned
     * 
     */

    @Override
    public String readLine() throws DataSourceErrorException {
        // A pushed-back line is served without touching the underlying reader.
        if (nextLine != null) {
            lastLine = nextLine;
            nextLine = null;
        } else {
            // lastLine is overwritten on every read, so unreadLine pushes back the line returned
            // most recently, including null at end of input.
            lastLine = lineReader.readLine();
        }
        return lastLine;
    }

    public void unreadLine() throws DataSourceErrorException {
        // There is one slot only. A second unread without a read in between fails instead of
        // losing a line.
        if (nextLine != null) {
            String message = "Unable to unread more than one line";
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
        } else {
            // If lastLine is null (nothing read yet, or end of input), the slot stays empty and
            // the next read goes to the underlying reader.
            nextLine = lastLine;
        }
    }

    @Override
    public void close() throws DataSourceErrorException {
        lineReader.close();

    }

}
