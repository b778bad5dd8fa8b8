package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.foundation.datasource.BaseFoundationPackage;
import com.seldania.sanscreen.acquisition.foundation.datasource.OdataChangeStatus;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationDataWrapper;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.foundation.datasource.dependant.BasePerformancePackage;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandaloneListener;
import com.seldania.sanscreen.acquisition.framework.ChildJvm;
import com.seldania.sanscreen.acquisition.framework.FrameworkException;
import com.seldania.sanscreen.acquisition.framework.datasource.BaseDataSource;
import com.seldania.sanscreen.acquisition.framework.datasource.Licenses;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;
import com.seldania.sanscreen.acquisition.framework.standalone.Standalone;
import com.seldania.sanscreen.acquisition.performance.ClockSynchronizer;
import com.seldania.sanscreen.acquisition.performance.listener.StandalonePerformanceUpdateListener;
import com.seldania.sanscreen.acquisition.schema.odata2.OData2Root;
import com.seldania.sanscreen.acquisition.simulation.SimulateAllRecordingsInFolder;
import com.seldania.sanscreen.acquisition.storageperformance.datasource.config.StoragePerformanceConfiguration;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.filefilter.NameFileFilter;
import org.apache.commons.io.filefilter.TrueFileFilter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

import stubs.device.HttpDevice;
import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * The ONTAP data source polled through the framework's standalone run, against the HTTP device
 * stand-in answering ZAPI from stubs/device-data/ontap: the foundation package, then the storage
 * performance package with its EMS package, whose samples and payload its recording keeps, and the
 * replay of that recording (NetAppOntapUnitTest: the analytics and EMS payloads at the server).
 */
public class NetAppOntapTest {

    private static HttpDevice device;
    private static Poll performancePoll;

    @BeforeClass
    public static void start() throws Exception {
        if (System.getProperty("au.log.dir") == null) {
            System.setProperty("au.log.dir", Files.createTempDirectory("ontap-log").toString());
        }
        ServiceManager serviceManager = ServiceManager.getInstance();
        if (!serviceManager.isInitialized()) {
            serviceManager.startForStandalone();
            serviceManager.start();
        }
        device = new HttpDevice(Paths.get("stubs/device-data/ontap"), 0, false);
        device.start();
    }

    @AfterClass
    public static void stop() {
        device.stop();
    }

    /** Keeps the odata the foundation package reports. */
    static class Listener extends FoundationStandaloneListener {
        String odata;

        @Override
        public void handleOData2(BaseFoundationPackage foundationPackage, String originatorKey, String displayName,
                OData2Root odataRoot, File odataFile, OdataChangeStatus status, FoundationDataWrapper context,
                boolean forceReport) {
            try {
                odata = new String(Files.readAllBytes(odataFile.toPath()), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * The standalone run of both packages (the foundation package reads the performance package's
     * configuration): foundation once, then one performance poll when asked for.
     */
    static class Poll extends Standalone {
        final Listener listener = new Listener();
        private final int performanceRuns;
        private final HttpDevice device;
        private File performanceRecording;

        Poll(boolean performance, HttpDevice device) {
            this(performance ? 1 : 0, device);
        }

        Poll(int performanceRuns, HttpDevice device) {
            this.performanceRuns = performanceRuns;
            this.device = device;
        }

        @Override
        public void runPackage(PollDescription poll) throws FrameworkException {
            BaseDataSource dataSource = new BaseDataSource(poll.getConfiguration());
            FoundationConfiguration foundation = poll.getConfiguration().getPackageConfiguration("foundation");
            dataSource.registerPackage(foundation.instantiatePackage(dataSource, listener, listener, listener, listener));
            StoragePerformanceConfiguration<?> storagePerformance = poll.getConfiguration().getPackageConfiguration("storageperformance");
            BasePerformancePackage performancePackage = storagePerformance.instantiatePackage(dataSource, listener,
                    new StandalonePerformanceUpdateListener(), ClockSynchronizer.LOCAL);
            dataSource.registerPackage(performancePackage);
            dataSource.start();
            dataSource.run("foundation");
            for (int run = 0; run < performanceRuns; run++) {
                dataSource.run("storageperformance");
            }
            dataSource.stop();
        }

        Poll poll(String password, String... options) throws Exception {
            List<String> args = new ArrayList<>(List.of("-xml=src/main/resources/deploy/ontap.xml",
                    "-packages=foundation,storageperformance", "-storageperformance.enabled=true",
                    "-foundation.ip=127.0.0.1", "-foundation.connectionType=HTTP", "-foundation.port=" + device.getPort(),
                    "-foundation.user=admin", "-foundation.password=" + password));
            args.addAll(List.of(options));
            long started = System.currentTimeMillis() - 1000;
            runPackage(initConfiguration(Licenses.createEmpty(), args.toArray(new String[0])));
            // the performance package's recording is written when the data source stops; the newest
            // is this poll's, as the one before may have been written within the second
            File[] recordings = new File(System.getProperty("au.log.dir")).listFiles((dir, name) ->
                    name.startsWith("storageperformance_standalone_") && name.endsWith(".zip"));
            for (File recording : recordings == null ? new File[0] : recordings) {
                if (recording.lastModified() >= started
                        && (performanceRecording == null || recording.lastModified() > performanceRecording.lastModified())) {
                    performanceRecording = recording;
                }
            }
            return this;
        }

        /** The last entry of the performance package's recording (of its last sample) whose name holds the text. */
        String recorded(String nameText) throws Exception {
            assertNotNull("the performance package's recording", performanceRecording);
            String found = null;
            try (ZipFile zip = new ZipFile(performanceRecording)) {
                for (Enumeration<? extends ZipEntry> entries = zip.entries(); entries.hasMoreElements(); ) {
                    ZipEntry entry = entries.nextElement();
                    if (entry.getName().contains(nameText)) {
                        found = new String(zip.getInputStream(entry).readAllBytes(), StandardCharsets.UTF_8);
                    }
                }
            }
            return found;
        }
    }

    /**
     * The device answers the volume counters in turn (a minute apart): the foundation poll's baseline
     * takes the first, the performance poll the second, on a device of its own.
     */
    private static synchronized Poll performancePoll() throws Exception {
        if (performancePoll == null) {
            HttpDevice ownDevice = new HttpDevice(Paths.get("stubs/device-data/ontap"), 0, false);
            ownDevice.start();
            try {
                performancePoll = new Poll(true, ownDevice).poll("netapp1!", "-storageperformance.leaseTime=1200",
                        "-storageperformance.ontap.ems.enabled=true");
            } finally {
                ownDevice.stop();
            }
        }
        return performancePoll;
    }

    @Test
    public void foundationReportsTheClusterTheZapiAnswersDescribe() throws Exception {
        Listener listener = new Poll(false, device).poll("netapp1!").listener;
        assertTrue(listener.getError(), listener.isSuccess());

        Document odata = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(new ByteArrayInputStream(listener.odata.getBytes(StandardCharsets.UTF_8)));
        Element storage = (Element) odata.getElementsByTagName("Storage").item(0);
        assertEquals("cluster1", storage.getAttribute("Name"));
        assertEquals("AFF-A300", storage.getAttribute("Model"));
        assertEquals("1-80-000011", storage.getAttribute("SerialNumber"));
        assertEquals(3, odata.getElementsByTagName("Disk").getLength());
        // aggr1: size-total 2199023255552 bytes, size-used 549755813888 bytes
        Element aggr1 = (Element) odata.getElementsByTagName("StoragePool").item(1);
        assertEquals("cluster1-01:aggr1", aggr1.getAttribute("Name"));
        assertEquals("2097152", aggr1.getAttribute("TotalAllocatedCapacityMB"));
        assertEquals("524288", aggr1.getAttribute("TotalUsedCapacityMB"));
        Element lun = (Element) odata.getElementsByTagName("Volume").item(0);
        assertEquals("svm1:vol1:/vol/vol1/lun1", lun.getAttribute("Name"));
        assertEquals("102400", lun.getAttribute("CapacityMB"));
    }

    @Test
    public void foundationReportsWhatItReceivedWhenOneQueryFails() throws Exception {
        // the same device, but the LUN query is refused
        Path data = Files.createTempDirectory("ontap-device");
        Files.copy(Paths.get("stubs/device-data/ontap/device.properties"), data.resolve("device.properties"));
        Files.writeString(data.resolve("responses.txt"), Files.readString(Paths.get("stubs/device-data/ontap/responses.txt"))
                + "### POST /servlets/netapp.servlets.admin.XMLrequest_filer | <lun-get-iter> | <netapp\n"
                + "<netapp version=\"1.0\" xmlns=\"http://www.soltevo.com/filer/admin\"><results status=\"failed\" errno=\"13003\""
                + " reason=\"Insufficient privileges: user 'admin' does not have read access to this resource\"/></netapp>\n");
        HttpDevice refusing = new HttpDevice(data, 0, false);
        refusing.start();
        Listener listener;
        try {
            listener = new Poll(false, refusing).poll("netapp1!").listener;
        } finally {
            refusing.stop();
        }
        assertFalse(listener.isSuccess());
        assertNotNull("the odata of the data received", listener.odata);
        assertTrue(listener.odata, listener.odata.contains("Name=\"cluster1\""));
    }

    @Test
    public void performanceSamplesTheVolumeRatesAndTheAggregatesCapacity() throws Exception {
        Poll poll = performancePoll();
        assertTrue(poll.listener.getError(), poll.listener.isSuccess());
        String internalVolumes = poll.recorded("perfdata_internalVolumeData");
        assertNotNull("internal volume samples recorded", internalVolumes);
        // vol1 in 60 s: 6000 ops (3600 reads, 2400 writes), 10 MiB/s read, 5 MiB/s written,
        // 0.4 ms per read, 0.65 ms per write: throughput, latency and iops read;write;total
        assertTrue(internalVolumes, internalVolumes.contains(
                ":8b6f2d7f-3e2b-11ef-9f5c-00a098d4e6b1;-missing-;10.0;5.0;15.0;0.4;0.65;0.5;60.0;40.0;100.0;"));
        String storagePools = poll.recorded("perfdata_storagePoolData");
        assertNotNull("storage pool samples recorded", storagePools);
        // key;serverId;...;capacity.total;capacity.used: 2048 GiB and 512 GiB
        assertTrue(storagePools, storagePools.contains(":aggr1:AGGREGATE;"));
        assertTrue(storagePools, storagePools.contains(";2048.0;512.0;512.0;2048.0;"));
    }

    @Test
    public void ioDensityOfAThinVolumeCountsItsUsedBytes() throws Exception {
        // vol1 (space guarantee none): 500 GiB, 200 GiB used; 60, 40 and 100 IOPS per 200 GiB
        String internalVolumes = performancePoll().recorded("perfdata_internalVolumeData");
        assertTrue(internalVolumes, internalVolumes.contains(":8b6f2d7f-3e2b-11ef-9f5c-00a098d4e6b1;-missing-;10.0;5.0;15.0;0.4;0.65;0.5;60.0;40.0;100.0;307.2;204.8;512.0;"));
    }

    @Test
    public void theEmsQueryAsksFromTheWindowsStartToItsEnd() throws Exception {
        Matcher time = Pattern.compile("<time>(\\d+)\\.\\.(\\d+)</time>").matcher(performancePoll().recorded("recording_ontap-ems"));
        assertTrue("the EMS query recorded", time.find());
        // seven days (ontap.ems.collection.days) up to 5 s before the poll
        assertEquals(7 * 24 * 3600 - 5, Long.parseLong(time.group(2)) - Long.parseLong(time.group(1)));
    }

    /**
     * The replay (SimulateAllRecordingsInFolder, in a child JVM, loading the type from the central
     * server stand-in) of the performance recording: the EMS package reads the messages from the
     * recording, not the server, and hands its payload to the replay, which finds it as recorded.
     */
    @Test
    public void theReplayReadsTheEmsMessagesFromTheRecording() throws Exception {
        File recording = performancePoll().performanceRecording;
        File folder = Files.createTempDirectory("ontap-replay").toFile();
        File recordings = new File(folder, "rec");
        File home = new File(folder, "home");
        FileUtils.copyFileToDirectory(recording, recordings);
        home.mkdir();
        CentralServer server = new CentralServer(0, Paths.get("stubs/server-data"), Paths.get("stubs/jobs/ontap"));
        server.start();
        String log;
        try {
            UnitInstaller.install(server.getUrl(), "tenant1");
            // its JVM stays up after the framework stops
            log = ChildJvm.runUntil(null, List.of("-Dacq.home=" + home, "-Dau.log.dir=" + home), "Service Manager - Stopped!",
                    false, SimulateAllRecordingsInFolder.class.getName(), recordings.getPath(), folder + "/out");
            assertTrue(log, ChildJvm.reports(server, "/rest/v1/logs").isEmpty());
        } finally {
            server.stop();
        }
        assertTrue(log, log.contains("Log ingestion payload reported: ems-message-get-iter"));
        assertFalse(log, log.contains("/rest/v1/logs/query"));
        // a payload unlike the recorded one (or none) leaves its new. and old. copies there
        assertTrue(FileUtils.listFiles(new File(folder, "out"), new NameFileFilter("new.integration_ontap-ems_ems-message-get-iter.json"),
                TrueFileFilter.INSTANCE).isEmpty());
        assertTrue(new File(folder, "out/2001/simulation_results.avro").isFile());
    }

    /**
     * Two performance polls with the analytics of disks and of the composite aggregates' cloud bins:
     * the second reports each counter's change since the first.
     */
    @Test
    public void analyticsReportDiskBusyAndCloudBinLatencyPerOperation() throws Exception {
        HttpDevice ownDevice = new HttpDevice(Paths.get("stubs/device-data/ontap"), 0, false);
        ownDevice.start();
        Poll poll;
        try {
            poll = new Poll(2, ownDevice).poll("netapp1!", "-storageperformance.leaseTime=1200",
                    "-storageperformance.ontap.integration.enabled=true", "-storageperformance.ontap.integration.disk.enabled=true",
                    "-storageperformance.ontap.integration.disk_constituent.enabled=true",
                    "-storageperformance.ontap.integration.wafl_comp_aggr_bin.enabled=true");
        } finally {
            ownDevice.stop();
        }
        // disk 1.0.0's constituent: busy 15 of 60 (the base counter's change), 25 %
        String diskConstituents = poll.recorded("integration_analytics_NetApp_ONTAP_disk_constituent");
        assertTrue(diskConstituents, diskConstituents.contains("\"disk_busy\" : 25.0"));
        // aggr1_bin0: 100 GETs and 50 PUTs, their latency up by 5000 and 1000
        String cloudBins = poll.recorded("integration_analytics_NetApp_ONTAP_wafl_comp_aggr_bin");
        assertTrue(cloudBins, cloudBins.contains("\"cloud_bin_op_latency_average_get\" : 50.0"));
        assertTrue(cloudBins, cloudBins.contains("\"cloud_bin_op_latency_average_put\" : 20.0"));
    }

    @Test
    public void aWrongPasswordIsReported() throws Exception {
        Listener listener = new Poll(false, device).poll("wrong").listener;
        assertFalse(listener.isSuccess());
        assertEquals("Unauthorized", listener.getError());
    }
}
