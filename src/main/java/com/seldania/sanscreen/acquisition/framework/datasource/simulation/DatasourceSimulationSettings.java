/*
 * Collects the string parameters configured for one simulated data source and builds its
 * controller on first request through `SimulationControllerFactory`, which uses the
 * "simulationType" parameter to choose the implementation.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import java.util.HashMap;
import java.util.Map;

public class DatasourceSimulationSettings {
    public static String SIMULATION_TYPE_PARAMETER = "simulationType";
    private final String datasourceName;
    private final Map<String, String> properties = new HashMap<>();
    private SimulationController controller;

    public DatasourceSimulationSettings(String datasourceName) {
        this.datasourceName = datasourceName;
    }

    public void setProperty(String propertyName, String propertyValue) {
        properties.put(propertyName, propertyValue);
    }

    public String getType() {
        return properties.get(SIMULATION_TYPE_PARAMETER);
    }

    public String getParam(String paramName) {
        return properties.get(paramName);
    }

    /**
     * Synchronized so concurrent first calls create only one controller; later calls return the
     * cached one and ignore the passed settings. If creation throws, the field stays null and the
     * next call tries again.
     */
    public synchronized SimulationController getController(SimulationSettings simulationSettings) throws SimulationException {
        if (controller == null) {
            controller = SimulationControllerFactory.create(this, simulationSettings);
        }
        return controller;
    }

    public String getDatasourceName() {
        return datasourceName;
    }
}
