/*
 * Base for performance packages, whose final poll method runs the subclass's doPerformance and
 * then checks whether anything was reported. Each poll first caches the clock's server time and a
 * nanoTime base. The reportPerformance overloads and getCurrentServerTime use these as the report
 * time. The reportPerformance overloads pass sample sets to PerformanceSampleReporter and set the
 * samplesReported flag. The context-based overloads first fill gaps from samples buffered in the
 * context's PerformanceData and discard that buffer after sending. Too many polls in a row without
 * a report raise an exception, and flushPerformanceData sends whatever is still buffered.
 */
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
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.Logger;

public abstract class BasePerformancePackage<C extends FoundationDependantConfiguration, FSD extends FoundationSummaryData> extends BaseFoundationDependantPackage<C, FSD>
{
	private final static Logger logger = Logger.getLogger(BasePerformancePackage.class);
	private final PerformanceUpdateListener performanceUpdateListener;
	private final ClockSynchronizer clock;
	
	/**
	 * Server time read at the start of the current poll; it stays 0 until the first poll runs.
	 */
	private long cachedServerTime = 0;
	/**
	 * Taken right after cachedServerTime, so the time elapsed since then can be added to it.
	 */
	private long acqBaseTimeNs = 0;
	
	/**
	 * Reset at the start of each poll and set by the reportPerformance overloads, so it tells
	 * whether the current poll reported anything.
	 */
	private boolean samplesReported = false;
	/**
	 * Polls in a row that ended without a report; a reporting poll or stop resets it to zero.
	 */
	private int consecutiveNonReports = 0;

	// =============================================================================================
	protected BasePerformancePackage(BaseDataSource dataSource, C configuration, DataSourceSampleListener dataSourceSampleListener, PerformanceUpdateListener performanceUpdateListener, ClockSynchronizer clock)
	{
		super(dataSource, configuration, dataSourceSampleListener);
		this.performanceUpdateListener = performanceUpdateListener;
		this.clock = clock;
	}
	
	//==============================================================================================
	public final void start() throws DataSourceErrorException, FrameworkException
   	{
		doStart();
   	}

	public final void stop() throws DataSourceErrorException, FrameworkException
	{
		doStop();
		
		// Resetting here means a restarted package counts empty polls from zero instead of failing
		// early on a count carried over from before.
		consecutiveNonReports = 0;
		
		getFoundationDataProcessor().doStop();
	}
	
	@Override
	protected List<PackageTestResult> doTest() throws DataSourceErrorException, FrameworkException
	{
		// See derived Foundation packages for actual checks...
		return Collections.emptyList();
	}

	//==============================================================================================
	protected abstract void doStart() throws FrameworkException, DataSourceErrorException;
	protected abstract void doStop() throws FrameworkException, DataSourceErrorException;

	protected abstract void doPerformance(BaseDataSource dataSource, TimeoutTracker timeline) throws DataSourceErrorException, FrameworkException;

	//==============================================================================================
	
	@Override
	protected final void doFoundationDependantPollNow() throws DataSourceErrorException, FrameworkException
	{
		// These resets must come before doPerformance, because the subclass's reports read the
		// cached time and set the flag during that call.
		samplesReported = false;
		cachedServerTime = clock.getServerTime();
		acqBaseTimeNs = System.nanoTime();

		// first call the derived class to collect all samples and report them to ACQ core
		doPerformance(dataSource, null);
		
		// then check on consecutive empty sample updates
		if (samplesReported)
		{
			consecutiveNonReports = 0;
		}
		else
		{
			// The cap stops the counter wrapping negative when the check is disabled and empty
			// polls go on indefinitely.
			if (consecutiveNonReports < Integer.MAX_VALUE)
				consecutiveNonReports++;
			
			int limit = getNumberOfAllowedConsecutiveEmptySamples();
			// With the default limit 1, the first empty poll gives a count of 1 and passes, and
			// the second gives 2 > 1 and throws. A limit of 0 throws on the first empty poll, and
			// any negative limit never throws.
			if (limit >= 0 && consecutiveNonReports > limit)
				throw createExceptionForConsecutiveEmptySamples();
		}
	}

	public final long getCurrentServerTime()
	{
		// Adds whole milliseconds since the poll began: a cached 1,000,000 plus 2,500,000 ns
		// elapsed gives 1,000,002, because convert truncates the 2.5 ms to 2.
		return cachedServerTime + calcServerTimeOffsetMs();
	}

	private long calcServerTimeOffsetMs()
	{
		return TimeUnit.MILLISECONDS.convert( System.nanoTime() - acqBaseTimeNs, TimeUnit.NANOSECONDS);
	}

	/**
	 * The number of consecutive poll ticks without a single sample to send, before a exception is
	 * thrown. This value may be set to -1 to disable the check and never throw an exception.
	 */
	protected int getNumberOfAllowedConsecutiveEmptySamples()
	{
		return 1;
	}
	
	/**
	 * Create an exception to be thrown in response to too many subsequent updates, ending with no
	 * samples to send to server.
	 */
	protected DataSourceErrorException createExceptionForConsecutiveEmptySamples()
	{
		String message = "Performance sample failed to send any data to server on " + consecutiveNonReports + " consecutive updates.";
		return new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, message, message);
	}

	/**
	 * The shorter overloads pass -1 for a lease time they lack and null for a missing suffix.
	 */
	public final <S extends ServerSample> 
	void reportPerformance(ServerSampleSet<S> sampleSet, long samplingTimeMs, FoundationContext context, TimeoutTracker timeline) 
			throws DataSourceErrorException, FrameworkException 
	{
		reportPerformance(sampleSet, -1L, samplingTimeMs, context, null, timeline);
	}

	public final <S extends ServerSample> 
	void reportPerformance(ServerSampleSet<S> sampleSet, long samplingTimeMs, FoundationContext context, String suffix, TimeoutTracker timeline) 
			throws DataSourceErrorException, FrameworkException 
	{
		reportPerformance(sampleSet, -1L, samplingTimeMs, context, suffix, timeline);
	}

	public final <S extends ServerSample> 
	void reportPerformance(ServerSampleSet<S> sampleSet, long leaseTimeMs, long samplingTimeMs, FoundationContext context, TimeoutTracker timeline) 
			throws DataSourceErrorException, FrameworkException 
	{
		reportPerformance(sampleSet, leaseTimeMs, samplingTimeMs, context, null, timeline);
	}
	
	public final <S extends ServerSample> 
	void reportPerformance(ServerSampleSet<S> sampleSet, long leaseTimeMs, long samplingTimeMs, FoundationContext context, String suffix, TimeoutTracker timeline) 
			throws DataSourceErrorException, FrameworkException 
	{
		// check for buffered samples, and combine with current one
		DeviceKey deviceKey = sampleSet.getDeviceKey();
		// The element and device key select the buffered sample set that matches this one in the
		// context's PerformanceData.
		ElementType element = sampleSet.getSampleMetadata().getElement();
		PerformanceData performanceData = context.getPerformanceData();
		if (performanceData != null)
		{
			ServerSampleSet<S> foundationSampleSet = performanceData.getSampleSet(element, deviceKey);
			// The buffered set is the source and the new set the destination, so values in the new
			// set win and buffered values only fill measurements it leaves undefined.
			merge(foundationSampleSet, sampleSet);
		}

		// The check runs after the merge, so a new set that was empty is still sent if the buffer
		// supplied samples; skipping here also leaves samplesReported unchanged.
		if (sampleSet.isEmpty())
		{
			if (logger.isDebugEnabled())
			{
				logger.debug(getLogPrefix() + " - skipping empty sample set for " + sampleSet.getDeviceKeyString());
			}
			return;
		}
		
		PerformanceSampleReporter.reportPerformance(
				dataSource,  
				this,
				performanceUpdateListener, 
				sampleSet, 
				getLeaseTimeForReport(leaseTimeMs), 
				getTimeStampForReport(samplingTimeMs),
				context.getIdResolver(),
				suffix,
				timeline);
		
		// The flag is set, and the buffer discarded, only after the reporter returns; if the
		// report throws, the buffered set is not discarded.
		samplesReported = true;
		
		if (performanceData != null)
		{
			// sending samples is done, clear cached list
			performanceData.discardSampleSet(element, deviceKey);
		}
	}

	public final <S extends ServerSample> 
	void reportPerformance(ServerSampleSet<S> sampleSet, PerformanceIdResolver idResolver, TimeoutTracker timeline) throws DataSourceErrorException, FrameworkException 
	{
		// Unlike the context overloads, this one does no buffer merge and no empty check, and it
		// stamps the report with the current server time, which is the cached time plus the time
		// elapsed.
		PerformanceSampleReporter.reportPerformance(
				dataSource, 
				this,
				performanceUpdateListener, 
				sampleSet,
				getLeaseTimeForReport(-1L),
				getCurrentServerTime(), 
				idResolver,
				null,
				timeline);
		
		// The set is reported even when it has no samples, but only a set with samples counts
		// toward the empty-poll check.
		if (sampleSet.hasSamples())
			samplesReported = true;
	}
	
	public final <S extends ServerSample> 
	void reportPerformance(ServerSampleSet<S> sampleSet, PerformanceIdResolver idResolver, long reportTime, String suffix, TimeoutTracker timeline) throws DataSourceErrorException, FrameworkException 
	{
		PerformanceSampleReporter.reportPerformance(
				dataSource, 
				this,
				performanceUpdateListener, 
				sampleSet,
				getLeaseTimeForReport(-1L),
				reportTime, 
				idResolver,
				suffix,
				timeline);
		
		if (sampleSet.hasSamples())
			samplesReported = true;
	}
	
	//==============================================================================================
	/**
	 * Add sample values from srcSampleSet to dstSampleSet if those values have not been defined
	 */
	static <SS extends ServerSample> void merge(final SampleSet<SS> srcSampleSet, final SampleSet<SS> dstSampleSet)
	{
		// A null or empty source leaves the destination untouched.
		if (srcSampleSet == null || srcSampleSet.isEmpty())
		{
			return;
		}

		// With an empty destination there is nothing to match by key, so every source sample is
		// added as it is.
		if (dstSampleSet.isEmpty())
		{
			// just add all samples of src
			
			for (SS sample : srcSampleSet)
			{
				dstSampleSet.addSample(sample);
			}
			return;
		}
		
		// for every sample we need to obtain the corresponding sample, merge, or create new one if not found
		for (SS srcSample : srcSampleSet)
		{
			// Samples are matched by key; a source sample with no match is added whole.
			SS dstSample = dstSampleSet.getSample(srcSample.getKey());
			if (dstSample == null)
			{
				dstSampleSet.addSample(srcSample);
			}
			else
			{
				// merge values src into dst
				merge(srcSample, dstSample);
			}
		
		}	
	}
	
	/**
	 * Update sample with values from source
	 */
	static <SS extends ServerSample> void merge(final SS srcSample, final SS dstSample) 
	{
		for (MeasurementType measurementType : srcSample.getTypes())
		{
			// Example: the destination holds read=5 and the source holds read=3 and write=2; read
			// stays 5 and write becomes 2.
			if (!dstSample.isDefined(measurementType))
			{
				dstSample.setValue(measurementType, srcSample.getValue(measurementType));
			}
		}
	}
	
	private long getTimeStampForReport(long timeStamp)
	{
		// -1 means no sampling time was given, so the time cached at the start of the poll is
		// used.
		return timeStamp == -1L ? getCachedServerTime() : timeStamp;
	}

	public long getCachedServerTime()
	{
		return cachedServerTime;
	}

	//==============================================================================================
	/**
	 * Get the Acquisition's current server time.
	 * <p>
	 * When simulating without a data source manager, the time is read from the simulation sample.<br>
	 * Otherwise the last cached server time is returned. When recording, the value is stored in the
	 * current recording sample.
	 */
	public long getCurrentServerTimeMillis()
	{
		long currentServerTimeMS;
		// The same property is written when recording and read back when simulating without a data
		// source manager, with "0" used if it is absent.
		String CURRENT_SERVER_TIME_MS = "current.servertime.ms";
		if (isSimulating())
		{
			// With a data source manager present, simulation uses the cached server time just as a
			// live run does.
			if (ServiceManager.getInstance().getDataSourceManager() != null)
			{
				currentServerTimeMS = getCachedServerTime();
			}
			else
			{
				// No data source manager, so take the time from the simulated sample.
				currentServerTimeMS = Long.parseLong(getConfiguration().getCurrentSimulationSample().getDescription().getProperty(CURRENT_SERVER_TIME_MS, "0"));
			}
		}
		else
		{
			currentServerTimeMS = getCachedServerTime();
		}

		if (isRecording())
		{
			getRecordingSession().getCurrentSample().getDescription().setProperty(CURRENT_SERVER_TIME_MS, Long.toString(currentServerTimeMS));
		}
		return currentServerTimeMS;
	}
	
	//==============================================================================================
	public void flushPerformanceData(final Iterable<FoundationContext>contexts, TimeoutTracker timeline)
			throws DataSourceErrorException, FrameworkException
	{
		// A null collection is ignored; contexts are flushed in iteration order, and the first
		// exception stops the rest.
		if (contexts != null)
		{
			for (FoundationContext context : contexts)
			{
				flushPerformanceData(context, timeline);
			}
		}
	}
	
	public void flushPerformanceData(final FoundationContext context, TimeoutTracker timeline)
			throws DataSourceErrorException, FrameworkException
	{
		if (context != null)
		{
			int foundationPollTime = getConfiguration().getFoundationConfiguration().getPollTimeMillis();
			// The lease is one and a half poll periods using integer division, so a 60000 ms poll
			// gives 90000 ms and a 5 ms poll gives 7 ms.
			long leaseTime = foundationPollTime + foundationPollTime / 2;
			PerformanceData performanceData = context.getPerformanceData();
			if (performanceData != null)
			{
				// Each set that clear() returns is sent through the context overload and stamped
				// with the time cached at the start of the poll.
				for (ServerSampleSet sampleSet: performanceData.clear())
				{
					reportPerformance(sampleSet, leaseTime, getCachedServerTime(), context, null, timeline);
				}
			}
		}
	}
}
