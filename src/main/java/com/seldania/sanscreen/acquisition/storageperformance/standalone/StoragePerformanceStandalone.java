/*
 * Runs the storage performance package from the command line without the full service. main starts
 * the service manager, forces performance.enabled to true in the starting properties and builds a
 * poll description from the arguments. runPackage then registers a foundation package and a
 * storage performance package on one data source, runs foundation once, takes a series of storage
 * performance samples ten seconds apart, and stops the data source.
 */
package com.seldania.sanscreen.acquisition.storageperformance.standalone;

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
import com.seldania.sanscreen.acquisition.performance.listener.StandalonePerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.io.IOException;
import java.util.Properties;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class StoragePerformanceStandalone extends Standalone {

	/**
	 * Logs under the name of the Standalone class, not this class.
	 */
	private static final Logger logger = LogManager.getLogger(Standalone.class);

	@Override
	public void runPackage(PollDescription pollDesc) throws FrameworkException {
        BaseDataSource dataSource = new BaseDataSource(pollDesc.getConfiguration());

        // Create a foundation package
        FoundationConfiguration foundationConfiguration =
            (FoundationConfiguration)pollDesc.getConfiguration().getPackageConfiguration("foundation");
        // One listener instance fills all four listener slots of the foundation package and is
        // also handed to the performance package.
        FoundationStandaloneListener listener = new FoundationStandaloneListener();
        PollingPackage aPackage = foundationConfiguration.instantiatePackage(dataSource, listener,
                                                                             listener, listener,
                                                                             listener);
        dataSource.registerPackage(aPackage);

        // Create the storage performance package
		StoragePerformanceConfiguration<?> performanceConfiguration =
            (StoragePerformanceConfiguration<?>) pollDesc.getConfiguration()
            .getPackageConfiguration("storageperformance");
        StandalonePerformanceUpdateListener performanceUpdateListener =
            new StandalonePerformanceUpdateListener();
		BasePerformancePackage performancePackage =
            performanceConfiguration.instantiatePackage(dataSource, listener,
                                                        performanceUpdateListener,
                                                        ClockSynchronizer.LOCAL);
        dataSource.registerPackage(performancePackage);

        // Run the data source
        dataSource.start();

		// Foundation runs a single time, before any storage performance sample.
		dataSource.run("foundation");

		// The sample count comes from the foundation configuration's recording.samples property,
		// which defaults to 5 and must parse as an int.
		int nsamples = Integer.parseInt(foundationConfiguration.getProperty("recording.samples", "5"));
		// Each pass runs storageperformance and then sleeps 10 seconds, so the default 5 samples
		// take at least 50 seconds, including a sleep after the last one.
		for (int j = 0; j < nsamples; j ++) {
			dataSource.run("storageperformance");

            try {
                Thread.sleep(10000);
            } catch (InterruptedException e) {
                // Interruption ends sampling early, and the data source is still stopped below.
                break;
            }

		}

        dataSource.stop();
	}

	public static void main(String[] args) {
		initLogger(Level.INFO);

		try {
			ServiceManager.getInstance().startForStandalone();
			ServiceManager.getInstance().start();

			Licenses licenses = Licenses.createEmpty();
			StoragePerformanceStandalone s = new StoragePerformanceStandalone();
            Properties initialConfiguration = new Properties();
            // Passed to initConfiguration as a starting property set with performance.enabled
            // already true.
            initialConfiguration.put("performance.enabled", Boolean.TRUE.toString());
            PollDescription pollDesc = s.initConfiguration(licenses, args, initialConfiguration);
			// A null poll description skips the run, but the service manager is still stopped.
			if (pollDesc != null)
				s.runPackage(pollDesc);

			ServiceManager.getInstance().stop();
		} catch(FrameworkException | IOException e) {
			logger.error("ERROR: " + e.getMessage(), e);
		}
	}
}
