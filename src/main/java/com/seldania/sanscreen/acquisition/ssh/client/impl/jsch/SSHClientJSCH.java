/*
 * Runs shell commands and SCP downloads on a remote device over SSH, using one JSch session per
 * client that login opens and logout closes. login stores the credentials and then connects
 * through login_internal, which maps connection failures to typed DataSourceErrorExceptions. The
 * same stored credentials let executeAndHandleSudoChallenge log out and log back in between
 * retries. exec2 runs one command per exec channel and polls stdout and stderr until the channel
 * closes or the timeout passes. Callers must log in before executing or copying, and any private
 * key must be added before login so JSch can offer it.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.AbstractSSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.ExecutionResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.NonblockingReader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.Hashtable;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

/**
 * SSH client implementation based on Java SSH implementation ( JSCH )
 */
public class SSHClientJSCH extends AbstractSSHClient {

    /**
     * Shared by every instance; the JSch logger adapter installed in setLogger also writes through
     * it, so JSch tracing appears only when this logger is at debug level.
     */
    private static final Logger logger = Logger.getLogger(SSHClientJSCH.class);

    /**
     * Prepended to every log message so output from several clients can be told apart.
     */
    protected final String logPrefix;
    /**
     * Number of exec2 attempts made by executeAndHandleSudoChallenge; with zero or a negative
     * value no attempt runs and that method throws IllegalStateException.
     */
    private final int retries;

    /**
     * One JSch instance per client, so identities added through addIdendity apply only to sessions
     * this client opens.
     */
    private final JSch jsch = new JSch();
    /**
     * Decodes command output in exec2; never null after construction.
     */
    protected final Charset charset;
    /**
     * Null means logged out; login_internal refuses to connect while this is set, so logout must
     * clear it before any relogin.
     */
    private Session session = null;
    /**
     * Kept between calls so a still-connected channel can be reused; exec2 disconnects it on every
     * exit path, so it is normally reopened for each command.
     */
    private ChannelExec execCh;
    /**
     * Set by the public login and kept on logout, so the retry path can log in again with the same
     * user, password, host, port and timeout.
     */
    LoginCredentialsAndAttributes loginCredentials = null;

    static {
        // Installs the JSch logger once when the class loads; JSch.setLogger is static, so it
        // covers every JSch instance in the JVM.
        setLogger();
    }

    /**
     * Create a new SSH client
     *
     * @param charset
     *            - the character set used by the text stream returned by the command when generating the command result.
     * @param logPrefix
     *            - a string prefix as context to be added to log messages
     * @param retries
     *            - the number of attempts made to execute a command
     */
    public SSHClientJSCH(Charset charset, String logPrefix, int retries) {
        this.logPrefix = logPrefix;
        this.retries = retries;
        // A null charset falls back to NonblockingReader's default, so the readers in exec2 always
        // get a charset.
        this.charset = charset != null ? charset : NonblockingReader.getDefaultCharset();
    }

    @Override
    public void login(String user, String host, int port, int timeout) throws DataSourceErrorException {
        // Key-based login: a null password makes the user info decline password prompts.
        login(user, null, host, port, timeout);
    }

    @Override
    public synchronized void login(String user, String pwd, String host, int port, int timeout) throws DataSourceErrorException {
        login(user, pwd, host, port, timeout, null, false);
    }

    @Override
    public synchronized void login(String user, String pwd, String host, int port, int timeout, String preFerredAuthOrder) throws DataSourceErrorException {
        login(user, pwd, host, port, timeout, preFerredAuthOrder, false);
    }

    @Override
    public synchronized void login(String user, String pwd, String host, int port, int timeout, String preFerredAuthOrder, boolean keyboardInteractive)
            throws DataSourceErrorException {
        // The keyboard-interactive argument is not forwarded: the first login always uses the
        // keyboard-interactive user info, while relogins from the retry path use the plain one.
        loginCredentials = new LoginCredentialsAndAttributes(user, pwd, host, port, timeout);
        login_internal(preFerredAuthOrder, true);
    }

    /**
     * Internal routine performing the actual login logic (separated from "login" above in order to be able to relogin as needed).
     *
     * @param preferredAuthenticationOrder
     *            - optional, used for logging on with private key instead of password
     * @param keyboadInteractive
     *            - whether the user info should also answer keyboard-interactive prompts
     */
    private synchronized void login_internal(String preferredAuthenticationOrder, boolean keyboadInteractive) throws DataSourceErrorException {

        // The public login must run first, because relogin has no other source of credentials.
        if ( loginCredentials == null ) {
            throw new IllegalStateException("Login credentials object is null");
        }

        logger.debug(logPrefix + " Attempting to log into host: " + loginCredentials.getConnectString());

        // A second connect on a live session is rejected rather than replacing it; callers must
        // log out first.
        if (session != null) {
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, "Client is already connected", null);
        }

        boolean failure = false;
        try {
            session = jsch.getSession(loginCredentials.getUser(), loginCredentials.getHost(), loginCredentials.getPort());
            SSHClientUserInfo userInfo;
            // The keyboard-interactive variant answers server prompts with the stored password in
            // addition to ordinary password prompts.
            if (keyboadInteractive) {
                userInfo = new SSHClientKeyboardInteractiveUserInfo(loginCredentials.getPassword(), loginCredentials.getPassword() != null);
            }
            else {
                userInfo = new SSHClientUserInfo(loginCredentials.getPassword(), loginCredentials.getPassword() != null);
            }
            session.setUserInfo(userInfo);
            // The same timeout value is used for the socket read timeout and for the keep-alive
            // interval that JSch sends to the server.
            session.setTimeout(loginCredentials.getTimeout());
            session.setServerAliveInterval(loginCredentials.getTimeout());
            // Only one authentication try per method, so a wrong password fails at once instead of
            // being retried by JSch.
            session.setConfig("MaxAuthTries", "1");
            // A null order leaves JSch's default authentication order in place.
            if (preferredAuthenticationOrder != null) {
                session.setConfig("PreferredAuthentications", preferredAuthenticationOrder);
            }

            session.connect();
            logger.debug(logPrefix + " Logged in to  " + loginCredentials.getConnectString());

        } catch (JSchException e) {
            failure = true;
            EnhancedErrorDetail eed = new EnhancedErrorDetail("sshLoginFailed.html", loginCredentials.getHost(), "Could not communicate with the device:"
                    + e.getMessage());
            eed.addParam("ip", loginCredentials.getHost());
            eed.addParam("port", String.valueOf(loginCredentials.getPort()));
            eed.addParam("user", loginCredentials.getUser());
            eed.addParam("timeout", String.valueOf(loginCredentials.getTimeout()));
            String errorMsg = e.getMessage();
            DataSourceErrorType errorType;

            // The failure kind is chosen by matching substrings of JSch's message: network,
            // refused and timed-out errors are CONNECTING, "Auth fail" is
            // INVALID_LOGIN_CREDENTIALS, and any other message is INTERNAL_ERROR.
            if (errorMsg.contains("Network is unreachable")) {
                errorType = DataSourceErrorType.CONNECTING;
            }

            else if (errorMsg.contains("Connection refused")) {
                errorType = DataSourceErrorType.CONNECTING;
            }

            else if (errorMsg.contains("Connection timed out")) {
                errorType = DataSourceErrorType.CONNECTING;
            }

            else if (errorMsg.contains("Auth fail")) {
                errorType = DataSourceErrorType.INVALID_LOGIN_CREDENTIALS;
            }
            else {
                errorType = DataSourceErrorType.INTERNAL_ERROR; // generic fallback for any other failure
            }

            throw DataSourceErrorException.createWithEnhanced(errorType, "Could not communicate with the device:" + errorMsg, eed, e);
        } finally {
            // Without this logout, the half-built session would stay set and every later
            // login_internal call would fail with "already connected".
            if (failure) {
                // make sure client is in disconnected state after failed attempt to login
                logout();
            }
        }
    }

    /**
     * Bridges JSch's internal logging into log4j, prefixing each message with "**JSch**" and
     * ignoring JSch's own level.
     */
    public static void setLogger() {

        // Set Jsch Logger
        com.jcraft.jsch.Logger JSchLogger = new com.jcraft.jsch.Logger() {
            @Override
            public boolean isEnabled(int level) {
                return logger.isDebugEnabled();
            }

            @Override
            public void log(int level, String message) {
                if (logger.isDebugEnabled()) {
                    logger.debug("**JSch** - " + message);
                }
            }
        };
        JSch.setLogger(JSchLogger);
    }

    @Override
    public synchronized void logout() throws DataSourceErrorException {
        // Does nothing when already logged out, so it can be called repeatedly, for example from
        // the login failure path and the retry loop.
        if (session != null) {
            logger.debug(logPrefix + " Logging out from " + loginCredentials.getConnectString());
            session.disconnect();
            session = null;
        }
        // DO NOT set loginCredentials to null in case we need to relogin.
    }

    @Override
    public void addIdendity(String privateKeyFileName, String host) throws DataSourceErrorException {
        try {
            // The key is loaded into this client's JSch instance; the host is used only to fill in
            // the error details.
            jsch.addIdentity(privateKeyFileName);
        } catch (JSchException e) {
            EnhancedErrorDetail eed = new EnhancedErrorDetail("sshKeyLoginFailed.html", host, "Cannot login to the device using private key:" + e.getMessage());
            eed.addParam("ip", host);
            eed.addParam("privateKey", privateKeyFileName);

            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS,
                    "Cannot login to the device using private key:" + e.getMessage(), eed, e);

        }

    }

    /**
     * Perform an SCP copy operation from the device using the credentials instantiated in the SSH client object into the local file.
     */
    @Override
    public void copyFileUsingSCP(String remoteFile, String localFile) throws DataSourceErrorException {

        // The copy uses the current session, so a prior login is required; with no session the
        // failure surfaces as a CONNECTING error through the catch below.
        Channel channel = null;
        FileOutputStream fos = null;
        boolean exceptionExists = false;
        try {
            // exec 'scp -f rfile' remotely
            String command = "scp -f " + remoteFile;
            channel = session.openChannel("exec");
            ((ChannelExec) channel).setCommand(command);

            // get I/O streams for remote scp
            OutputStream out = channel.getOutputStream();
            InputStream in = channel.getInputStream();

            channel.connect();

            // Equivalent to write(new byte[]{0}) check JDK Doc. on write API for more details.
            byte[] buf = new byte[1024];
            buf[0] = '\000';
            // A single zero byte tells the remote scp that the client is ready for the first file
            // header.
            out.write(buf, 0, 1);
            out.flush();

            while (true) {
                int c = checkAck(in);
                // A file header starts with 'C'. A zero, end of stream or any other byte ends the
                // loop; if no file was written, the finally block reports the missing local copy.
                if (c != 'C') {
                    break;
                }

                // read '0644 '
                int numRead = in.read(buf, 0, 5);
                assert numRead == 5;

                long filesize = 0;
                // get file size
                while (true) {
                    // Builds the size from decimal digits until a space: for "1234 " it computes
                    // ((1*10+2)*10+3)*10+4 = 1234.
                    if (in.read(buf, 0, 1) < 0) {
                        // error
                        break;
                    }
                    // space
                    if (buf[0] == ' ') {
                        break;
                    }
                    filesize = filesize * 10L + (buf[0] - '0');
                }

                // read file name
                for (int i = 0;; i++) {
                    // Reads the file name one byte at a time into buf until the newline; the name
                    // is not used, and the local file name comes from the caller.
                    in.read(buf, i, 1);
                    if (buf[i] == (byte) 0x0a) {
                        buf[i] = 0;
                        break;
                    }
                }

                // Equivalent to write(new byte[]{0}), check JDK Doc. on write API for more details.
                buf[0] = '\000';
                // Acknowledges the header so the server starts sending the file contents.
                out.write(buf, 0, 1);
                out.flush();

                // read a content of file
                fos = new FileOutputStream(localFile);
                for (;;) {

                    int toRead = 0;

                    // Each read asks for at most the buffer size or the bytes still due: a
                    // 2500-byte file reads as 1024, 1024 and 452 when each read fills its request.
                    // A zero-length file asks for zero bytes and then stops because the remaining
                    // size is already zero.
                    if (buf.length < filesize) {
                        toRead = buf.length;
                    } else {
                        toRead = (int) filesize;
                    }
                    toRead = in.read(buf, 0, toRead);
                    if (toRead < 0) {
                        // errors
                        break;
                    }
                    fos.write(buf, 0, toRead);
                    filesize -= toRead;
                    if (filesize == 0L) {
                        break;
                    }
                }
                fos.close();
                fos = null;

                // After the contents the server sends a status byte; anything other than zero is
                // treated as a failure and, through the catch below, becomes a CONNECTING error.
                if (checkAck(in) != 0) {
                    // Error from the server side
                    throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, null, "Unexpected return value from SSH server");
                }

                // send '\0'
                buf[0] = '\000';
                out.write(buf, 0, 1);
                out.flush();
            }
        } catch (Exception e) {
            // Any exception, including the DataSourceErrorExceptions thrown above, is rewrapped as
            // CONNECTING, and the flag stops the finally block from replacing it.
            exceptionExists = true;
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(), null, e);
        } finally {
            if (channel != null) {
                // The channel is always closed, even on success, so each copy opens a new one.
                channel.disconnect();
            }

            try {
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception ee) {
                logger.error(logPrefix + " - " + ee.getMessage(), ee);
            } finally {

                File localCopyOfshowTech = new File(localFile);
                // A run with no exception that still left no local file means the server never
                // sent a file, so a RETRIEVE_DATA_FROM_DEVICE error with SCP details is thrown
                // instead of returning quietly.
                if (exceptionExists == false && !localCopyOfshowTech.exists()) {
                    EnhancedErrorDetail eed = new EnhancedErrorDetail("remoteSCPFailed.html", loginCredentials.getHost(), "Remote Secure copy (SCP) of " + remoteFile
                            + " failed ,so could not find the local copy of this remote file.");
                    eed.addParam("ip", loginCredentials.getHost());
                    eed.addParam("port", String.valueOf(loginCredentials.getPort()));
                    eed.addParam("user", loginCredentials.getUser());
                    eed.addParam("rFileName", remoteFile);
                    eed.addParam("lFileName", localFile);
                    throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE,
                            "Remote Secure copy (SCP) of " + remoteFile + " failed ,so could not find the local copy of this remote file.", eed);
                }
            }
        }

    }

    /**
     * Returns 0 or -1 unchanged, and also any other byte, such as the 'C' of a file header. The
     * values 1 and 2 make it read the rest of the line as the server's message and throw with it.
     */
    int checkAck(InputStream in) throws IOException, DataSourceErrorException {
        int b = in.read();
        // b may be 0 for success,
        // 1 for error,
        // 2 for fatal error,
        // -1

        if (b == 0)
            return b;
        if (b == -1)
            return b;

        if (b == 1 || b == 2) {
            StringBuilder sb = new StringBuilder();
            int c;
            do {
                c = in.read();
                sb.append((char) c);
            } while (c != '\n');

            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, sb.toString(), null);
        }
        return b;
    }

    /**
     * Executes the command on an exec channel and polls its output and error streams with nonblocking readers until the channel
     * closes or the timeout elapses.
     *
     * @param command
     *            -the command
     * @param timeoutMs
     *            - the time in milliseconds after which the command is considered timed out
     * @return - the collected output, error output and exit status of the command.
     * @throws DataSourceErrorException
     */
    public CommandResult exec2(String command, int timeoutMs) throws DataSourceErrorException {

        // Checked first so a call after logout fails with "Not logged in" instead of a null
        // dereference.
        if (session == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Not logged in", null);
        }

        try {
            if (execCh == null || !execCh.isConnected()) {
                execCh = (ChannelExec) session.openChannel("exec");
                // Environment variables must be set before connect, so they are applied only when
                // a new channel is opened.
                if (env != null) {
                    execCh.setEnv(env);
                }
            }
            execCh.setCommand(command);

            execCh.setInputStream(null);
            // Both stdout and stderr are collected below by the nonblocking readers.

            OutputStream out = execCh.getOutputStream();

            execCh.connect();

            byte[] buf = new byte[1024];

            // send '\0'
            buf[0] = 0;
            // A single zero byte is written to the command's stdin right after the channel
            // connects.
            out.write(buf, 0, 1);
            out.flush();

            StringBuilder outputBuilder = new StringBuilder();
            StringBuilder errBuilder = new StringBuilder();

            int exitCode = -1;
            long startTimestamp = System.currentTimeMillis();

            // Both streams are drained in the same loop so that a command filling one pipe cannot
            // stall while the other is being read.
            NonblockingReader inReader = new NonblockingReader(logPrefix, charset, execCh.getInputStream());
            NonblockingReader errReader = new NonblockingReader(logPrefix, charset, execCh.getErrStream());

            try {
                while (true) {
                    inReader.accumulate(outputBuilder);
                    errReader.accumulate(errBuilder);

                    // After the channel reports closed, each reader is drained once more and then
                    // finished, so output that arrived with the close is not lost before the exit
                    // status is taken.
                    if (execCh.isClosed()) {
                        // output that came in with the close, after the reads above
                        inReader.accumulate(outputBuilder);
                        errReader.accumulate(errBuilder);
                        inReader.finish(outputBuilder);
                        errReader.finish(errBuilder);
                        exitCode = execCh.getExitStatus();
                        break;
                    }

                    try {
                        long currentTimestamp = System.currentTimeMillis();
                        // Elapsed wall time is checked every poll round, about every 10 ms, so a
                        // timeoutMs of 5000 allows roughly 500 rounds before TIMEOUT_ERROR is
                        // thrown.
                        if ((currentTimestamp - startTimestamp) > timeoutMs) {
                            // Create just to log the result
                            new ExecutionResult(outputBuilder.toString(), errBuilder.toString(), -1);
                            EnhancedErrorDetail eed = new EnhancedErrorDetail("sshCommandTimeOut.html", loginCredentials.getHost(), "Command: " + command
                                    + " has timed out.");
                            eed.addParam("ip", loginCredentials.getHost());
                            eed.addParam("port", String.valueOf(loginCredentials.getPort()));
                            eed.addParam("user", loginCredentials.getUser());
                            eed.addParam("timeout", String.valueOf(loginCredentials.getTimeout()));
                            eed.addParam("command", command);

                            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.TIMEOUT_ERROR, "Command: " + command + "has timed out.", eed);
                        }

                        // An interrupt only shortens this pause; the loop keeps polling until the
                        // channel closes or the timeout passes.
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        // do nothing
                    }
                }
            } finally {
                // Runs on success, timeout and I/O failure alike, leaving execCh disconnected so
                // the next call opens a new channel.
                execCh.disconnect();
            }

            // Create it here, so message will be printed with output, as opposed to
            // outputBuilder and errBuilder being printed before inReader.finish()
            // and errReader.finish()
            return new ExecutionResult(outputBuilder.toString(), errBuilder.toString(), exitCode);
        } catch (JSchException e) {
            // Channel-level failures are reported as CONNECTING and stream failures as
            // RETRIEVE_DATA_FROM_DEVICE, so the retry path treats both as reasons to log in again.
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(), null, e);
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, e.getMessage(), null, e);
        }
    }

    @Override
    public CommandResult execute(String command, int timeout) throws DataSourceErrorException {
        // Delegates to the retrying path with no password pattern and no sudo password.
        return executeAndHandleSudoChallenge(command, timeout, null, null);
    }

    @Override
    public CommandResult executeAndHandleSudoChallenge(String command, int timeout, Pattern passwordPattern, String sudoPassword) throws DataSourceErrorException {

        DataSourceErrorException lastFailure = null;

        // With retries of 3, each failed attempt logs, logs out, pauses 60 seconds and logs in
        // again. This happens even after the last attempt, so three failures cost about three
        // minutes before the final exception is thrown.
        for (int attempt = 0; attempt < retries; attempt++) {
            try {
                return exec2(command, timeout);
            } catch (DataSourceErrorException e) {
                logger.error(logPrefix + " Failed to execute command: [" + command + "]. Attempt " + attempt, e);
                logger.error(logPrefix + " Will attempt to relogin");
                lastFailure = e;

                // Log out first; this should clean up any lower-level channels,
                // sessions, etc, that might be in failed temporary states
                logout();

                logger.error(logPrefix + " Pausing for 60 seconds before relogin");
                try {
                    Thread.sleep(60000);
                } catch (InterruptedException e1) {
                    logger.error(logPrefix + " Interrupted exception caught");
                }

                // Uses the stored credentials and the plain user info. If this relogin throws, its
                // exception leaves the loop at once and no further attempts are made.
                login_internal(null, false);
            }
        }

        if (lastFailure == null) {
            throw new IllegalStateException("Command was not executed, but no exception found");
        }
        // Rewraps the last failure so its error type and message reach the caller, with the
        // original as the cause.
        throw new DataSourceErrorException(lastFailure.getType(), lastFailure.getMessage(), lastFailure.getLocalizedMessage(), lastFailure);
    }

    @Override
    public void executeRaw(byte[] command) throws DataSourceErrorException {

        // Opens or reuses the channel in the same way as exec2, but sends the command as raw
        // bytes.
        if (session == null) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "Not logged in", null);
        }

        try {
            if (execCh == null || !execCh.isConnected()) {
                execCh = (ChannelExec) session.openChannel("exec");
                if (env != null) {
                    execCh.setEnv(env);
                }
            }
            execCh.setCommand(command);

            execCh.setInputStream(null);

            OutputStream out = execCh.getOutputStream();

            // The channel is left connected and its output is never read; it stays in execCh for
            // later calls.
            execCh.connect();

            byte[] buf = new byte[1024];

            // send '\0'
            buf[0] = 0;
            out.write(buf, 0, 1);
            out.flush();

        } catch (JSchException e) {
            throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, e.getMessage(), null, e);
        } catch (IOException e) {
            throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, e.getMessage(), null, e);
        }
    }

    @Override
    public void cancel() {
        // Do nothing
    }

    @Override
    public void setEvironmentVariables(Hashtable env) {
        // Stores the table in the env field held by the base class. It takes effect only when
        // exec2 or executeRaw next opens a new channel.
        this.env = env;
    }

    /**
     *
     * Derived class might be interested in using the session. Provide it a getter
     *
     * @return session;
     */
    protected Session getSession() {
        // Null whenever the client is not logged in.
        return session;
    }

    /**
     * Answers JSch's prompts without user interaction. A password is offered only when one was
     * supplied, key passphrases are never given, and every yes/no question is answered yes.
     */
    private class SSHClientUserInfo implements UserInfo {

        private final String password;
        private final boolean usePassword;

        SSHClientUserInfo(String password, boolean usePassowrd) {
            this.password = password;
            this.usePassword = usePassowrd;
        }

        @Override
        public String getPassphrase() {
            return null;
        }

        @Override
        public String getPassword() {
            return password;
        }

        @Override
        public boolean promptPassword(String message) {
            // False when the password is null, which makes JSch skip password authentication and
            // rely on added identities.
            return usePassword;
        }

        @Override
        public boolean promptPassphrase(String message) {
            // Passphrase prompts are declined, so only keys that JSch can load without a
            // passphrase are usable.
            return false;
        }

        @Override
        public boolean promptYesNo(String message) {
            // Every yes/no question JSch raises during connect is answered yes, so the connection
            // proceeds without confirmation.
            return true;
        }

        @Override
        public void showMessage(String message) {
            if (logger.isDebugEnabled()) {
                logger.debug(message);
            }
        }

    }

    /**
     * Used for the first login so that servers offering only keyboard-interactive authentication
     * still get the stored password.
     */
    private class SSHClientKeyboardInteractiveUserInfo extends SSHClientUserInfo implements UIKeyboardInteractive {

        SSHClientKeyboardInteractiveUserInfo(String password, boolean usePassowrd) {
            super(password, usePassowrd);
        }

        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction, String[] prompt, boolean[] echo) {
            // Answers with a single-element array holding the stored password, whatever the number
            // of prompts sent.
            return new String[] { getPassword() };
        }

    }

    /**
     * The class allows persisting the login credentials and attributes regarding timeout so that the connection can be dropped and re-established
     */
    protected static class LoginCredentialsAndAttributes {
        private final String user;
        private final String password;
        private final String host;
        private final int port;
        private final int timeout;

        public LoginCredentialsAndAttributes(String user, String password, String host, int port, int timeout) {
            this.user = user;
            this.password = password;
            this.host = host;
            this.port = port;
            this.timeout = timeout;
        }

        public String getUser() {
            return user;
        }

        public String getPassword() {
            return password;
        }

        public String getHost() {
            return host;
        }

        public int getPort() {
            return port;
        }

        public int getTimeout() {
            return timeout;
        }

        public String getConnectString() {
            // For user "u", host "h" and port 22 this yields "u@h:22". It is used only in log
            // messages.
            return new StringBuilder(getUser()).append("@").append(getHost()).append(":").append(getPort()).toString();

        }
    }
}
