package com.seldania.sanscreen.acquisition.process.stream;

import com.seldania.sanscreen.acquisition.process.AcqProcessInputPipe;
import com.seldania.sanscreen.acquisition.process.error.FatalOutputException;
import com.seldania.sanscreen.acquisition.util.stream.ByteLine;

/**
 * Class used to match a fixed String as the start of an output line
 * When the String is found, the state changes to the state returned by prefixFound.
 * Optionally, this class can be configured with a maximum line count; once that many lines have ended
 * without the String being found, the state changes to the state returned by prefixNotFound
 */

public abstract class PrefixMatcherState implements StreamState {
    private final String prefix;
    private final int maxLines;
    private int lineCount = 0;

    public PrefixMatcherState(String prefix) {
        // Zero disables the line limit, so only a prefix match leaves this state.
        this(prefix, 0);
    }

    public PrefixMatcherState(String prefix, int maxLines) {
        this.prefix = prefix;
        this.maxLines = maxLines;
    }

    @Override
    public StreamState nextState(ByteLine line, AcqProcessInputPipe inputPipe) throws FatalOutputException {
        // A line without EOL does not advance the count.
        if (line.hasEol()) {
            lineCount++;
        }
        if (line.startsWith(prefix)) {
            return prefixFound(line, inputPipe);
        }
        // Checked after the prefix test, so a matching line that also reaches the limit still goes
        // to prefixFound. A maxLines of zero or less never triggers this.
        if ((maxLines > 0) && (lineCount >= maxLines)) {
            return prefixNotFound(line, inputPipe);
        }
        return this;
    }

    protected abstract StreamState prefixFound(ByteLine line, AcqProcessInputPipe inputPipe) throws FatalOutputException;

    protected abstract StreamState prefixNotFound(ByteLine line, AcqProcessInputPipe inputPipe) throws FatalOutputException;
}
