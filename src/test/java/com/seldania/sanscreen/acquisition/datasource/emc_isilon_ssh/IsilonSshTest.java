package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.common.TimeoutTracker;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonStorageNodeSample;
import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceIdResolver;
import com.seldania.sanscreen.acquisition.performance.listener.PerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSample;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerSampleSet;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;
import com.seldania.sanscreen.acquisition.storageperformance.standalone.StoragePerformanceStandalone;
import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.seldania.util.Capacity;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.SshDevice;

/**
 * The Isilon data source polled the way its standalone poller polls it, against the SSH device
 * stand-in answering from stubs/device-data/isilon.
 */
public class IsilonSshTest {

    private static SshDevice cluster;

    @BeforeClass
    public static void startDevice() throws Exception {
        cluster = new SshDevice(Paths.get("stubs/device-data/isilon"), "127.0.0.1", 0);
        cluster.start();
        Files.createDirectories(Paths.get(SystemUtil.getAcqHome(), "log"));
        if (!ServiceManager.getInstance().isInitialized()) {
            ServiceManager.getInstance().startForStandalone();
            ServiceManager.getInstance().start();
        }
    }

    @AfterClass
    public static void stopDevice() throws IOException {
        cluster.stop();
    }

    @Test
    public void foundationReportsTheClusterFromItsCommands() throws Exception {
        Poll poll = new Poll("isilon-secret", 0);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        Storage storage = poll.storageRoot.getSingleStorage();
        assertEquals("isilon-lab", storage.getName());
        assertEquals("0050569b2c4d6e8f0a1b2c3d4e5f60718293", storage.getSerialNumber());
        assertEquals("v8.2.2.0", storage.getMicrocodeVersion());
        assertEquals(2, storage.getNodes().size());
        assertEquals(6, storage.getDisks().size());
        // six drives of 7814037168 blocks of 512 bytes
        assertEquals(6 * 7814037168L * 512 / (1024 * 1024), storage.getCapacity().getRawCapacity().value(Capacity.Unit.MB_1024));
        assertEquals(2, storage.getQuotas().size());
    }

    @Test
    public void performanceAveragesTheStatisticsOfThePollWindow() throws Exception {
        Poll poll = new Poll("isilon-secret", 1);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        // node 1's two rows: disk reads of 1 and 3 MiB/s, latency 4 and 6 ms, CPU 15 and 25 %
        IsilonStorageNodeSample node = poll.sample(IsilonStorageNodeSample.class, "0050569b2c4d6e8f0a1b2c3d4e5f60718293:1");
        assertEquals(2.0, node.getReadThroughput(), 1e-9);
        assertEquals(5.0, node.getTotalResponseTime(), 1e-9);
        assertEquals(20.0, node.getUtilization(), 1e-9);
        // the storage adds both nodes' disk reads: 2 + 3 MiB/s
        assertEquals(5.0, poll.sample(IsilonServerStorageSample.class, null).getReadThroughput(), 1e-9);
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        Poll poll = new Poll("wrong", 0);
        assertFalse(poll.listener.isSuccess());
        DataSourceErrorException error = (DataSourceErrorException) poll.listener.getDatasourceException();
        assertEquals(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, error.getType());
    }

    /** One foundation poll and the given number of performance polls, as StoragePerformanceStandalone runs them. */
    private static class Poll extends StoragePerformanceStandalone {
        final List<ServerSample> samples = new ArrayList<>();
        StorageRoot storageRoot;
        final FoundationStandaloneListener listener = new FoundationStandaloneListener() {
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

        Poll(String password, int performancePolls) throws Exception {
            this.performancePolls = performancePolls;
            String[] args = {"-xml=src/main/resources/deploy/isilon.xml", "-packages=foundation,storageperformance",
                    "-foundation.ip=127.0.0.1", "-foundation.ssh.port=" + cluster.getPort(), "-foundation.user=root",
                    "-foundation.password=" + password, "-foundation.ssh.timeout=10", "-foundation.ssh.retries=0"};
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
        <S extends ServerSample> S sample(Class<S> type, String key) {
            for (int i = samples.size() - 1; i >= 0; i--) {
                if (type.isInstance(samples.get(i)) && (key == null || key.equals(samples.get(i).getKey()))) {
                    return type.cast(samples.get(i));
                }
            }
            throw new AssertionError("no " + type.getSimpleName() + " " + key + " in " + samples);
        }
    }
}
