/*
 * Lifecycle of a data source simulation: init, start, stop, and a session file reader for a named
 * data source, all failing with `SimulationException`.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;

public interface SimulationController {

    void init() throws SimulationException ;

    void start() throws SimulationException;

    void stop() throws SimulationException;

    DSSessionFileReader getPackageSimulation(String datasourceName) throws SimulationException;
}
