/*
 * Runs commands over one persistent interactive shell channel rather than a separate channel per
 * command. Login first performs the parent session login, then opens and connects a shell channel,
 * sizes its terminal and wraps its streams in an InteractiveShell that all later command calls
 * share. The startup output is then either drained for the banner timeout or passed to an optional
 * response handler. Logout closes both streams before the parent ends the session, and SCP copies
 * are refused.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.jsch;

import com.jcraft.jsch.Channel;
import com.jcraft.jsch.ChannelShell;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.ssh.client.CommandResult;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.InteractiveShell;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.LoginResponseHandler;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class SSHClientExecuteUsingInteractiveShell extends SSHClientJSCH  implements SSHClient {

	private static final Logger logger = Logger.getLogger(SSHClientExecuteUsingInteractiveShell.class);
	private final String logPrefix;
	private final int bannerTimeout;
	/**
	 * Optional; when null, login discards the startup output instead of passing the shell to a
	 * handler.
	 */
	private final LoginResponseHandler loginResponseHandler;
	
	private OutputStream shellOutStream = null;
	private InputStream shellInputStream = null;
	/**
	 * Assigned during login; while still null, the execute methods reject calls as not logged in.
	 */
	private InteractiveShell interactiveShell = null;
	

	public SSHClientExecuteUsingInteractiveShell(Charset charset, String logPrefix, int retries, int bannerTimeout, LoginResponseHandler loginResponseHandler) {
		
		super(charset, logPrefix, retries);
		
		this.logPrefix = logPrefix;
		this.bannerTimeout = bannerTimeout;
		this.loginResponseHandler = loginResponseHandler;
	}	
	
	public SSHClientExecuteUsingInteractiveShell(Charset charset, String logPrefix, int retries, int bannerTimeout) {
		
		// Without a handler, login only clears the startup output.
		this(charset, logPrefix, retries, bannerTimeout, null);
	}
	
	
	/**
	 * Will login using JSCH library and open an interactive shell channel
	 * @param user login user
	 * @param password password
	 * @param host host IP of host to login in to
	 * @param port port to connect to
	 * @param timeout timeout in milli-seconds
	 */
	@Override
	public synchronized void login(String user, String password, String host, int port, int timeout) throws DataSourceErrorException {
		
		// Failures in the session login propagate directly, since this call sits outside the
		// channel try block.
		super.login(user, password, host, port, timeout);
		try {
			// Opened on the session created by the parent login above.
			Channel channel = getSession().openChannel("shell");

		    channel.connect();
			if (logger.isDebugEnabled())
				logger.debug(logPrefix + " channel connected");

		    ((ChannelShell) channel).setPtySize(1024, 25, 640, 480);
			if (logger.isDebugEnabled())
				logger.debug(logPrefix + " terminal size set");

		    // In JSch the channel's output stream feeds the remote shell and its input stream
		    // reads what the shell prints.
		    this.shellOutStream = channel.getOutputStream();

		    this.shellInputStream = channel.getInputStream();

		    this.interactiveShell = new InteractiveShell(shellInputStream, shellOutStream, logPrefix, loginCredentials.getConnectString());
		    
		    if(loginResponseHandler == null) {
		    
				// Discards startup output for up to bannerTimeout so it does not mix into the
				// first command's output.
				interactiveShell.clearInputStream(bannerTimeout);
				
				return;
			} else {
				try {
					loginResponseHandler.handleResponse(interactiveShell);
					// all went well return
					
					return;
					
				} catch (IOException e) {
					
					// Thrown inside the outer try, so the catch below rewraps it as a CONNECTING
					// error.
					throw new DataSourceErrorException(
							DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, "Error retrieving data from " + host,
							"Error retrieving data from " + host, e);
				}
			}
		} catch (Exception e) {
			// Any failure while opening, connecting or configuring the channel, or from the
			// handler, lands here; the details record host, port, user, timeout and channel type.
			EnhancedErrorDetail eed = new EnhancedErrorDetail("setupChannel.html", loginCredentials.getHost() , "Error setting up shell channel:" + loginCredentials.getConnectString()+ " " + e.getMessage());
			eed.addParam("ip", loginCredentials.getHost());
			eed.addParam("port", String.valueOf(loginCredentials.getPort()));
			eed.addParam("user", loginCredentials.getUser());
			eed.addParam("timeout", String.valueOf(loginCredentials.getTimeout()));
			eed.addParam("channelType", "shell");
			throw  DataSourceErrorException.createWithEnhanced(
					DataSourceErrorType.CONNECTING, "Error setting up shell channel:" + loginCredentials.getConnectString(), eed,
					 e);
		}
	}

	@Override
	public synchronized void logout() throws DataSourceErrorException {
		try {
			// The null checks allow logout when no shell was ever opened.
			if(shellInputStream != null) {
				shellInputStream.close();
			}
			if(shellOutStream != null) {
				shellOutStream.close();
			}
		} catch (IOException e) {
			// Throwing here skips the parent logout below.
			throw new DataSourceErrorException(
					DataSourceErrorType.CONNECTING, "Error login in to host " + loginCredentials.getConnectString(),
					"Error login in to host " + loginCredentials.getConnectString(), e);
		}
		
		// The parent ends the session only after the channel streams are closed.
		super.logout();
	}

	@Override
	public CommandResult execute(String command, int timeout) throws DataSourceErrorException {
		
		// Plain execution reuses the sudo variant with no prompt pattern and no password.
		return executeAndHandleSudoChallenge(command, timeout, null, null);
	}	
	
	@Override
	public CommandResult executeAndHandleSudoChallenge(String command, int timeout, Pattern passwordPrompt, String password) throws DataSourceErrorException {
			
		if(interactiveShell == null) {
			throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR, "Trying to execute command while not logged in", null);		
		}
		
		// Output capture, timeout and prompt matching are all done by the shared InteractiveShell.
		return interactiveShell.executeAndHandleSudoChallenge(command, timeout, passwordPrompt, password);
	}	
	
	@Override
	public void executeRaw(byte[] command) throws DataSourceErrorException {
		
		if(interactiveShell == null) {
			throw new DataSourceErrorException(
					DataSourceErrorType.INTERNAL_ERROR, "Trying to execute command while not logged in", null);		
		}

		try {
			// Bytes go straight to the shell with nothing read back, so any reply stays unread in
			// the input stream.
			shellOutStream.write(command);
		} catch (IOException e) {
			throw new DataSourceErrorException(
					DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Unable to write to output stream!", null);
		}	
	}

	@Override
	public void copyFileUsingSCP(String remoteFileName, String localFileName) throws DataSourceErrorException {
		// This client holds only a shell channel, so file copy is rejected outright.
		throw new DataSourceErrorException(DataSourceErrorType.CONNECTING, 
				"SCP not supported with SSHClientExecuteUsingInteractiveShell",
				"SCP not supported with SSHClientExecuteUsingInteractiveShell");
	}
	
}
