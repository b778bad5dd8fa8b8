/*
 * Runs a Solutions Enabler CLI acquisition for the Symmetrix arrays it manages. doFoundation
 * builds a SolutionsEnabler client from the configuration, records the CLI version, lists the
 * managed arrays, drops those that fail the include/exclude filter, and fetches device groups as
 * optional extra data. Each remaining array is built on a fixed thread pool by BuildSymmetrixTask,
 * which pushes its sym id onto a shared deque when it finishes, whether it succeeds or fails. The
 * calling thread takes ids from that deque to handle results in completion order: it merges device
 * groups, reports the model, and, unless crawling, transforms the model to odata and reports
 * foundation data with summary data. Failures for single arrays are gathered into one aggregated
 * exception that is thrown at the end, while a FrameworkException aborts the run and cancels
 * pending tasks.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.acqutil.process.NamedThreadFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.SolutionsEnabler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.SolutionsEnablerFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.config.SymCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.transform.SymmetrixTransformer;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseStorageFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.FoundationUpdateHandler;
import com.seldania.sanscreen.acquisition.foundation.datasource.OriginatorProvider;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceLifeCycleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceSampleListener;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageTestResult;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.util.common.DataSourceTestUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.time.DurationFormatUtils;
import org.apache.log4j.Logger;
import org.xml.sax.SAXParseException;

/**
 * Acquisition for Solutions Enabler (CLI) data source.
 */
public class SymCliFoundationPackage
        extends BaseStorageFoundationPackage<SymCliFoundationConfiguration, SymCliFoundationSummaryData>
        implements SymCliFoundationPackageMBean
{
    private static final Logger logger = Logger.getLogger(SymCliFoundationPackage.class);

    protected final boolean isStandalone;

    /**
     * Constructs from the specified data source instance and its configuration.
     *
     * @param dataSource the data source instance
     * @param configuration the data source instance's configuration
     * @param dataSourceLifeCycleListener a listener for data source life cycle events
     */
    public SymCliFoundationPackage(BaseDataSource dataSource,
                                   SymCliFoundationConfiguration configuration,
                                   DataSourceLifeCycleListener dataSourceLifeCycleListener,
                                   DataSourceSampleListener dataSourceSampleListener,
                                   FoundationUpdateHandler foundationUpdateHandler,
                                   OriginatorProvider originatorProvider)
    {
        super(dataSource, configuration, dataSourceLifeCycleListener, dataSourceSampleListener, foundationUpdateHandler,
                originatorProvider);
        // The package counts as standalone only when the update handler is a
        // FoundationStandaloneListener and the configuration is not simulating, so a simulating
        // configuration is never standalone, even with that listener.
        isStandalone = foundationUpdateHandler instanceof FoundationStandaloneListener && !configuration.isSimulating();
    }

    /**
     * Tests the symcfg executable in the configured CLI folder, adding ".exe" to the name on every
     * platform except Linux, and returns the test outcome as a list.
     */
    @Override
    protected List<PackageTestResult> doTest() throws FrameworkException, DataSourceErrorException
    {
        // Find the CLI executable and test it
        return DataSourceTestUtils.testCliExecutable(getConfiguration().getCliBinFolder(),
                "symcfg" + (SystemUtil.isLinux() ? "" : ".exe")).asList();
    }

    @Override
    protected void doStart() throws FrameworkException
    {
        // Nothing to do
    }

	@Override
    protected void doStop()
    {
        // Nothing to do
	}

	/**
	 * Ensures that only the included or excluded items (depending on configuration) are kept.
	 */
	private void filterSymmetrixSet(SymmetrixSet listings)
	{
		// The exclude flag is read once and applied to every entry in the set.
		boolean isExcludeList = getConfiguration().isExcludeList();

		for (SymmetrixSet.Entry entry : listings.getEntrySet())
		{
			// Failing entries are removed from the very set that later sets the originator count
			// and drives task submission.
			if (!isPassingFilters(entry, isExcludeList))
			{
				listings.removeSymmetrixEntry(entry);
			}
		}
	}

	/**
	 * Determines that this instance is verified as within the configured filters
	 */
	private boolean isPassingFilters(SymmetrixSet.Entry entry, boolean isExclude)
	{
		boolean pass = false;

		boolean contained = getConfiguration().isFiltered(entry.getSymId());
		// An entry fails when exclude mode is on and its id is listed, or when include mode is on
		// and its id is not listed; for example, exclude mode with a listed id returns false.
		if (isExclude && contained || !isExclude && !contained)
		{
			return pass;
		}
		pass = true;
		return pass;
	}

	@Override
    protected void doFoundation() throws SchemaException, FrameworkException, DataSourceErrorException
    {
		// Passes this package as the last argument, together with the connection, caching, timeout
		// and XML output settings taken from the configuration.
		SolutionsEnabler se = SolutionsEnablerFactory.newSolutionsEnabler(getConfiguration().getIP(),
												  getConfiguration().getCliBinFolder(),
												  getConfiguration().getRemoteCaching(),
												  getConfiguration().getCliProcessTimeoutSeconds(),
												  getConfiguration().getXMLOutputType(),
												  this);

		// The version reported by the CLI is stored in the configuration before any listing
		// command runs.
		getConfiguration().setCliVersion(se.getVersion());

		SymmetrixSet symmetrixSet = se.buildListOfManagedSymmetrix(false);

		// Filtering happens before originators are counted, so excluded arrays get no task and do
		// not count toward the aggregated error total.
		filterSymmetrixSet(symmetrixSet);

		// Stays null if the device group listing throws, and that null is later passed to
		// mergeDeviceGroups for every array.
		SymmetrixDeviceGroupSet deviceGroupSet = null;
        DataSourceErrorException deviceGroupError = null; // because we put this error in as the first exception

        try
        {
            deviceGroupSet = se.buildListOfDeviceGroups();
        }
        catch (DataSourceErrorException exp)
        {
            /* Device group data is supplementary to the Symmetrix data, so acquisition goes on without it.
             * Only XML parse errors other than the known "Content is not allowed in prolog" error are reported.
             */
            if (exp.getCause() instanceof SAXParseException
                    && !exp.getLogMessage().contains("Parsing error for SymCLI_ML - Content is not allowed in prolog"))
            {
                // Any other DataSourceErrorException from the device group listing is dropped, and
                // acquisition goes on with a null device group set.
                deviceGroupError = exp;
            }
        }
        // note that if there is an error with the deviceGroupSet acquisition and no other originators failed
        // the package still errors out.
        int originatorCount = deviceGroupError == null ? symmetrixSet.size() : symmetrixSet.size() + 1;
        // A recorded device group failure counts as one extra originator; for example, 3 arrays
        // plus a device group error give a total of 4.
        AggregatedDataSourceErrorsException ae = new AggregatedDataSourceErrorsException(originatorCount);
        if (deviceGroupError != null)
        {
            ae.addException(deviceGroupError, "Solution Enabler Device Groups");
        }

        // With no arrays left the method returns here, before the aggregated exception is checked,
        // so a recorded device group error is not thrown on this path.
        if (symmetrixSet.size() == 0)
        {
			logger.warn(PackageContext.getLogPrefix() + " - there is no symmetrix device configured to acquire");
			return;
		}

		try {
		    long t0 = System.currentTimeMillis();
		    acquireAllSymmetrixInstances(se, symmetrixSet, deviceGroupSet, ae);
		    int successes = ae.getNumberOfSuccessfulOriginators();
		    int total = symmetrixSet.size();
		    // Shows only the total when every array succeeded; otherwise it shows a form such as
		    // "2 of 3".
		    String countString = successes == total ? String.valueOf(total) : "" + successes + " of " + total;
		    logger.info("Acquired " + countString + " Symmetrix instance(s) in " +
		            DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
		} catch (InterruptedException e) {
		    String message = "Data source interrupted: " + e.getMessage();
		    // An interruption while submitting tasks or waiting for them is rethrown as an
		    // INTERNAL_ERROR data source error that keeps the original exception as its cause.
		    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e);
		}

        // Failures for single arrays are thrown together, and only after every array has been
        // processed.
        if (ae.hasExceptions())
        {
            throw ae;
        }
    }

    private void acquireAllSymmetrixInstances(SolutionsEnabler se, SymmetrixSet symmetrixSet,
            SymmetrixDeviceGroupSet deviceGroupSet, AggregatedDataSourceErrorsException ae)
        throws FrameworkException, InterruptedException
    {
        // the entry key is symId
        Map<String, Future<SymmetrixModelRoot>> tasks = new HashMap<>(symmetrixSet.size());
        // create executor
        int threadCount = getConfiguration().getThreadCount();
        ThreadFactory threadFactory = new NamedThreadFactory("Model Builder", true);
        // The pool size is the smaller of the configured thread count and the array count; for
        // example, 4 threads and 2 arrays give 2 threads. The caller has already returned on an
        // empty set, so the array count is at least 1.
        ThreadPoolExecutor exe = (ThreadPoolExecutor)Executors.newFixedThreadPool(
                Math.min(threadCount, symmetrixSet.size()), threadFactory);
        // Tasks add their sym id here in a finally block, so an id arrives for failed builds as
        // well, which lets the loop below block on takeFirst instead of polling futures.
        BlockingDeque<String> completedSymIds = new LinkedBlockingDeque<>();
        try
        {
            // launch tasks in parallel, one second apart
            for (SymmetrixSet.Entry sym : symmetrixSet.getEntrySet())
            {
                Future<SymmetrixModelRoot> future = exe.submit(
                        new BuildSymmetrixTask(se, sym, completedSymIds));
                // The one-second pause follows each submission, so launching n arrays takes at
                // least n seconds, and no result is consumed until every task has been submitted.
                Thread.sleep(1000);
                // Each future is stored under its sym id before the loop below reads the deque, so
                // every id taken there has a map entry; this relies on sym ids being unique in the
                // set.
                tasks.put(sym.getSymId(), future);
            }

            // process results in the order of completion
            while (tasks.size() > 0)
            {
                // Blocks until some task reaches its finally block and queues its id.
                String symId = completedSymIds.takeFirst();
                Future<SymmetrixModelRoot> task = tasks.remove(symId);
                try
                {
                    // The id is queued just before the callable returns, so get may wait briefly
                    // for the future to complete; an exception thrown by the task arrives here
                    // wrapped in ExecutionException.
                    SymmetrixModelRoot modelRoot = task.get();
                    // Runs on this calling thread, so merging, reporting and transforming happen
                    // one array at a time even though the builds run in parallel.
                    reportAndTransformModel(modelRoot, deviceGroupSet);
                }
                catch (ExecutionException e)
                {
                    Throwable cause = e.getCause();
                    DataSourceErrorException dsErrorException;

                    // Each task failure is turned into a DataSourceErrorException recorded against
                    // its sym id, except a FrameworkException, which leaves the loop.
                    if (cause instanceof DataSourceErrorException)
                    {
                        dsErrorException = (DataSourceErrorException)cause;
                    }
                    else if (cause instanceof SchemaException)
                    {
                        String message = "Failed to acquire " + symId + ": " + cause.getMessage();
                        dsErrorException = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                                message, cause);
                    }
                    // let it exit on any framework error, finally will cancel pending tasks
                    else if (cause instanceof FrameworkException)
                    {
                        throw (FrameworkException)cause;
                    }
                    else
                    {
                        // Any other Throwable from the task, including runtime errors, becomes an
                        // INTERNAL_ERROR that names the sym id.
                        String message = "Unexpected exception acquiring " + symId + ": " + cause.getMessage();
                        dsErrorException = new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message,
                                message, cause);
                    }
                    ae.addException(dsErrorException, symId);
                }
                catch (DataSourceErrorException e)
                {
                    // This catch and the next one handle failures from reportAndTransformModel on
                    // this thread, not failures from the build task.
                    ae.addException(e, symId);
                }
                catch(SchemaException e){
                    String message = "Failed to acquire " + symId + ": " + e.getMessage();
                    ae.addException(new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, message, message, e),
                            symId);
                }
            }
        }
        finally
        {
            // in case of an unexpected exit let the currently running tasks know about it
            for (Future<?> task : tasks.values())
            {
                // cancel(false) does not interrupt builds already running; it only keeps tasks
                // that have not started from running. After a normal exit the map is empty, so
                // nothing is cancelled.
                task.cancel(false);
            }
            ServiceManager.getInstance().shutdownExecutor(exe);
            // The one-second grace wait happens only when tasks are still queued in the pool.
            if (exe.getQueue().size() > 0)
            {
                // give tasks a single extra second grace period to exit
                exe.awaitTermination(1, TimeUnit.SECONDS);
                if (!exe.isTerminated())
                {
                    logger.warn("Exiting before all acquisition tasks have completed");
                }
            }
        }
    }

    /**
     * Merges device groups into the model and reports it; when crawling, it stops there. Otherwise
     * it transforms the model to odata under the originator id for the sym id, builds the summary
     * data, clears the instance, and reports foundation data.
     */
    private void reportAndTransformModel(SymmetrixModelRoot modelRoot, SymmetrixDeviceGroupSet deviceGroupSet)
            throws DataSourceErrorException, SchemaException, FrameworkException
    {
        modelRoot.getSymmetrixInstance().mergeDeviceGroups(deviceGroupSet);
        reportModelData(modelRoot);

        if (getConfiguration().isCrawling())
        {
            return;
        }

        String symId = modelRoot.getSymmetrixInstance().getSymId();
        long t0 = System.currentTimeMillis();
        // The originator id for this sym id is looked up before the transform, because the
        // transformer stamps it into the odata root.
        long originatorId = getOriginatorID(symId);
        StorageRoot root = new SymmetrixTransformer().doTransform(modelRoot, getConfiguration().getDataSourceName(), originatorId);
        logger.info("Built odata for " + symId + " in " +
            DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));

        SymCliFoundationSummaryData context = null;
        // Must run before the clear below, because it reads the disks and the write-pending slot
        // maximum from the instance.
        context = createContextForPerformance(modelRoot, root);

        // All the information in the original model is now redundant,
        // so the SymmetrixInstance reference can be cleared to release stuff.
        modelRoot.getSymmetrixInstance().clear();

        // Foundation data is reported under the sym id along with the summary data built from the
        // same odata root.
        reportFoundationData(root, symId, context);
    }

    private SymCliFoundationSummaryData createContextForPerformance(SymmetrixModelRoot modelRoot, StorageRoot root) throws DataSourceErrorException {
        HashMap<String, String> spindleIdToDiskKeyMap = getSpindleIdToDiskKeyMap(modelRoot);
        Long systemWpSlotsMax = modelRoot.getSymmetrixInstance().getSystemWpSlotsMax();
        return new SymCliFoundationSummaryData(spindleIdToDiskKeyMap, systemWpSlotsMax, root);
    }

    private HashMap<String, String> getSpindleIdToDiskKeyMap(SymmetrixModelRoot modelRoot) {
        HashMap<String, String> spindleIdToDiskKeyMap = new HashMap<String, String>();
        for (SymmetrixDisk disk : modelRoot.getSymmetrixInstance().getDisks().values()) {
            String spindleId = disk.getSpindleId();
            // Disks without a spindle id are skipped; if two disks share a spindle id, the one
            // seen later in iteration order wins.
            if (spindleId != null) {
                spindleIdToDiskKeyMap.put(spindleId, disk.getName());
            }
        }
        return spindleIdToDiskKeyMap;
    }

    /**
      * Builds a symmetrix object for the sym id
      */
     private class BuildSymmetrixTask implements Callable<SymmetrixModelRoot>
     {
         private final SolutionsEnabler se;
         private final SymmetrixSet.Entry sym;
         /**
          * This deque is shared with the consumer loop and with every other task in the same run.
          */
         private final BlockingDeque<String> completedSymIds;
         public BuildSymmetrixTask(SolutionsEnabler se, SymmetrixSet.Entry sym,
                 BlockingDeque<String> completedSymIds)
         {
             this.se = se;
             this.sym = sym;
             this.completedSymIds = completedSymIds;
         }

        @Override
        public SymmetrixModelRoot call() throws Exception
        {
            // The package context is bound to this worker thread for the build and removed in
            // finally, because pool threads are reused across tasks.
            PackageContext.initialize(SymCliFoundationPackage.this);
            try
            {
                long t0 = System.currentTimeMillis();
                // configuration is the field inherited from the enclosing package, shared
                // read-only by all tasks.
                SymmetrixModelRoot modelRoot = se.buildSymmetrix(sym, configuration);
                logger.info("Built model for " + sym.getSymId() + " in " +
                        DurationFormatUtils.formatDurationHMS(System.currentTimeMillis() - t0));
                return modelRoot;
            }
            finally
            {
                // Queued in finally so the consumer loop gets an id for failed builds too; without
                // it, takeFirst would wait forever for a task that threw.
                completedSymIds.putLast(sym.getSymId());
                PackageContext.remove();
            }
        }
     }
}
