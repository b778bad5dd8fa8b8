package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.config.FoundationDependantConfiguration;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.ElementType;
import com.seldania.sanscreen.acquisition.performance.samples.SampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceData;
import com.seldania.sanscreen.acquisition.performance.samples.server.PerformanceSampleReporter;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.type.MeasurementType;
import com.seldania.sanscreen.acquisition.schema.DeviceKey;

import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

/**
 * Extension of BaseFoundationDependantPackage which is foundation dependant and also processes performance data.
 *
 * @param <C> type of data source configuration used by package
 * @param <FSD> type of foundation summary data
 */
public abstract class BasePerformancePackage<C extends FoundationDependantConfiguration, FSD extends FoundationSummaryData>
                                 extends BaseFoundationDependantPackage<C, FSD>
{
    /** Logger */
    private static final Logger logger = Logger.getLogger(BasePerformancePackage.class);
    
    /** Callback for updates resulting from the reporting of performance */
    private final PerformanceUpdateListener performanceUpdateListener;  // callback to forward sample updates
    /** Clock Synchronizer */
    private final ClockSynchronizer clock;

    /**
     * Key of the current server time in the sample description, maintained for access during recording & simulation.
     */
    public final static String CURRENT_SERVER_TIME_MS_KEY = "current.servertime.ms";

    /** Legacy key of the current server time in the sample description. */
    private static final String CURRENT_SERVER_TIME_MS_LEGACY_KEY = "current.time.ms";

    /** The cached server time (synch'd periodically from the server) */
    private long cachedServerTime = 0L;
    /** Base nanosecond time associated of when {@link #cachedServerTime} was last refreshed; used to calculate delta. */
    private long acqBaseTimeNs = 0L;

    /** Set if samples are successfully reported to the server during an update cycle. */
    private boolean samplesReported = false;
    
    /** Tracks number of consecutive updates in which samples not reported ; set to 0 when samples are reported. */
    private int consecutiveNonReports = 0;


    /**
     * Create new performance package for DataCollector.
     *  
     * @param dataSource the DataSource which uses this package for polling data
     * @param configuration package configuration
     * @param dataSourceSampleListener sample listener
     * @param performanceUpdateListener performance update listener
     * @param clock clock synchronizer
     */
    protected BasePerformancePackage(BaseDataSource dataSource, 
                                     C configuration, 
                                     DataSourceSampleListener dataSourceSampleListener, 
                                     PerformanceUpdateListener performanceUpdateListener,
                                     ClockSynchronizer clock)
    {
        // Both listeners and the clock are kept for the package's lifetime. The clock is read
        // again at the start of every poll.
        super(dataSource, configuration, dataSourceSampleListener);
        this.performanceUpdateListener = performanceUpdateListener;
        this.clock = clock;
    }
    

    /**
     * Start performance package for DataCollector.
     * 
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final void start() throws DataSourceErrorException, FrameworkException
    {
        // This method is final, so subclasses hook in through doStart only. No counters are reset
        // here; stop() resets them.
        doStart();
    }
    
    
    /**
     * Stop performance package for DataCollector.
     *  
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final void stop() throws DataSourceErrorException, FrameworkException
    {
        // The subclass stops first. Then the non-report counter is cleared, so a restarted session
        // begins with the full allowance of empty polls. Only after that is the foundation data
        // processor stopped.
        doStop();
        consecutiveNonReports = 0;
        getFoundationDataProcessor().doStop();
    }
    
    
    /**
     * Test collector results are valid and complete.
     * This method returns an empty list.
     * 
     * @return List of test results
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    @Override
    protected List<PackageTestResult> doTest() throws DataSourceErrorException, FrameworkException
    {
        return Collections.emptyList();
    }


    /**
     * Start performance package for DataCollector.
     * 
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    protected abstract void doStart() throws FrameworkException, DataSourceErrorException;

    /**
     * Stop performance package for DataCollector.
     * 
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    protected abstract void doStop() throws FrameworkException, DataSourceErrorException;

    /**
     * Collect performance data from DataCollector.
     * 
     * @param dataSource data source
     * @param tracker timeout tracker
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    protected abstract void doPerformance(BaseDataSource dataSource, TimeoutTracker tracker)
                                                                           throws DataSourceErrorException, FrameworkException;


    /**
     * {@inheritDoc}
     */
    @Override
    protected final void doFoundationDependantPollNow() throws DataSourceErrorException, FrameworkException
    {
        // The flag is cleared first so that only reports made during this poll count. Any
        // reportPerformance overload that sends data sets it back to true.
        samplesReported = false;
        // update cached server time and reference time
        this.cachedServerTime = this.clock.getServerTime();
        // The server time and the nanosecond base are taken together. getCurrentServerTime adds
        // the nanoseconds elapsed since this point to the cached time, so refreshing one without
        // the other would skew the result. Both are set before doPerformance so every report in
        // this poll uses the fresh time.
        this.acqBaseTimeNs = System.nanoTime();
        
        // No timeout tracker is passed from here, so subclasses receive null.
        this.doPerformance(this.dataSource, null);
        
        if (this.samplesReported)
        {   consecutiveNonReports = 0; }
        else
        {   // bounds checking on overflow
            // The count stops at Integer.MAX_VALUE instead of wrapping to a negative number. A
            // negative count would fall below the limit and silence the error.
            if (consecutiveNonReports < Integer.MAX_VALUE)
            {   consecutiveNonReports++; }
            
            // With the default of 1, the first empty poll is tolerated and the second consecutive
            // one throws (count 2 > 1). A value of 0 throws on the first empty poll, and any
            // negative value never throws. The count is not reset on throwing, so later empty
            // polls keep failing until data is reported or stop() runs.
            int allowedEmpties = getNumberOfAllowedConsecutiveEmptySamples();
            if ((allowedEmpties >= 0) && (consecutiveNonReports > allowedEmpties))
            {   throw createExceptionForConsecutiveEmptySamples(); }
        }   // END if-else samples were reported
    }
    

    /**
     * Retrieve the current "best guess" server time (since epoch)
     * @return The current approximate server time (milliseconds since epoch)
     */
    public final long getCurrentServerTime() 
    {
        // Example: a cached time of 1,000,000 ms plus 2.5 s of nanoTime elapsed since the poll
        // began gives 1,002,500. The result is only meaningful after the first poll has set both
        // fields.
        return this.cachedServerTime + this.calcServerTimeOffsetMs();
    }


    /**
     * Calculate the number of milliseconds that have elapsed between "now" and when the server time cache was refreshed
     * (i.e. "the server time offset").
     * @return The number of MS that have elapsed since the server time was last cached.
     */
    private long calcServerTimeOffsetMs()
    {
        // NOTE: according to nanoTime() documentation, the time at which it was initialized is unspecified; making it unsuitable
        //       as an absolute time, however, it still works well as a reference for values on the order of a poll interval (diff).
        return TimeUnit.MILLISECONDS.convert(System.nanoTime() - this.acqBaseTimeNs, TimeUnit.NANOSECONDS);
    }


    /**
     * Can be overridden to indicate the number of consecutive empty samples the package can retrieve before an error is thrown
     * that aborts the session.  A negative value disables the check.
     * @return the number of allowed consecutive empty samples
     */
    protected int getNumberOfAllowedConsecutiveEmptySamples()
    {   return 1; }


    /**
     * Called when consecutive number of samples exceeds allowed limit for number of consecutive non-reports.
     * 
     * @return the exception to throw
     */
    protected DataSourceErrorException createExceptionForConsecutiveEmptySamples()
    {
        // consecutiveNonReports already includes the current poll when this is called, so the
        // message shows the count that crossed the limit.
        final String errorDetail = "Performance sample failed to send any data to server on "
                        +consecutiveNonReports+" consecutive updates.";
        return new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, errorDetail, errorDetail);
    }
    
    
    /**
     * Report performance data to sanscreen server as a package level sample set.
     * 
     * @param sampleSet the performance data sample set to report
     * @param samplingTimeMs sample time (ms) to report at
     * @param context the context associated with polling
     * @param tracker tracker that can be used to abort a session
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final <S extends ServerSample> void reportPerformance(ServerSampleSet<S> sampleSet,
                                                                 long  samplingTimeMs, 
                                                                 FoundationContext context,
                                                                 TimeoutTracker tracker)
                                                       throws DataSourceErrorException, FrameworkException
    {
        // A lease time of -1 is handed on unchanged to getLeaseTimeForReport, and a null suffix
        // means no task ID suffix.
        reportPerformance(sampleSet, -1, samplingTimeMs, context, null, tracker);
    }
    
    
    /**
     * Report performance data to sanscreen server as a package level sample set.
     * 
     * @param sampleSet the performance data sample set to report
     * @param samplingTimeMs sample time (ms) to report at
     * @param context the context associated with polling
     * @param idSuffix the task ID suffix; maybe null
     * @param tracker tracker that can be used to abort a session
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final <S extends ServerSample> void reportPerformance(ServerSampleSet<S> sampleSet,
                                                                 long samplingTimeMs,
                                                                 FoundationContext context,
                                                                 String idSuffix,
                                                                 TimeoutTracker tracker)
                                                               throws DataSourceErrorException, FrameworkException
    {
        reportPerformance(sampleSet, -1, samplingTimeMs, context, idSuffix, tracker);
    }
    
    
    /**
     * Report performance data to SanScreenServer as a foundation dependant object dependent sample set.
     * 
     * @param sampleSet the performance data sample set to report
     * @param leaseTimeMs the time (in MS) the data is valid for
     * @param samplingTimeMs sample time (ms) to report at
     * @param context the context associated with polling
     * @param tracker tracker that can be used to abort a session
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final <S extends ServerSample> void reportPerformance(ServerSampleSet<S> sampleSet,
                                                                 long leaseTimeMs, 
                                                                 long samplingTimeMs, 
                                                                 FoundationContext context,
                                                                 TimeoutTracker tracker)
                                                       throws DataSourceErrorException, FrameworkException
    {
        // No task ID suffix is used.
        reportPerformance(sampleSet, leaseTimeMs, samplingTimeMs, context, null, tracker);
    }
    
    
    /**
     * Report performance data to SanScreenServer as a foundation dependant object dependent sample set.
     * 
     * <p>Cached performance data of the context is merged into the sample set before reporting; empty sample sets are
     * skipped.
     * 
     * @param sampleSet the performance data sample set to report
     * @param leaseTimeMillis the time (in MS) the data is valid for
     * @param samplingTimeMillis sample time (ms) to report at; -1 for the cached server time
     * @param context the context associated with polling
     * @param idSuffix the task ID suffix; maybe null
     * @param tracker tracker that can be used to abort a session
     * 
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final <S extends ServerSample> void reportPerformance(ServerSampleSet<S> sampleSet,
                                                                 long leaseTimeMillis, 
                                                                 long samplingTimeMillis,
                                                                 FoundationContext context,
                                                                 String idSuffix,
                                                                 TimeoutTracker tracker) 
                                                        throws DataSourceErrorException, FrameworkException
    {
        // The device key and element together address the matching cached sample set in the
        // context's performance data.
        DeviceKey deviceKey = sampleSet.getDeviceKey();
        ElementType element = sampleSet.getSampleMetadata().getElement();
        
        PerformanceData performanceData = context.getPerformanceData();
        if (performanceData != null)
        {
            ServerSampleSet<S> foundationSampleSet = performanceData.getSampleSet(element, deviceKey);
            // Values already set in sampleSet take precedence. Cached samples only fill in keys
            // and measurement types that the new set lacks.
            merge(foundationSampleSet, sampleSet);
        }
        
        // The empty check comes after the merge, so a set that is empty on its own is still
        // reported when cached data fills it. When it stays empty, nothing is reported,
        // samplesReported is left unchanged, and the cached set is not discarded.
        if(sampleSet.isEmpty())
        {
            if (logger.isDebugEnabled())
            {   logger.debug(getLogPrefix()+" - skipping empty sample set for "+sampleSet.getDeviceKeyString()); }
            return;
        }
        // A samplingTimeMillis of -1 becomes the cached server time taken at the start of this
        // poll.
        PerformanceSampleReporter.reportPerformance(dataSource, 
                                                    this, 
                                                    performanceUpdateListener, 
                                                    sampleSet,
                                                    getLeaseTimeForReport(leaseTimeMillis), 
                                                    getTimeStampForReport(samplingTimeMillis), 
                                                    context.getIdResolver(), 
                                                    idSuffix, 
                                                    tracker);
        // The flag is set only after the reporter returns. If the reporter throws, the poll is not
        // counted as reported and the cached data below is kept.
        samplesReported = true; // flag that samples were reported
        
        // The cached set is discarded only after a report succeeded, so the same cached data is
        // not merged into a later report again.
        if (performanceData != null)
        {   performanceData.discardSampleSet(element, deviceKey); }
    }


    /**
     * Report performance data to sanscreen server as a package level sample set, using the current server time
     * as the report time.
     * 
     * @param sampleSet the performance data sample set to report
     * @param idResolver maps local object keys to server task IDs
     * @param tracker tracker that can be used to abort a session
     * 
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final <S extends ServerSample> void reportPerformance(ServerSampleSet<S> sampleSet, 
                                                                 PerformanceIdResolver idResolver, 
                                                                 TimeoutTracker tracker)
                                                       throws DataSourceErrorException, FrameworkException
    {
        // Unlike the context overloads, this sends the set without merging cached data and without
        // skipping an empty set. The time is read live from getCurrentServerTime instead of the
        // poll-start cache.
        PerformanceSampleReporter.reportPerformance(dataSource, 
                                                    this, 
                                                    performanceUpdateListener, 
                                                    sampleSet, 
                                                    getLeaseTimeForReport(-1), 
                                                    getCurrentServerTime(), 
                                                    idResolver, 
                                                    null, 
                                                    tracker);
        
        // A set without samples still goes to the reporter but does not count toward the
        // empty-poll check.
        if (sampleSet.hasSamples()) // flag that samples were reported (if samples added)
        {   this.samplesReported = true; }
    }


    /**
     * Report performance data at the given report time.
     * @param sampleSet the performance data sample set to report
     * @param idResolver maps local object keys to server task IDs
     * @param reportTime the time to report at
     * @param idSuffix the task ID suffix; maybe null
     * @param tracker tracker that can be used to abort a session
     * @param <S> sample type
     * @throws DataSourceErrorException If error occurs communicating with data source
     * @throws FrameworkException if internal error is encountered in framework logic
     */
    public final <S extends ServerSample> void reportPerformance(ServerSampleSet<S> sampleSet,
                                                                 PerformanceIdResolver idResolver,
                                                                 long reportTime,
                                                                 String idSuffix,
                                                                 TimeoutTracker tracker)
            throws DataSourceErrorException, FrameworkException
    {
        // The caller supplies the report time. A value of -1 here is not translated to the cached
        // time as it is in the context overloads.
        PerformanceSampleReporter.reportPerformance(dataSource,
                this,
                performanceUpdateListener,
                sampleSet,
                getLeaseTimeForReport(-1),
                reportTime,
                idResolver,
                idSuffix,
                tracker);

        if (sampleSet.hasSamples()) // flag that samples were reported (if samples added)
        {   this.samplesReported = true; }
    }


    /**
     * Helper method to merge source and destination sample sets.  This method iterates over the sample sets. If destination is empty add all samples from source,
     * else iterate over the source sample and merge each sample.
     * @param srcSampleSet - source sample set
     * @param dstSampleSet - destination sample set, act as accumulator
     * @param <SS> sample type
     */
    static <SS extends ServerSample> void merge(SampleSet<SS> srcSampleSet, SampleSet<SS> dstSampleSet)
    {
        // A null or empty source leaves the destination untouched. The destination must not be
        // null.
        if (srcSampleSet == null || srcSampleSet.isEmpty()) return;
        // An empty destination cannot hold conflicting keys, so every source sample is added
        // without a lookup.
        if (dstSampleSet.isEmpty())
        {
            for (Iterator<SS> iter = srcSampleSet.iterator(); iter.hasNext();)
            {   dstSampleSet.addSample(iter.next()); }
        }
        else
        {
            for (Iterator<SS> iter = srcSampleSet.iterator(); iter.hasNext();)
            {
                SS srcSample = iter.next();
                // Samples are matched by key. Destination samples are never replaced, only
                // completed with missing values.
                SS dstSample = dstSampleSet.getSample(srcSample.getKey());
                if (dstSample == null)
                {   dstSampleSet.addSample(srcSample); }
                else
                {   merge(srcSample, dstSample); }
            }
        }
    }


    /**
     * Helper method to merge source and destination sample.
     * @param srcSample - source sample
     * @param dstSample - destination sample, act as accumulator
     * @param <SS> sample type
     */
    static <SS extends ServerSample> void merge(SS srcSample, SS dstSample)
    {   // iterate over source sample types and compares sample types
        // For a matched key, only measurement types the destination has not defined are copied, so
        // the destination's own values always win. Example: if dst has read=5 and src has read=7
        // and write=3, dst ends with read=5 and write=3.
        for (MeasurementType type: srcSample.getTypes())
        {   // add value to destination sample if not already defined
            if(!dstSample.isDefined(type))
            {   dstSample.setValue(type, srcSample.getValue(type)); }
        }
    }


    /**
     * Get the timestamp to use when reporting performance data to the server.
     * 
     * @param timeStamp the timeStamp passed in to the reportPerformance call; -1 if none specified, in which case 
     *                  the sample should use the cached server clock.
     * @return the timeStamp to send along with the sample set
     */
    private long getTimeStampForReport(long timeStamp)
    {
        // -1 is the sentinel for no time given. Any other value, including 0 or a negative number,
        // is used as is.
        return (timeStamp == -1 ? getCachedServerTime() : timeStamp);
    }


    public long getCachedServerTime()
    {
        // This is the server time as of the start of the current poll. Unlike
        // getCurrentServerTime, it does not advance during the poll.
        return cachedServerTime;
    }


    /**
     * <p>
     * Retrieves the current server time in milliseconds (since epoch).</p>
     * 
     * @return the current server time in milliseconds (since epoch)
     */
    public long getCurrentServerTimeMillis() 
    {
        long currentServerTime;
        // The cached time is returned outside simulation, and during simulation when a data source
        // manager exists.
        if (this.isSimulating())
        {
            if (ServiceManager.getInstance().getDataSourceManager() != null)
            {   // use the cached server time
                currentServerTime = this.getCachedServerTime();
            }
            else
            {   // read the server time from the description of the current simulation sample
                // Without a data source manager, the time is taken from the description stored in
                // the current simulation sample.
                final Properties lastSampleDesc =
                                ((FoundationDependantConfiguration) this.getConfiguration()).getCurrentSimulationSample().getDescription();
                final String raw;
                if (lastSampleDesc.containsKey(CURRENT_SERVER_TIME_MS_KEY))
                {   raw = lastSampleDesc.getProperty(CURRENT_SERVER_TIME_MS_KEY); }
                else
                {   // fall back to the legacy key
                    // Samples stored under the legacy key are still read. If neither key is
                    // present, the time is 0.
                    raw = lastSampleDesc.getProperty(CURRENT_SERVER_TIME_MS_LEGACY_KEY, "0");
                }   // END if-else we have the server current time key
                // A non-numeric value throws NumberFormatException.
                currentServerTime = Long.parseLong(raw);
            }   // END If-else we do have a datasource manager
        }
        else
        {   // not simulating; use the cached server time.
            currentServerTime = this.getCachedServerTime();
        }   // END If-else is simulating is true

        // Recording always writes the current key, never the legacy one. This runs after the value
        // is chosen, so a session that is both simulating and recording writes back the time it
        // just read.
        if (this.isRecording())
        {   // while recording we always overwrite the member sample time.
            this.getRecordingSession().getCurrentSample().getDescription()
                            .setProperty(CURRENT_SERVER_TIME_MS_KEY, Long.toString(currentServerTime));
        }

        return currentServerTime;
    }


    /**
     * Flushes all the cached performance data to the server.
     * 
     * @param contextsList the {@link FoundationContext}s to flush
     * @param tracker tracker that can be used to abort a session
     * @throws DataSourceErrorException
     * @throws FrameworkException
     */
    public void flushPerformanceData(Iterable<FoundationContext> contextsList, TimeoutTracker tracker)
                    throws DataSourceErrorException, FrameworkException
    {
        // A null collection is ignored. Contexts are flushed in iteration order, and an exception
        // stops the remaining ones.
        if (contextsList != null)
        {   // flush data for EACH of our contexts!
            for (FoundationContext context : contextsList)
            {   this.flushPerformanceData(context, tracker); }
        }   // END if we do have a map of contexts.
    }   // END flushPerformanceData()


    /**
     * Flushes all the cached performance data to the server.
     * 
     * @param context the context for perf.
     * @param tracker tracker that can be used to abort a session
     * @throws DataSourceErrorException
     * @throws FrameworkException
     */
    public void flushPerformanceData(FoundationContext context, TimeoutTracker tracker)
                    throws DataSourceErrorException, FrameworkException
    {
        // A null context, or one without performance data, flushes nothing.
        if (context != null)
        {
            // don't use poll time or sample set will expire before our next poll
            int foundationPollTime = this.getConfiguration().getFoundationConfiguration().getPollTimeMillis();
            // The lease is 1.5 poll intervals. Example: a 60000 ms poll gives 60000 + 30000 =
            // 90000 ms. The halving is integer division, so 45001 gives 67501.
            long leaseTime = foundationPollTime + (foundationPollTime / 2);
            
            PerformanceData performanceData = context.getPerformanceData();
            if (performanceData != null)
            {
                // clear() hands back the cached sets, and each is reported at the poll-start
                // cached time. Sets that end up empty are skipped by reportPerformance.
                for (ServerSampleSet sampleSet : performanceData.clear())
                {   this.reportPerformance(sampleSet, leaseTime, this.getCachedServerTime(), context, null, tracker); }
            }
        }   // END if we do have a context to processing things with...
    }   // END method flushPerformanceData()
}
