/*
 * EJB remote interface for posting events and resetting the bus, with its JNDI lookup name.
 */
package com.soltevo.oci.eventbus.remote;

import javax.ejb.Remote;

@Remote
public interface EventBusRemote {
    String JNDI_NAME = "java:global/compose/EventBusBean!com.soltevo.oci.eventbus.remote.EventBusRemote";
    void reset() throws EventBusException;
    boolean post(Object event) throws  EventBusException;
}
