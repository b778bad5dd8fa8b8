/*
 * Runs the integration package without a managed deployment. main starts the ServiceManager,
 * builds a poll description from the command-line arguments and passes it to runPackage.
 * runPackage wraps the configuration in a BaseDataSource, registers the integration package with
 * logging-only listeners, starts it, and polls a configured number of times with a pause between
 * polls. A failure to start or to poll stops both the data source and the ServiceManager and
 * returns early.
 */
package com.seldania.sanscreen.acquisition.integration.standalone;

import com.seldania.commons.util.FileUtils;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.datasource.PollingPackage;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.standalone.Standalone;
import com.seldania.sanscreen.acquisition.integration.datasource.config.IntegrationConfiguration;

import java.io.IOException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class IntegrationStandalone extends Standalone {

    private final static Logger logger = LogManager.getLogger(Standalone.class);

    @Override
    public void runPackage(PollDescription pollDesc) throws FrameworkException, DataSourceErrorException {
        BaseDataSource dataSource = new BaseDataSource(pollDesc.getConfiguration());
        logger.info("The package is: integration");

        IntegrationConfiguration integrationConfiguration =
            (IntegrationConfiguration) pollDesc.getConfiguration().getPackageConfiguration("integration");

        // A single listener object serves as both report listener and sample listener, so it is
        // passed twice to instantiatePackage.
        StandaloneIntegrationReportListener reportListener = new StandaloneIntegrationReportListener();
        StandaloneIntegrationTypesUpdateListener typesUpdateListener = new StandaloneIntegrationTypesUpdateListener();
        PollingPackage aPackage = integrationConfiguration.instantiatePackage(dataSource, reportListener, reportListener, typesUpdateListener);
        dataSource.registerPackage(aPackage);

        try {
            dataSource.start();
        } catch (FrameworkException fe) {
            logger.error(fe.getLocalizedMessage());
            dataSource.stop();
            ServiceManager.getInstance().stop();
            return;
        }

        // Both properties are parsed as ints, with defaults of one sample and 300 seconds; a
        // non-numeric value throws NumberFormatException, which main does not catch. With
        // recording.samples=3 and poll=60 the loop polls, sleeps 60 s, polls, sleeps 60 s, then
        // polls again. No sleep follows the last sample, and zero or negative samples skip polling
        // altogether.
        int nsamples = Integer.parseInt(integrationConfiguration.getProperty("recording.samples", "1"));
        int pollSeconds = Integer.parseInt(integrationConfiguration.getProperty("poll", "300"));
        for (int j = 0; j < nsamples; j++) {
            try {
                dataSource.run("integration");
            } catch (Exception e) {
                logger.error("Failed to poll: " + e.getLocalizedMessage(), e);
                dataSource.stop();
                ServiceManager.getInstance().stop();
                return;
            }
            if (j < nsamples - 1) {
                try {
                    logger.info(String.format("%s waiting %d seconds for next poll...", new Date().toString(), pollSeconds));
                    Thread.sleep(pollSeconds * 1000); // wait for the poll interval
                } catch (InterruptedException e) {
                }
            }
        }

        // delete log files from runtime
        Path runtime = Paths.get("log", "runtime");
        // This cleanup runs only when every poll succeeded, because both failure paths return
        // before reaching it.
        FileUtils.deleteDirContent(runtime.toFile(), logger);

        dataSource.stop();
    }

    /**
     * When initConfiguration returns null, no package runs but the ServiceManager is still
     * stopped. A caught exception skips that stop and is only logged.
     */
    public static void main(String[] args) {
        initLogger(Level.INFO);

        try {
            ServiceManager.getInstance().startForStandalone();
            ServiceManager.getInstance().start();
            Licenses licenses = Licenses.createEmpty();
            IntegrationStandalone integrationStandalone = new IntegrationStandalone();
            PollDescription pollDesc = integrationStandalone.initConfiguration(licenses, args);
            if (pollDesc != null) {
                integrationStandalone.runPackage(pollDesc);
            }
            ServiceManager.getInstance().stop();
        } catch (DataSourceErrorException | FrameworkException | IOException e) {
            logger.error("ERROR: " + e.getMessage(), e);
        }
    }
}
