package com.seldania.sanscreen.acquisition.framework.datasource;

import java.util.Collections;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents the result of a test performed on a package.
 */
public class PackageTestResult
{

    /**
     * A result built with a null Result makes isFailed, isPassed and isWarning all return false.
     */
    public enum Result
    {
        WARNING, PASSED, FAILED
    }

    public static final String LOGIN_SUCCESSFUL = "Successfully logged into device";

    public static final String LOGIN_FAILED = "Failed to log into device";

    public static final String COMMAND_EXECUTION_SUCCESSFUL = "Successfully executed test command on device";

    public static final String COMMAND_EXECUTION_FAILED = "Failed to execute test command on device";

    public static final String COMMAND_RESULT_INVALID = "Invalid result from test command on device";

    public static final String DB_CONNECTION_SUCCESSFUL = "Successfully connected to the target database";

    public static final String DB_CONNECTION_FAILED = "Failed to connect to the target database";

    public static final String PING_NO_ADDRESS = "No address to ping";

    public static final String NO_MESSAGE = "No message";

    private final Result result;

    private final String message;

    /**
     * @param result
     * @param message
     */
    public PackageTestResult(final Result result, final String message)
    {
        this.result = result;
        this.message = message;
    }

    /**
     * @return the result
     */
    public Result getResult()
    {
        return this.result;
    }

    /**
     * @return the message
     */
    public String getMessage()
    {
        return this.message;
    }

    public boolean isFailed()
    {
        return this.result == Result.FAILED;
    }

    public boolean isPassed()
    {
        return this.result == Result.PASSED;
    }

    public boolean isWarning()
    {
        return this.result == Result.WARNING;
    }

    /**
     * The list is immutable and holds only this result.
     */
    public List<PackageTestResult> asList()
    {
        return Collections.singletonList(this);
    }

    /**
     * @return A test result that indicates the credentials provided were valid.
     */
    public static PackageTestResult loginSuccessful()
    {
        return passed(LOGIN_SUCCESSFUL);
    }

    /**
     * @return A test result that indicates the credentials provided were
     *         invalid.
     */
    public static PackageTestResult loginFailed()
    {
        // Passing null details yields just the standard message with a trailing period.
        return loginFailed(null);
    }

    /**
     * @param details Details relating to test failure
     * @return A test result that indicates the credentials provided were
     *         invalid.
     */
    public static PackageTestResult loginFailed(final String details)
    {
        return failed(LOGIN_FAILED, details);
    }

    /**
     * @return A test result that indicates the test command used to validate
     *         the data source executed successfully.
     */
    public static PackageTestResult commandExecutionSuccessful()
    {
        return passed(COMMAND_EXECUTION_SUCCESSFUL);
    }

    /**
     * @return A test result that indicates the test command used to validate
     *         the data source did not execute successfully.
     */
    public static PackageTestResult commandExecutionFailed()
    {
        return commandExecutionFailed(null);
    }

    /**
     * @param details Details relating to test failure
     * @return A test result that indicates the test command used to validate
     *         the data source did not execute successfully.
     */
    public static PackageTestResult commandExecutionFailed(final String details)
    {
        return failed(COMMAND_EXECUTION_FAILED, details);
    }

    /**
     * @return A test result that indicates the result of the test command was
     *         invalid.
     */
    public static PackageTestResult commandResultInvalid()
    {
        return commandResultInvalid(null);
    }

    /**
     * @param details Details relating to test failure
     * @return A test result that indicates the result of the test command was
     *         invalid.
     */
    public static PackageTestResult commandResultInvalid(final String details)
    {
        return failed(COMMAND_RESULT_INVALID, details);
    }

    /**
     * @return A test result that indicates a successful connection to the
     *         database.
     */
    public static PackageTestResult dbConnectionSuccessful()
    {
        return passed(DB_CONNECTION_SUCCESSFUL);
    }

    /**
     * @return A test result that indicates the data source was not able to
     *         establish a connection to the database.
     */
    public static PackageTestResult dbConnectionFailed()
    {
        return dbConnectionFailed(null);
    }

    /**
     * @param details Details relating to test failure
     * @return A test result that indicates the data source was not able to
     *         establish a connection to the database.
     */
    public static PackageTestResult dbConnectionFailed(final String details)
    {
        return failed(DB_CONNECTION_FAILED, details);
    }

    /**
     * @param message Message relating to test success
     * @return A test result that indicates success and the provided message
     */
    public static PackageTestResult passed(final String message)
    {
        return passed(message, null);
    }

    /**
     * @param message Message relating to test success
     * @param details Details associated with the test success
     * @return A test result that indicates success and the provided message
     */
    public static PackageTestResult passed(final String message, final String details)
    {
        return new PackageTestResult(Result.PASSED, formatMessage(message, details));
    }

    /**
     * @param message Message relating to test warning
     * @return A test result that indicates warning and the provided message
     */
    public static PackageTestResult warning(final String message)
    {
        return warning(message, null);
    }

    /**
     * @param message Message relating to test warning
     * @param details Details associated with the test warning
     * @return A test result that indicates warning and the provided message
     */
    public static PackageTestResult warning(final String message, final String details)
    {
        return new PackageTestResult(Result.WARNING, formatMessage(message, details));
    }

    /**
     * @param message Message relating to test failure
     * @return A test result that indicates failure and the provided message
     */
    public static PackageTestResult failed(final String message)
    {
        return failed(message, null);
    }

    /**
     * @param message Message relating to test failure
     * @param details Details associated with the test failure
     * @return A test result that indicates failure and the provided message
     */
    public static PackageTestResult failed(final String message, final String details)
    {
        return new PackageTestResult(Result.FAILED, formatMessage(message, details));
    }

    /**
     * @param message Message relating to test
     * @param details Details associated with the test
     */
    public static String formatMessage(final String message, final String details)
    {
        // Both parts are trimmed and joined with " - ". For example, ("Failed to log into device",
        // " bad password ") gives "Failed to log into device - bad password." With a blank
        // message, the details alone are used. When both are blank, the result is "No message.".
        StringBuilder formattedMessage = new StringBuilder();
        if (StringUtils.isBlank(message))
        {
            if (StringUtils.isBlank(details))
            {
                formattedMessage.append(NO_MESSAGE);
            }
            else
            {
                formattedMessage.append(details.trim());
            }
        }
        else
        {
            formattedMessage.append(message.trim());
            if (StringUtils.isNotBlank(details))
            {
                formattedMessage.append(" - ").append(details.trim());
            }
        }
        // The builder is never empty here because NO_MESSAGE fills the blank case, so the index is
        // in range. A period is added only after a letter or digit, so "timeout)" or "done." are
        // left unchanged.
        if (Character.isLetterOrDigit(formattedMessage.charAt(formattedMessage.length() - 1)))
        {
            formattedMessage.append('.');
        }
        return formattedMessage.toString();
    }

}
