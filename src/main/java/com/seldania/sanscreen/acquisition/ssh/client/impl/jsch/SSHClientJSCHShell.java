package com.seldania.sanscreen.acquisition.ssh.client.impl.jsch;

import com.jcraft.jsch.ChannelShell;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.NonblockingReader;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.TerminalUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shell-channel client. By default every execute call opens a fresh shell channel and closes it
 * afterwards. Subclasses supply executeShell, which talks to the channel through getShellOutStream
 * and getInputStream.
 */
public abstract class SSHClientJSCHShell extends SSHClientJSCH {

    private OutputStream shellOutStream = null;
    private InputStream inputStream = null;
    private ChannelShell channel = null;

    /**
     * Create instance of SSH client based on the JSCH library implementation
     *
     * @param charset    - the charset to use in client's streams
     * @param logPrefix
     */
    public SSHClientJSCHShell(Charset charset, String logPrefix) {
        super(charset, logPrefix, 1);
    }

    // Opens a new shell channel on the current session and connects it
    protected void setupChannel() throws DataSourceErrorException {
        try {

            if (getSession() == null) {
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Not logged in",
                    null);
            }
            synchronized (this) {
                channel = (ChannelShell) getSession().openChannel("shell");
            }
            // The streams are taken before connect so that output sent right after the channel
            // connects, such as a banner or the first prompt, is not lost.
            shellOutStream = channel.getOutputStream();
            inputStream = channel.getInputStream();
            channel.connect();
        } catch (JSchException e) {
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(), null,
                e);
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(), null,
                e);
        }
    }

    /**
     * Only the streams are cleared. The channel field keeps the disconnected channel, so
     * getChannel does not return null after this.
     */
    protected void closeChannel() {
        if (channel != null) {
            channel.disconnect();
        }
        shellOutStream = null;
        inputStream = null;
    }

    @Override
    public CommandResult execute(String command, int timeout)
        throws DataSourceErrorException {

        if (getSession() == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Not logged in",
                null);
        }
        // Each call opens its own channel and closes it when the command is done
        setupChannel();
        // The finally block disconnects the channel even when executeShell fails, for example on a
        // prompt timeout.
        try {
            return executeShell(command, timeout);
        } finally {
            closeChannel();
        }
    }

    /**
     * Each implementation of this class should provide the way to get output for one command
     *
     * @param command we wish to execute on the remote device
     * @return results of command execution on the remote device
     * @throws DataSourceErrorException if an error occurs trying to execute the command
     */
    public abstract CommandResult executeShell(String command, int timeout)
        throws DataSourceErrorException;

    protected OutputStream getShellOutStream() {
        return shellOutStream;
    }

    protected InputStream getInputStream() {
        return inputStream;
    }

    protected ChannelShell getChannel() {
        return channel;
    }

    /**
     * Same as the full overload, with the matched prompt line cut off the output.
     */
    protected void consumeInputStreamUntilPrompt(InputStream stream, StringBuilder stringBuilder,
            Pattern[] endOfStreamPatterns, int timeout) throws DataSourceErrorException {
        consumeInputStreamUntilPrompt(stream, stringBuilder, endOfStreamPatterns, timeout, true);
    }

    /**
     * Appends output to stringBuilder until its last non-empty line, with display attributes
     * removed, fully matches one of the patterns. The timeout is idle time since the last data
     * read, not total time, so a slowly streaming command never times out.
     */
    protected void consumeInputStreamUntilPrompt(InputStream stream, StringBuilder stringBuilder,
            Pattern[] endOfStreamPatterns, int timeout, boolean cutOffPrompt) throws DataSourceErrorException {

        long lastIOTimestamp = System.currentTimeMillis();
        NonblockingReader nbr = new NonblockingReader(logPrefix, charset, stream);
        try {
            while (true) {
                int count = nbr.accumulate(stringBuilder);
                if (count > 0) {
                    lastIOTimestamp = System.currentTimeMillis();
                    // Only the last line is tested, so a prompt-like text in the middle of the
                    // output does not end the read.
                    String lastLine = getLastLineIgnoreEmptyStrings(stringBuilder);
                    Pattern p = matchPatternList(TerminalUtils.cleanTerminalDisplayAttributes(lastLine),
                        endOfStreamPatterns);
                    if (p != null) {
                        nbr.finish(stringBuilder);
                        if(cutOffPrompt) {
                            cutOffLastLine(stringBuilder);
                        }
                        return;
                    }
                } else {
                    // If nothing was read for longer than timeout msec, fail with a timeout error
                    long currentTimestamp = System.currentTimeMillis();
                    if (currentTimestamp - lastIOTimestamp > timeout) {
                        String deviceName = "unknown";
                        Session session = null;
                        try {
                            // The device details come from the channel field, not from the stream
                            // argument. If the session cannot be read, the name stays "unknown"
                            // and the ip, port and user params are left out.
                            session = channel.getSession();
                            deviceName = session.getHost();
                        } catch (JSchException e) {
                            //just use default device name
                        }

                        EnhancedErrorDetail eed = new EnhancedErrorDetail("sshPromptTimeout.html", deviceName, "Timeout while waiting for prompt");
                        if(session != null) {
                            eed.addParam("ip", session.getHost());
                            eed.addParam("port", String.valueOf(session.getPort()));
                            eed.addParam("user", session.getUserName());
                        }
                        eed.addParam("timeout", String.valueOf(timeout));
                        throw DataSourceErrorException.createWithEnhanced(
                                DataSourceErrorType.TIMEOUT_ERROR,
                                "Timeout while waiting for prompt", eed
                        );
                    }
                    //TODO scan for another "#'s at the current end-of-output line?
                    //TODO fail pattern to detected earlier, like 0/1 #:? ad opposed to normal prompt like 0/0 #>

                    // Keep on reading
                }
            }
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(), null,
                e);
        }
    }

    /**
     * Returns the last line, skipping trailing \r and \n. Example: "abc\r\n$ \r\n" gives "$ ".
     * Empty input gives "". Input made only of \r and \n is returned whole.
     */
    private static String getLastLineIgnoreEmptyStrings(StringBuilder sb) {

        Set<Character> newLineChars = new TreeSet<Character>();
        newLineChars.add('\r');
        newLineChars.add('\n');

        boolean newLineCharsFrontFound = false;
        // Starts as true so that the first non-newline char found from the end fixes endIndex.
        boolean lastCharIsNewLine = true;

        // assume the most energy efficient scenario of no newline characters found
        int endIndex = sb.length();
        int startIndex = 0;

        // By definition the last character from the stream is most likely NOT a new line
        // when scanning string for the last line. Edge cases of last char being new line will
        // add some inneficiecy of not starting from predefined state of newLineCharsFrontFound
        for (int i = sb.length() - 1; i >= 0; i--) {

            char c = sb.charAt(i);

            if (!newLineChars
                .contains(Character.valueOf(c))) {
                //don't process the case of multiple occurance of the \n or \r at the end of the line
                newLineCharsFrontFound = true;

                // Only the first non-newline from the end sets endIndex. Later ones only clear the
                // flag.
                if (lastCharIsNewLine) {
                    endIndex = i + 1;
                }
                lastCharIsNewLine = false;
            } else if (!newLineCharsFrontFound) {
                lastCharIsNewLine = true;
            } else {
                startIndex = i + 1;
                break;
            }
        }
        return sb.substring(startIndex, endIndex);
    }

    /**
     * Removes everything from the last \n on, including the \n itself. A preceding \r stays:
     * "out\r\n$ " becomes "out\r".
     */
    private static void cutOffLastLine(StringBuilder sb) {
        int lastNewLineIndex = sb.lastIndexOf("\n");
        // Without a newline the whole content is the last line
        sb.setLength(Math.max(lastNewLineIndex, 0));
    }

    /**
     * Returns the first pattern that matches the whole line, so array order decides. Returns null
     * when none match or the array is empty.
     */
    protected Pattern matchPatternList(String line, Pattern[] patterns) {
        for (final Pattern p : patterns) {
            Matcher m = p.matcher(line);
            if (m.matches()) {
                return p;
            }
        }
        return null;
    }

}
