/*
 * Polls XtremIO storage performance through one XtremioClient per call, looping over every storage
 * context synchronized from foundation data and reporting volume, node and storage samples in that
 * order before flushing. When the client supports the object performance API, each report fetches
 * raw samples for a window ending 15 minutes behind the XMS clock, and only after a previous XMS
 * time is stored on the context. Otherwise it builds counter samples and transforms them against
 * the previous poll's samples kept on the same context. The previous XMS time is also written into
 * recorded samples and read back when simulating, so a replay can report from its first poll.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.ClusterObjectPerformanceBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.ClusterSamplesBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.TargetObjectPerformanceBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.TargetSamplesBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.VolumeObjectPerformanceBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.VolumeSamplesBuilder;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.builder.XtremioClient;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.config.XtremioHttpPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterRawSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioClusterSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetRawSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioTargetSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeRawSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.model.XtremioVolumeSampleSet;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.NodeRawTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.NodeTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.StorageRawTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.StorageTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.VolumeRawTransform;
import com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http.transform.VolumeTransform;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorRuntimeException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceSampleReporter;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.ContextStoragePerformancePackage;

import java.time.Instant;
import java.time.ZonedDateTime;
import java.time.temporal.ChronoUnit;
import java.util.Collection;
import java.util.SortedMap;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class XtremioHttpPerformancePackage extends ContextStoragePerformancePackage<XtremioHttpPerformanceConfiguration
        , Storage.StorageKey, XtremioFoundationSummaryData, XtremioStorageContext> 
{
    /* -------------------------------------------------------------------------------------------------------------- */
    /*                                            CLASS CONSTANTS                                                     */
    /* -------------------------------------------------------------------------------------------------------------- */  
    private static final Logger logger = Logger.getLogger(XtremioHttpPerformancePackage.class);

    /**
     * Property key in a sample description holding the previous XMS time as decimal epoch
     * milliseconds: written while recording and read while simulating.
     */
    private static final String PREVIOUS_XMS_DATETIME_MS_KEY = "previous.time.ms";
    
    /**
     * The object performance window ends this many minutes before the XMS clock.
     */
    private static final long OBJECT_PERFORMANCE_DELAY_MIN = 15;
    /**
     * The same delay in milliseconds, 15 * 60 * 1000 = 900000, subtracted from the report time so
     * stamps line up with the shifted window.
     */
    private static final long OBJECT_PERFORMANCE_DELAY_MS = (OBJECT_PERFORMANCE_DELAY_MIN * 60 * 1000);

    
    /* -------------------------------------------------------------------------------------------------------------- */
    /*                                          MEMBER VARIABLES                                                      */
    /* -------------------------------------------------------------------------------------------------------------- */
    private int numberOfVolumesReported = 0;

    
    /* -------------------------------------------------------------------------------------------------------------- */
    /*                                          PUBLIC CONSTRUCTORS                                                   */
    /* -------------------------------------------------------------------------------------------------------------- */    
    public XtremioHttpPerformancePackage(BaseDataSource dataSource, 
            XtremioHttpPerformanceConfiguration configuration, 
            DataSourceSampleListener dataSourceSampleListener, 
            PerformanceUpdateListener performanceUpdateListener,
            ClockSynchronizer clockSynchronizer) {
        // XtremioStorageContext::new matches the (storage key, foundation report) constructor, so
        // contexts come back as XtremioStorageContext carrying the previous-sample state used
        // below.
        super(dataSource, configuration, dataSourceSampleListener, performanceUpdateListener,
                clockSynchronizer, XtremioStorageContext::new);
    }

    /* -------------------------------------------------------------------------------------------------------------- */
    /*                                          PROTECTED INHERITED METHODS                                           */
    /* -------------------------------------------------------------------------------------------------------------- */    
    @Override
    protected void doStart() throws FrameworkException, DataSourceErrorException
    {
    }

    /**
     * Nothing to release here: the client is opened and closed within each doArrayPerformance
     * call.
     */
    @Override
    protected void doStop() throws FrameworkException, DataSourceErrorException
    {
    }

    /**
     * One poll: sync contexts, open a client, run the three reports and a flush per context,
     * advance each context's XMS time, then close the client.
     */
    @Override
    protected void doArrayPerformance(BaseDataSource dataSource, TimeoutTracker tracker) throws FrameworkException, DataSourceErrorException
    {
        if (logger.isDebugEnabled() == true)
            logger.debug(logPrefix + " - Starting poll for XtremIO Storage Performance");
        
        SortedMap<Storage.StorageKey, XtremioStorageContext> contextMap = 
                getFoundationDataProcessor().synchronizeWithFoundation();
        
        // Starts null so the finally block can close it even when construction throws;
        // closeQuietly ignores null.
        XtremioClient client = null;
        
        // Reset per poll and summed over all contexts below;
        // getNumberOfAllowedConsecutiveEmptySamples reads the result.
        numberOfVolumesReported = 0;
        
        try
        {
            // One client serves every context, built with the REST API version of the first
            // context.
            client = new XtremioClient(this, 
                    getConfiguration().getXtremioFoundationConfiguration(), 
                    getRestApiVersion(contextMap.values()));
            // The tracker is optional; when given, it receives the client.
            if (tracker != null)
                tracker.accept(client);
            
            for (XtremioStorageContext context : contextMap.values())
            {
                // Read per context, so each storage's samples are stamped with the server time of
                // its own turn in the loop.
                long currentServerTimeMs = getCurrentServerTimeMillis();
                
                // Counts volumes known from foundation data, whether or not samples are reported
                // for them this poll.
                numberOfVolumesReported += context.getFoundationSummaryData().getVolumeKeyMap().size();

                // Stays null when the object API is unsupported; the counter path never reads it.
                ZonedDateTime currentXmsDateTime = null;
                if (client.isObjectPerformanceApiSupported() == true)
                {
                    // Window end lags the XMS clock by the delay, e.g. XMS time 10:30 gives 10:15.
                    currentXmsDateTime = client.getCurrentXmsDateTime()
                            .minus(OBJECT_PERFORMANCE_DELAY_MIN, ChronoUnit.MINUTES);
                    // Only while simulating and only before a context has its own previous time:
                    // restore it from the recorded sample so the first replayed poll already has a
                    // window start.
                    if (context.getPreviousXmsDateTime() == null && isSimulating() == true)
                    {
                        String previousXmsDateTimeMs = getConfiguration().getCurrentSimulationSample()
                                .getDescription().getProperty(PREVIOUS_XMS_DATETIME_MS_KEY);
                        if (previousXmsDateTimeMs != null)
                        {
                            // The zone is taken from the current XMS time so both ends of the
                            // window share one zone.
                            context.setPreviousXmsDateTime(ZonedDateTime.ofInstant(
                                    Instant.ofEpochMilli(Long.parseLong(previousXmsDateTimeMs)), 
                                    currentXmsDateTime.getZone()));
                        }
                    }
                }
                
                // The finally block advances the window even when a report throws, so the next
                // poll starts at this poll's window end instead of re-requesting it.
                try
                {
                    reportVolumePerformance(client, context, currentServerTimeMs, currentXmsDateTime, tracker);
                    
                    reportNodePerformance(client, context, currentServerTimeMs, currentXmsDateTime, tracker);
                    
                    reportStoragePerformance(client, context, currentServerTimeMs, currentXmsDateTime, tracker);

                    flushPerformanceData(context, tracker);
                }
                finally
                {
                    // Records this poll's window start, read before it is overwritten below, so a
                    // replay reading the property reproduces the same window.
                    if (client.isObjectPerformanceApiSupported() == true 
                            && context.getPreviousXmsDateTime() != null 
                            && isRecording() == true)
                    {
                        getRecordingSession().getCurrentSample().getDescription()
                            .setProperty(PREVIOUS_XMS_DATETIME_MS_KEY, 
                                    Long.toString(context.getPreviousXmsDateTime().toInstant().toEpochMilli()));
                    }
                    // Becomes the next poll's window start; on the counter path this sets null,
                    // which that path never reads.
                    context.setPreviousXmsDateTime(currentXmsDateTime);
                }
            }
        }
        catch (DataSourceErrorRuntimeException ex)
        {
            // Unwraps the checked exception carried through a runtime exception so callers get the
            // declared DataSourceErrorException.
            throw ex.getDataSourceErrorException();
        }
        finally
        {
            // Runs after all contexts or on the first failure, which ends the loop for the
            // remaining contexts.
            IOUtils.closeQuietly(client);
        }
    }
    
    
    /* -------------------------------------------------------------------------------------------------------------- */
    /*                        PRIVATE UTILITY METHODS - GET XTREMIO OBJECT PERFORMANCE                                */
    /* -------------------------------------------------------------------------------------------------------------- */
    private static int getRestApiVersion(Collection<XtremioStorageContext> contexts)
    {
        // Every storage shares one client, so the first context's version applies to all; with no
        // contexts next() throws NoSuchElementException.
        return contexts.iterator().next().getFoundationSummaryData().getRestApiVersion();
    }
    
    /**
     * Reports volume samples: on the object API path only once a previous XMS time exists, and on
     * the counter path only once a previous sample set exists, so each path's first poll for a
     * context reports nothing.
     */
    private void reportVolumePerformance(XtremioClient client, XtremioStorageContext context, 
            long currentServerTimeMs, ZonedDateTime currentXmsDateTime, TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException
    {
        ServerVolumeSampleSet serverVolumeSamples = null;
        long ociReportTimeMs = currentServerTimeMs;
        if (client.isObjectPerformanceApiSupported() == true)
        {
            if (context.getPreviousXmsDateTime() != null) 
            {
                // Stays null if the build throws, so dumpSamples in the finally block skips it.
                XtremioVolumeRawSampleSet volumeRawSamples = null;
                
                try
                {
                    volumeRawSamples = VolumeObjectPerformanceBuilder.build(client, context, currentXmsDateTime);
                    // Shifts the stamp to the window end, e.g. server time 1,000,000,000 ms is
                    // reported as 999,100,000 ms.
                    ociReportTimeMs -= OBJECT_PERFORMANCE_DELAY_MS;
                    serverVolumeSamples = VolumeRawTransform.transform(volumeRawSamples, context);
                }
                finally
                {
                    // Dumps whatever was fetched even if the transform failed.
                    dumpSamples(volumeRawSamples, tracker);
                }
            }
        }
        else
        {
            XtremioVolumeSampleSet currentVolumeSamples = null;
            try
            {
                currentVolumeSamples = VolumeSamplesBuilder.build(client, context, currentServerTimeMs);
                // Swapped into the context before transforming, so if the transform throws the
                // next poll still diffs against this poll's samples.
                XtremioVolumeSampleSet previousVolumeSamples = context.getPreviousVolumeSamples();
                context.setPreviousVolumeSamples(currentVolumeSamples);
                
                // Null on the first poll for a context, which then only primes the state.
                if (previousVolumeSamples != null) 
                {
                    serverVolumeSamples = VolumeTransform.transform(currentVolumeSamples, previousVolumeSamples, context);
                }
            }
            finally
            {
                dumpSamples(currentVolumeSamples, tracker);
            }
        }
        
        if (serverVolumeSamples != null) 
        {
            reportPerformance(serverVolumeSamples, ociReportTimeMs, context, tracker);
        }
    }

    /**
     * Same two paths as reportVolumePerformance, using target samples to produce storage node
     * samples.
     */
    private void reportNodePerformance(XtremioClient client, XtremioStorageContext context, 
            long currentServerTimeMs, ZonedDateTime currentXmsDateTime, TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException
    {
        ServerStorageNodeSampleSet storageNodeSamples = null;
        long ociReportTimeMs = currentServerTimeMs;
        if (client.isObjectPerformanceApiSupported() == true)
        {
            if (context.getPreviousXmsDateTime() != null) 
            {
                XtremioTargetRawSampleSet targetRawSamples = null;
                try
                {
                    targetRawSamples = TargetObjectPerformanceBuilder.build(client, context, currentXmsDateTime);
                    // Shifts the report time back by 900000 ms, matching the lagged window.
                    ociReportTimeMs -= OBJECT_PERFORMANCE_DELAY_MS;
                    storageNodeSamples = NodeRawTransform.transform(targetRawSamples, context);
                }
                finally
                {
                    dumpSamples(targetRawSamples, tracker);
                }
            }
        }
        else
        {
            XtremioTargetSampleSet currentTargetSamples = null;
            try
            {
                currentTargetSamples = TargetSamplesBuilder.build(client, context, currentServerTimeMs);
                XtremioTargetSampleSet previousTargetSamples = context.getPreviousTargetSamples();
                // Stored before the transform, so a failed transform still leaves this poll as the
                // next baseline.
                context.setPreviousTargetSamples(currentTargetSamples);
    
                if (previousTargetSamples != null) 
                {
                    storageNodeSamples = NodeTransform.transform(currentTargetSamples, previousTargetSamples, context);
                }
            }
            finally
            {
                dumpSamples(currentTargetSamples, tracker);
            }
        }
        
        if (storageNodeSamples != null)
        {
            reportPerformance(storageNodeSamples, ociReportTimeMs, context, tracker);
        }
    }

    /**
     * Same two paths again, using cluster samples to produce storage-level samples.
     */
    private void reportStoragePerformance(XtremioClient client, XtremioStorageContext context, 
            long currentServerTimeMs, ZonedDateTime currentXmsDateTime, TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException
    {
        ServerStorageSampleSet storageSamples = null;
        long ociReportTimeMs = currentServerTimeMs;
        if (client.isObjectPerformanceApiSupported() == true)
        {
            if (context.getPreviousXmsDateTime() != null) 
            {      
                XtremioClusterRawSampleSet clusterRawSamples = null;
                try
                {
                    clusterRawSamples = ClusterObjectPerformanceBuilder.build(client, context, currentXmsDateTime);
                    // Report time moves back by the same 900000 ms as the volume and node reports.
                    ociReportTimeMs -= OBJECT_PERFORMANCE_DELAY_MS;
                    storageSamples = StorageRawTransform.transform(clusterRawSamples, context);
                }
                finally
                {
                    dumpSamples(clusterRawSamples, tracker);
                }
            }
        }
        else
        {
            XtremioClusterSampleSet currentClusterSamples = null;
            try
            {
                currentClusterSamples = ClusterSamplesBuilder.build(client, context, currentServerTimeMs);             
                XtremioClusterSampleSet previousClusterSamples = context.getPreviousClusterSamples();
                // The next poll diffs against these cluster samples even if the transform below
                // throws.
                context.setPreviousClusterSamples(currentClusterSamples);
    
                if (previousClusterSamples != null) 
                {
                    storageSamples = StorageTransform.transform(currentClusterSamples, previousClusterSamples, context);
                }
            }
            finally
            {
                dumpSamples(currentClusterSamples, tracker);
            }
        }
        
        if (storageSamples != null) 
        {
            reportPerformance(storageSamples, ociReportTimeMs, context, tracker);
        }
    }
    
    /**
     * Skips sets left null by a failed build or an unused path.
     */
    private void dumpSamples(SampleSet<?> sampleSet, TimeoutTracker tracker)
    {
        if (sampleSet != null)
        {
            PerformanceSampleReporter.dumpSamples(this, sampleSet, tracker);
        }
    }
    
    /**
     * numberOfVolumesReported covers the most recent poll across all contexts.
     */
    @Override
    protected int getNumberOfAllowedConsecutiveEmptySamples()
    {
        // if we have no volumes to report on then we shouldn't be worrying about it not finishing
        // also need to ensure we're reporting samples even if no volume to report on to complete
        // the lifecycle of a sample.
        return (numberOfVolumesReported == 0 ? -1 : super.getNumberOfAllowedConsecutiveEmptySamples());
    }
}
