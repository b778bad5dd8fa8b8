package com.seldania.sanscreen.acquisition.framework.datasource;

import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.config.BasePackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PollingPackageConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.io.DSSessionFileReader;
import com.seldania.sanscreen.acquisition.framework.datasource.simulation.SimulationException;

import java.util.List;

import org.apache.log4j.Logger;

/**
 * Base Implementation of the {@link Package} interface for data sources that
 * perform regular sampling.
 *
 * @param <CONFIGURATION> the Configuration type used by the implemented
 *                        Package.
 */
public abstract class BasePollingPackage<CONFIGURATION extends PollingPackageConfiguration>
        extends BasePackage<CONFIGURATION>
        implements PollingPackage<CONFIGURATION>, BasePollingPackageMBean {
    private static final Logger logger = Logger.getLogger(BaseDataSource.class);

    /**
     * Constructor for a new polling package
     *
     * @param dataSource               the dataSource to associate to the new
     *                                 package
     * @param configuration            the configuration used to initialize the
     *                                 package
     * @param dataSourceSampleListener a listener to add to the given data
     *                                 source
     * @see BasePackage#BasePackage(BaseDataSource, PackageConfiguration)
     */
    public BasePollingPackage(
            BaseDataSource dataSource,
            CONFIGURATION configuration,
            DataSourceSampleListener dataSourceSampleListener) {
        super(dataSource, configuration);
        // The listener is registered under the package name, which is readable only after super
        // has stored the configuration.
        dataSource.addDataSourceSampleListener(getPackageName(), dataSourceSampleListener);
    }

    /**
     * Calculates the (minimum) lease time for this package based on the poll interval.
     * [poll interval + 0.5 * poll interval] OR leaseTimeMillis if it is larger
     * @param leaseTimeMillis - the minimum lease time to be used (although we may increase this min time below)
     * @return long lease time
     */
    public long getLeaseTimeForReport(long leaseTimeMillis) {
        // Example: a poll of 600000 ms and an argument of 300000 give max(900000, 300000) =
        // 900000. Integer division rounds down, so a poll of 5 ms gives 7.
        long pollTimeMillis = getConfiguration().getPollTimeMillisAsLong();

        //use the given leaseTimeMillis if it is larger than 1.5 x poll time
        long minLookBackTime = Math.max(pollTimeMillis + (pollTimeMillis / 2), leaseTimeMillis); //max of 1.5 x poll time

        // A configured lease time can only raise the result, never lower it below the computed
        // minimum.
        return (configuration.getLeaseTimeMillis() == null) ? minLookBackTime
                : Math.max(configuration.getLeaseTimeMillis(), minLookBackTime);
    }

    /**
     * returns true if a simulation is set and the simulation source does not allow a poll at
     * this time
     *
     * @return boolean false if we should proceed (no simulation, the simulation source allows it
     * or a simulation error occurred calling okToPoll()), true otherwise
     */
    @Override
    public boolean shouldSkipPoll() {
        DSSessionFileReader sim = getConfiguration().getSimulationSession();
        // Without a simulation session the poll is never skipped.
        if (sim != null) {
            try {
                if (sim.okToPoll()) {
                    return false;
                }
                logger.warn("Skipping poll for datasource / package "
                        + getDataSource().getDataSourceName() + " "
                        + getPackageName());
                return true;
            } catch (SimulationException e) {
                logger.error("Exception checking shouldSkipPoll()", e);
                return false; //default false
            }
        }
        return false;
    }

    /**
     * calls the 'openSample' of the DSSessionFileReader in this Package
     *
     * @throws FrameworkException
     */
    @Override
    public void openSimulationSample() throws FrameworkException {
        DSSessionFileReader sim = getConfiguration().getSimulationSession();
        // Does nothing when no simulation session is configured; the same holds for
        // closeSimulationSample.
        if (sim != null) {
            sim.openSample();
        }
    }

    /**
     * calls the 'closeSample' of the DSSessionFileReader in this Package
     */
    @Override
    public void closeSimulationSample() {
        DSSessionFileReader sim = getConfiguration().getSimulationSession();
        if (sim != null) {
            sim.closeSample();
        }
    }

    /**
     * Any properties that cannot be decrypted cause a throw.
     *
     * @throws DataSourceErrorException
     */
    @Override
    public final void checkNonDecryptableProperties() throws DataSourceErrorException {
        // This assumes the configuration is a BasePackageConfiguration; any other type throws
        // ClassCastException.
        List<String> nonDecryptableProperties = ((BasePackageConfiguration) getConfiguration())
                .getNonDecryptableProperties();
        if (!nonDecryptableProperties.isEmpty()) {
            String errorMessage = "Please edit the configuration and re-enter the following encrypted properties: "
                    + nonDecryptableProperties;

            // The same text serves as both the GUI message and the log message.
            throw DataSourceErrorException.createWithoutEnhanced(DataSourceErrorType.DECRYPTION, errorMessage,
                    errorMessage);
        }
    }
}
