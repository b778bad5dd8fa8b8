/*
 * Exposes the local object-description service as a remote EJB with the same methods, under the
 * JNDI name below.
 */
package com.soltevo.oci.metadata.display.interfaces.remote;

import com.soltevo.oci.metadata.display.interfaces.local.ObjectDescriptionServiceLocal;

import javax.ejb.Remote;

@Remote
public interface ObjectDescriptionServiceRemote extends ObjectDescriptionServiceLocal {

    String JNDI_NAME = "java:global/compose/ObjectDescriptionServiceBean" + "!" + "com.soltevo.oci.metadata.display.interfaces.remote.ObjectDescriptionServiceRemote";
}
