package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonCluster;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonClusterRoot;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model.IsilonDiskPool;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonServerStorageSample;
import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh_performance.samples.IsilonStorageNodeSample;
import com.seldania.sanscreen.acquisition.framework.ChildJvm;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.standalone.StoragePerformancePoll;
import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.SshDevice;
import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * The Isilon data source polled the way its standalone poller polls it, against the SSH device
 * stand-in answering from stubs/device-data/isilon, and by the unit the central server stand-in assigns it
 * to (stubs/jobs/isilon).
 */
public class IsilonSshTest {

    private static SshDevice cluster;

    @BeforeClass
    public static void startDevice() throws Exception {
        // Port 0 is requested, and the tests read the port actually bound through getPort rather
        // than assuming a fixed one.
        cluster = new SshDevice(Paths.get("stubs/device-data/isilon"), "127.0.0.1", 0);
        cluster.start();
        // The log directory under the acquisition home is created before the services start;
        // createDirectories does nothing if it already exists.
        Files.createDirectories(Paths.get(SystemUtil.getAcqHome(), "log"));
        // The ServiceManager is a per-JVM singleton, so it is started only when no earlier test
        // class in the same JVM has started it.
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

    @Test
    public void unitPostsTheQtreeSamplesTheServerMapped() throws Exception {
        Path job = Files.createTempDirectory("isilon-job");
        for (String file : new String[] {"datasourceTypes.json", "licenses.json", "deployments.json"}) {
            Files.copy(Paths.get("stubs/jobs/isilon", file), job.resolve(file));
        }
        Files.writeString(job.resolve("datasources.json"), Files.readString(Paths.get("stubs/jobs/isilon/datasources.json"))
                .replace("\"22301\"", "\"" + cluster.getPort() + "\""));
        CentralServer server = new CentralServer(0, Paths.get("stubs/server-data"), job);
        server.start();
        UnitInstaller.install(server.getUrl(), "tenant1");
        Path log = Files.createTempFile("unit", ".log");
        Process unit = ChildJvm.unit(log, ChildJvm.freePort(), "start");
        try {
            JsonNode qtrees = null;
            // The server is asked for qtree samples every 500 ms until it returns some. The test
            // fails if the unit process exits or 90 seconds pass first.
            for (long end = System.currentTimeMillis() + 90_000; (qtrees = ChildJvm.samples(server, "qtree")) == null; Thread.sleep(500)) {
                assertTrue("no qtree samples within 90 s", unit.isAlive() && System.currentTimeMillis() < end);
            }
            // the two tree quotas, each under the server id ("key\tid") its odata Qtree was given
            List<String> keys = new ArrayList<>();
            // Each field name has the form "key\tid", and only the part before the tab is kept; a
            // name without a tab makes indexOf return -1, and substring then throws.
            qtrees.fieldNames().forEachRemaining(key -> keys.add(key.substring(0, key.indexOf('\t'))));
            assertTrue(keys.toString(), keys.contains(
                    "0050569b2c4d6e8f0a1b2c3d4e5f60718293:0050569b2c4d6e8f0a1b2c3d4e5f60718293:isilon-lab:/ifs/data/finance"));
            // Exactly two keys are expected, one for each tree quota on the device.
            assertEquals(2, keys.size());
            assertFalse("the unit left samples unmapped", Files.readString(log).contains("samples are unmapped"));
        } finally {
            // The finally block kills the child JVM and waits for it to exit before the server
            // stops, even when an assertion above has failed.
            unit.destroyForcibly().waitFor();
            server.stop();
        }
    }

    @Test
    public void capacityBelowOneUnitKeepsItsSize() {
        // 0.5 T is 0.5 × 1024 = 512 GiB, so a fraction below one unit is scaled rather than
        // rounded to zero.
        assertEquals(512L, IsilonCommon.convertCapacityString("0.5T").value(Capacity.Unit.GB_1024));
    }

    @Test
    public void aDiskPoolWritesItsFreeCapacityAsFree() throws Exception {
        IsilonClusterRoot root = new IsilonClusterRoot("127.0.0.1");
        IsilonCluster cluster = root.createCluster("guid1");
        root.setCluster(cluster);
        IsilonDiskPool pool = cluster.createDiskPool("pool1");
        // The pool is put into the cluster's list so that marshalling writes it.
        cluster.getDiskPools().add(pool);
        pool.setTotalCapacityBytes(1000L);
        pool.setFreeCapacityBytes(400L);
        StringWriter out = new StringWriter();
        root.marshall(out);
        // The exact attribute sequence Name, Total, Free is matched as one substring, so the free
        // bytes must appear under Free.
        assertTrue(out.toString(), out.toString().contains("Name=\"pool1\" Total=\"1000\" Free=\"400\""));
    }

    /** One foundation poll and the given number of performance polls, as StoragePerformanceStandalone runs them. */
    private static class Poll extends StoragePerformancePoll {
        /**
         * A password other than the device's is passed through to the login, and "wrong" is how
         * wrongPasswordFailsTheLogin is driven. The options also ask for no SSH retries and a
         * 10-second SSH timeout.
         */
        Poll(String password, int performancePolls) throws Exception {
            super(performancePolls, "-xml=src/main/resources/deploy/isilon.xml", "-packages=foundation,storageperformance",
                    "-foundation.ip=127.0.0.1", "-foundation.ssh.port=" + cluster.getPort(), "-foundation.user=root",
                    "-foundation.password=" + password, "-foundation.ssh.timeout=10", "-foundation.ssh.retries=0");
        }
    }
}
