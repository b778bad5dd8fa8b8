/*
 * Common base for storage performance collection packages, where each performance pass goes
 * straight to the subclass's doArrayPerformance. The poll counter travels between recording and
 * simulation through one description property. recordPollNumber writes it into the current
 * recording sample, and getSimulatedPollNumberOrDefault reads it back from the current simulation
 * sample so that a replay can resume the counter.
 */
package com.seldania.sanscreen.acquisition.storageperformance.datasource;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.util.Properties;

import org.apache.log4j.Logger;

public abstract class BaseStoragePerformancePackage<C extends StoragePerformanceConfiguration, FSD extends FoundationSummaryData<?>>
        extends BasePerformancePackage<C, FSD> implements BaseStoragePerformancePackageMBean
{
    private static final Logger LOG = Logger.getLogger(BaseStoragePerformancePackage.class);

    public static final String PACKAGE = "storageperformance";

    /**
     * Property name used in sample descriptions for the poll counter; the recorder and the
     * simulation reader must agree on it.
     */
    protected final static String STORAGEPERFORMANCE_POLL_NUMBER = PACKAGE + ".poll.number";

    protected BaseStoragePerformancePackage(BaseDataSource dataSource,
            C configuration,
            DataSourceSampleListener dataSourceSampleListener,
            PerformanceUpdateListener performanceUpdateListener,
            ClockSynchronizer clockSynchronizer)
    {

        super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener, clockSynchronizer);
    }

    @Override
    protected void doPerformance(BaseDataSource dataSource, TimeoutTracker tracker) throws DataSourceErrorException,
            FrameworkException
    {
        doArrayPerformance(dataSource, tracker);
    }

    protected abstract void doArrayPerformance(BaseDataSource dataSource, TimeoutTracker tracker)
            throws FrameworkException,
            DataSourceErrorException;

    /**
     * Stored as a decimal string, so 17 becomes "17" and can be parsed back with Long.parseLong
     * during simulation.
     */
    protected void recordPollNumber(long pollNumber)
    {
        final Properties recordingDescr = getRecordingSession().getCurrentSample().getDescription();
        recordingDescr.setProperty(STORAGEPERFORMANCE_POLL_NUMBER, String.valueOf(pollNumber));
    }

    protected long getSimulatedPollNumberOrDefault(long defaultVal)
    {
        // Outside simulation any recorded value is ignored and the default is returned.
        if (isSimulating())
        {
            // The configuration is cast to StoragePerformanceConfiguration to reach its simulation
            // session; C already extends that type.
            final Properties recordedDescription = ((StoragePerformanceConfiguration) getConfiguration())
                    .getSimulationSession().getCurrentSample().getDescription();
            if (recordedDescription.containsKey(STORAGEPERFORMANCE_POLL_NUMBER))
            {
                final String pollNumberRaw = recordedDescription.getProperty(STORAGEPERFORMANCE_POLL_NUMBER);
                // A recorded "42" yields 42. A value such as "4x2" throws NumberFormatException,
                // which is logged as a warning, and the default is returned instead of failing the
                // pass.
                try
                {
                    final long pollNumber = Long.parseLong(pollNumberRaw);
                    LOG.info("Storage Performance Simulation starting at poll: " + pollNumber);
                    return pollNumber;
                }
                catch (NumberFormatException nfe)
                {
                    LOG.warn("Failed to simulate poll number from recorded value '" + pollNumberRaw + " "
                            + nfe.getMessage());
                }
            }
        }

        // Reached when not simulating, when the property is absent, or when parsing failed.
        return defaultVal;
    }
}
