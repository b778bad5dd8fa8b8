package com.seldania.sanscreen.acquisition.ssh.client.impl.jsch;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.ExecutionResult;

import java.io.InputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * Implementation of SSH client based on the JSCH library implementation
 */
public class SSHClientShellInteractive extends SSHClientJSCHShell {

    private static final Logger logger = Logger.getLogger(SSHClientShellInteractive.class);

    private final Pattern promptPattern;

    /**
     * Create instance of SSH client based on the JSCH library implementation
     *
     * @param logPrefix
     * @param charset   - the charset to use in client's streams
     */
    public SSHClientShellInteractive(Charset charset, String logPrefix, Pattern promptPattern) {
        super(charset, logPrefix);
        this.promptPattern = promptPattern;
    }

    /**
     * A fresh shell prints a banner first, so output is read up to the first prompt and dropped
     * before the command is sent.
     */
    @Override
    public CommandResult executeShell(String command, int timeout) throws DataSourceErrorException {

        final PrintStream shellPrintStream;
        try {
            shellPrintStream = new PrintStream(getShellOutStream(), true, charset.name());
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
        InputStream shellInputStream = getInputStream();

        //TODO: do we need to consume whole model hello string?
        StringBuilder shellOutput = new StringBuilder(10000);
        StringBuilder bunnerOutput = new StringBuilder(1000);
        // Uses the default overload, so the prompt line is cut off the banner.
        consumeInputStreamUntilPrompt(shellInputStream, bunnerOutput, new Pattern[]{promptPattern}, timeout);

        if (logger.isDebugEnabled()) {
            logger.debug("Bunner: " + bunnerOutput.toString());
        }

        // println ends the command with the platform line separator.
        shellPrintStream.println(command);
        // The trailing prompt line is cut off. Error output is always empty and the exit code
        // always 0.
        consumeInputStreamUntilPrompt(shellInputStream, shellOutput, new Pattern[]{promptPattern}, timeout );

        return new ExecutionResult(shellOutput.toString(), "", 0);
    }
}
