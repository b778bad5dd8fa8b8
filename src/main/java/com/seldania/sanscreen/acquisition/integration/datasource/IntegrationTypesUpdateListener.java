package com.seldania.sanscreen.acquisition.integration.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;

import java.util.Set;

/**
 * An interface that a discovery integration pack uses to propagate information about capabilities
 * in terms of potential integration types. Implementers will most likely be the integration agent.
 */
public interface IntegrationTypesUpdateListener {

    /**
     * Receives a non-null, non-empty set before a package's first collection; it is called again
     * on the next poll if any listener throws.
     */
    public void updateIntegrationTypes(Set<String> reportedIntegrationTypes) throws FrameworkException;
}
