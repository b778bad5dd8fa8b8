/*
 * Default factory: builds an SSHClientJSCH, passing the charset, log prefix and attempt count
 * through unchanged.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.recording;

import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;
import com.seldania.sanscreen.acquisition.ssh.client.impl.jsch.SSHClientJSCH;

import java.nio.charset.Charset;

/**
 * The interactive-shell factory extends this class and overrides createSSHClient.
 */
public class SSHClientFactoryJSCH implements SSHClientFactory {

	@Override
	public SSHClient createSSHClient(Charset charset, String logPrefix, int numberOfAttempts) {
		return new SSHClientJSCH(charset, logPrefix, numberOfAttempts);
	}

}
