/*
 * Carries one categorized data source error with two texts, a gui message and a log message, plus
 * an error detail, a device key and an optional cause. Each factory and public constructor either
 * takes an EnhancedErrorDetail directly or builds a default one from the gui message, so the
 * detail is non-null except after the protected no-arg constructor or
 * setEnhancedErrorDetail(null). getMessage, getLogMessage, printToBuffer and printToLog all read
 * from that detail, the type and the log message to render text for the GUI, log files and text
 * buffers.
 */
package com.seldania.sanscreen.acquisition.framework.datasource;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

/**
 * Exception that indicates that a error with a given data source occurred.
 *
 */
public class DataSourceErrorException extends Exception {
	protected static final String crlf = System.getProperty("line.separator");
	private EnhancedErrorDetail enhancedErrorDetail;
	private DataSourceErrorType type;
	private String logMessage;
	private String deviceKey;

	protected DataSourceErrorException() {
		super();
	}

	/**
	 * Create exception enhanced error details from enhanceErrorDetail
	 *
	 * @param type
	 * @param logMessage
	 * @param enhancedErrorDetail
	 * @return
	 */
	public static DataSourceErrorException createWithEnhanced(DataSourceErrorType type, String logMessage,
			EnhancedErrorDetail enhancedErrorDetail) {
		// The detail must not be null, because the protected constructor reads its gui message and
		// device name straight away; the detail's device name also becomes the device key.
		return new DataSourceErrorException(type, enhancedErrorDetail, logMessage, null);
	}

	/** create with enhanced error detail and cause */
	public static DataSourceErrorException createWithEnhanced(DataSourceErrorType type, String logMessage,
			EnhancedErrorDetail enhanceErrorDetail, Throwable cause) {
		return new DataSourceErrorException(type, enhanceErrorDetail, logMessage, cause);
	}

	/** create without enhanced error detail defaults to defaultMessage.html */
	public static DataSourceErrorException createWithoutEnhanced(DataSourceErrorType type, String guiMessage,
			String logMessage) {
		// No device key is set on this path, so getLogMessage returns the plain log message until
		// setDeviceKey is called.
		return new DataSourceErrorException(type, guiMessage, logMessage);
	}

	/** create without enhanced error detail defaults to defaultMessage.html with cause */
	public static DataSourceErrorException createWithoutEnhanced(DataSourceErrorType type, String guiMessage,
			String logMessage, Throwable cause) {
		return new DataSourceErrorException(type, guiMessage, logMessage, cause);
	}

	/** createWithoutEnhanced with cause and shortDescription */
	public static DataSourceErrorException createWithoutEnhanced(DataSourceErrorType type, String guiMessage,
			String logMessage, Throwable cause, String shortDescription) {
		return new DataSourceErrorException(type, guiMessage, logMessage, cause, shortDescription);
	}

	/**
	 * Chains to the five-argument constructor with a null cause and a null short description.
	 */
	public DataSourceErrorException(DataSourceErrorType type, String guiMessage, String logMessage) {
		this(type, guiMessage, logMessage, null);
	}

	public DataSourceErrorException(DataSourceErrorType type, String guiMessage, String logMessage, Throwable cause) {
		this(type, guiMessage, logMessage, cause, null);
	}

	/**
	 *
	 * @param type
	 * @param guiMessage
	 * @param logMessage
	 * @param cause
	 * @param shortDescription
	 */
	public DataSourceErrorException(DataSourceErrorType type, String guiMessage, String logMessage, Throwable cause,
			String shortDescription) {
		// guiMessage becomes the Throwable message, but getMessage answers from the detail built
		// just below, which carries the same gui message.
		super(guiMessage, cause);
		this.type = type;
		this.logMessage = logMessage;
		// Create a default enhanced error detail message
		this.enhancedErrorDetail = new EnhancedErrorDetail("defaultMessage.html", null, guiMessage, shortDescription);
	}

	/**
	 * True after every factory and public constructor; false only after the no-arg constructor or
	 * a null passed to setEnhancedErrorDetail.
	 */
	public boolean containsEnhancedErrorDetail() {
		return enhancedErrorDetail != null;
	}

	/** getEnhancedErrorDetail resolves and returns the templated string */
	public String getEnhancedErrorDetail() {
		if (enhancedErrorDetail == null)
			return null;
		return enhancedErrorDetail.getMessage();
	}

	public DataSourceErrorType getType() {
		return type;
	}

	@Override
	public String getMessage() {
		// The gui message of the enhanced error detail takes precedence over the exception message.
		if (enhancedErrorDetail != null) {
			return enhancedErrorDetail.getGuiMessage();
		} else {
			return super.getMessage();
		}
	}

	/**
	 * Add the device key to the logMessage
	 *
	 * @return
	 */
	public String getLogMessage() {
		// Fallback order: no log message gives getMessage(), a log message without a device key is
		// returned as is, and both together give a prefix, e.g. device key "sw1" and log message
		// "timeout" give "[Device name sw1]: timeout".
		if (logMessage == null)
			return getMessage();

		if (deviceKey == null)
			return logMessage;

		return "[Device name " + deviceKey + "]: " + logMessage;
	}

	public void printToBuffer(StringBuilder sb) {
		// Writes one line such as " [Decryption Failure] - msg (msg)" for a DECRYPTION error whose
		// gui and log messages are both "msg"; the bracketed part is the type's fixed text.
		sb.append(" [").append(getType().getMessage()).append("] - ").append(getMessage())
				.append(getLogMessage() != null ? " (" + getLogMessage() + ")" : "").append(crlf);

		if (enhancedErrorDetail != null) {
			sb.append(enhancedErrorDetail.getMessage()).append(crlf);
		}

		// The stack frames follow the summary line and the rendered detail.
		printStackStraceToBuffer(sb, this);
	}

	/**
	 * Writes e's frames, then walks the cause chain, giving each cause a "Caused By:" header
	 * before its frames, until getCause returns null.
	 */
	public static void printStackStraceToBuffer(StringBuilder sb, Throwable e) {
		for (StackTraceElement stackTraceElement : e.getStackTrace()) {
			sb.append("\t").append(stackTraceElement.toString()).append(crlf);
		}

		Throwable cause = e.getCause();
		while (cause != null) {
			sb.append("Caused By: ").append(cause.toString()).append(crlf);
			for (StackTraceElement stackTraceElement : cause.getStackTrace()) {
				sb.append("\t").append(stackTraceElement.toString()).append(crlf);
			}
			cause = cause.getCause();
		}
	}

	/**
	 * Print To Log
	 *
	 * @param logger
	 * @param dataSourceName
	 */
	public void printToLog(Logger logger, String dataSourceName) {
		// Only ERROR and FATAL types pass this exception to the logger, so only they log a stack
		// trace; WARN types such as CONFIGURATION log just the one-line text.
		Exception expToLog = getType().getReportLevel() == Level.ERROR
				|| getType().getReportLevel() == Level.FATAL ? this : null;
		logger.log(getType().getReportLevel(), dataSourceName + " [" + getType().getMessage() + "] - " + getMessage()
				+ (getLogMessage() != null ? " (" + getLogMessage() + ")" : ""), expToLog);
	}

	protected DataSourceErrorException(DataSourceErrorType type, EnhancedErrorDetail enhanceErrorDetail,
			String logMessage, Throwable cause) {
		super(enhanceErrorDetail.getGuiMessage(), cause);
		this.type = type;
		this.logMessage = logMessage;
		this.enhancedErrorDetail = enhanceErrorDetail;
		this.deviceKey = enhanceErrorDetail.getDeviceName();
	}

	protected void setEnhancedErrorDetail(EnhancedErrorDetail enhancedErrorDetail) {
		this.enhancedErrorDetail = enhancedErrorDetail;
	}

	/**
	 * Hands the package to the detail's template converter; does nothing when there is no detail.
	 */
	protected void setPackage(final PollingPackage pakage) {
		if (enhancedErrorDetail != null) {
			enhancedErrorDetail.getTemplateConverter().setThePackage(pakage);
		}
	}

	protected void setType(DataSourceErrorType type) {
		this.type = type;
	}

	protected void setLogMessage(String logMessage) {
		this.logMessage = logMessage;
	}

	public void setDeviceKey(String deviceKey) {
		this.deviceKey = deviceKey;
	}

	public String getDeviceKey() {
		return deviceKey;
	}

	/**
	 * On the default-detail path this is the shortDescription constructor argument, so it is null
	 * unless the five-argument form was used.
	 */
	public String getShortDescription() {
		return enhancedErrorDetail == null ? null : enhancedErrorDetail.getShortDescription();
	}

}
