package com.seldania.sanscreen.acquisition.performance;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

/**
 * This interface defines a clock synchronizer for obtaining current milli UTC time.
 * 
 *
 */
public interface ClockSynchronizer {

	/**
	 * Reads this machine's clock and never throws FrameworkException.
	 */
	public static ClockSynchronizer LOCAL = System::currentTimeMillis;
	
	/**
	 * Asks the server through the ServiceManager singleton on every call.
	 */
	public static ClockSynchronizer SERVER = () -> ServiceManager.getInstance()
			.getCommunicationManager().getServerTime();
			

	/**
	 * Gets the current UTC time in milliseconds from this synchronizer.
	 * 
	 * @return The current UTC time (in milliseconds).
	 * 
	 * @throws FrameworkException
	 *             if an error utilizing this synchronizer occurred.
	 */
	long getServerTime() throws FrameworkException;

}
