package com.seldania.sanscreen.acquisition.ssh.client.impl.recording;

import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.jsch.SSHClientExecuteUsingInteractiveShell;
import com.seldania.sanscreen.acquisition.ssh.client.impl.util.LoginResponseHandler;

import java.nio.charset.Charset;

/**
 * Builds clients that run commands through an interactive shell. The banner timeout and login
 * handler are handed unchanged to every client created.
 */
public class SSHClientFactoryExecuteUsingInteractiveShell extends SSHClientFactoryJSCH {

	private final int bannerTimeout;
	private final LoginResponseHandler loginResponseHandler;

	/**
	 * 
	 * Creates a factory of SSH clients that execute commands using an
	 * interactive shell
	 * 
	 * @param bannerTimeout
	 *            timeout for reading the banner
	 * @param loginResponseHandler
	 *            handler of the login responses, may be null
	 */
	public SSHClientFactoryExecuteUsingInteractiveShell(int bannerTimeout, LoginResponseHandler loginResponseHandler) {
		this.bannerTimeout = bannerTimeout;
		// May be null; it is passed on as given.
		this.loginResponseHandler = loginResponseHandler;
	}

	public SSHClientFactoryExecuteUsingInteractiveShell(int bannerTimeout) {
		// Creates clients with no login response handler.
		this(bannerTimeout, null);
	}

	@Override
	public SSHClient createSSHClient(Charset charset, String logPrefix, int numberOfAttempts) {
		return new SSHClientExecuteUsingInteractiveShell(charset, logPrefix, numberOfAttempts, bannerTimeout,
				loginResponseHandler);
	}

}
