/*
 * Runs the 3PAR data source end to end inside this JVM. Class setup binds an SSH device to port 22
 * on a free loopback address and starts an HTTP CIM-XML device, then sets a log directory and
 * starts the ServiceManager once. Each test builds a Poll, whose constructor runs the foundation
 * poll and any performance polls completely, so the test only reads poll.listener,
 * poll.storageRoot or poll.sample afterwards. The static device fields are shared by every test
 * and must be set before any Poll is built, because Poll reads them to build its arguments.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.framework.datasource.AggregatedDataSourceErrorsException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.mgmt.FilteredRemoteAppender;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicy;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicyConstraint;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerStorageNodeSample;
import com.seldania.sanscreen.acquisition.storageperformance.inserv3par.smis.samples.InServ3parServerVolumeSample;
import com.seldania.sanscreen.acquisition.storageperformance.standalone.StoragePerformancePoll;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.net.BindException;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.HttpDevice;
import stubs.device.SshDevice;

/**
 * The 3PAR data source polled the way its standalone poller polls it, against the SSH and CIM-XML
 * device stand-ins answering from stubs/device-data/3par and stubs/device-data/3par-smis.
 */
public class Inserv3parTest {

    /**
     * Set together with cliAddress, and only once a device has started; the search loop in
     * startDevices runs until this stops being null.
     */
    private static SshDevice cli;
    private static String cliAddress;
    private static HttpDevice smis;

    @BeforeClass
    public static void startDevices() throws Exception {
        // The 3PAR package logs in on port 22 whatever the settings say, so the stand-in takes port
        // 22 on the first free loopback address.
        for (int i = 1; cli == null; i++) {
            SshDevice device = new SshDevice(Paths.get("stubs/device-data/3par"), "127.16.0." + i, 22);
            try {
                device.start();
                cli = device;
                cliAddress = "127.16.0." + i;
            } catch (BindException e) {
                // The device that could not bind is stopped before the next address is tried; a
                // bind failure on the twentieth address is rethrown, so class setup fails instead
                // of looping for ever.
                device.stop();
                if (i == 20) {
                    throw e;
                }
            }
        }
        // The port is passed as 0 and read back through smis.getPort() when each Poll builds its
        // arguments, so start() must come first.
        smis = new HttpDevice(Paths.get("stubs/device-data/3par-smis"), 0, false);
        smis.start();
        // An existing value is kept, so a directory set by the build or by an earlier test class
        // in the same JVM is reused.
        if (System.getProperty("au.log.dir") == null) {
            System.setProperty("au.log.dir", Files.createTempDirectory("3par-log").toString());
        }
        // The ServiceManager is a JVM-wide singleton, so it is started only if no earlier test
        // class has done so, with startForStandalone before start.
        if (!ServiceManager.getInstance().isInitialized()) {
            ServiceManager.getInstance().startForStandalone();
            ServiceManager.getInstance().start();
        }
    }

    @AfterClass
    public static void stopDevices() throws IOException {
        // cli is never null here, because startDevices returns normally only after one SSH device
        // has bound.
        cli.stop();
        smis.stop();
    }

    @Test
    public void foundationReportsTheArrayFromTheCli() throws Exception {
        // Zero performance polls, so only the foundation package's inventory is collected and
        // checked.
        Poll poll = new Poll("3pardata", 0);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        Storage storage = poll.storageRoot.getSingleStorage();
        assertEquals("3par-lab01", storage.getName());
        assertEquals("1612345", storage.getSerialNumber());
        assertEquals("3.3.1.460 (MU3)", storage.getMicrocodeVersion());
        assertEquals(8, storage.getDisks().size());
        // eight disks of 1048576 MiB (showpd Total)
        assertEquals(8388608L, storage.getCapacity().getRawCapacity().value(Capacity.Unit.MB_1024));
        assertEquals(204800L, storage.getVolumes().findByName("vol01").getCapacity().getCapacity().value(Capacity.Unit.MB_1024));
        assertEquals(2, storage.getVolumes().findByName("vol02").getMaps().size());
        assertEquals(2, storage.getNodes().size());
        // showaocfg in the layout of its sample, "-" for an unset cell
        AutoTierPolicy policy = storage.getAutoTierPolicies().firstValue();
        assertEquals("ao_fc", policy.getName());
        AutoTierPolicyConstraint tier1 = policy.getPolicyConstraints()
                .get(new AutoTierPolicyConstraint.AutoTierPolicyConstraintKey("Tier 1", policy.getKey()));
        assertEquals(Integer.valueOf(90), tier1.getLimitPercent());
        // a standalone run has no server: its log batches are not sent
        assertNull(FilteredRemoteAppender.getRemoteLoggerSession(false));
    }

    @Test
    public void performanceSamplesAreDeltasBetweenTwoPolls() throws Exception {
        // Two performance polls, because each rate is the difference between two answers and the
        // first poll only gives the baseline.
        Poll poll = new Poll("3pardata", 2);
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        // in the 60 s between the two answers' StatisticTime, vol01's LUN counts 1200 more reads,
        // 122880 more KiB read and 2400 more read ticks of 1000 us (ClockTickInterval)
        InServ3parServerVolumeSample volume = poll.sample(InServ3parServerVolumeSample.class, "vol01");
        // 1200 reads / 60 s = 20 IOPS; 122880 KiB / 60 s = 2048 KiB/s = 2.0 MiB/s; 2400 ticks ×
        // 1000 us = 2.4 s spread over 1200 reads = 2.0 ms per read.
        assertEquals(20.0, volume.getReadIops(), 1e-9);
        assertEquals(2.0, volume.getReadThroughput(), 1e-9);
        assertEquals(2.0, volume.getReadResponseTime(), 1e-9);
        // busy (user + system) ticks are 40 % of the node's ticks
        InServ3parServerStorageNodeSample node = poll.sample(InServ3parServerStorageNodeSample.class, null);
        assertEquals(40.0, node.getUtilization(), 1e-9);
    }

    @Test
    public void wrongPasswordFailsTheLogin() throws Exception {
        Poll poll = new Poll("wrong", 0);
        assertFalse(poll.listener.isSuccess());
        // The listener's exception is an aggregate, and only its first contained error is checked,
        // for both its type and its message prefix.
        DataSourceErrorException error = ((AggregatedDataSourceErrorsException) poll.listener.getDatasourceException()).getExceptions().get(0);
        assertEquals(DataSourceErrorType.INVALID_LOGIN_CREDENTIALS, error.getType());
        assertTrue(error.getMessage(), error.getMessage().startsWith("Could not communicate with the device:Auth fail"));
    }

    /** One foundation poll and the given number of performance polls, as StoragePerformanceStandalone runs them. */
    private static class Poll extends StoragePerformancePoll {
        /**
         * The whole run happens inside super(...), so startDevices must already have set
         * cliAddress and started smis; a single attempt and a one-second banner timeout keep the
         * failing-login test from retrying.
         */
        Poll(String password, int performancePolls) throws Exception {
            super(performancePolls, "-xml=src/main/resources/deploy/3par.xml", "-packages=foundation,storageperformance",
                    "-foundation.ip=" + cliAddress, "-foundation.user=3paradm", "-foundation.password=" + password,
                    "-foundation.banner.timeout=1", "-foundation.attempts=1",
                    "-storageperformance.smis.host.ip=127.0.0.1", "-storageperformance.protocol=HTTP (default port 5988)",
                    "-storageperformance.port=" + smis.getPort(), "-storageperformance.user=3paradm",
                    "-storageperformance.password=3pardata", "-storageperformance.attempts=1");
        }
    }
}
