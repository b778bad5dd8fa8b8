package com.seldania.sanscreen.acquisition.util.common;

import java.util.Deque;
import java.util.Iterator;
import java.util.LinkedList;

import org.apache.log4j.Logger;

/**
 * The class wraps a Log4j Logger. There are two unique
 * features in this implementation:
 *
 * <ul>
 *     <li>
 *         The ability to specify a stack of prefixes that will be
 *         prepended to any log message printed within the current thread.
 *         The purpose of the prefixes is to provide context for the a
 *         particular log message.
 *     </li>
 *     <li>
 *         A reduction in the number of methods that may be called.
 *     </li>
 * </ul>
 */
public class PrefixLogger {
	
	/**
	 * The log4j logger instance being wrapped by this prefix logger
	 * instance. 
	 */
	private final Logger logger;
	
	/**
	 * The prefix stack to use when logging information for a particular
	 * acquisition activity. 
	 */
	private static final ThreadLocal<Deque<String>> prefixes = new ThreadLocal<Deque<String>>() {
		@Override
		protected Deque<String> initialValue() {
			return new LinkedList<String>();
		}
	};
	
	/**
	 * Initializes a new instance of this prefix logger. Instances are
	 * built through the {@link #getLogger(Class)} factory method.
	 * 
	 * @param logger
	 * 	The log4j logger instance being wrapped by this instance.
	 */
	private PrefixLogger(Logger logger) {
		this.logger = logger;
	}
	
	/**
	 * Factory method for producing a new prefix logger instances using
	 * the provided class as the logger's name.
	 * 
	 * @param clazz
	 * 	The class to use as the prefix logger's name.
	 * 
	 * @return
	 * 	Returns a new instance of a {@link PrefixLogger} for use with
	 * 	the specified class.
	 */
	public static PrefixLogger getLogger(Class<?> clazz) {
		// Returns a new wrapper on every call. The prefix stack is static, so all wrappers on a
		// thread share it.
		return new PrefixLogger(Logger.getLogger(clazz));
	}

	/**
	 * Retrieves the prefix stack used by the current thread.
	 * 
	 * @return
	 * 	Returns the prefix stack for the current thread.
	 */
	protected static Deque<String> getPrefixes() {
		return prefixes.get();
	}

	/**
	 * Pushes a new prefix string onto the top of the prefix stack.
	 * 
	 * @param prefix
	 * 	The prefix string to add to the prefix stack.
	 */
	public static void pushPrefix(String prefix) {
		getPrefixes().push(prefix);
	}

	/**
	 * Pushes a series of prefixes onto the prefix stack starting
	 * with the first string in the array.
	 * 
	 * @param prefixes
	 * 	An array of strings that are to be pushed onto the prefix stack.
	 */
	public static void pushPrefixes(String... prefixes) {
		Deque<String> prefixStack = getPrefixes();
		for(String prefix : prefixes) {
			// The last array element ends up on top, yet messages still print in array order,
			// because createLogMessage walks oldest first.
			prefixStack.push(prefix);
		}
	}

	/**
	 * Pops the top string out of the prefix stack.
	 * 
	 * @return
	 * 	Returns the top string value that was removed from the prefix
	 * 	stack.
	 */
	public static String popPrefix() {
		// An empty stack throws NoSuchElementException.
		return getPrefixes().pop();
	}

	/**
	 * Pops n items from the prefix stack. If you ask to pop more entries
	 * than exist, a NoSuchElementException is thrown.
	 * 
	 * @param n
	 * 	The number of prefixes to remove from the prefix stack.
	 */
	public static void popPrefixes(int n) {
		Deque<String> prefixStack = getPrefixes();
		// n <= 0 pops nothing. If the stack runs out partway, the pops already made stay done.
		while(--n >= 0) {
			prefixStack.pop();
		}
	}

	/**
	 * Retrieves a flag indicating whether or not debugging is enabled
	 * for the wrapped log4j logger.
	 * 
	 * @return
	 * 	Returns true if debugging is enabled; otherwise returns false.
	 */
	public boolean isDebugEnabled() {
		return logger.isDebugEnabled();
	}
	
	/**
	 * Retrieves a flag indicating whether or not info is enabled
	 * for the wrapped log4j logger.
	 * 
	 * @return
	 * 	Returns true if info is enabled; otherwise returns false.
	 */
	public boolean isInfoEnabled() {
		return logger.isInfoEnabled();
	}
	
	/**
	 * Writes a debugging message to the log file.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 */
	public void debug(String message) {
		// The prefixed text is built even when debug is off. Check isDebugEnabled first for costly
		// messages.
		logger.debug(createLogMessage(message));
	}
	
	/**
	 * Writes a debugging message to the log file. The provided exception
	 * is appended to the debugging message.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 * @param t
	 * 	A Throwable instance whose stack trace will be included with the
	 * 	debugging message.
	 */
	public void debug(String message, Throwable t) {
		logger.debug(createLogMessage(message), t);
	}

	/**
	 * Writes an informational message to the log file.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 */
	public void info(String message) {
		logger.info(createLogMessage(message));
	}

	/**
	 * Writes a warning message to the log file.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 */
	public void warn(String message) {
		logger.warn(createLogMessage(message));
	}
	
	/**
	 * Writes a warning message to the log file. The provided exception
	 * is appended to the warning message.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 * @param t
	 * 	A Throwable instance whose stack trace will be included with the
	 * 	warning message.
	 */
	public void warn(String message, Throwable t) {
		logger.warn(createLogMessage(message), t);
	}

	/**
	 * Writes an error message to the log file.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 */
	public void error(String message) {
		logger.error(createLogMessage(message));
	}
	
	/**
	 * Writes an error message to the log file. The provided exception
	 * is appended to the error message.
	 * 
	 * @param message
	 * 	The message to be written to the log file.
	 * @param t
	 * 	A Throwable instance whose stack trace will be included with the
	 * 	error message.
	 */
	public void error(String message, Throwable t) {
		logger.error(createLogMessage(message), t);		
	}

	/**
	 * Creates a log message with the provided content and with the
	 * prefix stack prepended to it. 
	 * 
	 * @param message
	 * 	The log message to be prefixed.
	 * 
	 * @return
	 * 	Returns a new string that contains the prefix stack and the log
	 * 	message.
	 */
	private String createLogMessage(String message) {
		
		// Create our buffer and our initial separator spot filler.
		StringBuilder buffer = new StringBuilder();
		// Example: prefixes "job" then "disk" with message "done" give "job - disk - done". An
		// empty stack leaves the message as is.
		String separator = "";
		
		// Loop through the prefix stack, oldest first, building a string that has
		// the prefixes followed by the message.
		Iterator<String> i = getPrefixes().descendingIterator();
		while(i.hasNext()) {
			buffer.append(separator);
			buffer.append(i.next());
			separator = " - ";
		}
		buffer.append(separator);
		buffer.append(message);
		
		return buffer.toString();
	}		
}
