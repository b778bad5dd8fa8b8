/*
 * Runs commands on an interactive remote shell over a pair of raw streams, writing each command
 * followed by a carriage return and polling the input until a pattern matches or no new data
 * arrives within the timeout. The shell prompt is found by sending two returns and matching
 * promptPattern against the output. It is cached in cachedPrompt and reused while useCachedPrompt
 * is true. The execute methods first call findPrompt, then send the command and read until the
 * prompt ends the output, then strip the trailing prompt and the echoed command from the front.
 * Read and match failures surface as DataSourceErrorException, and a missing prompt turns off the
 * cache so the next call detects it again.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.util;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.ExecutionResult;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class InteractiveShell {
    private static final Logger logger = Logger.getLogger(InteractiveShell.class);

    /** Prefix to use for log messages */
    private final String logPrefix;

    /**
     * Commands are sent with SHELL_RETURN only, but the echoed command is assumed to be followed
     * by these two characters, so this length decides how much is stripped after the echo.
     */
    private static final String NEWLINE = "\r\n";

    /**
     * Terminator written after every command, reply, password and enter.
     */
    private static final String SHELL_RETURN = "\r";

    /** stream with content available for reading */
    private InputStream shellInputStream = null;

    /** stream for sending commands (the shell prompt will not be sent, just the command followed by a newline) */
    private PrintStream commandStream = null;

    /** charset used by this shell */
    private final Charset charset;
    
    /**
     * Used only to label error messages and error details.
     */
    private final String host;

    /**
     * Null until findPrompt succeeds, and null again after setPromptPattern.
     */
    public String getCachedPrompt() {
        return cachedPrompt;
    }

    /** how to recognize the shell prompt */
    private Pattern promptPattern = defaultPromptPattern;

    /**
     * Set by findPrompt and cleared by setPromptPattern; read only while useCachedPrompt is true.
     */
    private String cachedPrompt = null;

    /** generate a conservative pattern for the prompt */
    private static final Pattern defaultPromptPattern = Pattern.compile("[.\\r\\n]*(?:[\\r\\n]+([^\\r\\n]+)){2,}\\z");

    public boolean isUseCachedPrompt() {
        return useCachedPrompt;
    }

    /**
     * Both execute paths set this to false when the prompt is not found; nothing in this class
     * sets it back to true.
     */
    public void setUseCachedPrompt(boolean useCachedPrompt) {
        this.useCachedPrompt = useCachedPrompt;
    }

    private boolean useCachedPrompt = true;
    
    /**
     * The same charset encodes outgoing commands and decodes incoming bytes in
     * readShellResultsUntilMatchOrTimeout.
     */
    public InteractiveShell(InputStream inputStream, OutputStream outputStream, String logPrefix, String host, Charset charset) {
        this.logPrefix = logPrefix;
        this.shellInputStream = inputStream;
        try {
        	this.commandStream = new PrintStream(outputStream,
				true /*autoflush*/,
				charset.name());
        } catch (UnsupportedEncodingException e) {
        	// this should not be possible
        	throw new RuntimeException(e);
        }
        this.host = host;
        this.charset = charset;
    }


    /**
     * Falls back to NonblockingReader's default charset, which is UTF-8 unless the
     * nbr.default_charset system property names another.
     */
    public InteractiveShell(InputStream inputStream, OutputStream outputStream, String logPrefix, String host) {
    	this(inputStream, outputStream, logPrefix, host, NonblockingReader.getDefaultCharset());
    }

    /**
     * Because no pattern is given, this drains everything that arrives until timeout milliseconds
     * pass with no new data, and returns that text; an IOException becomes an INTERNAL_ERROR.
     */
    public String clearInputStream(int timeout) throws DataSourceErrorException {
        String output;
        try {
            output = readInputByTime(timeout);
            if (logger.isDebugEnabled()) {
                logger.debug(logPrefix + " Shell output: " + output);
            }
            return output;
        } catch (IOException e) {
            throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR,
					"Failed to communicate with device " + host, null, e);
        }
    }

    public void setPromptPattern(Pattern promptPattern) {
        // new prompt makes any cached value invalid.
        cachedPrompt = null;
        this.promptPattern = promptPattern;
    }

    /**
     * With a null pattern the read loop can only end on silence, so this always waits out at least
     * one full timeout.
     */
    public String readInputByTime(int timeout) throws IOException,
            DataSourceErrorException {
        return readShellResultsUntilMatchOrTimeout(timeout, null).getResponseText().toString();
    }

    public CommandResult execute(String command, int timeout)
            throws DataSourceErrorException {
        return executeAndHandleSudoChallenge(command, timeout, null, null);
    }

    /**
     * The password, if both it and passwordPrompt are given, is sent at most once, the first time
     * passwordPrompt is seen in the output.
     */
    public CommandResult executeAndHandleSudoChallenge(String command, int timeout, Pattern passwordPrompt, String password)
            throws DataSourceErrorException {
        // When no prompt is cached, this sends two returns and reads their output first, so the
        // command is only written after earlier output has been consumed.
        String prompt = findPrompt(timeout);
        commandStream.print(command);
        commandStream.print(SHELL_RETURN);

        if (logger.isDebugEnabled()) {
            logger.debug("sending command:<" + command + SHELL_RETURN + ">");
        }

        //escaping the prompt so the pattern can handle strings as "prompt#" not just regex patterns
        String promptWithEscapedMetaCharacters = Pattern.quote(prompt);
        // The match requires the literal prompt to end the buffered text; the leading character
        // class may match nothing, so only the prompt and the end anchor decide the match.
        Pattern promptAtEndPattern = Pattern.compile("[.\\r\\n]*" + promptWithEscapedMetaCharacters + "\\z");

        final StringBuilder shellResult;
        try {
            shellResult = readShellResultsUntilMatchOrTimeout(timeout,
                    promptAtEndPattern, passwordPrompt, password).getResponseText();
        } catch (IOException e) {
            throw new DataSourceErrorException(
            		DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
					"Error retrieving data from " + host,
					"Error retrieving data from " + host, 
					e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("receive results:\n" + shellResult + "\n");
        }

        // Example: output "ls\r\nfile\r\nhost# " has length 16, and prompt "host# " has length 6,
        // so promptStart is 10.
        int promptStart = shellResult.length() - prompt.length();

        // Requires the last occurrence of the prompt to end exactly at the end of the output, so a
        // prompt printed earlier in the output is never stripped by mistake.
        if (shellResult.lastIndexOf(prompt) == promptStart) {
            //the prompt should always be found at the end of the buffer.
            shellResult.delete(promptStart, shellResult.length());

            if (logger.isDebugEnabled()) {
                logger.debug("removing prompt: " + prompt + "with start position: " + promptStart
                        + "from shell result:\n" + shellResult + "\n");
            }

            // For command "ls" this is 2 + 2 = 4, so "ls\r\nfile\r\n" becomes "file\r\n".
            int commandEnd = command.length() + NEWLINE.length();

            if (shellResult.indexOf(command) == 0) {
                //means command was found at beginning of buffer.

                //this code assumes that the command is echoed, followed by a newline, followed by the
                //command output, followed by a newline, followed by the prompt.

                //Therefore it removes the command and the newline from the beginning.
                shellResult.delete(0, commandEnd);

                if (logger.isDebugEnabled()) {
                    logger.debug("removing echoed command: " + command + NEWLINE + " from start of shell results:\n" + shellResult + "\n");
                }

                // No exit status or error stream is available from an interactive shell, so the
                // result always reports 0 with a null second field.
                return new ExecutionResult(shellResult.toString(), null, 0);

            } else {

                // Only the first line is reported, with control and non-ASCII characters escaped
                // so that the error text stays on one line.
                String line1 = extractPrintableFirstLine(shellResult);
                
                EnhancedErrorDetail eed = new EnhancedErrorDetail("sshBadEchoedCommand.html",
                		host, "Error finding echoed command");
        		eed.addParam("host", host);
        		eed.addParam("command", command);
        		eed.addParam("length", Integer.toString(shellResult.length()));
        		eed.addParam("line1", line1);

        		throw DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
					"Error finding echoed command: " + command + " in output: " + line1,
					eed);
            }

        } else {
            // Turning off the cache makes the next call detect the prompt again, in case it has
            // changed.
            setUseCachedPrompt(false);
            EnhancedErrorDetail eed = new EnhancedErrorDetail("errorFindingPrompt.html",
            		host, "Error finding prompt: " + prompt + " at the end of shell results");
            eed.addParam("ip", host);

            throw DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
					"Error finding prompt: " + prompt
							+ " at the end of shell results: "
							+ shellResult, eed);
        }
    }
    /**
     * Extract printable characters from the first line
     * @param seq
     * @return
     */
    static String extractPrintableFirstLine(CharSequence seq) {
		StringBuilder line1 = new StringBuilder(80);
		int len = seq.length();
		for (int i = 0; i < len; i++) {
		    char c = seq.charAt(i);

		    if (c == '\r' || c == '\n')
		        break;

		    if (32 <= c && c < 127) {
		        line1.append(c);
		    } else {
		        line1.append("\\u");
		        line1.append(String.format("%04x", (int) c));
		    }

		}
		return line1.toString();
	}

	/**
	 * Unlike execute, this ends on the caller's commandPrompt, which may match anywhere in the
	 * output, and cuts the result at the start of its first match.
	 */
	public CommandResult executeInteractiveCommand(String command, int timeout, Pattern commandPrompt)
        throws DataSourceErrorException {
    	
    	// exit code not supported in interactive mode. set to some default value 
		int exitCode = 0;

        // The detected prompt is used here only in a log message, but the call still sends returns
        // and consumes output when no prompt is cached.
        String prompt = findPrompt(timeout);
        commandStream.print(command);
        commandStream.print(SHELL_RETURN);

        if (logger.isDebugEnabled()) {
            logger.debug("sending command:<" + command + SHELL_RETURN
                + ">");
        }

        final StringBuilder shellResult;
        try {
            shellResult = readShellResultsUntilMatchOrTimeout(timeout,
                commandPrompt).getResponseText();
        } catch (IOException e) {
            throw new DataSourceErrorException(
    		DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
			"Error retrieving data from " + host,
			"Error retrieving data from " + host, 
			e);
        }

        if (logger.isDebugEnabled()) {
            logger.debug("receive results:\n" + shellResult + "\n");
        }

        final Matcher promptMatcher = commandPrompt.matcher(shellResult);
        if (promptMatcher.find()) {
            // Everything from the first match onward is dropped, including any text after the
            // prompt.
            int promptStart = promptMatcher.toMatchResult().start();

            if (logger.isDebugEnabled()) {
                logger.debug("removing prompt: " + prompt + "with start position: "
                    + promptStart + "from shell result:\n" + shellResult + "\n");
            }
            shellResult.delete(promptStart, shellResult.length());

            int commandEnd = command.length() + NEWLINE.length();

            if (shellResult.indexOf(command) == 0) {
                //means command was found at beginning of buffer.

                if (logger.isDebugEnabled()) {
                    logger.debug("removing echoed command: " + command + NEWLINE
                        + " from start of shell results:\n" + shellResult + "\n");
                }
                shellResult.delete(0, commandEnd);

                return new ExecutionResult(shellResult.toString(), null, exitCode);

            } else {
                // Unlike execute, this failure carries no enhanced error detail.
                throw new DataSourceErrorException(
						DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
						"Error retrieving data",
						"Error finding echoed command: " + command
								+ " from the shell results.");
            }

        } else {
            setUseCachedPrompt(false);
            EnhancedErrorDetail eed = new EnhancedErrorDetail("errorFindingPrompt.html",
            		host, "Error finding prompt: " + commandPrompt.pattern() + " at the end of shell results");
            eed.addParam("ip", host);

            throw DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
					"Error finding prompt: " + commandPrompt.pattern()
							+ " at the end of shell results: "
							+ shellResult, eed);
        }
    }

    /**
     * Only writes the reply. Nothing is read, so the caller must consume the response itself.
     */
    public void sendReply(String command) {
        commandStream.print(command);
        commandStream.print(SHELL_RETURN);
    }

    /**
     * The output is read and discarded. If commandPrompt never matches, this just returns after
     * the timeout of silence, without any error.
     */
    public void sendAndIgnore(String command, int timeout, Pattern commandPrompt)
            throws DataSourceErrorException {
        findPrompt(timeout);

        commandStream.print(command);
        commandStream.print(SHELL_RETURN);

        try {
            readShellResultsUntilMatchOrTimeout(timeout, commandPrompt);
        } catch (IOException e) {
            throw new DataSourceErrorException(
    		DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
			"Error retrieving data from " + host,
			"Error retrieving data from " + host, e);
        }
    }

    /**
     * An interrupted sleep is only logged, and the read loop goes on polling.
     */
    private void slowDownTheLoop(int sleepTimeMillis) {
        try {
            Thread.sleep(sleepTimeMillis);
        } catch (InterruptedException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("interrupted while waiting for shell results.");
            }
        }
    }

    public Response readShellResultsUntilMatchOrTimeout(int timeout,
            Pattern matchingPattern) throws IOException,
            DataSourceErrorException {
        return readShellResultsUntilMatchOrTimeout(timeout, matchingPattern, null, null);
    }

    /**
     * The timeout measures silence, not total time: each arrival of data restarts it, so with a
     * 2000 ms timeout, output that arrives every second keeps the loop running until the pattern
     * matches.
     */
    public Response readShellResultsUntilMatchOrTimeout(int timeout,
            Pattern matchingPattern,
            Pattern passwordPrompt, String password)
                    throws IOException, DataSourceErrorException {

        StringBuilder stringBuilder = new StringBuilder();
        long lastResultTime = System.currentTimeMillis();
        boolean matchFound = false;

        // Each call uses a new reader with new 64K buffers, so any bytes that are still undecoded
        // do not carry over to the next call.
        ByteBuffer inbuf = ByteBuffer.allocate(65536);
        CharBuffer outbuf = CharBuffer.allocate(65536);
        final NonblockingReader nbr = new NonblockingReader(logPrefix,
        		charset,
        		shellInputStream,
        		outbuf, inbuf);
        while (!matchFound && (System.currentTimeMillis() - lastResultTime < timeout)) {
            // Returns -1 on a closed stream, which counts as no data here, so the loop then waits
            // out the timeout.
            int available = nbr.accumulate(stringBuilder);
            if (available > 0) {
                // update the timer
                lastResultTime = System.currentTimeMillis();

                // The pattern is tested against all the text gathered so far, so a prompt split
                // across two reads is still found.
                String deviceResponse = stringBuilder.toString();

                if (passwordPrompt != null && password != null) {
                    Matcher passwordPromptMatcher = passwordPrompt.matcher(deviceResponse);
                    if (passwordPromptMatcher.find()) {
                        commandStream.print(password);
                        commandStream.print(SHELL_RETURN);
                        // Clearing the local copy stops the password from being sent again when
                        // the prompt text is still in the output on later passes.
                        password = null;  //avoid matching the password prompt again.
                    }
                }

                // With a null pattern, matchFound stays false and only silence ends the loop.
                if (matchingPattern != null) {
                    // convert to the pattern
                    Matcher matcher = matchingPattern.matcher(deviceResponse);
                    // check for expected result
                    matchFound = matcher.find();
                }
            }

            // A 10 ms pause on every pass, including after data arrives, keeps the loop from
            // spinning on available().
            slowDownTheLoop(10);
        }

        // flush any accumulated characters
        nbr.finish(stringBuilder);
        
        if (logger.isDebugEnabled()) {
            if (matchFound) {
                logger.debug(logPrefix + "- returning shell results: \n" + stringBuilder.toString() + "\n terminating on match with pattern: " + matchingPattern.pattern());
            } else if (matchingPattern != null) {
                logger.debug(logPrefix + "- No match found for terminating pattern " +
                    matchingPattern.toString() + ", so retrieved all results available within timeout "+timeout +"miliseconds). Shell results: \n" + stringBuilder.toString() + "\n");
            } else {
                logger.debug(logPrefix + "- No terminating pattern, so retrieved all results available within timeout "+timeout +"miliseconds). Shell results: \n" + stringBuilder.toString() + "\n");
            }
        }

        // This check looks at all the output and throws CONNECTING whether or not the pattern
        // matched.
        if (stringBuilder.toString().contains("Max remote sessions for login")) {
            EnhancedErrorDetail eed = new EnhancedErrorDetail("maxRemoteSessions.html",
                host, stringBuilder.toString());
            eed.addParam("connection", host);
            eed.addParam("timeout", "" + timeout);

            throw DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.CONNECTING,
					"Max remote sessions reached", eed);
        }

        // The builder itself is returned, and the execute methods delete the prompt and echo from
        // it in place.
        return new Response(matchFound, stringBuilder);

    }

    public String findPrompt(int cliTimeout) throws DataSourceErrorException {
        // A cached prompt skips all I/O, so nothing is sent or read here.
        if (useCachedPrompt && cachedPrompt != null) {
            return cachedPrompt;
        }

        // Each return is followed by a 500 ms pause, so reading starts at least one second later.
        sendEnter(2);

        if (logger.isDebugEnabled()) {
            logger.debug(logPrefix + "Sent to shell:" + SHELL_RETURN + SHELL_RETURN);
        }

        final StringBuilder shellResult;
        try {
            shellResult = readShellResultsUntilMatchOrTimeout(cliTimeout, promptPattern).getResponseText();
        } catch (IOException e) {
            throw new DataSourceErrorException(
				DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
				"Error retrieving data from " + host,
				"Error retrieving data from " + host, 
				e);
        }

        // Group 1 must hold the prompt, so a pattern given to setPromptPattern needs a first
        // capture group. With the default pattern, "\r\nhost# \r\nhost# " matches, because at
        // least two lines, each after a line break, must end the text, and group 1 is the last of
        // them, "host# ".
        final Matcher promptMatcher = promptPattern.matcher(shellResult.toString());
        if (promptMatcher.find()) {
            String prompt = promptMatcher.group(1);
            if (logger.isDebugEnabled()) {
                logger.debug(logPrefix + "- Found prompt: " + prompt);
            }
            cachedPrompt = prompt;
            return prompt;
        } else {
            // Reached when the pattern does not match before silence exceeds cliTimeout.
            EnhancedErrorDetail eed = new EnhancedErrorDetail("promptNotFound.html",
            		host, "Error detecting prompt");
            eed.addParam("timeout", String.valueOf(cliTimeout));

            throw DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE,
					"Problem retrieving data from device: " + host, eed);
        }
    }

    /**
     * An interrupted pause is ignored, and the next return is sent straight away.
     */
    public void sendEnter(int times) {
        for (int i = 0; i < times; i++) {
            commandStream.print(SHELL_RETURN);
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * matched is false when the read ended on silence instead of on the pattern, and responseText
     * is the same builder that the reader filled.
     */
    public static class Response {

        private final boolean matched;
        private final StringBuilder responseText;

        public Response (boolean matched, StringBuilder responseText) {
            this.matched = matched;
            this.responseText = responseText;
        }

        public boolean isMatched() {
            return matched;
        }

        public StringBuilder getResponseText() {
            return responseText;
        }

    }
}
