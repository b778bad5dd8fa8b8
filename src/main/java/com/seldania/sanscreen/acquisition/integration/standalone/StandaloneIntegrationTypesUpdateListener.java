/*
 * Receives the set of integration types announced during a standalone run and discards it, so the
 * call never fails and no type set is kept or logged.
 */
package com.seldania.sanscreen.acquisition.integration.standalone;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.integration.datasource.IntegrationTypesUpdateListener;

import java.util.Set;

import org.apache.log4j.Logger;

public class StandaloneIntegrationTypesUpdateListener implements IntegrationTypesUpdateListener {

    private final static Logger logger = Logger.getLogger(StandaloneIntegrationTypesUpdateListener.class);

    @Override
    public void updateIntegrationTypes(Set<String> integrationTypes) throws FrameworkException {
    }
}
