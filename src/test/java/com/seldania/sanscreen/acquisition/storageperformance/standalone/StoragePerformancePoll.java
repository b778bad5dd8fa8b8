/*
 * The constructor does the whole poll. initConfiguration turns the options into a configuration,
 * and runPackage registers both packages on one BaseDataSource, runs the foundation once and the
 * performance package performancePolls times, then stops it. The listener keeps the storage root
 * from the foundation's odata and gives the context an id resolver. Every reported performance
 * sample is appended to samples, which sample searches from the end. Callers read the public
 * fields once the constructor returns.
 */
package com.seldania.sanscreen.acquisition.storageperformance.standalone;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * A storage data source polled through the framework's standalone run: the foundation package once,
 * then the storage performance package the given number of times, keeping the storage odata and
 * the performance samples.
 */
public class StoragePerformancePoll extends StoragePerformanceStandalone {
    /**
     * Holds the samples of all runs in report order, so those of the last run come last.
     */
    public final List<ServerSample> samples = new ArrayList<>();
    /**
     * Set on each odata report; stays null if the foundation reports none.
     */
    public StorageRoot storageRoot;
    public final FoundationStandaloneListener listener = new FoundationStandaloneListener() {
        @Override
        public void handleOData2(BaseFoundationPackage foundationPackage, String originatorKey, String originatorDisplayName,
                OData2Root odataRoot, File odataFile, OdataChangeStatus odataChangeStatus, FoundationDataWrapper context,
                boolean forceReport) {
            storageRoot = (StorageRoot) odataRoot;
            // the server's id map, which a standalone run has not
            context.setIdResolver((PerformanceIdResolver) (key, type) -> new ServerId(key.hashCode() & 0xffffffffL));
        }
    };

    private final int performancePolls;

    /** Polls with the standalone poller's options (-xml=..., -packages=foundation,storageperformance, ...). */
    public StoragePerformancePoll(int performancePolls, String... args) throws Exception {
        // Assigned before runPackage, which the constructor calls and which reads this field.
        this.performancePolls = performancePolls;
        Properties initial = new Properties();
        initial.put("performance.enabled", "true");
        runPackage(initConfiguration(Licenses.createEmpty(), args, initial));
    }

    @Override
    public void runPackage(PollDescription description) throws FrameworkException {
        BaseDataSource dataSource = new BaseDataSource(description.getConfiguration());
        FoundationConfiguration<?> foundation = (FoundationConfiguration<?>) description.getConfiguration().getPackageConfiguration("foundation");
        dataSource.registerPackage(foundation.instantiatePackage(dataSource, listener, listener, listener, listener));
        StoragePerformanceConfiguration<?> performance = (StoragePerformanceConfiguration<?>) description.getConfiguration()
                .getPackageConfiguration("storageperformance");
        dataSource.registerPackage(performance.instantiatePackage(dataSource, listener, new PerformanceUpdateListener() {
            @Override
            public <SS extends ServerSample> void reportPerformance(BaseDataSource source, ServerSampleSet<SS> set, long leaseTime,
                    long serverTime, PerformanceIdResolver resolver, TimeoutTracker tracker) {
                // Both report variants append every sample of the set; the suffix is ignored.
                set.getSamples().forEach(samples::add);
            }

            @Override
            public <SS extends ServerSample> void reportPerformance(BaseDataSource source, ServerSampleSet<SS> set, long leaseTime,
                    long serverTime, PerformanceIdResolver resolver, String suffix, TimeoutTracker tracker) {
                set.getSamples().forEach(samples::add);
            }

            @Override
            public boolean isServerIdMapRequired() {
                return false;
            }
        }, ClockSynchronizer.LOCAL));
        dataSource.start();
        // stop runs in finally, so the data source is stopped even when a run throws.
        try {
            dataSource.run("foundation");
            for (int i = 0; i < performancePolls; i++) {
                dataSource.run("storageperformance");
            }
        } finally {
            dataSource.stop();
        }
    }

    /** The last poll's sample. */
    public <S extends ServerSample> S sample(Class<S> type, String key) {
        // Searching backwards returns the latest matching sample: when two runs report the same
        // key, the second run's sample is returned. A null key matches any key of the type.
        for (int i = samples.size() - 1; i >= 0; i--) {
            if (type.isInstance(samples.get(i)) && (key == null || key.equals(samples.get(i).getKey()))) {
                return type.cast(samples.get(i));
            }
        }
        // No match fails the test, and the message lists every kept sample.
        throw new AssertionError("no " + type.getSimpleName() + " " + key + " in " + samples);
    }
}
