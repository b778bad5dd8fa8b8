/*
 * Holds one recorded CIM reply: a result, which may be a list of objects, a method return value or
 * a WBEMException, plus optional output arguments for method calls. Instances compare by value.
 */
package com.seldania.sanscreen.acquisition.datasource.smis.simulation;

import java.io.Serializable;
import java.util.Arrays;

import org.metricshub.wbem.javax.cim.CIMArgument;

/**
 * Container class for CIM response information
 *
 * @see SimulatorConnection
 */
public class SimulationResponse implements Serializable {
    private static final long serialVersionUID = 1L;

    private final Object result;
    private final CIMArgument<?>[] pOutputArguments;

    /**
     * Used for replies with no output arguments; that field stays null.
     */
    public SimulationResponse(Object result) {
        this(result, null);
    }

    public SimulationResponse(Object rc, CIMArgument<?>[] pOutputArguments) {
        result = rc;
        this.pOutputArguments = pOutputArguments;
    }

    public Object getResult() {
        return result;
    }

    public CIMArgument<?>[] getpOutputArguments() {
        return pOutputArguments;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof SimulationResponse)) {
            return false;
        }

        SimulationResponse simulationResponse = (SimulationResponse) o;

        if (result != null
                ? !result.equals(simulationResponse.result)
                : simulationResponse.result != null) {
            return false;
        }
        if (!Arrays.equals(pOutputArguments, simulationResponse.pOutputArguments)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Hashes only the result; equal responses always have equal results, so this stays
        // consistent with equals.
        return result != null ? result.hashCode() : 0;
    }
}
