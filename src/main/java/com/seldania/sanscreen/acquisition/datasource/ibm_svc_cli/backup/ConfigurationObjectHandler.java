/*
 * The step that turns a finished configuration object of one type into entries under the model
 * root.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Turns one configuration object of a given type into model objects under the model root.
 */
interface ConfigurationObjectHandler {
    /**
     * Called once per object, after all of its properties have been read.
     */
    void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException;
}
