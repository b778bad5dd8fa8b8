/*
 * Runs external programs under a time limit and logs their output line by line. executeScript
 * turns a script path into a shell command, builds a ProcessSpec through its Builder and hands it
 * to executeCommand. executeCommand starts the process and drains its merged stdout and stderr on
 * a separate StreamConsumer thread. It then waits up to the spec's timeout and returns the exit
 * code. ProcessSpec cannot change once built; the Builder gathers the command, working directory,
 * timeout, log prefix, argument masks and extra environment, and build checks the required ones.
 */
package com.seldania.sanscreen.acquisition.util;

import com.google.common.base.Preconditions;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class ProcessUtils {

    private static final Logger logger = LogManager.getLogger();

    /**
     * The Builder's default timeout, used with TimeUnit.SECONDS.
     */
    private static final int DEFAULT_TIMEOUT_SECONDS = 15;

    /**
     * Throws FileNotFoundException before anything runs if the path is not a regular file. The
     * script's own directory becomes the working directory, so on Windows cmd.exe is given only
     * the bare file name, while elsewhere bash receives the absolute path. Caller arguments follow
     * in order.
     */
    public static int executeScript(Path scriptFile, List<String> scriptArguments,
        long timeout, TimeUnit timeoutUnit, String loggerPrefix) throws IOException {

        if (!Files.isRegularFile(scriptFile)) {
            throw new FileNotFoundException("Script file not found: " + scriptFile.toAbsolutePath());
        }

        List<String> command = new ArrayList<>();

        if (AuEnvApiSupplier.get().isWindows()) {
            command.addAll(List.of("cmd.exe", "/C", scriptFile.getFileName().toString()));
        } else {
            command.addAll(List.of("/bin/bash", scriptFile.toAbsolutePath().toString()));
        }
        command.addAll(scriptArguments);

        return executeCommand(
            ProcessSpec.builder()
                .command(command)
                .workingDir(scriptFile.toAbsolutePath().getParent().toFile())
                .timeout(timeout, timeoutUnit)
                .loggerPrefix(loggerPrefix)
                .build());
    }

    public static int executeCommand(ProcessSpec spec) throws IOException {
        long startTimeNs = System.nanoTime();
        List<String> command = spec.getCommand();
        if (command != null && !command.isEmpty()) {
            logger.info("Executing command '{}'...", command.get(0));
        }
        // Stderr is merged into stdout so that one consumer thread drains everything. A pipe that
        // is never read could fill and stall the child process.
        ProcessBuilder builder = new ProcessBuilder()
            .command(command)
            .directory(spec.getWorkingDir())
            .redirectErrorStream(true);
        // Spec variables are layered on the inherited environment and replace entries with the
        // same name.
        builder.environment().putAll(spec.getEnvironment());
        Process process = builder.start();

        try (InputStream processOut = process.getInputStream()) {

            // The consumer starts before the wait so output is read while the process is still
            // running.
            StreamConsumer outputConsumer = new StreamConsumer(processOut, spec.getLoggerPrefix());
            Thread outputConsumerThread = new Thread(outputConsumer, "Process Output Consumer");
            outputConsumerThread.start();

            int exitValue;
            try {
                long timeout = spec.getTimeout();
                TimeUnit timeoutUnit = spec.getTimeoutUnit();
                boolean done = process.waitFor(timeout, timeoutUnit);
                if (done) {
                    exitValue = process.exitValue();
                    // After a normal exit the consumer gets up to the same timeout again to log
                    // the remaining lines. The exit code is returned whether or not it finishes.
                    outputConsumerThread.join(timeoutUnit.toMillis(timeout));
                } else {
                    logger.warn("Timed out executing command '{}'", command.get(0));
                    // A timeout is reported as exit code 4 rather than as an exception. The
                    // consumer is not joined, and the process is destroyed in the finally block.
                    exitValue = 4;
                }
            } catch (InterruptedException e) {
                // Wraps interruption so that IOException stays the method's only checked
                // exception.
                throw new InterruptedIOException(e.getMessage());
            }

            long durationNs = System.nanoTime() - startTimeNs;
            // The time includes process start-up, since the clock starts before builder.start().
            // Only the first command element is logged, never the arguments.
            logger.info("Executed command '{}' in {} ms", command.get(0), TimeUnit.NANOSECONDS.toMillis(durationNs));
            return exitValue;

        } finally {
            // Runs on every path: success, timeout and exceptions alike.
            process.destroy();
        }
    }

    /**
     * Value object for process specifications.
     */
    public static class ProcessSpec {

        private final List<String> command;

        private final File workingDir;

        private final long timeout;

        private final TimeUnit timeoutUnit;

        private final String loggerPrefix;

        /**
         * Maps an exact argument value to the text that commandToString shows in its place.
         */
        private final Map<String, String> argumentMasks;

        private final Map<String, String> environment;

        /**
         * The copies make the spec unchangeable, and List.copyOf and Map.copyOf throw
         * NullPointerException on null elements, keys or values.
         */
        private ProcessSpec(List<String> command, File workingDir, long timeout, TimeUnit timeoutUnit,
            String loggerPrefix, Map<String, String> argumentMasks, Map<String, String> environment) {
            this.command = List.copyOf(command);
            this.workingDir = workingDir;
            this.timeout = timeout;
            this.timeoutUnit = timeoutUnit;
            this.loggerPrefix = loggerPrefix;
            this.argumentMasks = Map.copyOf(argumentMasks);
            this.environment = Map.copyOf(environment);
        }

        public List<String> getCommand() {
            return command;
        }

        public File getWorkingDir() {
            return workingDir;
        }

        public long getTimeout() {
            return timeout;
        }

        public TimeUnit getTimeoutUnit() {
            return timeoutUnit;
        }

        public String getLoggerPrefix() {
            return loggerPrefix;
        }

        public Map<String, String> getEnvironment() {
            return environment;
        }

        /**
         * Only whole arguments equal to a mask key are replaced: command [tool, -p, s3] with
         * mask("s3") gives "tool -p *****".
         */
        public String commandToString() {
            return command.stream()
                .map(arg -> argumentMasks.getOrDefault(arg, arg))
                .collect(Collectors.joining(" "));
        }

        public static Builder builder() {
            return new Builder();
        }

        public static class Builder {

            private List<String> command = List.of();

            /**
             * Null until set; build substitutes the JVM's user directory.
             */
            private File workingDir = null;

            private long timeout = DEFAULT_TIMEOUT_SECONDS;

            private TimeUnit timeoutUnit = TimeUnit.SECONDS;

            private String loggerPrefix = null;

            private final Map<String, String> argumentMasks = new HashMap<>();

            private final Map<String, String> environment = new HashMap<>();

            public Builder command(List<String> command) {
                this.command = List.copyOf(command);
                return this;
            }

            public Builder workingDir(File workingDir) {
                this.workingDir = workingDir;
                return this;
            }

            public Builder timeout(long timeout, TimeUnit timeoutUnit) {
                this.timeout = timeout;
                this.timeoutUnit = timeoutUnit;
                return this;
            }

            public Builder loggerPrefix(String loggerPrefix) {
                this.loggerPrefix = loggerPrefix;
                return this;
            }

            /**
             * Each given argument gets the fixed mask "*****", and a null array is ignored. Masks
             * accumulate across calls, and a later mask for the same argument replaces the earlier
             * one.
             */
            public Builder mask(String... args) {
                if (args != null) {
                    for (String arg : args) {
                        mask(arg, "*****");
                    }
                }

                return this;
            }

            public Builder mask(String arg, String maskValue) {
                argumentMasks.put(arg, maskValue);
                return this;
            }

            /**
             * Variables added to the process's environment, such as passwords the command names,
             * which other users cannot read as they can read its arguments.
             */
            public Builder environment(Map<String, String> variables) {
                // Repeated calls merge into one map, and later values win for the same name.
                environment.putAll(variables);
                return this;
            }

            public ProcessSpec build() {
                // Only a non-empty command and a positive timeout are enforced; failing either
                // throws IllegalArgumentException.
                Preconditions.checkArgument(!command.isEmpty(), "Command not specified");
                Preconditions.checkArgument(timeout > 0, "Timeout not specified");
                return new ProcessSpec(
                    command,
                    workingDir == null ? SystemUtils.getUserDir() : workingDir,
                    timeout,
                    timeoutUnit,
                    loggerPrefix,
                    argumentMasks,
                    environment);
            }
        }
    }

    /**
     * Helper class for consuming output streams from processes.
     */
    private static class StreamConsumer implements Runnable {

        private final InputStream inputStream;

        private final String loggerPrefix;

        /**
         * Creates a new {@code StreamConsumer}.
         *
         * @param inputStream
         *            the input stream to scan
         * @param loggerPrefix
         *            the logger prefix to use for every line that is read
         *            (can be {@code null} or empty)
         */
        StreamConsumer(InputStream inputStream, String loggerPrefix) {
            this.inputStream = Objects.requireNonNull(inputStream);
            // A null or blank prefix becomes empty; any other prefix is trimmed and followed by
            // one space, so " [db] " logs as "[db] line".
            if (StringUtils.isBlank(loggerPrefix)) {
                this.loggerPrefix = "";
            } else {
                this.loggerPrefix = loggerPrefix.trim() + " ";
            }
        }

        @Override
        public void run() {
            // Decodes with the platform default charset and logs each line at info until end of
            // stream. An IOException ends reading with an error log and is not passed back to
            // executeCommand.
            try (BufferedReader reader =
                new BufferedReader(new InputStreamReader(inputStream, Charset.defaultCharset()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    logger.info("{}{}", loggerPrefix, line);
                }
            } catch (IOException e) {
                logger.error("Error consuming process output: " + e.getMessage(), e);
            }
        }

    }
}
