/*
 * Wraps a Writer for schema marshalling and adds two things: a running count of the characters
 * passed on, and a flag that holds back an opening tag's end. While the flag is set, the next
 * non-empty write first emits ">" and the line separator and clears the flag. The caller decides
 * when the tag's end is no longer needed. The caller starts the hold with startTentativeCloseTag
 * and ends it with endTentativeCloseTag, and by comparing positions it can tell whether any
 * content came in between.
 */
package com.seldania.sanscreen.acquisition.common;

import java.io.IOException;
import java.io.Writer;

/**
 * A writer for the schema marshalling. It counts the characters written, and it can hold back the
 * end of an opening tag: after {@link #startTentativeCloseTag()} the "&gt;" and line separator are
 * written only when more text follows, so an element with no content can still be closed with
 * "/&gt;".
 */
public class XmlWriter extends Writer {

    /** The line separator of the marshalled XML. */
    public static final String LINE_SEPARATOR = "\n";

    /**
     * The text held back: the end of the opening tag plus the line break after it, two characters
     * in all.
     */
    private static final String TENTATIVE_CLOSE = ">" + LINE_SEPARATOR;

    private final Writer out;
    /**
     * Counts every character passed to the wrapped writer, including the held-back text once it is
     * released.
     */
    private long pos = 0;
    private boolean closePending = false;

    public XmlWriter(Writer out) {
        this.out = out;
    }

    /**
     * Holds back the end of the opening tag until something else is written.
     *
     * @return the position before the held back text.
     */
    public long startTentativeCloseTag() {
        closePending = true;
        // pos does not move while nothing is written. If getPos still equals this value after
        // endTentativeCloseTag, the element had no content.
        return pos;
    }

    /**
     * Drops the held back end of the opening tag if nothing was written since it was started.
     */
    public void endTentativeCloseTag() {
        // If a write already released the held-back text, the flag is already false and this does
        // nothing.
        closePending = false;
    }

    /**
     * @return the number of characters written so far.
     */
    public long getPos() {
        return pos;
    }

    @Override
    public void write(char[] cbuf, int off, int len) throws IOException {
        // An empty write leaves the held-back text pending, so it does not make the element
        // non-empty.
        if (len == 0) {
            return;
        }
        if (closePending) {
            closePending = false;
            // The base Writer's write(String) and append methods route through this method, so all
            // text passes this check.
            out.write(TENTATIVE_CLOSE);
            pos += TENTATIVE_CLOSE.length();
        }
        out.write(cbuf, off, len);
        pos += len;
    }

    @Override
    public void flush() throws IOException {
        // Flushing does not release held-back text.
        out.flush();
    }

    @Override
    public void close() throws IOException {
        // Closing does not release held-back text either. A pending ">" is dropped at close.
        out.close();
    }
}
