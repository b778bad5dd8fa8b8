/*
 * The unit runs as a child JVM started once for the class, installed from a central server stub.
 * The server's job points two data sources at an HTTP device stub that answers from a temporary
 * copy of its responses. All tests share the server, device and unit, and each one polls the
 * server every 200 ms, for up to 60 s, for the audit or report it checks. The performance test
 * rewrites the copied responses and restarts the device on the same port, so the counters move
 * between polls.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_xtremio_http;

import static com.seldania.sanscreen.acquisition.framework.ChildJvm.closedAudit;
import static com.seldania.sanscreen.acquisition.framework.ChildJvm.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seldania.sanscreen.acquisition.framework.ChildJvm;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import stubs.device.HttpDevice;
import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * The unit polls the XtremIO data sources that the central server stand-in assigns (stubs/jobs/xtremio)
 * against the XMS stand-in (stubs/device-data/xtremio): the foundation odata and the storage
 * performance samples reach the server, and a data source with a wrong password closes its audit with
 * the error the client reports.
 */
public class XtremioHttpTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    /**
     * A temporary copy, so the performance test can rewrite responses.txt without touching the
     * stub's files.
     */
    private static Path deviceData;
    private static HttpDevice device;
    private static CentralServer server;
    /**
     * Started in startUnit and checked by waitFor, so a test fails early if the unit exits.
     */
    private static Process unit;

    @BeforeClass
    public static void startUnit() throws Exception {
        deviceData = Files.createTempDirectory("xtremio");
        for (String file : new String[] {"device.properties", "responses.txt"}) {
            Files.copy(Paths.get("stubs/device-data/xtremio", file), deviceData.resolve(file));
        }
        // With port 0 the device picks its own port, whose number is written into the job below.
        device = new HttpDevice(deviceData, 0, true);
        device.start();
        // the job's data sources, pointed at this device, polled every 5 s, and one with a wrong password
        Path job = Files.createTempDirectory("xtremio-job");
        for (String file : new String[] {"datasourceTypes.json", "licenses.json", "deployments.json"}) {
            Files.copy(Paths.get("stubs/jobs/xtremio", file), job.resolve(file));
        }
        ArrayNode dataSources = (ArrayNode) JSON.readTree(Paths.get("stubs/jobs/xtremio/datasources.json").toFile());
        // A copy of data source 1903 with id 1904, recognised again by identity in the loop below.
        ObjectNode wrongPassword = ((ObjectNode) dataSources.get(0).deepCopy()).put("id", 1904).put("name", "xtremio2");
        dataSources.add(wrongPassword);
        for (JsonNode dataSource : dataSources) {
            for (JsonNode attribute : dataSource.get("attributes")) {
                String name = attribute.get("name").asText();
                if (name.endsWith(".poll")) {
                    ((ObjectNode) attribute).put("value", "5");
                } else if (name.equals("foundation.port")) {
                    ((ObjectNode) attribute).put("value", String.valueOf(device.getPort()));
                } else if (name.equals("foundation.password") && dataSource == wrongPassword) {
                    ((ObjectNode) attribute).put("value", "wrong");
                }
            }
        }
        // Written before the server starts, since the server is given this job folder.
        JSON.writeValue(job.resolve("datasources.json").toFile(), dataSources);
        server = new CentralServer(0, Paths.get("stubs/server-data"), job);
        server.start();
        UnitInstaller.install(server.getUrl(), "tenant1");
        unit = ChildJvm.unit(Files.createTempFile("unit", ".log"), ChildJvm.freePort(), "start");
    }

    @AfterClass
    public static void stopUnit() throws Exception {
        // Kills and awaits the unit before stopping the server it reports to and the device it
        // polls.
        unit.destroyForcibly().waitFor();
        server.stop();
        device.stop();
    }

    @Test
    public void foundationReportsTheClusterOfTheDeviceData() throws Exception {
        JsonNode inventory = waitFor(() -> closedAudit(server, 1903, "Inventory"));
        assertEquals(inventory.toString(), "SUCCESS", inventory.get("type").asText());
        String odata = reports(server, "/compose/originatorUpdate/").get(0).get("body").asText();
        // 3 healthy SSDs of 400 GiB, 1 failed; the FC port WWN formatted; the 3 volumes
        assertTrue(odata, odata.contains("RawCapacityMB=\"1228800\" SpareRawCapacityMB=\"409600\" FailedRawCapacityMB=\"409600\""));
        assertTrue(odata, odata.contains("<Port WWN=\"51:4F:0C:50:0D:4E:B0:01\""));
        // split yields one more piece than there are matches, so length - 1 counts the Volume
        // elements.
        assertEquals(3, odata.split("<Volume Name=").length - 1);
    }

    @Test
    public void storagePerformanceRatesComeFromTheMovingCounters() throws Exception {
        // after the first performance poll (the counters' baseline) vol-db1 reads 3000 and writes
        // 1000 blocks, 400 of them unaligned
        waitFor(() -> closedAudit(server, 1903, "Perform: Storage"));
        // The port is kept so the restarted device listens where the data source already points.
        int port = device.getPort();
        device.stop();
        String responses = Files.readString(deviceData.resolve("responses.txt"));
        // The counters move by 3000 reads, 1000 writes, 300 unaligned reads and 100 unaligned
        // writes. If a searched text is absent, replace leaves the file unchanged, no sample shows
        // reads, and waitFor times out.
        Files.writeString(deviceData.resolve("responses.txt"), responses.replace("\"acc-num-of-rd\": \"610000\"", "\"acc-num-of-rd\": \"613000\"")
                .replace("\"acc-num-of-wr\": \"305000\"", "\"acc-num-of-wr\": \"306000\"")
                .replace("\"acc-num-of-unaligned-rd\": \"6100\"", "\"acc-num-of-unaligned-rd\": \"6400\"")
                .replace("\"acc-num-of-unaligned-wr\": \"3050\"", "\"acc-num-of-unaligned-wr\": \"3150\""));
        device = new HttpDevice(deviceData, port, true);
        device.start();
        JsonNode volume = waitFor(() -> {
            for (JsonNode report : reports(server, "/rest/v1/performance")) {
                JsonNode samples = read(report.get("body").asText()).get("idToSample");
                for (String key : (Iterable<String>) samples::fieldNames) {
                    JsonNode performance = read(samples.get(key).asText()).get("performance");
                    // A positive read rate picks a sample taken after the counters moved, not one
                    // from the unchanged data.
                    if (key.startsWith("vol-db1\t") && performance.path("iops.read").asDouble() > 0) {
                        return performance;
                    }
                }
            }
            return null;
        });
        // 300 + 100 unaligned blocks out of 3000 + 1000 is 10 %.
        assertEquals(10.0, volume.get("partialBlocksRatio.total").asDouble(), 1e-9);
        // The ratio 3000 / 1000 = 3 holds whatever the length of the poll interval, so only the
        // ratio is checked.
        assertEquals(3.0, volume.get("iops.read").asDouble() / volume.get("iops.write").asDouble(), 1e-6);
    }

    @Test
    public void aWrongPasswordClosesTheAuditWithTheClientsError() throws Exception {
        // Data source 1904 is the copy with the wrong password.
        JsonNode denied = waitFor(() -> closedAudit(server, 1904, "Inventory"));
        assertEquals("ERROR", denied.get("type").asText());
        assertTrue(denied.toString(), denied.get("status").asText().contains("Invalid username or password."));
    }

    /**
     * Wraps the checked parse exception so the lambda in the performance test can parse report
     * bodies.
     */
    private static JsonNode read(String json) {
        try {
            return JSON.readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Calls found every 200 ms until it is non-null, checking that the unit still runs before
     * checking the 60 s deadline.
     */
    private static JsonNode waitFor(Supplier<JsonNode> found) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        JsonNode result;
        while ((result = found.get()) == null) {
            assertTrue("the unit ended early", unit.isAlive());
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        return result;
    }
}
