/*
 * Rebuilds stored OData diff summary sets from simulation results files. updateDir walks a
 * directory tree recursively and hands each results file to updateFile. updateFile opens the set
 * kept in that file's directory, refills it through updateSummaries, and saves it; updateSummaries
 * resets the set before feeding it every result.
 */
package com.seldania.sanscreen.acquisition.simulation.analysis;

import com.seldania.sanscreen.acquisition.simulation.SimulationSession;
import com.seldania.sanscreen.acquisition.simulation.odata.results.OdataDiffSummarySet;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResult;
import com.seldania.sanscreen.acquisition.simulation.results.SimulationResultReader;

import java.io.File;
import java.io.IOException;

public class UpdateOdataDiffSummaries {

  public static void updateDir(File outputDir) throws IOException {
    File[] files = outputDir.listFiles();
    // listFiles returns null when the path is not a readable directory, and then there is nothing
    // to do.
    if (files == null) {
      return;
    }
    for (File file : files) {
      if (file.isDirectory()) {
        updateDir(file);
      } else {
        if (SimulationSession.isSimulationResultsFile(file)) {
          updateFile(file);
        }
      }
    }
  }

  public static void updateFile(File simulationResultsFile) throws IOException {
    OdataDiffSummarySet summaries = new OdataDiffSummarySet(simulationResultsFile.getParentFile());
    updateSummaries(summaries, simulationResultsFile);
    summaries.save();
  }

  public static void updateSummaries(OdataDiffSummarySet summaries, File simulationResultsFile) throws IOException {
    summaries.reset();
    // The reader is closed by try-with-resources even when an update throws.
    try (SimulationResultReader reader = new SimulationResultReader(simulationResultsFile)) {
      for (SimulationResult simulationResult : reader) {
        summaries.update(simulationResult);
      }
    }
  }

  public static void main(String[] args) throws IOException {
    // Runs updateDir on a fixed directory.
    File outputDir = new File("S:\\SANScreenDocs\\Acquisition\\jdoe\\Sites_7.0.1~7.0.2\\62");
    updateDir(outputDir);
  }
}
