/*
 * Checked RMI exception with a message and cause, raised by remote logger operations.
 */
package com.seldania.sanscreen.remotelogger.server.sessions;

import java.rmi.RemoteException;

public class RemoteLoggerException extends RemoteException {

	public RemoteLoggerException(String msg, Throwable cause) {
		super(msg, cause);
	}
}
