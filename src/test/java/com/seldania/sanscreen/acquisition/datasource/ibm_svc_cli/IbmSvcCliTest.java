/*
 * The data source is polled inside the test JVM through StoragePerformancePoll against one SSH
 * device stub. The stub answers shell commands for the inventory and serves statistics files for
 * performance. Because the packages connect on port 22, the device binds port 22 on the first
 * loopback address that has it free, and that address becomes every Poll's foundation.ip. The
 * tests check the model built from commands and from the configuration backup, deltas from two
 * performance polls, the login error, and a host built directly from a configuration object.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.ConfigurationObject;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup.IbmSvcHostHandler;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerDiskSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.storageperformance.samples.IbmSvcCliServerVolumeSample;
import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.standalone.StoragePerformancePoll;
import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.stream.Stream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.SshDevice;

/**
 * The IBM SVC data source polled the way its standalone poller polls it, against the SSH device
 * stand-in answering from stubs/device-data/ibmsvc (its shell for the inventory, exec requests and
 * SCP of the statistics files for the performance).
 */
public class IbmSvcCliTest {

    /**
     * Set in startDevice once a bind succeeds, which ends the search loop, and shared by every
     * test.
     */
    private static SshDevice cluster;
    /**
     * The loopback address the device bound; it is the poll's IP and the cluster address in the
     * direct host test.
     */
    private static String clusterAddress;

    @BeforeClass
    public static void startDevice() throws Exception {
        // The SVC packages log in on port 22 whatever the settings say, so the stand-in takes port 22
        // on the first free loopback address.
        for (int i = 1; cluster == null; i++) {
            SshDevice device = new SshDevice(Paths.get("stubs/device-data/ibmsvc"), "127.24.0." + i, 22);
            try {
                device.start();
                cluster = device;
                clusterAddress = "127.24.0." + i;
            } catch (BindException e) {
                // The failed device is stopped before the next address is tried.
                device.stop();
                if (i == 20) {
                    throw e;
                }
            }
        }
        Files.createDirectories(Paths.get(SystemUtil.getAcqHome(), "log"));
        // Only the first test class in a JVM starts the ServiceManager.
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
    public void foundationReportsTheClusterFromTheSvcinfoCommands() throws Exception {
        Poll poll = new Poll("svc-secret", 0);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        Storage storage = poll.storageRoot.getSingleStorage();
        assertEquals("svc-lab", storage.getName());
        assertEquals("0000020060C14F2A", storage.getSerialNumber());
        assertEquals("8.3.1.2", storage.getMicrocodeVersion());
        assertEquals(2, storage.getNodes().size());
        assertEquals(3, storage.getVolumes().size());
        // lsvdisk -bytes: 400 GiB
        assertEquals(409600L, storage.getVolumes().findByName("vol_db01").getCapacity().getCapacity().value(Capacity.Unit.MB_1024));
        // vol_web01 is mapped to webhost01 (one WWPN) and dbhost01 (two WWPNs)
        assertEquals(3, storage.getVolumes().findByName("vol_web01").getMasks().size());
    }

    @Test
    public void foundationReadsTheSameClusterFromTheConfigurationBackup() throws Exception {
        // The extra option builds the model from the configuration backup, and the assertions
        // repeat those of the command path.
        Poll poll = new Poll("svc-secret", 0, "-foundation.enable.svc.backup.command=true");
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        Storage storage = poll.storageRoot.getSingleStorage();
        assertEquals("0000020060C14F2A", storage.getSerialNumber());
        assertEquals(3, storage.getVolumes().size());
        assertEquals(409600L, storage.getVolumes().findByName("vol_db01").getCapacity().getCapacity().value(Capacity.Unit.MB_1024));
        assertEquals(3, storage.getVolumes().findByName("vol_web01").getMasks().size());
    }

    @Test
    public void performanceSamplesAreDeltasBetweenTwoBatchesOfStatistics() throws Exception {
        // Two performance polls fetch two statistics batches, and the first serves as the baseline
        // of the deltas.
        Poll poll = new Poll("svc-secret", 2);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        // between the 19:04 and 19:05 dumps node 1's CPU is busy 15000 ms of 60 s and vol_db01 reads
        // 3000 times
        assertEquals(25.0, poll.sample(IbmSvcCliServerStorageNodeSample.class, "0000020060C14F2A-1").getUtilization(), 1e-9);
        // its upper cache read and write fullness grow by 300 and 200 over 6000 + 12000 transfers: 500 of
        // 18000 missed, so 97.2 % hit
        assertEquals(100 - 500 * 100.0 / 18000, poll.sample(IbmSvcCliServerStorageNodeSample.class, "0000020060C14F2A-1").getCacheHitPercent(), 1e-9);
        // 3000 reads over 60 s is 50 a second.
        assertEquals(50.0, poll.sample(IbmSvcCliServerVolumeSample.class, "vol_db01").getReadIops(), 1e-9);
        // the disk samples are keyed by the odata's back-end LUNs, the mdisks (upper-cased, as disk keys
        // are): mdisk0 reads 1800 times on node 1 and 3600 times on node 2
        assertTrue(poll.storageRoot.getSingleStorage().getBackendLunNames().contains("mdisk0"));
        // (1800 + 3600) / 60 = 90 reads a second, as the two nodes' counts are added under one
        // disk key.
        assertEquals(90.0, poll.sample(IbmSvcCliServerDiskSample.class, "MDISK0").getReadIops(), 1e-9);
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        Poll poll = new Poll("wrong", 0);
        assertFalse(poll.listener.isSuccess());
        // The login error arrives aggregated, and the first one in its list is checked.
        DataSourceErrorException error = ((AggregatedDataSourceErrorsException) poll.listener.getDatasourceException()).getExceptions().get(0);
        assertEquals(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, error.getType());
    }

    @Test
    public void hostWhosePortsReportNoStateIsStillBuilt() throws Exception {
        // The model is built by hand: the cluster is added to the root before buildHost runs, and
        // the host is read back from that cluster.
        IbmSvcRoot root = new IbmSvcRoot(null, clusterAddress);
        IbmSvcCluster svc = root.createIbmSvcCluster("0000020060C14F2A", "svc-lab", "8.3.1.2", clusterAddress, null,
                IbmSvcCluster.ClusterLocation.LOCAL);
        root.getIbmSvcClusters().add(svc);
        // The host object gets an id, a name and one WWPN, but no port state property.
        ConfigurationObject host = new ConfigurationObject("host");
        host.addPropertyValue("id", "0");
        host.addPropertyValue("name", "dbhost01");
        host.addPropertyValue("WWPN", "2100000E1E30A0B1");
        IbmSvcHostHandler.buildHost(host, root);
        assertEquals(1, svc.getIbmSvcHosts().values().iterator().next().getIbmSvcHostWWPNs().size());
    }

    /** One foundation poll and the given number of performance polls, as StoragePerformanceStandalone runs them. */
    private static class Poll extends StoragePerformancePoll {
        /**
         * Any extra options, such as the backup switch, are appended after the fixed ones.
         */
        Poll(String password, int performancePolls, String... options) throws Exception {
            super(performancePolls, Stream.concat(Stream.of("-xml=src/main/resources/deploy/ibmsvc.xml",
                    "-packages=foundation,storageperformance", "-foundation.ip=" + clusterAddress, "-foundation.user=svcadmin",
                    "-foundation.password=" + password, "-foundation.attempts=1"), Stream.of(options)).toArray(String[]::new));
        }
    }
}
