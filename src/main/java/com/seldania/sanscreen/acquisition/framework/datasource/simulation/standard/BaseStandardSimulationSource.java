/*
 * Supplies the DSSessionFileReader members that both standard simulation sources share. Each is
 * answered by delegating to the StandardSimulationController, or to its recording configuration
 * for properties, data source type and licenses. Subclasses add the sample lifecycle. Operations
 * with no simulated meaning either do nothing or throw UnsupportedOperationException.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation.standard;

import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;

import java.io.IOException;
import java.util.Properties;

public abstract class BaseStandardSimulationSource implements DSSessionFileReader {
    
    /**
     * Shared with subclasses, which route polling and sample opening through it. The getters here
     * read it on each call instead of caching its values.
     */
    protected final StandardSimulationController controller;
    
    public BaseStandardSimulationSource(StandardSimulationController controller) {
        this.controller = controller;
    }
    
    @Override
    public Properties getProperties() {
        return controller.getRecordingConfiguration().getProperties();
    }
    
    @Override
    public boolean isTemporary() {
        // Always false, in line with deleteSourceFile below leaving the source file untouched.
        return false;
    }
    
    @Override
    public void deleteSourceFile() {
    }
    
    @Override
    public long getDataSourceType() {
        return controller.getRecordingConfiguration().getDataSourceType();
    }
    
    @Override
    public String getSourceFileName() {
        return controller.getSourceFileName();
    }
    
    @Override
    public String getSourceFileAbsolutePath() {
        return controller.getSourceFileAbsolutePath();
    }
    
    @Override
    public Licenses getLicenses() {
        return controller.getRecordingConfiguration().getLicenses();
    }
    
    @Override
    public DSSessionFileReader retrieveFirstFoundationRecording() throws IOException {
        // Asking a standard simulation source for a foundation recording always fails at run time.
        throw new UnsupportedOperationException();
    }

    @Override
    public void close() {
        // nothing to close; the controller is not closed here
    }
    
    /**
     *  none of the standard simulation implementations are "legacy".
     */
    @Override
    public boolean isLegacySimulation() {
        return false;
    }
    

    @Override
    public double getPollFactor() {
        // The poll factor comes straight from the controller, so both subclasses report the same
        // value.
        return controller.getPollFactor();
    }
}
