package com.seldania.sanscreen.acquisition.datasource.smis.simulation;

import java.io.Serializable;
import java.util.Arrays;

/**
 * Container class for CIM request information
 *
 * @see SimulatorConnection
 */
public class SimulationRequest implements Serializable {
    private static final long serialVersionUID = 1L;

    private String requestName;
    private Object[] params;

    /**
     * The params array is stored as given, not copied. Instances serve as map keys, so changing
     * its elements after insertion changes equality and breaks lookups.
     */
    public SimulationRequest(String requestName, Object[] params) {
        this.requestName = requestName;
        this.params = params;
    }

    public String getRequestName() {
        return requestName;
    }

    public Object[] getParams() {
        return params;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimulationRequest)) {
            return false;
        }

        SimulationRequest simulationRequest = (SimulationRequest) o;

        if (requestName != null
                ? !requestName.equals(simulationRequest.requestName)
                : simulationRequest.requestName != null) {
            return false;
        }
        // Arrays.equals compares elements with equals, so nested arrays match only by reference.
        // Params parsed from a recording are strings, Booleans or null.
        if (!Arrays.equals(params, simulationRequest.params)) {
            return false;
        }

        return true;
    }

    /*
     *   The params are left out of the hash; only the request name is hashed,
     *   while equals still compares the params.
     */
    @Override
    public int hashCode() {
        return requestName != null ? requestName.hashCode() : 0;
    }
}
