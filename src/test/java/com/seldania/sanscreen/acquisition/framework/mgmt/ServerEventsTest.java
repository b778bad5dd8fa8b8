package com.seldania.sanscreen.acquisition.framework.mgmt;

import static com.seldania.sanscreen.acquisition.framework.ChildJvm.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seldania.sanscreen.acquisition.framework.ChildJvm;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.snmp4j.CommunityTarget;
import org.snmp4j.PDU;
import org.snmp4j.Snmp;
import org.snmp4j.mp.SnmpConstants;
import org.snmp4j.smi.OctetString;
import org.snmp4j.smi.UdpAddress;
import org.snmp4j.smi.VariableBinding;
import org.snmp4j.transport.DefaultUdpTransportMapping;

import stubs.device.HttpDevice;
import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * The running unit acts on each event the central server stand-in queues for it, and on an SNMP
 * trap from a data source's address, polling the XtremIO data source of stubs/jobs/xtremio against
 * the device stand-in.
 */
public class ServerEventsTest {

    private static final ObjectMapper JSON = new ObjectMapper();
    /**
     * The id of xtremio1, matching the data source ID in STARTED; inventories counts only its
     * audits.
     */
    private static final long DATA_SOURCE = 1903;
    /**
     * Logged each time xtremio1 starts, so its count tells how many times it was started or
     * restarted.
     */
    private static final String STARTED = "Data source xtremio1 with data source type ID 1901 and data source ID 1903";

    private CentralServer server;
    /**
     * Holds the job files the server reads; rewriting them changes what the next event finds.
     */
    private Path job;
    /**
     * Replaced by startUnit on each run, so logCount always reads the current run's log.
     */
    private Path log;
    private Process unit;

    @Test
    public void theUnitActsOnEachEvent() throws Exception {
        Path deviceData = Files.createTempDirectory("xtremio");
        for (String file : new String[] {"device.properties", "responses.txt"}) {
            Files.copy(Paths.get("stubs/device-data/xtremio", file), deviceData.resolve(file));
        }
        // The device's listening port, from getPort, is written into the data source below.
        HttpDevice device = new HttpDevice(deviceData, 0, true);
        device.start();
        job = Files.createTempDirectory("events-job");
        for (String file : new String[] {"datasourceTypes.json", "licenses.json", "deployments.json"}) {
            Files.copy(Paths.get("stubs/jobs/xtremio", file), job.resolve(file));
        }
        ArrayNode dataSources = (ArrayNode) JSON.readTree(Paths.get("stubs/jobs/xtremio/datasources.json").toFile());
        setAttribute(dataSources, "foundation.port", String.valueOf(device.getPort()));
        setAttribute(dataSources, "storageperformance.enabled", "false");
        // polled on request only: once a day
        setAttribute(dataSources, "foundation.poll", "86400");
        // Only the copy in job changes; stubs/jobs/xtremio keeps the original, which is later used
        // to restore the licences.
        JSON.writeValue(job.resolve("datasources.json").toFile(), dataSources);
        server = new CentralServer(0, Paths.get("stubs/server-data"), job);
        server.start();
        UnitInstaller.install(server.getUrl(), "tenant1");
        unit = startUnit();
        try {
            // A single start of xtremio1 means the unit is up with its data source.
            waitFor(() -> logCount(STARTED) == 1);
            // The first unit the admin API lists is the one just installed on this fresh server.
            String uuid = JSON.readTree(admin("GET", "/admin/units", null)).get(0).get("uuid").asText();

            event(uuid, "FORCE", null);
            // FORCE polls at once, and its closed SUCCESS inventory audit is the first one.
            waitFor(() -> inventories("SUCCESS") == 1);

            // the poll on the trap crawls every object type the XMS lists
            event(uuid, "CRAWL", "foundation");
            // Two processed events, FORCE and CRAWL; the trap is sent only after CRAWL has been
            // handled.
            waitFor(() -> logCount("Successfully processed an event") == 2);
            sendTrap("127.0.0.1");
            waitFor(() -> inventories("SUCCESS") == 2);
            assertTrue("unit log: " + log, logHas("Crawled XMS"));
            assertFalse("unit log: " + log, logHas("Failed to crawl"));
            // a device on the network sends its trap to the host's network address
            sendTrap(networkAddress());
            // A third SUCCESS audit shows the trap sent to the non-loopback address was heard too.
            waitFor(() -> inventories("SUCCESS") == 3);

            ObjectNode test = JSON.createObjectNode().put("event", "TEST").put("dataSourceId", DATA_SOURCE);
            queue(uuid, test);
            waitFor(() -> !reports(server, "/rest/v1/collector/datasources/testresult").isEmpty());
            // The report body is JSON held in a string and is parsed again.
            JsonNode results = JSON.readTree(reports(server, "/rest/v1/collector/datasources/testresult").get(0).get("body").asText());
            assertTrue(results.toString(), results.toString().contains("\"result\":\"PASSED\",\"message\":\"CONFIGURATION: Successfully executed test command on device.\""));

            ObjectNode dns = JSON.createObjectNode().put("event", "DNS")
                    .put("eventData", "{\"jobId\": 7, \"ttl\": 60, \"hostNames\": [\"localhost\"]}");
            queue(uuid, dns);
            waitFor(() -> !reports(server, "/rest/v1/dns/resolved").isEmpty());
            assertTrue(reports(server, "/rest/v1/dns/resolved").get(0).toString().contains("127.0.0.1"));

            // DATASOURCE_CHANGED starts a data source new on the server; UPDATE restarts only the one whose
            // attributes changed (its encrypted password too), not the unchanged one
            ObjectNode second = ((ObjectNode) dataSources.get(0).deepCopy()).put("id", 1904).put("name", "xtremio2");
            dataSources.add(second);
            JSON.writeValue(job.resolve("datasources.json").toFile(), dataSources);
            event(uuid, "DATASOURCE_CHANGED", null);
            String secondStarted = "Data source xtremio2 with data source type ID 1901 and data source ID 1904";
            waitFor(() -> logHas(secondStarted));
            // setAttribute edits only the first data source, xtremio1, so only it should restart.
            setAttribute(dataSources, "foundation.password", "wrong");
            JSON.writeValue(job.resolve("datasources.json").toFile(), dataSources);
            event(uuid, "UPDATE", null);
            // Six processed events so far: FORCE, CRAWL, TEST, DNS, DATASOURCE_CHANGED and UPDATE.
            // A STARTED count of 2 is xtremio1's restart.
            waitFor(() -> logCount(STARTED) == 2 && logCount("Successfully processed an event") == 6);
            assertEquals("unit log: " + log, 1, logCount(secondStarted));
            event(uuid, "FORCE", null);
            // With the wrong password, the forced poll closes with an ERROR audit.
            waitFor(() -> inventories("ERROR") == 1);

            event(uuid, "PATCH_CHANGED", null, "{\"dataSourceType\": 1901}");
            event(uuid, "BULK_UPLOADED", null);
            // At least nine events: FORCE, PATCH_CHANGED and BULK_UPLOADED on top of the earlier
            // six.
            waitFor(() -> logCount("Successfully processed an event") >= 9);
            // the undeployed type's jar is closed
            assertFalse("unit log: " + log, logHas("Failed to close the jar file"));

            // an unlicensed foundation package fails with the licence error
            Files.writeString(job.resolve("licenses.json"), "{\"1901\": []}");
            event(uuid, "LICENSINGCHANGE", null);
            waitFor(() -> logHas("Foundation package is not licensed for data source type"));
            // The shipped licences are put back, so later events run licensed.
            Files.copy(Paths.get("stubs/jobs/xtremio/licenses.json"), job.resolve("licenses.json"),
                    java.nio.file.StandardCopyOption.REPLACE_EXISTING);

            // With no data sources left on the server, REMOVE deactivates xtremio1.
            Files.writeString(job.resolve("datasources.json"), "[]");
            // an event whose data names the data source but is not JSON holds up none after it
            event(uuid, "FORCE", null, "dataSourceName=xtremio1");
            event(uuid, "REMOVE", null);
            // Spaces are dropped before matching, so the body's formatting doesn't matter.
            waitFor(() -> reports(server, "/rest/v1/collector/datasources/updateIsActive").stream()
                    .anyMatch(report -> report.get("body").asText().replace(" ", "").contains("\"dataSourceId\":1903,\"isActive\":false")));

            // RESTARTAU: where systemctl restarts the service, the unit sends its logs and exits
            event(uuid, "RESTARTAU", null);
            // The unit ends by itself, and by then its log uploads must have reached the server.
            waitFor(() -> !unit.isAlive());
            assertEquals(0, unit.exitValue());
            assertTrue(!reports(server, "/RemoteLoggerSession/logFile").isEmpty());
            assertTrue(!reports(server, "/RemoteLoggerSession/v2/log").isEmpty());

            // REGENERATECERTIFICATE: the new token is kept and the unit restarts; it signs a new certificate with it
            unit = startUnit();
            waitFor(() -> logHas("Acquisition is up and running"));
            // A fresh one-time token from the server becomes the event's data.
            String token = server.issueOneTimeToken("tenant1");
            ObjectNode regenerate = JSON.createObjectNode().put("event", "REGENERATECERTIFICATE").put("eventData", token);
            queue(uuid, regenerate);
            waitFor(() -> !unit.isAlive());
            // The token file in the runtime conf folder must hold exactly the queued token.
            assertEquals(token, Files.readString(Paths.get(SystemUtil.getAuRuntimeDir(), "conf", "token")).trim());
        } finally {
            // Kills whichever unit is current; the earlier one has already ended.
            unit.destroyForcibly().waitFor();
            server.stop();
            device.stop();
        }
    }

    private void queue(String uuid, ObjectNode event) throws Exception {
        // Puts the event on the server's queue for that unit, and the unit picks it up from there.
        admin("POST", "/admin/auevent/" + uuid, event.toString());
    }

    private String admin(String method, String path, String body) throws Exception {
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(server.getUrl() + path));
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        // Any status other than 200 fails the test, with the response body as the message.
        assertEquals(response.body(), 200, response.statusCode());
        return response.body();
    }

    private void event(String uuid, String command, String packageName) throws Exception {
        // By default the eventData is JSON naming xtremio1.
        event(uuid, command, packageName, "{\"dataSourceName\": \"xtremio1\"}");
    }

    private void event(String uuid, String command, String packageName, String data) throws Exception {
        ObjectNode event = JSON.createObjectNode().put("event", command).put("eventData", data);
        // package is set only when one is given, as with CRAWL's foundation.
        if (packageName != null) {
            event.put("package", packageName);
        }
        queue(uuid, event);
    }

    private static void setAttribute(ArrayNode dataSources, String name, String value) {
        // Only the first data source is edited, and every attribute with that name in it is
        // changed.
        for (JsonNode attribute : dataSources.get(0).get("attributes")) {
            if (attribute.get("name").asText().equals(name)) {
                ((ObjectNode) attribute).put("value", value);
            }
        }
    }

    /** Sends a trap to the given address of this host from the device stand-in's address, 127.0.0.1. */
    private static void sendTrap(String host) throws Exception {
        Snmp snmp = new Snmp(new DefaultUdpTransportMapping(new UdpAddress("127.0.0.1/0")));
        try {
            // Port 162 is the standard SNMP trap port; the trap is sent as SNMP v2c with community
            // public.
            CommunityTarget target = new CommunityTarget(new UdpAddress(host + "/162"), new OctetString("public"));
            target.setVersion(SnmpConstants.version2c);
            PDU trap = new PDU();
            trap.setType(PDU.TRAP);
            // The trap's OID is linkDown.
            trap.add(new VariableBinding(SnmpConstants.snmpTrapOID, SnmpConstants.linkDown));
            snmp.send(trap, target);
        } finally {
            snmp.close();
        }
    }

    /** An IPv4 address of this host other than loopback. */
    private static String networkAddress() throws Exception {
        // Takes the first non-loopback IPv4 address found on any interface.
        for (NetworkInterface nic : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nic.getInetAddresses())) {
                if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                    return address.getHostAddress();
                }
            }
        }
        throw new IllegalStateException("This host has no network address");
    }

    private Process startUnit() throws Exception {
        log = Files.createTempFile("unit", ".log");
        // Each start gets a new free stop port.
        return ChildJvm.unit(log, ChildJvm.freePort(), "start");
    }

    private long inventories(String type) {
        // Counts closed Inventory audits of xtremio1 with the given type. The counts only grow, so
        // callers wait for exact totals.
        return server.getDataSourceAudits().stream().filter(audit -> audit.path("dataSourceId").asLong() == DATA_SOURCE
                && audit.path("packageName").asText().equals("Inventory") && audit.path("closed").asBoolean()
                && audit.path("type").asText().equals(type)).count();
    }

    private boolean logHas(String text) {
        return logCount(text) > 0;
    }

    private int logCount(String text) {
        try {
            // The text is quoted, not used as a regex. Splitting with limit -1 keeps trailing
            // empty pieces, so the number of pieces minus one is the count: a log that ends with
            // the text twice splits into 3 pieces, giving 2.
            return Files.readString(log).split(java.util.regex.Pattern.quote(text), -1).length - 1;
        } catch (Exception e) {
            // Any read failure counts as not found, so waitFor keeps polling.
            return 0;
        }
    }

    private void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 60_000;
        while (!done.getAsBoolean()) {
            // Unlike MainTest's waitFor, there is no liveness check, since RESTARTAU and
            // REGENERATECERTIFICATE wait for the unit to end.
            assertTrue("timed out; unit log: " + log, System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }
}
