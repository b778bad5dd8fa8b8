/*
 * Builds the live SSH client that RecordingSSHClient wraps when it is not simulating.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl.recording;

import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.nio.charset.Charset;

public interface SSHClientFactory {
	public SSHClient createSSHClient(Charset charset, String logPrefix, int numberOfAttempts);
}
