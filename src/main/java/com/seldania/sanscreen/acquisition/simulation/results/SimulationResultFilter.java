/*
 * Tests whether a SimulationResult passes, and describes that rule as text.
 */
package com.seldania.sanscreen.acquisition.simulation.results;

public interface SimulationResultFilter {

    boolean accept(SimulationResult simulationResult);

    String getDescription();

}
