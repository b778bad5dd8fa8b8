/*
 * Drives an interactive SSH shell on an Isilon cluster and turns command output into lines,
 * readers or parsed JSON. The constructor installs one prompt detector for both login and
 * commands, and one handler that answers any line starting with "Password:" by sending the
 * configured password. Each public entry point formats the command template with its parameters
 * and funnels into executeIsilonCommandWithRawResult. That method can prefix sudo, checks stdout
 * for permission and REST timeout messages, and retries up to the configured count. It treats a
 * non-zero exit or any stderr output as an error. getFirstLine and the JSON method then use only
 * the first meaningful output line.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.transport;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.config.IsilonConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.BasePackage;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.sanscreen.acquisition.util.stream.ExecResult;
import com.seldania.sanscreen.acquisition.util.stream.LineReader;
import com.seldania.sanscreen.acquisition.util.stream.ssh.InteractiveShellHandler;
import com.seldania.sanscreen.acquisition.util.stream.ssh.PromptDetector;
import com.seldania.sanscreen.acquisition.util.stream.ssh.ShellInputStream;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshClientInteractive;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshConfig;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshConnection;
import com.seldania.sanscreen.acquisition.util.stream.ssh.SshConnectionInteractive;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

public class IsilonSshClient extends SshClientInteractive{

    private static final Logger logger = Logger.getLogger(IsilonSshClient.class);

    /**
     * A line ending in one of these counts as a shell prompt unless it also ends with the
     * configured banner end.
     */
    private static final String[] PROMPT_SUFFIXES = {
          "$ ",
          "# ",
          "% ",
          "> "
    };

    /**
     * A line starting with this makes the shell handler send the password, and getFirstLine skips
     * such lines as output.
     */
    private static final String PASSWORD_PROMPT = "Password:";

    private final IsilonConfiguration isilonConfiguration;

    /**
     * When this substring shows up in stdout, the command is reported as a sudo permission
     * problem; when it shows up in an exception message, the command is not retried.
     */
    public static final String PERMISSION_ERROR = "is not allowed to execute";
    /**
     * An exception message containing this also stops retries at once.
     */
    private static final String LINE_TOO_LONG_ERROR = "Line too long";
    /**
     * Stdout containing this is rejected as inconsistent unless three long lines are found; see
     * validateResponse.
     */
    public static final String TIMEOUT_ERROR = "Timed out waiting for REST response data";

    public IsilonSshClient(BasePackage basePackage, IsilonConfiguration configuration) throws DataSourceErrorException {
        super(basePackage, basePackage.getPackageName(), configuration.getIP(), createSshConfig(configuration));
        isilonConfiguration =  configuration;


        // Force mandatory space at the end of banner
        String configBannerEnd = isilonConfiguration.getBannerEnd();
        // A configured "login>" becomes "login> ", giving the banner end the same trailing-space
        // form as the prompt suffixes so the detector can compare them.
        final String bannerEnd = configBannerEnd.endsWith(" ") ? configBannerEnd : configBannerEnd + " ";

        PromptDetector promptDetector = (line) -> {
            // It is necessary to return false for banner so that all banner will be consumed till end
            // otherwise part of banner may be picked as a command output.

            for (String promptSuffix : PROMPT_SUFFIXES) {
                // A banner ending in, say, "> " also matches a prompt suffix, so the banner check
                // must override that match.
                if(line.partialEndsWith(promptSuffix) && !line.partialEndsWith(bannerEnd)) {
                    return true;
                }
            }
            return false;
        };
        setLoginPromptDetector(promptDetector);

        // The same handler serves login and commands, so a password request during a command is
        // answered too. It writes the password and ENTER, then flushes so the bytes reach the
        // remote shell at once.
        InteractiveShellHandler interactiveShellHandler = (line, shellOut) -> {
            if(line.startsWith(PASSWORD_PROMPT)) {
                shellOut.write(getConfig().getPassword().getBytes(StandardCharsets.UTF_8));
                shellOut.write(SshConnectionInteractive.ENTER_KEY);
                shellOut.flush();
            }
        };
        setLoginHandler(interactiveShellHandler);
        setCommandHandler(interactiveShellHandler);
        setCommandPromptDetector(promptDetector);
    }

    /**
     * Login and prompt waits share the one configured timeout value.
     */
    private static SshConfig createSshConfig(IsilonConfiguration configuration) {
        return new SshConfig.Builder()
                .setHost(configuration.getIP())
                .setPort(configuration.getSSHPort())
                .setUser(configuration.getUser())
                .setPassword(configuration.getPassword())
                .setLoginTimeoutMs(configuration.getTimeoutMilliseconds())
                .setPromptTimeoutMs(configuration.getTimeoutMilliseconds())
                .setMaxLineLengthKb(configuration.getMaxLineLengthKb())
                .build();
    }

    @Override
    protected void openSshConnection(SshConnection connection) throws DataSourceErrorException {
        super.openSshConnection(connection);
        // Right after the connection opens, an empty command is run live, so one prompt round trip
        // has finished before callers send real commands.
        executeLive("", connection);
    }

    public JSONArray executeIsilonCommandWithJson(IsilonCommand.Command command, Object... parameters) throws DataSourceErrorException,
            IOException {

        // An empty JSON array yields null, not an empty JSONArray, so callers must handle null
        // when the device has no data.
        String jsonString = getFirstLine(command, parameters);
        if ("[]".equals(jsonString)) {
            return null;
        }

        // Only a line starting with "[{" passes, so a non-empty array of objects is required;
        // "[1,2]" or a plain error text is rejected.
        checkIfValidJSON(command, parameters, jsonString);

        final String jsonWithSafeInts = ParseUtils.largeJsonIntValsToDecimal(jsonString);
        try {
            // The cast relies on the "[{" prefix check above, which ensures the top-level value is
            // an array.
            return (JSONArray) new JSONParser().parse(jsonWithSafeInts);
        } catch (ParseException ex) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR , ex.getMessage(), ex.getMessage(), ex);
        }
    }

    /**
     * Skips blank lines and lines starting with the password prompt, and returns the first other
     * line, trimmed. If output ends first, line is null and UNEXPECTED_DATA_FROM_DEVICE is thrown.
     * The reader is closed on return, so later lines are never read.
     */
    public String getFirstLine(IsilonCommand.Command command, Object... parameters) throws DataSourceErrorException {
        try(LineReader reader = executeIsilonCommandWithLineReader(command, parameters)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if(!line.isEmpty() && !line.startsWith(PASSWORD_PROMPT)) {
                    break;
                }
            }
            if (line == null) {
                String error = "Command " + command + " returned no output";
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, error, error);
            }
            // The permission check here names the unformatted command template, not the formatted
            // command.
            checkSudoPermission(command.toString(), line);
            return line;
        }
    }

    private void checkIfValidJSON(IsilonCommand.Command command, Object[] parameters, String line) throws DataSourceErrorException {
        if(!line.startsWith("[{")){
            String commandString = command.toString();
            // Formats the template the way execution does, so the error shows the command that was
            // sent, without any sudo prefix.
            if (parameters != null && parameters.length > 0) {
                commandString = String.format(commandString, parameters);
            }
            String error = "Command " + commandString + " run failed due to invalid JSON response from the device: "+line;
            // Invalid JSON points to the same sudo_permission help page as a permission failure,
            // with the user and the command as parameters.
            EnhancedErrorDetail eed = new EnhancedErrorDetail("sudo_permission.html", isilonConfiguration.getIP(), "invalid JSON response obtained from the device");
            eed.addParam("userId", isilonConfiguration.getUser());
            eed.addParam("command", commandString);
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, error, eed);
        }
    }

    private void checkSudoPermission(String command, String line) throws DataSourceErrorException {
        if (line.contains(PERMISSION_ERROR)) {
            String error = "Command " + command + " run failed with permission: "+line;
            EnhancedErrorDetail eed = new EnhancedErrorDetail("sudo_permission.html", isilonConfiguration.getIP(), "Sudo command run permission issue");
            eed.addParam("userId", isilonConfiguration.getUser());
            eed.addParam("command", command);
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.INTERNAL_ERROR, error, eed);
        }
    }

    /**
     * Overload resolution picks this method when no parameters are given. The template is sent
     * unformatted; the varargs overload also skips formatting when parameters are empty.
     */
    public InputStreamReader executeIsilonCommandWithStreamReader(IsilonCommand.Command command) throws DataSourceErrorException,
            IOException {
        return executeIsilonCommandWithStreamReader(command.toString());
    }

    public InputStreamReader executeIsilonCommandWithStreamReader(IsilonCommand.Command command, Object... parameters)
            throws DataSourceErrorException, IOException {
        ExecResult execResult = executeIsilonCommandWithRawResult(command, parameters);
        // Stdout is wrapped in ShellInputStream with the configured max line length and decoded as
        // UTF-8; the caller owns the reader and must close it.
        return new InputStreamReader(new ShellInputStream(execResult.getOut().openStream(), config.getMaxLineLengthKb()), StandardCharsets.UTF_8);
    }

    public InputStreamReader executeIsilonCommandWithStreamReader(String command) throws DataSourceErrorException,
            IOException {
        ExecResult execResult = executeIsilonCommandWithRawResult(command);
        return new InputStreamReader(new ShellInputStream(execResult.getOut().openStream(), config.getMaxLineLengthKb()), StandardCharsets.UTF_8);
    }

    private LineReader executeIsilonCommandWithLineReader(IsilonCommand.Command command, Object[] parameters)
            throws DataSourceErrorException {
        String commandString = command.toString();
        if (parameters != null && parameters.length > 0) {
            commandString = String.format(commandString, parameters);
        }
        return executeIsilonCommandWithLineReader(commandString);
    }

    private LineReader executeIsilonCommandWithLineReader(String commandString) throws DataSourceErrorException {
        // Validation inside the raw call reads stdout through its own reader, and a fresh reader
        // is created here for the caller.
        return createOutReader(executeIsilonCommandWithRawResult(commandString));
    }

    private ExecResult executeIsilonCommandWithRawResult(IsilonCommand.Command command, Object... parameters)
            throws DataSourceErrorException {
        String commandString = command.toString();

        if (parameters != null && parameters.length > 0) {
            commandString = String.format(commandString, parameters);
        }

        return executeIsilonCommandWithRawResult(commandString);
    }

    private ExecResult executeIsilonCommandWithRawResult(String commandString)
            throws DataSourceErrorException {

        // A negative retry count is clamped to 0, which still gives one attempt; a count of 2
        // allows three attempts in total.
        int retryCount = isilonConfiguration.getRetryCount() > 0 ? isilonConfiguration.getRetryCount() : 0;

        while (retryCount >= 0) {
            ExecResult execResult;
            try {
                // The sudo prefix goes only into the text that is sent; validation, logs and
                // errors use the bare command.
                execResult = super.execute(isilonConfiguration.isSudo() ? "sudo " + commandString : commandString);
                validateResponse(commandString, execResult);
            } catch (DataSourceErrorException ex) {
                // When simulating with sudo off, a command that could not be simulated is tried
                // once more with the sudo-prefixed text. That result skips validateResponse, and a
                // failure from it propagates without retry.
                if (isSimulating() && ex.getMessage().startsWith("Failed to simulate") && !isilonConfiguration.isSudo()) {
                    execResult = super.execute("sudo " + commandString);
                } else {
                    logger.warn("Execution failed for command: " + commandString + ". " + ex.getMessage());

                    // retryCount is decremented before the test. With retryCount 1, the first
                    // failure leaves 0 and retries, and the second leaves -1 and rethrows.
                    // Permission and line-too-long failures are rethrown at once.
                    if (--retryCount < 0 || ex.getMessage().contains(PERMISSION_ERROR) || ex.getMessage().contains(LINE_TOO_LONG_ERROR)) {
                        throw ex;
                    } else {
                        logger.info("Retry execution for command: " + commandString);
                        continue;
                    }
                }
            }
            // Success needs exit status 0 and no stderr bytes. Otherwise every stderr line is
            // joined with the platform line separator into an INTERNAL_ERROR that is thrown
            // without retry, so a non-zero exit with empty stderr gives an empty message.
            if (execResult.getExitStatus() == 0 && execResult.getErrSize() <= 0) {
                return execResult;
            } else {
                List <String> error = new ArrayList<>();
                try (LineReader reader = createErrReader(execResult)) {
                    String line;
                    while (( line = reader.readLine() ) != null) {
                        error.add(line);
                    }

                    String message = StringUtils.join(error, System.lineSeparator());
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message);
                }
            }
        }

        return  null;
    }

    private void validateResponse(String commandString, ExecResult execResult) throws DataSourceErrorException {
        try(LineReader reader = createOutReader(execResult)){

            String timeoutErrorLine = null;
            String line;
            // Counts down lines longer than ten characters; non-empty lines are checked for the
            // permission message only until the first such line is counted.
            int minNonBlankLinesCount = 3;
            while (( line = reader.readLine() ) != null) {

                if (!line.isEmpty() && minNonBlankLinesCount == 3) {
                    checkSudoPermission(commandString, line);
                }

                // Only the first timeout line is remembered, and it is not counted. For example, a
                // timeout line followed by two long lines leaves the count at 1 and throws, while
                // three long lines bring it to 0 and stop the loop. A timeout line that comes
                // after those three is never read.
                if (timeoutErrorLine == null && line.contains(TIMEOUT_ERROR)) {
                    timeoutErrorLine = line;
                } else if(line.length() > 10) {
                    minNonBlankLinesCount--;
                    if (minNonBlankLinesCount == 0) {
                        break;
                    }
                }
            }
            if (timeoutErrorLine != null && minNonBlankLinesCount > 0) {
                String errorMessage = "STDOUT contains time out error: " + timeoutErrorLine;
                throw new DataSourceErrorException(DataSourceErrorType.INCONSISTENT_DATA, errorMessage, errorMessage);
            }
        } catch(DataSourceErrorException de) {
            // Validation errors propagate; any other exception while reading stdout is caught
            // below and the response is accepted.
            throw de;
        } catch(Exception e) {

        }
    }
}
