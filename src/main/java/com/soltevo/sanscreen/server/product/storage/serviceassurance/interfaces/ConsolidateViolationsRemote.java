/*
 * Remote EJB interface with its global JNDI lookup name. Its single operation consolidates
 * violations and may throw any checked exception.
 */
package com.soltevo.sanscreen.server.product.storage.serviceassurance.interfaces;

import javax.ejb.Remote;

@Remote
public interface ConsolidateViolationsRemote
{
    public static final String JNDI_NAME =
            "java:global/compose/ConsolidateViolationsBean!com.soltevo.sanscreen.server.product.storage.serviceassurance.interfaces.ConsolidateViolationsRemote";

    public void consolidateViolaions() throws Exception;

}
