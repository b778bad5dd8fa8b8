/*
 * Declares the EJB remote contract that clients use to read the set of feature states; the call
 * may throw ServerInterfaceException.
 */
package com.soltevo.sanscreen.server.product.shared.features.interfaces.remote;

import com.soltevo.sanscreen.server.product.shared.features.interfaces.data.FeatureState;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface FeatureRemote {
    /**
     * The portable global JNDI name under which clients look up the bean that implements this
     * interface.
     */
    String JNDI_NAME = "java:global/compose/FeatureBean!com.soltevo.sanscreen.server.product.shared.features.interfaces.remote.FeatureRemote";

    Set<FeatureState> getFeatureStates() throws ServerInterfaceException;
}
