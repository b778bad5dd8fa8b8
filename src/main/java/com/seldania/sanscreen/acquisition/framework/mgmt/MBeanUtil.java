package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.lang.management.ManagementFactory;

import javax.management.InstanceNotFoundException;
import javax.management.MBeanRegistrationException;
import javax.management.MalformedObjectNameException;
import javax.management.ObjectName;

import org.apache.log4j.Logger;

/**
 * Utility for registering MBeans in JVM
 *
 */
public class MBeanUtil {
	private static final Logger logger = Logger.getLogger(MBeanUtil.class);

	private MBeanUtil() {
	}

	/**
	 * Registers the MBean, replacing any MBean already registered under the same name.
	 * Does nothing when running standalone.
	 */
	public static void registerMBean(final Object implementation, final String DisplayName,
			final ObjectName objectName) {
		if (ServiceManager.getInstance().isStandalone()) {
			return;
		}
		// The platform server rejects a second MBean under a taken name, so the old one is removed
		// first. If removal fails, it is logged only at debug and the registration below then
		// fails and is logged as an error.
		if (ManagementFactory.getPlatformMBeanServer().isRegistered(objectName)) {
			try {
				// already registered
				ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
			} catch (Exception e) {
				if (logger.isDebugEnabled()) {
					logger.debug(DisplayName + " - Failed to unregister MBean " + objectName);
				}
			}
		}
		// Registration failures are logged, not thrown, so callers carry on without the MBean.
		try {
			ManagementFactory.getPlatformMBeanServer().registerMBean(implementation, objectName);
			if (logger.isDebugEnabled()) {
				logger.debug(DisplayName + " - Registered MBean as " + objectName);
			}
		} catch (Exception e) {
			logger.error("Failed to register MBean for " + DisplayName, e);
		}
	}

	/**
	 * Formats a {@link javax.management.ObjectName} with the value
	 * {@code domain}:name={@code name}
	 * 
	 * @param domain
	 *            - Domain
	 * @param name
	 *            - Name of MBean
	 * @return the new object name
	 */
	public static ObjectName formatObjectName(final String domain, final String name) {
		try {
			// A value with characters such as ',' or '=' is malformed unless quoted.
			return new ObjectName(domain, "name", name);
		} catch (MalformedObjectNameException e) {
			// should not happen
			throw new Error(e.getMessage(), e);
		}
	}

	public static void unregisterMBean(final String displayName, final ObjectName objectName)
			throws MBeanRegistrationException, InstanceNotFoundException {
		if (ServiceManager.getInstance().isStandalone()) {
			return;
		}
		// Unlike registerMBean, this throws when nothing is registered under the name.
		ManagementFactory.getPlatformMBeanServer().unregisterMBean(objectName);
		if (logger.isDebugEnabled()) {
			logger.debug(displayName + " - Unregistered MBean " + objectName);
		}
	}
}
