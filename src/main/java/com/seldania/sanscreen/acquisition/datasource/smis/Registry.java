/*
 * Keeps a process-wide, lazily created list of profile handlers. Handlers are added with
 * registerHandler, and findHandler returns the first one in registration order whose canHandle
 * accepts the profile, or null if none does.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.LinkedList;
import java.util.List;

import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.wbem.WBEMException;

@Deprecated
public class Registry {

    private static Registry instance = null;
    private List<Handler> profileHandlers = new LinkedList<>();

    public static synchronized Registry getInstance() {
        if (instance == null) {
            instance = new Registry();
        }

        return instance;
    }

    private Registry() {
    }

    /**
     * Duplicates are kept in the LinkedList, so a handler added twice is consulted twice.
     */
    public synchronized void registerHandler(Handler handler) {
        profileHandlers.add(handler);
    }

    @SuppressWarnings("unchecked")
    public Handler findHandler(Investigator investigator, CIMInstance profile, List<CIMInstance> subProfiles)
          throws DataSourceErrorException, SchemaException, WBEMException {
        for (Handler handler : profileHandlers) {
            if (handler.canHandle(investigator, profile, subProfiles)) {
                return handler;
            }
        }

        return null;
    }

}
