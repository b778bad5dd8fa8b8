/*
 * Runs a complete unit in a child JVM, which polls an ONTAP HTTP device and reports to a central
 * server; both are started once for the whole class. startUnit copies the job, rewrites the data
 * source's poll interval and device port in datasources.json, starts the server, installs the
 * unit, and launches it with its output sent to a temp log. Each test then calls waitFor, which
 * polls the server's recorded reports or samples until the expected JSON appears, failing if the
 * unit exits or 60 s pass. Teardown kills the unit before stopping the server and the device.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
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
 * The unit polls the ONTAP data source the central server stand-in assigns (stubs/jobs/ontap) against
 * the ZAPI device data (stubs/device-data/ontap): the performance package's analytics payload reaches
 * the server's data lake path, its EMS messages the log ingestion path (having asked the server for the
 * last EMS time it holds) and its SVM and qtree samples the performance path.
 */
public class NetAppOntapUnitTest {

    /**
     * Shared for reading and writing the job files and for parsing report bodies.
     */
    private static final ObjectMapper JSON = new ObjectMapper();

    private static HttpDevice device;
    private static CentralServer server;
    private static Process unit;
    private static Path log;

    @BeforeClass
    public static void startUnit() throws Exception {
        device = new HttpDevice(Paths.get("stubs/device-data/ontap"), 0, false);
        device.start();
        // the job's data source, pointed at this device, its inventory polled within 5 s
        Path job = Files.createTempDirectory("ontap-job");
        // These files are copied unchanged; only datasources.json is rewritten below.
        for (String file : new String[] {"datasourceTypes.json", "licenses.json", "deployments.json"}) {
            Files.copy(Paths.get("stubs/jobs/ontap", file), job.resolve(file));
        }
        JsonNode dataSources = JSON.readTree(Paths.get("stubs/jobs/ontap/datasources.json").toFile());
        // Only the first data source's attributes are changed, and attributes with other names are
        // left as they are; each attribute must be a JSON object for the ObjectNode cast to
        // succeed.
        for (JsonNode attribute : dataSources.get(0).get("attributes")) {
            String name = attribute.get("name").asText();
            if (name.equals("foundation.poll")) {
                ((ObjectNode) attribute).put("value", "5");
            } else if (name.equals("foundation.port")) {
                ((ObjectNode) attribute).put("value", String.valueOf(device.getPort()));
            }
        }
        // Written into the temp job copy, so the files under stubs/jobs/ontap are never changed.
        JSON.writeValue(job.resolve("datasources.json").toFile(), dataSources);
        server = new CentralServer(0, Paths.get("stubs/server-data"), job);
        server.start();
        UnitInstaller.install(server.getUrl(), "tenant1");
        log = Files.createTempFile("unit", ".log");
        // Launched only after UnitInstaller.install has completed, on a port from
        // ChildJvm.freePort().
        unit = ChildJvm.unit(log, ChildJvm.freePort(), "start");
    }

    @AfterClass
    public static void stopUnit() throws Exception {
        // destroyForcibly is followed by waitFor, so the unit has exited before the server it
        // reports to is stopped.
        unit.destroyForcibly().waitFor();
        server.stop();
        device.stop();
    }

    @Test
    public void analyticsPayloadReachesTheDataLake() throws Exception {
        // Only the first metric of the first report on the lake path is checked.
        JsonNode metric = waitFor(() -> payload("/rest/v1/lake/ingest/influxdb")).get("metrics").get(0);
        assertEquals("cluster", metric.get("name").asText());
        assertEquals("cluster1", metric.get("tags").get("cluster_name").asText());
        assertEquals("1-80-000011", metric.get("tags").get("cluster_serial_number").asText());
    }

    @Test
    public void emsMessagesReachTheLogIngestion() throws Exception {
        JsonNode messages = waitFor(() -> payload("/rest/v1/logs/ingest"));
        assertEquals(2, messages.size());
        assertEquals("wafl.vol.autoSize.done", messages.get(0).get("ems_message_type").asText());
        assertEquals("ontapems", messages.get(0).get("type").asText());
        // the node's uuid comes from system-node-get-iter, the message's node from ems-message-get-iter
        assertEquals("0f3b6d2e-3e2b-11ef-9f5c-00a098d4e6b1", messages.get(1).get("node_uuid").asText());
        assertEquals("vol1", messages.get(1).get("param.volume").asText());
        // the logs query the EMS package asks first was answered
        assertFalse("the unit logged a ClusterIntegrationBuilder error", Files.readString(log).contains("[ClusterIntegrationBuilder]"));
    }

    @Test
    public void svmAndQtreeSamplesAreMappedAndPosted() throws Exception {
        // svm1 under "<cluster uuid>:<svm uuid>\t<server id>", and the default qtrees of its two volumes
        String svmKey = waitFor(() -> ChildJvm.samples(server, "storageVirtualMachine")).fieldNames().next();
        assertTrue(svmKey, svmKey.startsWith("8a7a4c52-3e2b-11ef-9f5c-00a098d4e6b1:4d2e8f3c-3e2b-11ef-9f5c-00a098d4e6b1\t"));
        assertEquals(2, waitFor(() -> ChildJvm.samples(server, "qtree")).size());
        assertFalse("the unit left samples unmapped", Files.readString(log).contains("samples are unmapped"));
    }

    /** The body of the first report the unit posted to the path, or null. */
    private static JsonNode payload(String path) {
        // Reports are checked in the order the server returns them, and the first one on the path
        // wins; a body that will not parse is rethrown unchecked so this can serve as a Supplier.
        for (JsonNode report : server.getReports()) {
            if (report.get("path").asText().equals(path)) {
                try {
                    return JSON.readTree(report.get("body").asText());
                } catch (Exception e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return null;
    }

    private static JsonNode waitFor(Supplier<JsonNode> found) throws InterruptedException {
        // The deadline is fixed once, 60 s from the first call.
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(60);
        JsonNode result;
        // Each pass checks that the unit is alive before checking the deadline, so a crashed unit
        // fails with its own message instead of a timeout; there is a 200 ms pause between
        // attempts.
        while ((result = found.get()) == null) {
            assertTrue("the unit ended early", unit.isAlive());
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
        return result;
    }
}
