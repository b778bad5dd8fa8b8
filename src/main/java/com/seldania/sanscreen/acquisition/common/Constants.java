package com.seldania.sanscreen.acquisition.common;

/**
 * Constants for data-collector components.
 */
public class Constants
{
	/**
	 * Compile-time constant: callers inline its value, so changing it means recompiling them.
	 */
	public static final String PROJECT_NAME = "collector";
}
