package com.seldania.sanscreen.acquisition.framework.datasource.simulation.standard;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RootSample;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandardPerformanceSimulationSource extends BaseStandardSimulationSource implements DSSessionFileReader {

    private static Logger log = LogManager.getLogger(StandardPerformanceSimulationSource.class);
    
    /**
     * Null when no sample is open, and non-null from openSample until closeSample. While it is
     * set, okToPoll returns false and openSample throws.
     */
    private DSSessionFileReader.Sample  currentSample;
    private final String                packageName;
    
    public StandardPerformanceSimulationSource(String packageName, StandardSimulationController controller) {
        super(controller);
        this.packageName = packageName;
    }
    
    @Override
    public void start() {
        // nop; nothing to do.
    }
    
    @Override
    public boolean okToPoll() throws SimulationException {
        if (currentSample != null) {
            log.warn("Called shouldSkipPoll with open sample; close missing for prior sample?");
            return false;
        }
        // This is reached only with no sample open, so the controller's performance gate alone
        // decides the result.
        return controller.okToPollPerformance();
    }

    @Override
    public Sample getCurrentSample() {
        if (currentSample == null) {
            throw new IllegalStateException("No current sample");
        }
        return currentSample;
    }
    
    @Override
    public void closeSample() {
        // This is logged even when nothing is open, in which case closing simply does nothing.
        log.info("Closing performance sample for " + controller.getDatasourceName());
        if (currentSample != null) {
            currentSample.close();
            currentSample = null;
        }
    }

    @Override
    public void openSample() throws SimulationException {
        if (currentSample != null) {
            throw new SimulationException("Prior performance sample not closed");
        }
        // The sample returned by the controller is kept until closeSample closes it and resets the
        // field to null.
        currentSample = controller.openPerformanceSample();
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getNumberOfSamples() {
        // Reads the size of the controller's performance sample list at the moment of the call.
        return controller.getPerformanceSamples().size();
    }

    @Override
    public DSSessionFileReader getFreshCopy() throws IOException {
        throw new UnsupportedOperationException();
    }

    @Override
    public RootSample getRootSample() {
        return controller.getRootSample();
    }

    @Override
    public File getFile() {
        // Built from the controller's source file path on each call, with or without an open
        // sample, so it ignores currentSample.
        return new File(controller.getSourceFileAbsolutePath());
    }
}
