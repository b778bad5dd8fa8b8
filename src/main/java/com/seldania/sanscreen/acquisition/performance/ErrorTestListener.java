package com.seldania.sanscreen.acquisition.performance;

/**
 * This interface defines an error test listener to be used for signaling 
 * when an error occurs. Implementations are advised to handle (log) the errors
 * here to ensure that they are not missed as exceptions may be misfiled.
 * 
 *
 */
public interface ErrorTestListener {
	
	/**
	 * Adds the specified error to list.
	 * 
	 * @param error Error to add.
	 */
	void addError(String error);

}
