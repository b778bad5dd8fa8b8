/*
 * Holds immutable SSH connection settings, which can be built only through the nested Builder
 * because the constructor is private. The Builder starts from defaults (port 22, 15 s login and
 * prompt timeouts, UTF-8, publickey then keyboard-interactive then password, 256 KB lines) and
 * lets callers override them. build() checks the host, replaces a non-positive port with 22, and
 * parses the accumulated '|'-separated environment string into EnvVariable objects. The
 * constructor trims every string, so leading or trailing spaces in host, user, password, auth
 * order or key file name never reach the connection.
 */
package com.seldania.sanscreen.acquisition.util.stream.ssh;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;

public class SshConfig {

    public static final int DEFAULT_PORT = 22;
    public static final int DEFAULT_TIMEOUT_MS = 15000;
    public static final Charset DEFAULT_CHARSET = StandardCharsets.UTF_8;
    public static final String DEFAULT_PREFERRED_AUTH_ORDER =
            "publickey,keyboard-interactive,password";
    public static final int DEFAULT_MAX_LINE_LENGTH_KB = 256;

    private final String host;
    private final int port;
    private final String user;
    private final String password;
    private final int loginTimeoutMs;
    private final int promptTimeoutMs;
    private final String preferredAuthOrder;
    private final Charset charset;
    private final List<EnvVariable> envVariables;
    private final String privateKeyFileName;
    private final int maxLineLengthKb;

    private SshConfig(String host,
                      int port,
                      String user,
                      String password,
                      int loginTimeoutMs,
                      int promptTimeoutMs,
                      String preferredAuthOrder,
                      Charset charset,
                      List<EnvVariable> envVariables,
                      String privateKeyFileName,
                      int maxLineLengthKb) {
        // StringUtils.trim returns null for null, so unset strings stay null rather than becoming
        // empty.
        this.host = StringUtils.trim(host);
        this.port = port;
        this.user = StringUtils.trim(user);
        this.password = StringUtils.trim(password);
        this.loginTimeoutMs = loginTimeoutMs;
        this.promptTimeoutMs = promptTimeoutMs;
        this.preferredAuthOrder = StringUtils.trim(preferredAuthOrder);
        this.charset = charset;
        // A null list is rejected with a NullPointerException.
        this.envVariables = Objects.requireNonNull(envVariables);
        this.privateKeyFileName = StringUtils.trim(privateKeyFileName);
        this.maxLineLengthKb = maxLineLengthKb;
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

    public int getLoginTimeoutMs() {
        return loginTimeoutMs;
    }

    public int getPromptTimeoutMs() {
        return promptTimeoutMs;
    }

    public String getPreferredAuthOrder() {
        return preferredAuthOrder;
    }

    /**
     * @return Charset used to convert input and output streams of the executed commands to a String
     */
    public Charset getCharset() {
        return charset;
    }

    /**
     * @return List of environment variables
     */
    public List<EnvVariable> getEnvVariables() {
        return envVariables;
    }

    public String getPrivateKeyFileName() {
        return privateKeyFileName;
    }

    /**
     * Used in log and error messages. For user "admin", host "host1" and the default port it gives
     * "admin@host1:22".
     */
    public String getTargetInfo() {
        return getUser() + "@" + getHost() + ':' + getPort();
    }

    public int getMaxLineLengthKb() {
        return maxLineLengthKb;
    }

    /**
     * Mutable and reusable: build() reads the current values, so one Builder can produce several
     * configs.
     */
    public static class Builder {


        private String host = null;
        private int port = DEFAULT_PORT;
        private String user = null;
        private String password = null;
        private int loginTimeoutMs = DEFAULT_TIMEOUT_MS;
        private int promptTimeoutMs = DEFAULT_TIMEOUT_MS;
        private String preferredAuthOrder = DEFAULT_PREFERRED_AUTH_ORDER;
        private Charset charset = SshConfig.DEFAULT_CHARSET;
        /**
         * Kept as a single '|'-joined string until build() parses it, so repeated
         * addEnvVariables() calls add to it instead of replacing it.
         */
        private String envVariables = null;
        private String privateKeyFileName = null;
        private int maxLineLengthKb = DEFAULT_MAX_LINE_LENGTH_KB;

        public Builder setHost(String host) {
            this.host = host;
            return this;
        }

        /**
         * Any value is stored here; a zero or negative port is replaced with DEFAULT_PORT only
         * when build() runs.
         */
        public Builder setPort(int port) {
            this.port = port;
            return this;
        }

        private int getPort() {
            // For example, setPort(0) or setPort(-1) yields 22, while setPort(2222) is kept.
            return port > 0 ? port : DEFAULT_PORT;
        }

        public Builder setUser(String user) {
            this.user = user;
            return this;
        }

        public Builder setPassword(String password) {
            this.password = password;
            return this;
        }

        /**
         * SshConnection reports this value, in whole seconds, in the login failure detail.
         */
        public Builder setLoginTimeoutMs(int loginTimeoutMs) {
            this.loginTimeoutMs = loginTimeoutMs;
            return this;
        }

        /**
         * SshConnection uses this value as the session timeout.
         */
        public Builder setPromptTimeoutMs(int promptTimeoutMs) {
            this.promptTimeoutMs = promptTimeoutMs;
            return this;
        }



        public Builder setPreferredAuthOrder(String preferredAuthOrder) {
            this.preferredAuthOrder = preferredAuthOrder;
            return this;
        }

        /**
         * @param charset charset used to convert input and output streams of the executed commands
         *                to a String
         * @return This for ease of chaining
         */
        public Builder setCharset(Charset charset) {
            this.charset = charset;
            return this;
        }

        /**
         * @param envVariables '|' separated environment variable definitions; appended to any
         *                     definitions added before
         * @return This for ease of chaining
         */
        public Builder addEnvVariables(String envVariables) {
            // Null or empty input is ignored. For example, adding "A=1" and then "B=2" stores
            // "A=1|B=2", and adding "" between them leaves the value unchanged.
            if (StringUtils.isNotEmpty(envVariables)) {
                if (StringUtils.isEmpty(this.envVariables)) {
                    this.envVariables = envVariables;
                } else {
                    this.envVariables += '|' + envVariables;
                }
            }
            return this;
        }

        public Builder setPrivateKeyFileName(String privateKeyFileName) {
            this.privateKeyFileName = privateKeyFileName;
            return this;
        }

        /**
         * @param maxLineLengthKb Maximum length of a line (KBs)
         * @return This for ease of chaining
         */
        public Builder setMaxLineLengthKb(int maxLineLengthKb) {
            this.maxLineLengthKb = maxLineLengthKb;
            return this;
        }

        public SshConfig build() {
            // Only the host is required; a null or empty host fails with IllegalArgumentException,
            // while user, password and key file may stay null.
            if (StringUtils.isEmpty(host)) {
                throw new IllegalArgumentException("Missing host");
            }
            return new SshConfig(
                    host,
                    getPort(),
                    user,
                    password,
                    loginTimeoutMs,
                    promptTimeoutMs,
                    preferredAuthOrder,
                    charset,
                    EnvVariable.parse(envVariables),
                    privateKeyFileName,
                    maxLineLengthKb);
        }
    }
}
