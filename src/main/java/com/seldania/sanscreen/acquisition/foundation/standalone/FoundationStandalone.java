/*
 * Runs the foundation package from the command line outside the managed service. main starts the
 * service manager, parses the arguments into a poll description with empty licenses, runs the
 * package if parsing produced one, and then stops the manager. Checked errors are logged rather
 * than rethrown.
 */
package com.seldania.sanscreen.acquisition.foundation.standalone;

import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.standalone.Standalone;

import java.io.IOException;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FoundationStandalone extends Standalone {

	private static final Logger logger = LogManager.getLogger(Standalone.class);

	public void runPackage(Standalone.PollDescription pollDesc) throws FrameworkException, DataSourceErrorException {

		BaseDataSource dataSource = new BaseDataSource(pollDesc.getConfiguration());

		FoundationConfiguration foundationConfiguration = (FoundationConfiguration) pollDesc.getConfiguration().getPackageConfiguration("foundation");
		// One object is passed for all four listener arguments below; it implements the
		// update-handler, sample, originator and lifecycle listener interfaces.
		FoundationStandaloneListener listener = new FoundationStandaloneListener();

		PollingPackage aPackage = foundationConfiguration.instantiatePackage(dataSource, listener, listener, listener, listener);
		// Registered before start and run; run names the package by the same "foundation" key.
		dataSource.registerPackage(aPackage);

		dataSource.start();

		dataSource.run("foundation");

		dataSource.stop();
	}

	public static void main(String[] args) {
		initLogger(Level.INFO);
		try {
			ServiceManager serviceManager = ServiceManager.getInstance();
			serviceManager.startForStandalone();
			serviceManager.start();

			Licenses licenses = Licenses.createEmpty();

			FoundationStandalone s = new FoundationStandalone();
			Standalone.PollDescription pollDesc = s.initConfiguration(licenses, args);
			// If initConfiguration returns null, nothing runs, but the service manager is still
			// stopped.
			if (pollDesc != null) {
				s.runPackage(pollDesc);
			}
			serviceManager.stop();
		} catch (DataSourceErrorException | FrameworkException | IOException e) {
			logger.error("ERROR: " + e.getMessage(), e);
		}
	}
}
