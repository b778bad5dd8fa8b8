/*
 * Holds one step of a scripted login: the handler waits for expectedPrompt until timeout
 * milliseconds pass with no output, then sends reply. With no match, it throws if
 * exceptionOnNoMatch is set and otherwise stops, and id names the step in the error.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.util;

import java.util.regex.Pattern;

public class PromptAndReply {
    private final String id;
    private final boolean exceptionOnNoMatch;
    private final Pattern expectedPrompt;
    private final String reply;
    private final int timeout;

    public PromptAndReply(String id, Pattern expectedPrompt, String reply, int timeout, boolean exceptionOnNoMatch) {
        this.id = id;
        this.exceptionOnNoMatch = exceptionOnNoMatch;
        this.expectedPrompt = expectedPrompt;
        this.reply = reply;
        this.timeout = timeout;
    }

    public boolean isExceptionOnNoMatch() {
        return exceptionOnNoMatch;
    }

    public Pattern getExpectedPrompt() {
        return expectedPrompt;
    }
    public String getReply() {
        return reply;
    }
    public String getId() {
        return id;
    }
    public int getTimeout() {
        return timeout;
    }

}
