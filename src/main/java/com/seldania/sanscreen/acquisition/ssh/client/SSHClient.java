package com.seldania.sanscreen.acquisition.ssh.client;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

import java.util.Hashtable;
import java.util.regex.Pattern;

/**
 * SSHDataSourceTestUtils calls addIdendity before login, and calls logout from a finally block
 * even when the command fails.
 */
public interface SSHClient {

	public static final int DEFAULT_SSH_PORT = 22;
	public static final int DEFAULT_TIEMOUT = 5000;

	void login(String user, String password, String hostname, int port,
			int promptTimeout) throws DataSourceErrorException;

	/**
	 * This is the only login overload SSHDataSourceTestUtils calls, so the test timeout never
	 * applies to logging in.
	 */
	void login(String user, String password, String hostname) throws DataSourceErrorException;

	/**
	 * Logins without an explicit remote host name.
	 * @param user
	 * @param password
	 * @param port
	 * @param promptTimeout
	 * @throws DataSourceErrorException
	 */
	void login(String user, String password, int port,
			int promptTimeout) throws DataSourceErrorException;

	/**
	 * Logins using the private key provided in the file name.
	 * @param user
	 * @param password
	 * @param hostname
	 * @param port
	 * @param promptTimeout
	 * @param keyFileName
	 * @throws DataSourceErrorException
	 */
	void login(String user, String password, String hostname, int port,
			int promptTimeout, String keyFileName) 
			throws DataSourceErrorException;

	void login(String user, String password, String hostname, int port,
			int promptTimeout, String keyFileName, boolean usesInteractiveShell) 
			throws DataSourceErrorException;
	
	void login(String user, String password)
			throws DataSourceErrorException;

	/**
	 * Adds a private key identity to be used when logging in to the host.
	 * @param prvKeyFileName
	 * @param hostname
	 */
	void addIdendity(String prvKeyFileName, String hostname)
			throws DataSourceErrorException;


	/**
	 * Copies using SCP, a local file to a remote directory
	 * @param localLocation local file name
	 * @param remoteDirectory remote directory to copy to
	 * @throws DataSourceErrorException
	 */
	public void copyFileUsingSCP(final String localLocation, final String remoteDirectory) 
		throws DataSourceErrorException;
	
	/**
	 * Logs out of the currently open session
	 */
	void logout() throws DataSourceErrorException;

	/**
	 * SSHDataSourceTestUtils passes its testTimeOut as promptTimeout. Exceptions thrown here are
	 * reported there as command failures, not login failures.
	 */
	CommandResult execute(String command, int promptTimeout)
			throws DataSourceErrorException;

	/**
	 * Executes a command that requires a sudo password. Will also handle a challenge for that password.
	 * @param cmd
	 * @param timeout
	 * @param pattern
	 * @param promptEntry
	 * @throws DataSourceErrorException
	 */
	CommandResult executeAndHandleSudoChallenge(String cmd, int timeout, Pattern pattern,
			String promptEntry) throws DataSourceErrorException;

	void executeRaw(byte[] raw) throws DataSourceErrorException;

	void cancel();

	/**
	 * Sets environment variables for the current terminal session.
	 * @param environmentVariables
	 */
	public void setEvironmentVariables(Hashtable environmentVariables);
}
