package com.seldania.sanscreen.acquisition.framework.mgmt;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.util.Date;

/**
 * The Acquisition Unit Manager MBean.
 *
 */
public interface AcquisitionUnitManagerMBean {

	/**
	 * Get the acquisition unit name (used for registration).
	 *
	 * @return the acquisition unit name (used for registration).
	 */
	String getAcquisitionUnitName();

	/**
	 * Get the acquisition unit's IP address.
	 *
	 * @return the acquisition unit's IP address.
	 */
	String getAcquisitionUnitIP();

	/**
	 * Get the date of last successful lease renewal.
	 *
	 * @return the date of last successful lease renewal.
	 */
	Date getLastSuccessfulRenewalDate();

	/**
	 * Explicitly renew LEASE of the acquisition unit manager.
	 *
	 * @return true if LEASE of the acquisition unit manager was renewed.
	 */
	boolean renewLease();

	/**
	 * This is the method for registration of the AU with the server.
	 */
	void register() throws FrameworkException;

	/**
	 * This is the method for unregistration. On stop of the service manager,  the
	 * AU is unregistered.
	 */
	void unregister() throws FrameworkException;
}
