/*
 * Starts an HTTP device from stubs on a free port, then runs Poll. Poll builds one BaseDataSource
 * with the foundation and storage performance packages, runs the foundation once and the
 * performance package twice, then stops it. The performance package reports to a SampleListener
 * that keeps one sample set per sample class name, so the assertions read the sets of the second
 * run. Class setup reuses SymCliFoundationTest.startStandalone, which runs once before the test.
 */
package com.seldania.sanscreen.acquisition.storageperformance.emc.smis;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.SymCliFoundationTest;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.StandalonePerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerVolumeSample;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.storageperformance.standalone.StoragePerformanceStandalone;

import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.HttpDevice;

/**
 * The EMC SMI-S performance package polled twice after the SYMCLI foundation, through the
 * framework's standalone run, against the CIM-XML stand-in answering from
 * stubs/device-data/symmetrix-smis (its statistics collection moves 300 s between the polls).
 */
public class EmcStoragePerformanceSMISTest {

    @BeforeClass
    public static void startStandalone() throws Exception {
        SymCliFoundationTest.startStandalone();
    }

    /** Keeps the last sample set of each type the package reports. */
    static class SampleListener extends StandalonePerformanceUpdateListener {
        /**
         * Keyed by the simple name of the sample class, so a later set of the same class replaces
         * an earlier one.
         */
        final Map<String, ServerSampleSet<?>> sets = new HashMap<>();

        @Override
        public <SS extends ServerSample> void reportPerformance(BaseDataSource dataSource, ServerSampleSet<SS> sampleSet,
                long leaseTime, long serverTime, PerformanceIdResolver idResolver, TimeoutTracker tracker) {
            sets.put(sampleSet.getSampleMetadata().getSampleClass().getSimpleName(), sampleSet);
        }

        @Override
        public <SS extends ServerSample> void reportPerformance(BaseDataSource dataSource, ServerSampleSet<SS> sampleSet,
                long leaseTime, long serverTime, PerformanceIdResolver idResolver, String suffix, TimeoutTracker tracker) {
            // The suffixed variant drops the suffix and stores the set like the other variant, so
            // sets that differ only in suffix overwrite each other.
            reportPerformance(dataSource, sampleSet, leaseTime, serverTime, idResolver, tracker);
        }
    }

    static class Poll extends StoragePerformanceStandalone {
        final SampleListener samples = new SampleListener();

        @Override
        public void runPackage(PollDescription poll) throws FrameworkException {
            BaseDataSource dataSource = new BaseDataSource(poll.getConfiguration());
            FoundationStandaloneListener listener = new FoundationStandaloneListener();
            // The foundation standalone listener fills all four listener parameters of the
            // foundation package and one of the performance package, and its success flag is
            // checked at the end.
            dataSource.registerPackage(((FoundationConfiguration) poll.getConfiguration().getPackageConfiguration("foundation"))
                    .instantiatePackage(dataSource, listener, listener, listener, listener));
            dataSource.registerPackage(((StoragePerformanceConfiguration<?>) poll.getConfiguration()
                    .getPackageConfiguration("storageperformance")).instantiatePackage(dataSource, listener, samples, ClockSynchronizer.LOCAL));
            // The foundation runs first; the performance package then runs twice, and the asserted
            // values are the deltas between its two runs.
            dataSource.start();
            dataSource.run("foundation");
            dataSource.run("storageperformance");
            dataSource.run("storageperformance");
            dataSource.stop();
            // When the listener has not recorded success, its error text becomes the assertion
            // message.
            assertTrue(listener.getError(), listener.isSuccess());
        }

        SampleListener poll(int port) throws Exception {
            Properties enabled = new Properties();
            enabled.put("storageperformance.enabled", "true");
            // The options point the package at the device's port on the loopback address and set a
            // 300 s poll, the same span over which the counters move.
            runPackage(initConfiguration(Licenses.createEmpty(), new String[] {
                    "-xml=src/main/resources/deploy/symmetrix.xml", "-packages=foundation,storageperformance",
                    "-foundation.ip=SYMAPI_SERVER", "-foundation.cli.folder=stubs/cli/symcli",
                    "-storageperformance.smis.host.ip=127.0.0.1", "-storageperformance.protocol=HTTP (default port 5988)",
                    "-storageperformance.port=" + port, "-storageperformance.user=admin",
                    "-storageperformance.password=#1Password", "-storageperformance.poll=300"}, enabled));
            return samples;
        }
    }

    @Test
    public void reportsTheCounterDeltasOfTheStatisticsCollection() throws Exception {
        HttpDevice device = new HttpDevice(Paths.get("stubs/device-data/symmetrix-smis"), 0, false);
        device.start();
        SampleListener samples;
        try {
            // samples is assigned only if the poll returns; the device is stopped in finally
            // either way.
            samples = new Poll().poll(device.getPort());
        } finally {
            device.stop();
        }
        // volume 0040: 30000 reads and 15000 writes more after 300 s
        ServerVolumeSample volume = (ServerVolumeSample) samples.sets.get("EmcSmisServerVolumeSample").getSample("0040");
        // 30000 / 300 = 100 reads and 15000 / 300 = 50 writes per second.
        assertEquals(100.0, volume.getReadIops(), 0.001);
        assertEquals(50.0, volume.getWriteIops(), 0.001);
        // FA-7E: its FEDirectorRate response times, its FEAdapt counters
        ServerStorageNodeSample node = (ServerStorageNodeSample) samples.sets.get("EmcSmisServerStorageNodeSample").getSample("000190300123:FA-07E");
        assertEquals(1.2, node.getReadResponseTime(), 0.001);
        assertEquals(300.0, node.getTotalIops(), 0.001);
        // Four disk samples are expected in the second run's disk set.
        assertEquals(4, samples.sets.get("EmcSmisServerDiskSample").size());
        // FA-10E ends one rate string, FA-8E begins the next
        node = (ServerStorageNodeSample) samples.sets.get("EmcSmisServerStorageNodeSample").getSample("000190300123:FA-10E");
        assertEquals(1.4, node.getReadResponseTime(), 0.001);
    }
}
