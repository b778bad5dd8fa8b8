/*
 * Remote EJB contract for shipping log output to the server: formatted log content, batches of
 * log4j events per file, or whole log files.
 */
package com.seldania.sanscreen.remotelogger.server.sessions;

import java.util.List;

import javax.ejb.Remote;

import org.apache.logging.log4j.core.LogEvent;

@Remote
public interface RemoteLoggerSession {

	/**
	 * Portable global JNDI name clients look up to get this bean's remote view.
	 */
	static final String JNDI_NAME = "java:global/compose/RemoteLoggerSessionEJB!com.seldania.sanscreen.remotelogger.server.sessions.RemoteLoggerSession";

	void log(String appName, String logLevel, byte[] logLayoutContent) throws RemoteLoggerException;

	void log(String appName, String fileName, List<LogEvent> logEvents);

	void logFile(String appName, byte[] logFileBytes) throws RemoteLoggerException;

	void clearAll();
}
