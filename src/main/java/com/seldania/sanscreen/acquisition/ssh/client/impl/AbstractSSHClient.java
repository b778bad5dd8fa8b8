/*
 * Gives SSH clients shared short login overloads that fill in default port and timeout, and keeps
 * an environment table in a protected field.
 */
package com.seldania.sanscreen.acquisition.ssh.client.impl;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.ssh.client.SSHClient;

import java.util.Hashtable;

public abstract class AbstractSSHClient implements SSHClient {
	
	protected Hashtable env;
	
	
	@Override
	public void login(String user, String password, String host)
			throws DataSourceErrorException {
		
		// Delegates to the full-argument form, which each concrete client supplies.
		login(user, password, host, DEFAULT_SSH_PORT, DEFAULT_TIEMOUT);
	}
	
	@Override
	public void login(String user, String host) throws DataSourceErrorException {
		
		login(user, host, DEFAULT_SSH_PORT, DEFAULT_TIEMOUT);
	}
	

	@Override
	public void setEvironmentVariables(Hashtable env) {
		this.env = env;
	}
}
