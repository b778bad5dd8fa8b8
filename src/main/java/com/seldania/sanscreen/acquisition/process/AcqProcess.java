/*
 * Runs an external command through a shared process manager and hands back its outcome. A caller
 * fills a Builder with the command, masked argument indices, working directory, environment,
 * stream redirection, timeouts, recording key and suffix, buffer size, output consumers, input
 * pipe and charset. start() passes the builder to the AcqProcessManager singleton, which returns a
 * Future. waitFor() blocks on that Future and either returns a Result or unwraps the failure into
 * typed exceptions. A Result holds the exit code, output files, runtime and whether the run was
 * simulated.
 */
package com.seldania.sanscreen.acquisition.process;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.Package;
import com.seldania.sanscreen.acquisition.process.error.NonZeroExitValueException;
import com.seldania.sanscreen.acquisition.process.error.ProcessPackageStopException;
import com.seldania.sanscreen.acquisition.process.error.ProcessTimeoutException;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.apache.commons.io.FileUtils;

/**
 * Instances are created only by Builder.start(), since the constructor is private; the Future is
 * the only state kept.
 */
public final class AcqProcess
{
    private final Future<AcqProcess.Result> future;

    /**
     * Creates a new instance.
     */
    private AcqProcess(final Future<AcqProcess.Result> future)
    {
        this.future = future;
    }

    /**
     * Calls future.get() with no time limit, so any timeout has to be enforced by the scheduled
     * task itself. Repeated calls return the same outcome, because a completed Future keeps its
     * result or failure.
     */
    public AcqProcess.Result waitFor() throws ProcessTimeoutException, ProcessPackageStopException, NonZeroExitValueException, DataSourceErrorException, FrameworkException
    {
        try
        {
            return future.get();
        }
        catch (ExecutionException exp)
        {
            // ExecutionException only wraps the failure, so the checks below dispatch on the real
            // cause, in order; a cause matching several types is rethrown as the first match.
            final Throwable t = exp.getCause();
            if (t instanceof ProcessTimeoutException)
            {
                throw (ProcessTimeoutException)t;
            }
            else if (t instanceof ProcessPackageStopException)
            {
                throw (ProcessPackageStopException)t;
            }
            else if (t instanceof NonZeroExitValueException)
            {
                throw (NonZeroExitValueException)t;
            }
            else if (t instanceof DataSourceErrorException)
            {
                throw (DataSourceErrorException)t;
            }
            else if (t instanceof FrameworkException)
            {
                throw (FrameworkException)t;
            }
            else if (t instanceof Error)
            {
                // Errors such as OutOfMemoryError pass through unwrapped.
                throw (Error)t;
            }
            else
            {
                // Reached by unchecked exceptions and any other checked ones; for example, an
                // IllegalStateException from the task becomes an INTERNAL_ERROR whose GUI and log
                // text are both its message.
                throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, t.getMessage(), t.getMessage(), t);
            }
        }
        catch (InterruptedException ie)
        {
            // Interruption while blocked is reported as an internal error instead of being
            // propagated as InterruptedException.
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                               "Package handler was interrupted waiting for a process",
                                               "Package handler was interrupted waiting for a process", ie);
        }
    }

    /**
     * Mutable collector of settings for one command, with a same-named getter for each setting.
     * Every setter except charset(Charset) returns this for chaining. The builder object itself is
     * handed to the process manager.
     */
    public final static class Builder
    {
        /**
         * Default recording file suffix and key, applied in the constructor and replaceable
         * through recordingFileSuffix and recordingKey.
         */
        public final static String DEFAULT_SUFFIX = "pfw";
        public final static String DEFAULT_KEY = "0";

        /**
         * Used unless bufferSize(int) overrides it; overrides are stored without any range check.
         */
        public final static int DEFAULT_BUFFER_SIZE = 4096; // 4k

        /**
         * Read-only view over the caller's list, so later changes the caller makes to that list
         * still show through it.
         */
        private final List<String> commandList;
        /**
         * Indices into commandList, bounds-checked when added; adding an index that is already
         * present has no further effect.
         */
        private final Set<Integer> maskParameterSet;
        private final Package basePackage;
        private File directory = null;
        private final HashMap<String, String> env = new HashMap<String, String>();
        /**
         * By default standard error is merged into standard output.
         */
        private boolean redirect = true;
        private boolean exceptionNonZeroReturnCode = false;
        /**
         * Both timeouts default to 0; the setters convert to milliseconds and clamp negative
         * values to 0.
         */
        private long timeoutMs = 0;
        private long inactivityTimeoutMs = 0;
        private String recordingKey;
        private String recordingSuffix;
        private int bufferSize = DEFAULT_BUFFER_SIZE;
        private AcqProcessOutputConsumer outConsumer = null;
        private AcqProcessOutputConsumer errConsumer = null;
        private boolean inputPipeEnabled = false;
        /**
         * Defaults to the JVM default charset, while Result.convertToString always decodes files
         * as UTF-8.
         */
        private Charset charset = Charset.defaultCharset();

        public Builder(final List<String> command, final Package clientPackage)
        {
            // Both arguments are required here; the check for an empty command is deferred to
            // start().
            if (command == null || clientPackage == null)
            {
                throw new NullPointerException();
            }

            this.commandList = Collections.unmodifiableList(command);
            this.maskParameterSet = new HashSet<Integer>();
            this.basePackage = clientPackage;

            this.recordingKey = DEFAULT_KEY;
            this.recordingSuffix = DEFAULT_SUFFIX;
        }

        public List<String> command()
        {
            return this.commandList;
        }

        /**
         * Accepts 0 through size-1; with a 3-element command, 2 is accepted and 3 throws
         * RuntimeException.
         */
        public Builder maskParameter(final int maskIndex)
        {
            if (maskIndex < 0 || maskIndex > (commandList.size() - 1))
            {
                throw new RuntimeException("Mask index specified is out of bounds.");
            }
            else
            {
                this.maskParameterSet.add(maskIndex);
                return this;
            }
        }

        /**
         * Returns the builder's own mutable set, not a copy.
         */
        public Set<Integer> maskParameters()
        {
            return this.maskParameterSet;
        }

        public Builder directory(final File directory)
        {
            this.directory = directory;
            return this;
        }

        public File directory()
        {
            return this.directory;
        }

        /**
         * Add an environment string to the environment variables for the package.
         *
         * @param key The variable to add.
         * @param value The value
         * @return the calling builder.
         */
        public Builder envParameter(final String key, final String value)
        {
            env.put(key, value);
            return this;
        }

        /**
         * Returns the builder's own map, so changes made through it affect the builder.
         */
        public Map<String, String> environment()
        {
            return env;
        }

        /**
         * If true, the script error stream is redirected to the script output stream.
         *
         * @param redirect
         * @return the calling builder.
         */
        public Builder redirectErrorStream(final boolean redirect)
        {
            this.redirect = redirect;
            return this;
        }

        public boolean redirectErrorStream()
        {
            return this.redirect;
        }

        /**
         * Returns the package associated with this builder.
         *
         * @return the default package.
         */
        public Package basePackage()
        {
            return this.basePackage;
        }

        /**
         * The unit is seconds, so timeout(30) stores 30000 ms.
         */
        public Builder timeout(final long timeout)
        {
            return timeout(timeout, TimeUnit.SECONDS);
        }

        public Builder timeout(final long timeout, final TimeUnit unit)
        {
            // TimeUnit.convert saturates at Long.MAX_VALUE on overflow, and Math.max turns
            // negatives into 0; (-5, SECONDS) stores 0 and (2, MINUTES) stores 120000.
            this.timeoutMs = Math.max(0, TimeUnit.MILLISECONDS.convert(timeout, unit));
            return this;
        }

        public long timeoutMs()
        {
            return timeoutMs;
        }

        public Builder inactivityTimeout(final long inactivityTimeout, final TimeUnit unit)
        {
            // Same conversion and clamping as the overall timeout.
            this.inactivityTimeoutMs = Math.max(0, TimeUnit.MILLISECONDS.convert(inactivityTimeout, unit));
            return this;
        }

        public long inactivityTimeoutMs()
        {
            return inactivityTimeoutMs;
        }

        public Builder exceptionNonZeroReturnCode(final boolean exceptionNonZeroReturnCode)
        {
            this.exceptionNonZeroReturnCode = exceptionNonZeroReturnCode;
            return this;
        }

        public boolean exceptionNonZeroReturnCode()
        {
            return this.exceptionNonZeroReturnCode;
        }

        /**
         * Stored as given; null is not rejected.
         */
        public Builder recordingKey(final String recordingKey)
        {
            this.recordingKey = recordingKey;
            return this;
        }

        public String recordingKey()
        {
            return this.recordingKey;
        }

        public Builder recordingFileSuffix(final String suffix)
        {
            this.recordingSuffix = suffix;
            return this;
        }

        public Builder outConsumer(final AcqProcessOutputConsumer outConsumer)
        {
            this.outConsumer = outConsumer;
            return this;
        }

        public AcqProcessOutputConsumer outConsumer()
        {
            return this.outConsumer;
        }

        public Builder errConsumer(final AcqProcessOutputConsumer errConsumer)
        {
            this.errConsumer = errConsumer;
            return this;
        }

        public AcqProcessOutputConsumer errConsumer()
        {
            return this.errConsumer;
        }

        /**
         * Not validated; zero or negative values are stored unchanged.
         */
        public Builder bufferSize(final int bufferSize)
        {
            this.bufferSize = bufferSize;
            return this;
        }

        public int bufferSize()
        {
            return bufferSize;
        }

        /**
         * Enables an input pipe to the process.
         *
         * @param inputPipeEnabled
         * @return the calling builder
         */
        public Builder inputPipeEnabled(final boolean inputPipeEnabled)
        {
            this.inputPipeEnabled = inputPipeEnabled;
            return this;
        }

        public boolean inputPipeEnabled()
        {
            return inputPipeEnabled;
        }

        /**
         * Returns void, unlike the other setters, so it cannot appear inside a chained call.
         */
        public void charset(final Charset charset)
        {
            this.charset = charset;
        }

        public Charset charset()
        {
            return charset;
        }

        public String recordingFileSuffix()
        {
            return this.recordingSuffix;
        }

        /**
         * The only validation here is the empty-command check, which throws the unchecked
         * IllegalArgumentException at once rather than through waitFor. Scheduling is handed to
         * AcqProcessManager with this builder.
         */
        public AcqProcess start()
        {
            if (this.commandList.isEmpty())
            {
                throw new IllegalArgumentException("Command is empty.");
            }
            else
            {
                final Future<AcqProcess.Result> future = AcqProcessManager.instance().scheduleNewAcqProcess(this);
                return new AcqProcess(future);
            }
        }
    }

    /**
     * Immutable outcome whose constructor is package-private, so only code in this package creates
     * it.
     */
    public final static class Result
    {
        /**
         * Boxed Integer, so unboxing it when null would throw NullPointerException.
         */
        private final Integer exitCode;
        private final File standardOut;
        private final File standardErr;
        private final long runtime;
        private final boolean wasSimulated;

        /**
         * Creates a new instance.
         *
         * @param exitCode the result exit code.
         * @param standardOut the file containing standard output.
         * @param standardErr the file containing standard error.
         * @param runtime
         * @param wasSimulated set to true if the process was not started in real-time mode, i.e. the process results were based on simulated output and error files.
         */
        Result(final Integer exitCode, final File standardOut, final File standardErr, final long runtime, final boolean wasSimulated)
        {
            this.exitCode = exitCode;
            this.standardOut = standardOut;
            this.standardErr = standardErr;
            this.runtime = runtime;
            this.wasSimulated = wasSimulated;
        }

        public Integer exitCode()
        {
            return this.exitCode;
        }

        public File standardOut()
        {
            return this.standardOut;
        }

        /**
         * Null when no stdout file was recorded; otherwise the whole file decoded as UTF-8.
         */
        public String standardOutAsStr() throws DataSourceErrorException
        {
            return convertToString(this.standardOut);
        }

        public File standardErr()
        {
            return this.standardErr;
        }

        /**
         * Null when no stderr file was recorded; otherwise the whole file decoded as UTF-8.
         */
        public String standardErrAsStr() throws DataSourceErrorException
        {
            return convertToString(this.standardErr);
        }

        public long runtime()
        {
            return this.runtime;
        }

        public boolean wasSimulated()
        {
            return wasSimulated;
        }

        /**
         * Shows file names only, not contents; an absent standardErr prints as "null".
         */
        @Override
        public String toString()
        {
            return "{" +
                    "exitCode=" + exitCode +
                    ", runtime=" + runtime +
                    ", outFileName=" + standardOut.getName() +
                    ", errFileName=" + ((standardErr != null) ? standardErr.getName() : "null") +
                    ", simulated=" + wasSimulated +
                    '}';
        }

        /**
         * Loads the entire file into memory as UTF-8, whatever charset the builder used. It
         * returns null for a null file and turns an IOException into an INTERNAL_ERROR
         * DataSourceErrorException.
         */
        private String convertToString(final File file) throws DataSourceErrorException
        {
            String str = null;

            if (file != null)
            {
                try
                {
                    str = FileUtils.readFileToString(file, StandardCharsets.UTF_8);
                }
                catch (IOException ioe)
                {
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
                                                       "IO error in AcqProcess.Result string conversion",
                                                       "IO error in AcqProcess.Result string conversion", ioe);
                }
            }

            return str;
        }
    }
}
