package com.seldania.sanscreen.acquisition.simulation.util;

import org.apache.log4j.Level;
import org.apache.log4j.LogManager;

/**
 * Helper class for configuring loggers.
 */
public class LogUtils {

	/**
	 * Sets the global logger level to {@link Level#INFO}.
	 */
	public static void setUpDefaultLogger() {
		setUpDefaultLogger(Level.INFO);
	}
	
	/**
	 * Sets the root logger level 
	 */
	public static void setUpDefaultLogger(Level level) {
		// Only the root level changes. Loggers with their own explicitly set level keep it.
		LogManager.getRootLogger().setLevel(level);
	}
}
