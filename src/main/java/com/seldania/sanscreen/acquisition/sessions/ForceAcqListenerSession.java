/*
 * Remote EJB contract with one call that takes an acquisition unit id, returns a string and may
 * throw DiscoveryException.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.seldania.sanscreen.acquisition.discovery.DiscoveryException;

import javax.ejb.Remote;

@Remote
public interface ForceAcqListenerSession
{
	static final String JNDI_NAME = "java:global/compose/ForceAcqListenerEJB!com.seldania.sanscreen.acquisition.sessions.ForceAcqListenerSession";
		
	public String  listen(long auId) throws DiscoveryException;

}
