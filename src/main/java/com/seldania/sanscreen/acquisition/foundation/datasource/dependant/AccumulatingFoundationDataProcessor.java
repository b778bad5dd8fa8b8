package com.seldania.sanscreen.acquisition.foundation.datasource.dependant;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataReport;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.EnhancedErrorDetail;
import com.seldania.sanscreen.acquisition.framework.datasource.config.PackageConfiguration;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * Accumulating Foundation Data Processor.
 * It is responsible for:
 *     •	Storing all the reported Foundation Data.
 *     •	Tracking the list of originators seen in previous polls.
 *     •	Serializing the reported Foundation Data to disk.
 *
 * @param <KEY>
 *      The Key used to compare diff maps.
 */
public class  AccumulatingFoundationDataProcessor<KEY extends Comparable<? super KEY>, FSD extends  FoundationSummaryData<KEY>> implements FoundationDataProcessor<FSD> {
    /**
     * The map of OriginatorId to the Keys that were reported for that originator
     */
    private final Map<String,Collection<KEY>> originatorMap = new HashMap<>();

    /** List of pending foundation data updates */
    private final ConcurrentLinkedQueue<FoundationDataEvent<KEY, FSD>> pendingUpates = new ConcurrentLinkedQueue<FoundationDataEvent<KEY, FSD>>();
    /**
     * Set of all foundation data originator keys. These are keys that were fetched during this current poll.
     */
    private Set<String> originatorsSeenInCurrentPoll = new HashSet<String>();
    /**
     * Set of all foundation data originator keys. These are keys that were not fetched during this current poll.
     */
    private Set<String> originatorsMissingInCurrentPoll;
    /**
     * Stopped.
     */
    private volatile boolean stopped;

    /**
     * Flag used to indicate if we have successfully completed at least one
     * poll.  Until we have we will defer polling.  This is because we are
     * dependent on another package running first and we do not what to
     * advertise either success or failure if our dependency has not yet
     * completed.
     */
    private boolean atLeastOnePollCompleted;

    /**
     * Package Configuration
     */
    private final PackageConfiguration configuration;

    /**
     * Context initialized via disk
     */
    private boolean loadedFoundationContext;

    /**
     * Utility to help serialize and deserialize foundation summary data.
     */
    private final FoundationContextMarshaller<FSD> foundationContextMarshaller;

    public AccumulatingFoundationDataProcessor(PackageConfiguration configuration) {
        this.configuration = configuration;
        this.foundationContextMarshaller = new FoundationContextMarshaller<FSD>(
                configuration.getDataSourceType(),
                configuration.getDataSourceID(),
                configuration.getDataSourceName());
    }

    @Override
    public void doStop() {
        // stopped is volatile because the other methods check it before taking the lock. Clearing
        // drops queued events, which are never delivered once stopped.
        stopped = true;
        pendingUpates.clear();
    }

    /**
     * Called at the beginning of processing foundation data.
     * This method must be thread safe as it is access concurrently.
     */
    @Override
    public void startFoundationData() {
        if (stopped) {
            return;
        }
        synchronized (this) {
            // At the start of a poll, every originator seen in the previous poll is presumed
            // missing until this poll reports or skips it. This is also the only place the missing
            // set is created, so it must run before processFoundationData or
            // skippedFoundationData.
            originatorsMissingInCurrentPoll = originatorsSeenInCurrentPoll;
            originatorsSeenInCurrentPoll = new HashSet<>();
        }
    }

    /**
     * Process reported foundation data.
     * This method must be thread safe as it is access concurrently.
     */
    @Override
    public final void processFoundationData(FoundationDataReport<FSD> foundationSummaryData) throws DataSourceErrorException {
        if (stopped) {
            return;
        }

        // The lock keeps the seen/missing bookkeeping from interleaving with the set swap in
        // startFoundationData and with finishFoundationData. If validation throws, nothing is
        // recorded, and the originator stays in the missing set.
        synchronized (this) {
            // validate that the foundation data is valid before proceeding
            // give dependency packages a chance to throw an exception if their data cannot be used as a foundation
            validateReportedFoundationData(foundationSummaryData);

            // get the originator key
            String key = foundationSummaryData.getOriginatorKey();

            // This receives the seen set as it was before this originator is added below.
            foundationContextMarshaller.serializeFoundationContext(this.configuration, foundationSummaryData, originatorsSeenInCurrentPoll);

            // remove originator key from missing set
            originatorsMissingInCurrentPoll.remove(key);
            // add originator key to seen set
            originatorsSeenInCurrentPoll.add(key);

            // notify the datasource about this new foundation data
            // this will allow the datasource to track new and changed keys
            pendingUpates.add(new FoundationDataEvent<KEY, FSD>(foundationSummaryData));
            // add data to in memory map of all foundation data
            originatorMap.put(key, Collections.unmodifiableCollection(foundationSummaryData.getData().getKeys()));
        }
    }

    /**
     * Dependency packages may override this method if they can throw an exception when they are not getting usable foundation data.
     *
     * @param foundationSummaryData
     *            The foundation data that should be validated before being accepted.
     */
    protected void validateReportedFoundationData(FoundationDataReport<FSD> foundationSummaryData) throws DataSourceErrorException {
    }

    /**
     * Called when the foundation data is skipped to avoid duplicate computation.
     */
    @Override
    public void skippedFoundationData(String originatorId) {
        if (stopped) {
            return;
        }
        synchronized (this) {
            // A skipped originator counts as seen, so its earlier data is not reported as missing.
            originatorsMissingInCurrentPoll.remove(originatorId);
            originatorsSeenInCurrentPoll.add(originatorId);
        }
    }

    /**
     * Called to cleanup, finish processing any received foundation data, and
     * advertise missing item on a successful poll.
     * This method must be thread safe as it is access concurrently.
     *
     * @param pollStatus
     *            The successful status of the poll.
     */
    @Override
    public void finishFoundationData(BaseDataSource.PollStatus pollStatus) {
        if (stopped) {
            return;
        }
        synchronized (this) {
            // Any finished poll, even a failed one, ends the deferral in poll(). Resetting the
            // flag lets a simulating poll load the disk context again.
            atLeastOnePollCompleted = true;
            loadedFoundationContext = false;
            // if the poll was successful, send a FoundationDataEvent notifying the datasource that missing foundation data are no longer present
            if (pollStatus == BaseDataSource.PollStatus.SUCCESSFUL) {
                // The event carries the originators not reported in this poll, together with
                // originatorMap, so the data source can drop their keys.
                pendingUpates.add(new FoundationDataEvent<KEY, FSD>(originatorsMissingInCurrentPoll, originatorMap));
            } else {
                // the poll was not successful, add all missing foundation data to the seen set to
                // prevent their data from the getting flushed
                originatorsSeenInCurrentPoll.addAll(originatorsMissingInCurrentPoll);
                originatorsMissingInCurrentPoll.clear();
            }
        }
    }

    /**
     * If a successful poll has not yet completed, throw an exception to
     * defer polling.  Otherwise return the next pending update.
     *
     * @throws DataSourceErrorException
     */
    public  FoundationDataEvent<KEY, FSD> poll() throws DataSourceErrorException {
        // This check runs without the lock; a stopped processor always fails the poll.
        if (this.stopped) {
            String msg = "Datasource is stopped - Poll interrupted.";
            EnhancedErrorDetail eed = new EnhancedErrorDetail(
                "pollInterrupted.html", configuration.getPackageName(), msg);
            eed.addParam("Package", configuration.getPackageName());
            throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.POLL_DATASOURCE_STOP,
                msg, eed);
        }

        // Synchronize foundation summary data with the pending updates prior to checking to see if the datasource
        // should throw an PACKAGE_DEPENDENCY error if this data source is running in simulation
        synchronized (this) {
            // While simulating with disk loading, the context is loaded at most once per cycle,
            // until finishFoundationData resets the flag.
            if (configuration.isSimulating() && FoundationContextMarshaller.isLoadFoundationContextFromDisk(configuration) && !loadedFoundationContext) {
                loadFoundationContextsFromDisk();
            }

            // Until some poll finishes, this either returns events loaded from disk or throws
            // PACKAGE_DEPENDENCY to defer reporting.
            if (!atLeastOnePollCompleted) {
                if (loadedFoundationContext) {
                    // Use the foundation data read from disk.
                    // Return a pending update so that completion handling triggered from import context
                    // is handled appropriately.
                    return pendingUpates.poll();
                }

                // defer polling until a successful poll has completed
                if (FoundationContextMarshaller.isLoadFoundationContextFromDisk(configuration)) {
                    // there are shared dependencies in this simulation
                    // immediately load the sharing foundations from disk upon poll, dont wait for the first inventory cycle to complete
                    // once something is loaded the flag loadedFoundationContext is set
                    this.loadFoundationContextsFromDisk();
                    // return a pending update for handling
                    return pendingUpates.poll();
                } else {
                    String msg = "Reporting from this package will be deferred until Inventory runs.";
                    EnhancedErrorDetail eed = new EnhancedErrorDetail("packageDependency.html",
                        configuration.getPackageName(), msg);
                    eed.addParam("Package", configuration.getPackageName());
                    throw DataSourceErrorException.createWithEnhanced(DataSourceErrorType.PACKAGE_DEPENDENCY,
                        msg, eed);
                }
            }
        }
        // The queue is concurrent, so this read needs no lock. It returns null when no update is
        // pending, and the early returns above can also be null.
        return pendingUpates.poll();
    }

    /**
     * May be called whenever it is necessary to load FSD objects from disk.
     */
    private void loadFoundationContextsFromDisk() {
        List<FoundationDataReport<FSD>> foundationContexts = foundationContextMarshaller.loadFoundationContextFromDisk(configuration);
        // An empty load leaves loadedFoundationContext false, so the next poll tries the disk
        // again.
        if (!foundationContexts.isEmpty()) {
            // Submit the foundation context for reporting
            loadedFoundationContext = true;
            for (FoundationDataReport<FSD> context : foundationContexts) {
                pendingUpates.add(new FoundationDataEvent<KEY, FSD>(context));
            }
        }
    }

    protected boolean isStopped() {
        return stopped;
    }

    protected PackageConfiguration getPackageConfiguration() {
        return configuration;
    }

}
