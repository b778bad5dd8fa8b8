/*
 * Specializes SimpleFileReader for SimulationResult by handing it the results file and the record
 * class; any IOException from that setup propagates to the caller.
 */
package com.seldania.sanscreen.acquisition.simulation.results;

import com.seldania.sanscreen.acquisition.simulation.util.SimpleFileReader;

import java.io.File;
import java.io.IOException;

public class SimulationResultReader extends SimpleFileReader<SimulationResult> {

    public SimulationResultReader(File simulationResultsFile) throws IOException {
        super(simulationResultsFile, SimulationResult.class);
    }

}
