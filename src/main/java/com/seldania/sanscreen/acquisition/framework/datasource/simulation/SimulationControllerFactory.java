/*
 * Chooses the controller implementation from a data source's simulation type. A missing type, or
 * "standard" in any letter case, yields a `StandardSimulationController`; any other value raises
 * `SimulationException` naming the type.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import com.seldania.sanscreen.acquisition.framework.datasource.simulation.standard.StandardSimulationController;

public class SimulationControllerFactory {
    /**
     * Called by `DatasourceSimulationSettings.getController`, which caches the result.
     */
    public static StandardSimulationController create(DatasourceSimulationSettings datasourceSettings, SimulationSettings simulationSettings) throws SimulationException {
        String simulationType = datasourceSettings.getType();
        if (simulationType == null || simulationType.equalsIgnoreCase("standard")) {
            return new StandardSimulationController(datasourceSettings, simulationSettings);
        }
        throw new SimulationException("Unknown simulation type: " + simulationType);
    }
}
