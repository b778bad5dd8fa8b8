/*
 * Standalone driver that exercises host virtualization performance collection outside the normal
 * service. main starts the service manager and builds a poll description from the arguments, then
 * calls runPackage. runPackage registers a foundation package and the performance package on one
 * BaseDataSource. It runs foundation once, then runs the performance package a set number of
 * times, pausing between runs, and finally stops the data source. One test listener serves every
 * listener role except performance updates, which go to a separate
 * StandalonePerformanceUpdateListener.
 */
package com.seldania.sanscreen.acquisition.hostvirtualization.standalone;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.standalone.Standalone;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.BaseHostVirtualizationPerformancePackage;
import com.seldania.sanscreen.acquisition.hostvirtualization.datasource.config.HostVirtualizationPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.StandalonePerformanceUpdateListener;

import java.io.IOException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility to test virtual machine performance collections.
 */

public class HostVirtualizationPerformanceStandalone extends Standalone {
	private static final Logger logger = LogManager.getLogger(HostVirtualizationPerformanceStandalone.class);

    public void runPackage(PollDescription pollDesc) throws FrameworkException {

        // Create the data source.
        BaseDataSource dataSource = new BaseDataSource(pollDesc.getConfiguration());

        // Create our test implementation of the listeners.
        HostVirtualizationPerformanceStandaloneListener listenerPerformance = new HostVirtualizationPerformanceStandaloneListener();

        // We start with the foundation package.
        FoundationConfiguration foundationConfiguration =
                (FoundationConfiguration)pollDesc.getConfiguration().getPackageConfiguration("foundation");
        // The same listener object is passed for all four listener parameters of the foundation
        // package.
        PollingPackage foundationPackage = foundationConfiguration.instantiatePackage(dataSource, 
                listenerPerformance, listenerPerformance, listenerPerformance, listenerPerformance);
        // Packages are registered before dataSource.start() so that run can find them by name.
        dataSource.registerPackage(foundationPackage);
        
        // Now the virtual machine performance package.
        StandalonePerformanceUpdateListener updateListener = new StandalonePerformanceUpdateListener();
        HostVirtualizationPerformanceConfiguration performanceConfiguration =
                (HostVirtualizationPerformanceConfiguration) pollDesc.getConfiguration().getPackageConfiguration(
                        BaseHostVirtualizationPerformancePackage.PACKAGE);
        // The performance package gets the test listener as its sample listener, a separate
        // listener for performance updates, and the local clock.
        PollingPackage hostVirtualizationPerformancePackage = 
        		performanceConfiguration.instantiatePackage(dataSource, listenerPerformance, 
        				updateListener, ClockSynchronizer.LOCAL);
        dataSource.registerPackage(hostVirtualizationPerformancePackage);

        // Go!
        dataSource.start();
        // Foundation runs first so that the performance runs that follow have foundation data to
        // work from.
        dataSource.run("foundation");

        // Keep collecting a few times.
        int nsamples = Integer.parseInt(foundationConfiguration.getProperty("recording.samples", "5"));
        // The count comes from the foundation configuration's recording.samples property,
        // defaulting to 5; a non-numeric value makes Integer.parseInt throw NumberFormatException.
        for (int i=0; i < nsamples; i++) {
            dataSource.run(BaseHostVirtualizationPerformancePackage.PACKAGE);

            try {
                // There is a 10 second pause after every run, including the last one, so the
                // default of 5 runs adds about 50 seconds of waiting.
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // An interrupt ends the loop early, but the data source is still stopped below.
                break;
            }
        }
        dataSource.stop();
    }
    
	public static void main(String[] args) {

		// The logger is set to INFO so the test listener's info messages show up.
		initLogger(Level.INFO);
		
        // Get going!
        try {
            // The standalone start is called before the general start.
            ServiceManager.getInstance().startForStandalone();
            ServiceManager.getInstance().start();

            HostVirtualizationPerformanceStandalone s = new HostVirtualizationPerformanceStandalone();

            // Configure
            Licenses licenses = Licenses.createEmpty();
            PollDescription pollDesc = s.initConfiguration(licenses, args);
            // A null poll description means nothing is run, but services are still stopped.
            if (null != pollDesc) {

                // Run!
                s.runPackage(pollDesc);
            }
            // Services are stopped only when no exception was thrown; a FrameworkException or
            // IOException jumps straight to the catch.
            ServiceManager.getInstance().stop();

        } catch (FrameworkException | IOException e) {
            // Logs both FrameworkException and IOException with their stack trace, and main then
            // returns.
            logger.error("ERROR: " + e.getMessage(), e);
        }
    }
}
