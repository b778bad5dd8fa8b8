/*
 * Base class for one SSH login to a device through JSch, shared by the connection types that
 * implement open() and execute(). It owns the JSch instance, the current Session and a tracker for
 * the temporary files that subclasses create through createTempOutputStream(). initSession() is
 * the login step that subclasses call. It loads an optional private key and connects with the
 * config's user, host, port, auth order and password. Any JSch failure becomes a
 * DataSourceErrorException with an error type and an enhanced detail for the device. close() ends
 * the session and then the temporary files, once only.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.jcraft.jsch.UIKeyboardInteractive;
import com.jcraft.jsch.UserInfo;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.util.common.PrefixLogger;
import com.seldania.sanscreen.acquisition.util.stream.CountingFileChannelOutputStream;
import com.seldania.sanscreen.acquisition.util.stream.DefaultTempFileCreator;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.TempFileTracker;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;

public abstract class SshConnection implements Closeable {

    private static final PrefixLogger logger = PrefixLogger.getLogger(SshConnection.class);

    protected final JSch jsch;
    protected final SshConfig config;
    protected final TempFileTracker tempFileTracker;
    protected Session session = null;
    /**
     * Set once by close(). Any later close() returns at once; volatile makes the flag visible
     * across threads.
     */
    protected volatile boolean closed = false;

    protected SshConnection(SshConfig config) {
        this.config = Objects.requireNonNull(config, "Config is null");
        // Each connection has its own tracker, so closing this connection closes only the tracker
        // it created.
        tempFileTracker = new TempFileTracker(new DefaultTempFileCreator(getClass().getSimpleName()));
        jsch = new JSch();
    }

    public SshConfig getConfig() {
        return config;
    }

    public abstract ExecResult open() throws DataSourceErrorException;

    public abstract ExecResult execute(String cmd) throws DataSourceErrorException;

    @Override
    public void close() throws IOException {
        // Repeated calls do nothing. closeFiles() runs in a finally block, so the tracker is
        // closed even if disconnecting throws.
        if (!closed) {
            closed = true;
            try {
                closeSession();
            } finally {
                closeFiles();
            }
        }
    }

    protected void closeSession() {
        if (session != null) {
            try {
                session.disconnect();
            } finally {
                // Cleared even if disconnect() throws, so a second closeSession() does not touch
                // the old session.
                session = null;
                logger.debug("Logged out from " + config.getTargetInfo());
            }
        }
    }

    protected void closeFiles() throws IOException {
        tempFileTracker.close();
    }

    protected void initSession()
            throws DataSourceErrorException {

        // The key is added before the session is created, so a bad key fails with
        // INVALID_LOGIN_CREDENTIALS before any connect attempt.
        initPrivateKeyFile();

        logger.debug("Logging into: " + config.getTargetInfo());
        // Stays true until connect() succeeds, so the finally block closes this connection on any
        // failure, including runtime exceptions.
        boolean failure = true;
        try {
            session = jsch.getSession(
                    config.getUser(), config.getHost(), config.getPort());

            // The password reaches both password and keyboard-interactive authentication through
            // the callbacks of the user info classes below.
            session.setUserInfo(new KeyboardInteractiveUserInfo(config.getPassword()));

            // The session timeout comes from promptTimeoutMs; the login timeout appears only in
            // the error detail below.
            session.setTimeout(config.getPromptTimeoutMs());

            if (StringUtils.isNotEmpty(config.getPreferredAuthOrder())) {
                session.setConfig("PreferredAuthentications", config.getPreferredAuthOrder());
            }
            // Limits authentication to a single try.
            session.setConfig("MaxAuthTries", "1");

            session.connect();

            logger.debug("Logged in to  " + config.getTargetInfo());

            failure = false;
        } catch (JSchException e) {

            EnhancedErrorDetail eed = new EnhancedErrorDetail(
                    "sshLoginFailed.html",
                    config.getHost(),
                    "Could not communicate with the device: " + e.getMessage());
            eed.addParam("ip", config.getHost());
            eed.addParam("port", String.valueOf(config.getPort()));
            eed.addParam("user", config.getUser());
            // Reported in whole seconds: the default 15000 ms gives "15".
            eed.addParam("timeout", String.valueOf(config.getLoginTimeoutMs() / 1000L));

            String errorMsg = e.getMessage();
            DataSourceErrorType errorType;

            // The error type is chosen by substring of the JSch message. "Network is unreachable",
            // "Connection refused" and "Connection timed out" map to CONNECTING, "Auth fail" maps
            // to INVALID_LOGIN_CREDENTIALS, and any other text maps to INTERNAL_ERROR.
            if (errorMsg.contains("Network is unreachable")){
                errorType = DataSourceErrorType.CONNECTING;
            } else if (errorMsg.contains("Connection refused")){
                errorType = DataSourceErrorType.CONNECTING;
            } else if (errorMsg.contains("Connection timed out")){
                errorType = DataSourceErrorType.CONNECTING;
            } else if (errorMsg.contains("Auth fail")) {
                errorType = DataSourceErrorType.INVALID_LOGIN_CREDENTIALS;
            } else {
                errorType = DataSourceErrorType.INTERNAL_ERROR;
            }

            throw DataSourceErrorException.createWithEnhanced(
                    errorType,
                    "Could not communicate with the device:" + errorMsg,
                    eed,
                    e);

        } finally {
            if (failure) {
                // Closes the session and the temporary files and sets closed, so a later close()
                // by the caller does nothing.
                IOUtils.closeQuietly(this);
            }
        }
    }

    protected void initPrivateKeyFile()
            throws DataSourceErrorException {

        String privateKeyFileName = config.getPrivateKeyFileName();
        // A null or empty name skips key loading entirely.
        if (StringUtils.isEmpty(privateKeyFileName)) return;
        try {
            jsch.addIdentity(privateKeyFileName);
        } catch (JSchException e) {
            String message = "Invalid private key: " + e.getMessage();

            EnhancedErrorDetail eed = new EnhancedErrorDetail(
                    "sshKeyLoginFailed.html",
                    config.getHost(),
                    message);
            eed.addParam("ip", config.getHost());
            eed.addParam("privateKey", privateKeyFileName);

            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, message, eed, e);
        }
    }

    protected CountingFileChannelOutputStream createTempOutputStream()
            throws DataSourceErrorException {
        try {
            // The file is created through tempFileTracker, which close() closes through
            // closeFiles().
            return new CountingFileChannelOutputStream(tempFileTracker.createTempFileChannel());
        } catch (IOException e) {
            String errMsg = "Failed to create temporary stream: " + e.getMessage();
            throw  new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, errMsg, errMsg, e);
        }
    }

    /**
     * Null streams are skipped, and flush errors are logged instead of thrown, so the method can
     * be used in cleanup paths.
     */
    protected static void flushQuietly(OutputStream out) {
        if (out != null) {
            try {
                out.flush();
            } catch (IOException e) {
                logger.error("Flush failed", e);
            }
        }
    }


    /**
     * Answers JSch's login callbacks from a fixed password.
     */
    protected class DefaultUserInfo implements UserInfo {

        private final String password;

        /**
         * Creates this instance
         * @param password Password
         */
        public DefaultUserInfo(String password) {

            this.password = password;
        }

        @Override
        public String getPassphrase() {

            // No passphrase is ever supplied, and promptPassphrase() below declines as well.
            return null;
        }

        @Override
        public String getPassword() {


            return password;
        }

        @Override
        public boolean promptPassword(String message) {


            if (logger.isDebugEnabled()) {

                logger.debug("promptPassword(" + message + ")");
            }

            // Returning false when the password is null or empty tells JSch not to try password
            // authentication.
            return StringUtils.isNotEmpty(password);
        }

        @Override
        public boolean promptPassphrase(String message) {


            if (logger.isDebugEnabled()) {

                logger.debug("promptPassphrase(" + message + ")");

            }

            return false;
        }

        @Override
        public boolean promptYesNo(String message) {


            if (logger.isDebugEnabled()) {

                logger.debug("promptYesNo(" + message + ")");
            }

            // Every yes/no question from JSch is answered yes.
            return true;
        }

        @Override
        public void showMessage(String message) {


            if (logger.isDebugEnabled()) {
                logger.debug(message);
            }

        }

    }

    protected class KeyboardInteractiveUserInfo extends DefaultUserInfo implements UIKeyboardInteractive {

        /**
         * Collects every prompt seen during one login. initSession() makes a new instance for each
         * login, so the count starts at zero each time.
         */
        private final List<String> prompts = new ArrayList<>(1);

        /**
         * Creates this instance
         *
         * @param password Password
         */
        public KeyboardInteractiveUserInfo(String password) {
            super(password);
        }

        /***
         *  Callback function, returns responses for keyboard-interactive method requests.
         */
        @Override
        public String[] promptKeyboardInteractive(String destination, String name, String instruction,
                                                  String[] prompt, boolean[] echo) {

            prompts.addAll(Arrays.asList(prompt));

            if (logger.isDebugEnabled()) {
                StringBuilder sb = new StringBuilder();
                String sep = "";
                for (boolean b : echo) {
                    sb.append(sep).append(b);
                    sep = "; ";
                }
                logger.debug("promptKeyboardInteractive - [destination: " + destination + "], [name: " + name +
                        "], [instruction: " + instruction + "], [prompt: " + StringUtils.join(prompt, "; ") + "]" +
                        ", [echo: " + sb.toString() + "]");

            }

            // One prompt per request and one prompt per login are accepted. For example, a single
            // "Password:" prompt is answered with the password, but a second request after it
            // leaves two entries in prompts and throws.
            if (prompt.length > 1) {
                // Only a single prompt per request is supported
                throw new RuntimeException("Unexpected prompt encountered. Prompt length: " + prompt.length
                        + ". Prompt: [" + StringUtils.join(prompt, "; ") + "]");
            }

            if (prompts.size() > 1) {
                // Only a single prompt over the whole login is supported
                throw new RuntimeException("Unexpected number of prompts encountered. Prompts: ["
                        + StringUtils.join(prompts, "; ") + "]");
            }

            return new String[]{getPassword()};

        }

    }

}
