/*
 * Runs one data source's foundation and performance packages outside the usual service, from the
 * command line. main starts the service manager, builds a poll description with performance
 * enabled and hands it to runPackage. runPackage wires both packages into one BaseDataSource, runs
 * foundation once and then performance a set number of times with ten-second pauses, and finally
 * stops the data source. The foundation run comes first, before any performance run.
 */
package com.seldania.sanscreen.acquisition.performance.standalone;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.standalone.Standalone;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.datasource.config.SwitchPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.performance.listener.StandalonePerformanceUpdateListener;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class PerformanceStandalone extends Standalone {
    /**
     * Messages are logged under the Standalone class's logger name, not this subclass's.
     */
    private static final Logger logger = LogManager.getLogger(Standalone.class);

    /**
     * Run a single package in standalone mode.
     *
     * @param pollDesc poll description to run
     * @throws FrameworkException
     */
    @Override
    public void runPackage(PollDescription pollDesc) throws FrameworkException {
    	BaseDataSource dataSource = new BaseDataSource(pollDesc.getConfiguration() );

    	// The "foundation" package configuration must be a FoundationConfiguration, or the cast
    	// throws ClassCastException.
    	FoundationConfiguration foundationConfiguration = (FoundationConfiguration)pollDesc.getConfiguration().getPackageConfiguration("foundation");
    	FoundationStandaloneListener listener = new FoundationStandaloneListener();
    	// One listener object fills all four listener slots, so every foundation callback reaches
    	// the same instance.
    	PollingPackage aPackage = foundationConfiguration.instantiatePackage( dataSource,  listener,  listener ,listener ,  listener);
    	dataSource.registerPackage(aPackage);

    	// The "performance" configuration must be a SwitchPerformanceConfiguration; the foundation
    	// listener is shared with it, but performance updates go to their own listener.
    	SwitchPerformanceConfiguration performanceConfiguration = (SwitchPerformanceConfiguration)pollDesc.getConfiguration().getPackageConfiguration("performance");
     	StandalonePerformanceUpdateListener performanceUpdateListener = new StandalonePerformanceUpdateListener();
    	BasePerformancePackage performancePackage = performanceConfiguration.instantiatePackage( dataSource,  listener,  performanceUpdateListener, ClockSynchronizer.LOCAL);
    	dataSource.registerPackage(performancePackage);
 
        dataSource.start();
        // Foundation runs once before the loop so that performance polls start after it.
        dataSource.run("foundation");
        // The count comes from the foundation property "recording.samples", default 5, not from
        // the performance configuration; with 3 there are three performance runs, each followed by
        // a 10-second sleep, about 30 seconds in all.
        int nsamples = Integer.parseInt(foundationConfiguration.getProperty("recording.samples", "5"));
        for (int j = 0; j < nsamples; j++) {
            dataSource.run("performance");
            try {
                Thread.sleep(10 * 1000);
            } catch (InterruptedException e) {
                // An interrupt ends the sampling early, but the data source is still stopped
                // below.
                break;
            }
           }

		dataSource.stop();
    }

    public static void main(String[] args) {
        initLogger(Level.INFO);
        try {
            // The standalone setup is done before the general start.
            ServiceManager.getInstance().startForStandalone();
            ServiceManager.getInstance().start();
            Licenses licenses = Licenses.createEmpty();
            PerformanceStandalone s = new PerformanceStandalone();
            Properties initialConfiguration = new Properties();
            // Performance is switched on in the starting properties so that its package
            // configuration can be loaded.
            initialConfiguration.put("performance.enabled", Boolean.TRUE.toString());
            PollDescription pollDesc = s.initConfiguration(licenses, args, initialConfiguration);
            // A null description skips the run, but the service manager is still stopped.
            if (pollDesc != null)
                s.runPackage(pollDesc);
            ServiceManager.getInstance().stop();
        } catch (FrameworkException | IOException e) {
            // On an exception the service manager stop above is skipped; the error is only logged.
            logger.error("ERROR: " + e.getMessage(), e);
        }
    }

}
