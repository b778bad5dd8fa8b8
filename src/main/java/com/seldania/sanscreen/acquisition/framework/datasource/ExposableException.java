package com.seldania.sanscreen.acquisition.framework.datasource;

/**
 * <i>Implemented by exceptions that can provide their own message that is safe to show in the UI.</i>
 */
public interface ExposableException {

	/**
	 * Returns a message of this exception that is safe to show in the UI.
	 * 
	 * @return the safe message, or null if there is none
	 */
	String getSafeUIMessage();
	
}
