/*
 * Declares a remote EJB contract, found under the JNDI name it holds, that returns server resource
 * data and takes a refresh flag from the caller.
 */
package com.seldania.management.session;

import com.seldania.management.serverresource.interfaces.data.ServerResourceData;

import javax.ejb.Remote;

/**
 * @see ServerResourceStatusSessionEJB
 *
 */
@Remote
public interface ServerResourceStatusSession {
	public static final String JNDI_NAME = "java:global/compose/ServerResourceStatusSessionEJB!com.seldania.management.session.ServerResourceStatusSession";

	ServerResourceData getServerResourceData(boolean inForcedRefresh)
			throws ManagementException;
}
