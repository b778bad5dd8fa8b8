/*
 * Keeps one shell channel open for the whole session: login opens the SSH session through the
 * parent class and then the channel, and logout closes the channel before the session. Each
 * command is written to that same channel with a trailing newline. Output is then read until its
 * last non-empty line fully matches one of the end-of-output patterns. Because every command
 * shares one shell, commands run one after another and each sees the shell state left by earlier
 * ones.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.jsch;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.ExecutionResult;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

/**
 * SSH shell client that keeps one shell channel open from login to logout
 */
public class SSHClientJSCHShellNonInteractive extends SSHClientJSCHShell {

    /**
     * Each pattern must match the whole last line after terminal display attributes are stripped;
     * the first pattern that matches ends the read.
     */
    private final Pattern[] endOfOutputPatterns;
    /**
     * When true, the matched prompt line and everything after the last newline are removed from
     * the returned output.
     */
    private final boolean cutOffPrompt;

    /**
     * Create instance of SSH client based on the JSCH library implementation
     *
     * @param charset
     * @param logPrefix
     * @param endOfOutput
     * @param cutOffPrompt
     */
    public SSHClientJSCHShellNonInteractive(Charset charset, String logPrefix, Pattern endOfOutput[], boolean cutOffPrompt) {
        super(charset, logPrefix);
        endOfOutputPatterns = endOfOutput;
        this.cutOffPrompt = cutOffPrompt;
    }

    @Override
    public synchronized void login(String user, String password, String host, int port, int loginTimeoutMsec)
        throws DataSourceErrorException {
        // setupChannel throws "Not logged in" without a session, so the parent login must run
        // first.
        super.login(user, password, host, port, loginTimeoutMsec);
        setupChannel();
    }

    @Override
    public synchronized void logout()
        throws DataSourceErrorException {
        // The channel is closed first because it depends on the session that the parent logout
        // ends.
        closeChannel();
        super.logout();
    }

    @Override
    public CommandResult executeShell(String command, int timeout) throws DataSourceErrorException {
        PrintStream commandStream;
        try {
            // Auto-flush is on, so printing the newline below also sends the buffered command to
            // the channel.
            commandStream = new PrintStream(getShellOutStream(), true, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        InputStream inputStream = getInputStream();
        commandStream.print(command);
        commandStream.print("\n");
        StringBuilder sb = new StringBuilder();
        consumeInputStreamUntilPrompt(inputStream, sb, endOfOutputPatterns, timeout, cutOffPrompt);
        // Exit status is always 0 and there is no error text; failures only show up as exceptions
        // from the read.
        return new ExecutionResult(sb.toString(), null, 0);
    }

    @Override
    public CommandResult execute(String command, int timeout)
        throws DataSourceErrorException {
        // Do not manaage cahnnel, all commands shall be executed on the channel already setup at login
        if (getSession() == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Not loged in",
                null);
        }
        return executeShell(command, timeout);
    }
}
