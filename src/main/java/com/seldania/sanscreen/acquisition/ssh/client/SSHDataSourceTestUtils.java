package com.seldania.sanscreen.acquisition.ssh.client;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryExecuteUsingInteractiveShell;
import com.seldania.sanscreen.acquisition.ssh.client.impl.recording.SSHClientFactoryJSCH;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.LoginResponseHandler;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Utility class that allow different types of SSHDataSources, to test whether the provided 
 * information can login correctly and test whether a given command works.
 *
 */
public class SSHDataSourceTestUtils{
	
	private static final Logger logger = Logger.getLogger(SSHDataSourceTestUtils.class);
	
	/**
	 * Serves both as the default test timeout and as the interactive factory's constructor
	 * argument, whatever timeout the caller passes.
	 */
	public static final int BANNER_TIMEOUT = 5000;

	/**
	 * Validates if a result returned by a command is valid or not. 
	 *
	 */
	public interface CommandValidation {
		/**
		 * Called only when stderr is blank and the exit code is 0. Any exception thrown here is
		 * reported as commandExecutionFailed with its message.
		 */
		boolean isValid(final CommandResult result) throws Exception;
	}

	private SSHDataSourceTestUtils() {
		// This is a utility class only, so disable instantiation
	}

	/**
	 * Tests if SSH credentials work to login into the appropriate machine.
	 * @param fooundationConfiguration
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLogin(FoundationConfiguration fooundationConfiguration) {
		return testSSHLogin(fooundationConfiguration, false);
	}
	
	/**
	 * Tests if SSH credentials work to login into the appropriate machine.
	 * @param fooundationConfiguration
	 * @param isNewSSHInterface whether an interactive shell is used
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLogin(FoundationConfiguration fooundationConfiguration, boolean isNewSSHInterface) {
		return testSSHLoginAndCommand(fooundationConfiguration, null, null, isNewSSHInterface, null);
	}
	
	/**
	 * Tests if SSH credentials along with private key work to login into the appropriate machine.
	 * @param fooundationConfiguration
	 * @param hostKeyFileName the private key file used to login
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLogin(FoundationConfiguration fooundationConfiguration, String hostKeyFileName) {
		return testSSHLoginAndCommand(fooundationConfiguration, null, null, false, hostKeyFileName);
	}
	/**
	 * Tests if SSH credentials work, and if a command can be successful executed.
	 * @param fooundationConfiguration
	 * @param command the command to execute that is used to test the connection. 
	 * If null is passed, only the login results will be returned. If empty, it is 
	 * assumed that only login results should be tested.
	 * @param commandValidation this is executed to determine if the command result is valid or not.
	 * For example, a script may return rc=0, but not be considered successful.
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLoginAndCommand(FoundationConfiguration fooundationConfiguration, final String command, final CommandValidation commandValidation) {
		return testSSHLoginAndCommand(fooundationConfiguration, command, commandValidation, false, null);
	}

	/**
	 * Tests if SSH credentials work, and if a command can be successfully executed.
	 * @param fooundationConfiguration
	 * @param command the command to execute that is used to test the connection. 
	 * If null is passed, only the login results will be returned. If empty, it is 
	 * assumed that only login results should be tested.
	 * @param commandValidation this is executed to determine if the command result is valid or not.
	 * For example, a script may return rc=0, but not be considered successful.
	 * @param isNewSSHInterface whether an interactive shell is used.
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLoginAndCommand(FoundationConfiguration fooundationConfiguration, final String command,
																 final CommandValidation commandValidation, boolean isNewSSHInterface) {
		return testSSHLoginAndCommand(fooundationConfiguration, command, commandValidation, isNewSSHInterface, null);
	}
	/**
	 * Tests if SSH credentials work, and if a command can be successfully executed.
	 * To test the results a custom validation interface is used. For example, a script 
	 * may return rc=0, but not be considered successful.
	 * @param fooundationConfiguration
	 * @param command the command to execute that is used to test the connection. 
	 * If null is passed, only the login results will be returned. If empty, it is 
	 * assumed that only login results should be tested.
	 * @param commandValidation this is executed to determine if the command result is valid or not.
	 * @param isNewSSHInterface whether an interactive shell is used.
	 * @param privateKeyFileName the private key file used to login, or null
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLoginAndCommand(FoundationConfiguration fooundationConfiguration, final String command,
																 final CommandValidation commandValidation, boolean isNewSSHInterface, final String privateKeyFileName) {
		return testSSHLoginAndCommand(fooundationConfiguration, command, commandValidation, isNewSSHInterface, privateKeyFileName, BANNER_TIMEOUT);
	}	

	/**
	 * Tests if SSH credentials work, and if a command can be successfully executed.
	 * @param foundationConfiguration
	 * @param command the command to execute that is used to test the connection. 
	 * If null is passed, only the login results will be returned. If empty, it is 
	 * assumed that only login results should be tested.
	 * @param commandValidation this is executed to determine if the command result is valid or not.
	 * @param isNewSSHInterface whether an interactive shell is used.
	 * @param testTimeOut the time-out that will be used during ssh-operation.
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLoginAndCommand(FoundationConfiguration foundationConfiguration, final String command,
			final CommandValidation commandValidation, boolean isNewSSHInterface, final int testTimeOut) {
		return testSSHLoginAndCommand(foundationConfiguration, command, commandValidation, isNewSSHInterface, null, testTimeOut);
	}

	/**
	 * Tests if SSH credentials work, and if a command can be successfully executed.
	 * Allows to specify a custom time-out for testing.
	 * @param foundationConfiguration
	 * @param command the command to execute that is used to test the connection. 
	 * If null is passed, only the login results will be returned. If empty, it is 
	 * assumed that only login results should be tested.
	 * @param commandValidation this is executed to determine if the command result is valid or not.
	 * For example, a script may return rc=0, but not be considered successful.
	 * @param isNewSSHInterface whether an interactive shell is used.
	 * @param privateKeyFileName the private key file used to login, or null
	 * @param testTimeOut the time-out that will be used during ssh-operation.
	 * @return The result of the test.
	 */
	public static List<PackageTestResult> testSSHLoginAndCommand(FoundationConfiguration foundationConfiguration, final String command,
			final CommandValidation commandValidation, boolean isNewSSHInterface, final String privateKeyFileName, final int testTimeOut) {
		// The login outcome always comes first, followed by at most one command outcome. When
		// login fails, the list holds only the loginFailed entry.
		final List<PackageTestResult> testResults = new ArrayList<PackageTestResult>(2);
		SSHClient client = null;
		try {
			client = createSSHClient(foundationConfiguration, isNewSSHInterface, privateKeyFileName);
			testResults.add(PackageTestResult.loginSuccessful());
			// Test issuing the command
			if (StringUtils.isNotEmpty(command)) {
				// testSSHCommand catches every exception, so the catch below sees only failures
				// from creating or logging in the client.
				testResults.add(testSSHCommand(client, command, commandValidation, testTimeOut));
			}
		}
		catch (DataSourceErrorException e) {
			// Runtime exceptions are not caught here; they propagate after the finally block logs
			// out.
			testResults.add(PackageTestResult.loginFailed(e.getMessage()));
		}
		finally {
			// client stays null when creation fails, and logoutQuietly does nothing for null.
			SSHDataSourceTestUtils.logoutQuietly(client);
		}
		return testResults;
	}

	/**
	 * Create an {@link SSHClient} to the {@link FoundationConfiguration} passed in.  This will <em>log in</em> to the
	 * SSH connection using the {@code login()} method.  This method will fail
	 * if the {@link SSHClient} cannot be created to the device as per the configuration.
	 * @param fooundationConfiguration The configuration to be used.
	 * @param useInteractive If set to true, the {@link SSHClient} that connects uses an interactive shell.
	 * @param privateKeyFileName The name of the file contining a private key for connection.  If this key is specified, it will be added using {@code addIdendity()} <em>before</em> calling {@code login()}.
	 * @param loginResponseHandler The handler passed to the interactive shell factory.
	 * @return SSH Client.
	 * @throws DataSourceErrorException In any case the connection fails.
	 */
	public static SSHClient createSSHClient(FoundationConfiguration fooundationConfiguration, boolean useInteractive, String privateKeyFileName, final LoginResponseHandler loginResponseHandler) throws DataSourceErrorException {
		// loginResponseHandler is used only on the interactive path and is ignored otherwise.
		final SSHClientFactoryJSCH sshClientFactory;
		if ( useInteractive ) {
			sshClientFactory = new SSHClientFactoryExecuteUsingInteractiveShell(BANNER_TIMEOUT, loginResponseHandler);
		} else {
			sshClientFactory = new SSHClientFactoryJSCH();
		}
		SSHClient client = sshClientFactory.createSSHClient(null, SSHDataSourceTestUtils.class.getSimpleName(), 1);
		// The key is registered for the same IP used to log in below, and it must be added before
		// login.
		if( privateKeyFileName != null ){
			if (logger.isDebugEnabled()) {
				logger.debug("Using private key to login.");
			}
			client.addIdendity(privateKeyFileName, fooundationConfiguration.getIP());
		}
		client.login(fooundationConfiguration.getUser(), fooundationConfiguration.getPassword(), fooundationConfiguration.getIP());
		return client;
	}

	/**
	 * A thin wrapper that calls <em>without</em> a {@link LoginResponseHandler}.  This will call the overloaded method that takes
	 * a {@code LoginResponseHandler} object passing in {@code null}.
	 *
	 * @param fooundationConfiguration The configuration to be used.
	 * @param isNewSSHInterface If set to true, the {@link SSHClient} that connects uses an interactive shell.
	 * @param privateKeyFileName The name of the file contining a private key for connection.  If this key is specified, it will be added using {@code addIdendity()} <em>before</em> calling {@code login()}.
	 * @return SSH Client.
	 * @throws DataSourceErrorException In any case the connection fails.
	 */
	public static SSHClient createSSHClient(FoundationConfiguration fooundationConfiguration,
											boolean isNewSSHInterface, String privateKeyFileName) throws DataSourceErrorException {
		return createSSHClient( fooundationConfiguration, isNewSSHInterface, privateKeyFileName, null );
	}

	/**
	 * Only DataSourceErrorException is swallowed, and the warning omits the exception itself.
	 * Runtime exceptions from logout still propagate.
	 */
	public static void logoutQuietly(SSHClient client) {
		if (client != null) {
			try {
				client.logout();
			}
			catch (DataSourceErrorException e) {
				logger.warn("Unable to logout of SSH connection during data source test");
			}
		}
	}

	/**
	 * Checks run in a fixed order: non-blank stderr first, even with exit code 0, then a non-zero
	 * exit code, then the validator. Never returns null, since every branch assigns a result.
	 */
	public static PackageTestResult testSSHCommand(SSHClient client,
			String command, CommandValidation commandValidation, int testTimeOut) {
		PackageTestResult commandTest = null;
		try {
			final CommandResult result = client.execute(command, testTimeOut);
			final String errors = result.getErrOutput();
			// It's possible an SSH command returns an exit code of 0 
			// and still return an invalid result, or if there are errors,
			// notify the user of the commend error
			if (StringUtils.isNotBlank(errors)) {
				commandTest = PackageTestResult.commandExecutionFailed(errors);
			}
			else if ((result.getExitCode()!=0) || (!(commandValidation.isValid(result)))) {
				commandTest = PackageTestResult.commandResultInvalid();
			}
			else {
				commandTest = PackageTestResult.commandExecutionSuccessful();
			}

		} catch (final Exception e) {
			commandTest = PackageTestResult.commandExecutionFailed(e
					.getMessage());
		}
		return commandTest;
	}
}
