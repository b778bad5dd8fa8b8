package com.seldania.sanscreen.acquisition.framework.datasource.simulation.standard;

import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.RootSample;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;

import java.io.File;
import java.io.IOException;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StandardFoundationSimulationSource extends BaseStandardSimulationSource implements DSSessionFileReader {

    private static final Logger log = LogManager.getLogger(StandardFoundationSimulationSource.class);
    
    /**
     * Null between closeSample and openSample. While it is non-null, okToPoll and openSample both
     * refuse to proceed.
     */
    private StandardSimulationSample currentSample;
    private final String packageName;
    
    public StandardFoundationSimulationSource(String packageName, StandardSimulationController controller) {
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
            // An open sample vetoes polling without consulting the controller, so a skipped
            // closeSample blocks every later poll until the sample is closed.
            return false;
        }
        return controller.okToPollFoundation();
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
        // This is logged even when no sample is open, in which case closing does nothing, so
        // calling it repeatedly is allowed.
        log.info("Closing foundation sample for " + controller.getDatasourceName());
        if (currentSample != null) {
            currentSample.close();
            // Clearing the slot is what lets the next openSample succeed.
            currentSample = null;
        }
    }

    @Override
    public void openSample() throws SimulationException {
        if (currentSample != null) {
            throw new SimulationException("Prior foundation sample not closed");
        }
        // The controller creates and returns the sample, and this source owns it until closeSample
        // closes it.
        currentSample = controller.openFoundationSample();
    }

    @Override
    public String getPackageName() {
        return packageName;
    }

    @Override
    public int getNumberOfSamples() {
        // Reads the size of the controller's foundation sample list at the moment of the call.
        return controller.getFoundationSamples().size();
    }

    @Override
    public DSSessionFileReader getFreshCopy() throws IOException {
        throw new UnsupportedOperationException();
    }
    
    @Override
    public RootSample getRootSample() {
        return controller.getRootSample();
    }
    
    public boolean isSampleOpen() {
        return currentSample != null;
    }
    
    @Override
    public File getFile() {
        if (currentSample == null) {
            throw new IllegalStateException("No current sample");
        }
        // Each open sample carries its own source file, so the result changes from sample to
        // sample.
        return currentSample.getSrcFile();
    }

}
