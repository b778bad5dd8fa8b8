/*
 * Builds a data source from the parsed standalone options, registers a foundation package and a
 * switch performance package on it, and runs them by name in order. The one foundation listener
 * fills every listener role of the foundation package and the first role of the performance
 * package. Its isSuccess after the foundation run decides whether the performance runs happen at
 * all. Odata files that the foundation run reports are read and handed to the subclass, and the
 * samples of each performance report are folded into txMiBps.
 */
package com.seldania.sanscreen.acquisition.performance.standalone;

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
import com.seldania.sanscreen.acquisition.performance.datasource.config.SwitchPerformanceConfiguration;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.StandalonePerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerPortSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * A switch data source polled through the framework's standalone run: the foundation package, then,
 * when it succeeded, the performance package twice, 2 s apart; keeps each odata the foundation poll
 * writes (odata) and the ports' send rates of the performance polls.
 */
public abstract class SwitchPerformancePoll extends PerformanceStandalone {
    /**
     * Keyed by sample key. The second performance run overwrites what the first put for the same
     * key, so after runPackage the map holds the latest reported send rate of each sample.
     */
    public final Map<String, Double> txMiBps = new HashMap<>();
    public final FoundationStandaloneListener listener = new FoundationStandaloneListener() {
        @Override
        public void handleOData2(BaseFoundationPackage foundationPackage, String originatorKey, String displayName,
                OData2Root odataRoot, File odataFile, OdataChangeStatus status, FoundationDataWrapper context,
                boolean forceReport) {
            // The file is read as UTF-8 text. Any failure, including one thrown by odata, leaves
            // the callback as an unchecked IllegalStateException.
            try {
                odata(originatorKey, Files.readString(odataFile.toPath()));
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    };

    /** Keeps the odata the foundation poll wrote for the originator. */
    protected abstract void odata(String originatorKey, String odata);

    @Override
    public void runPackage(PollDescription poll) throws FrameworkException {
        BaseDataSource dataSource = new BaseDataSource(poll.getConfiguration());
        // The casts expect the configuration's foundation and performance entries to be of these
        // types; another type fails here with a ClassCastException before anything runs.
        dataSource.registerPackage(((FoundationConfiguration) poll.getConfiguration().getPackageConfiguration("foundation"))
                .instantiatePackage(dataSource, listener, listener, listener, listener));
        dataSource.registerPackage(((SwitchPerformanceConfiguration) poll.getConfiguration().getPackageConfiguration("performance"))
                .instantiatePackage(dataSource, listener, new StandalonePerformanceUpdateListener() {
                    @Override
                    public <SS extends ServerSample> void reportPerformance(BaseDataSource source, ServerSampleSet<SS> samples,
                            long leaseTime, long serverTime, PerformanceIdResolver idResolver, String suffix, TimeoutTracker tracker) {
                        // Every sample of the set is stored, whatever suffix or server time comes
                        // with the report.
                        for (SS sample : samples.getSamples()) {
                            txMiBps.put(sample.getKey(), sample.getValue(ServerPortSample.DATA_RATE_TX));
                        }
                    }
                }, ClockSynchronizer.LOCAL));
        // The data source is started once, before any package is run by name.
        dataSource.start();
        dataSource.run("foundation");
        if (listener.isSuccess()) {
            dataSource.run("performance");
            try {
                // An interrupt cuts the wait short and sets the thread's interrupt flag again; the
                // second performance run then follows at once.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            dataSource.run("performance");
        }
        dataSource.stop();
    }

    /** Polls with the standalone poller's options (-xml=..., -packages=foundation,performance, ...). */
    protected void poll(String... args) throws Exception {
        Properties enabled = new Properties();
        // These extra properties turn the performance package on; they go to initConfiguration
        // together with empty licenses and the given options.
        enabled.put("performance.enabled", "true");
        runPackage(initConfiguration(Licenses.createEmpty(), args, enabled));
    }
}
