package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli;

import static com.seldania.sanscreen.acquisition.framework.ChildJvm.closedAudit;
import static com.seldania.sanscreen.acquisition.framework.ChildJvm.reports;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.seldania.sanscreen.acquisition.foundation.standalone.FoundationStandalone;
import com.seldania.sanscreen.acquisition.framework.ChildJvm;
import com.seldania.sanscreen.acquisition.storageperformance.standalone.StoragePerformanceStandalone;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.junit.Test;

import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * The unit polls the CLARiiON data sources that the central server stand-in assigns (stubs/jobs/clariion)
 * through the naviseccli stand-in (stubs/cli/naviseccli, answering from stubs/device-data/clariion):
 * the foundation odata and the storage performance samples reach the server, a data source whose
 * first SP cannot be reached is polled through the second, and one with a wrong password closes its
 * audit with the error the CLI output gives; the standalone poller records what each SP answers, and
 * the foundation poll of an array whose SP A has only iSCSI ports reports the ports of SP B.
 */
public class ClariionCliTest {

    private static final ObjectMapper JSON = new ObjectMapper();

    @Test
    public void unitPollsClariionDataSources() throws Exception {
        Path job = Files.createTempDirectory("clariion-job");
        for (String file : new String[] {"datasourceTypes.json", "licenses.json", "deployments.json"}) {
            Files.copy(Paths.get("stubs/jobs/clariion", file), job.resolve(file));
        }
        // the job's data source polled every 5 s, one whose SP A cannot be reached, one with a wrong password
        ArrayNode dataSources = (ArrayNode) JSON.readTree(Paths.get("stubs/jobs/clariion/datasources.json").toFile());
        ObjectNode failover = ((ObjectNode) dataSources.get(0).deepCopy()).put("id", 1804).put("name", "clariion2");
        ObjectNode wrongPassword = ((ObjectNode) dataSources.get(0).deepCopy()).put("id", 1805).put("name", "clariion3");
        dataSources.add(failover);
        dataSources.add(wrongPassword);
        for (JsonNode dataSource : dataSources) {
            for (JsonNode attribute : dataSource.get("attributes")) {
                String name = attribute.get("name").asText();
                if (name.endsWith(".poll")) {
                    ((ObjectNode) attribute).put("value", "5");
                } else if (name.equals("foundation.cli.path")) {
                    ((ObjectNode) attribute).put("value", Paths.get("stubs/cli/naviseccli").toAbsolutePath().toString());
                } else if (name.equals("storageperformance.enabled") && dataSource != dataSources.get(0)) {
                    ((ObjectNode) attribute).put("value", "false");
                } else if (name.equals("foundation.ip") && dataSource == failover) {
                    ((ObjectNode) attribute).put("value", "127.0.0.9,127.0.0.2");
                } else if (name.equals("foundation.password") && dataSource == wrongPassword) {
                    ((ObjectNode) attribute).put("value", "wrong");
                }
            }
        }
        JSON.writeValue(job.resolve("datasources.json").toFile(), dataSources);
        CentralServer server = new CentralServer(0, Paths.get("stubs/server-data"), job);
        server.start();
        UnitInstaller.install(server.getUrl(), "tenant1");
        // the unit runs naviseccli in its bin folder, in the image folder the installer links
        Files.createDirectories(Paths.get(SystemUtil.getAcqHome(), "bin"));
        Process unit = ChildJvm.unit(Files.createTempFile("unit", ".log"), ChildJvm.freePort(), "start");
        try {
            JsonNode inventory = waitFor(() -> closedAudit(server, 1803, "Inventory"), unit);
            assertEquals(inventory.toString(), "SUCCESS", inventory.get("type").asText());
            String odata = reports(server, "/compose/originatorUpdate/").get(0).get("body").asText();
            // 7 disks of 274845 MB; LUNs 0 and 1 in RAID group 0, thin LUNs 2 and 3 in Pool 0; thin LUN 2
            // consumes 6.25 GB of its 30 GB
            assertTrue(odata, odata.contains("SerialNumber=\"CKM00141000123\""));
            assertTrue(odata, odata.contains("RawCapacityMB=\"1923915\""));
            assertEquals(4, odata.split("<Volume Name=").length - 1);
            // every LUN keeps its tiering policy, also LUN 1, listed after the private LUN 8191 that is not in the model
            assertEquals(odata, 4, odata.split("AutoTiering=\"true\"").length - 1);
            assertTrue(odata, odata.contains("Label=\"thin_lun_2\" StoragePoolId=\"CKM00141000123:Pool 0:THIN_PROVISIONING\""));
            assertTrue(odata, odata.contains("CapacityMB=\"30720\" RawCapacityMB=\"61440\" UsedCapacityMB=\"6400\""));

            JsonNode failedOver = waitFor(() -> closedAudit(server, 1804, "Inventory"), unit);
            assertEquals(failedOver.toString(), "SUCCESS", failedOver.get("type").asText());

            JsonNode denied = waitFor(() -> closedAudit(server, 1805, "Inventory"), unit);
            assertEquals("ERROR", denied.get("type").asText());
            assertTrue(denied.toString(), denied.get("status").asText().contains("Authentication failed. Check your login credentials"));

            // the counters grow at fixed rates: disk 0 reads 30 and writes 10 a second, busy 25 of 100
            // ticks; LUN 0 reads take 140000 us over 70 requests, LUN 1 reports an average read time of 3 ms;
            // SP B is busy 40 of 100 ticks
            JsonNode disk = waitFor(() -> sample(server, "Bus 0 Enclosure 0 Disk 0\t", "utilization.read"), unit);
            assertEquals(18.75, disk.get("utilization.read").asDouble(), 1e-9);
            assertEquals(6.25, disk.get("utilization.write").asDouble(), 1e-9);
            assertEquals(2.0, waitFor(() -> sample(server, "0\t", "latency.read"), unit).get("latency.read").asDouble(), 1e-9);
            assertEquals(3.0, waitFor(() -> sample(server, "1\t", "latency.read"), unit).get("latency.read").asDouble(), 1e-9);
            JsonNode spB = waitFor(() -> sample(server, "CKM00141000123:B\t", "utilization.total"), unit);
            assertEquals(40.0, spB.get("utilization.total").asDouble(), 1e-9);
            // SP A reports its controller ticks as N/A: its utilization is undefined, not 50
            JsonNode spA = waitFor(() -> sample(server, "CKM00141000123:A\t", "iops.read"), unit);
            assertTrue(spA.toString(), !spA.has("utilization.total"));
        } finally {
            unit.destroyForcibly().waitFor();
            server.stop();
        }
    }

    @Test
    public void standalonePerformanceRecordsTheStorageProcessors() throws Exception {
        Files.createDirectories(Paths.get(SystemUtil.getAcqHome(), "bin"));
        Path logDir = Files.createTempDirectory("clariion-standalone");
        ChildJvm.runUntil(null, Arrays.asList("-Dau.log.dir=" + logDir), "Service Manager - Stopped!", false,
                StoragePerformanceStandalone.class.getName(), "-xml=src/main/resources/deploy/clariion.xml",
                "-packages=foundation,storageperformance", "-storageperformance.enabled=true", "-foundation.recording.samples=2",
                "-foundation.ip=127.0.0.1,127.0.0.2", "-foundation.user=sysadmin", "-foundation.password=navi-secret",
                "-foundation.cli.path=" + Paths.get("stubs/cli/naviseccli").toAbsolutePath());
        // getcontrol of both SPs, the foundation poll having found them: SP B busy 40 of 100 ticks, and
        // reads and writes each growing 200 a second on the SP's clock; the rate is the growth the two
        // samples recorded over the span of their sampling times in whole seconds, as the code takes it
        File[] zips = logDir.toFile().listFiles((dir, name) -> name.startsWith("storageperformance_standalone_"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            ZipEntry nodes = zip.stream().filter(entry -> entry.getName().endsWith("/perfdata_storageNodeData-CKM00141000123-ex.txt"))
                    .findFirst().orElseThrow(() -> new AssertionError("no storage processor performance"));
            String second = nodes.getName().substring(0, nodes.getName().indexOf('/'));
            String first = zip.stream().map(entry -> entry.getName().substring(0, entry.getName().indexOf('/')))
                    .filter(dir -> dir.matches("\\d+") && !dir.equals(second)).findFirst().orElseThrow();
            long reads = recorded(zip, second, "recording_getControl_127.0.0.2.txt", "Total Reads:\\s+(\\d+)")
                    - recorded(zip, first, "recording_getControl_127.0.0.2.txt", "Total Reads:\\s+(\\d+)");
            // the seconds of the SP's clock between the two getcontrol answers (less than a minute)
            long clock = Math.floorMod(recorded(zip, second, "recording_getControl_127.0.0.2.txt", "System Time:\\s+\\d+:\\d+:(\\d+)")
                    - recorded(zip, first, "recording_getControl_127.0.0.2.txt", "System Time:\\s+\\d+:\\d+:(\\d+)"), 60);
            assertEquals(200 * clock, reads);
            long seconds = (recorded(zip, second, "description.xml", "\"ServerCurrentTime\">(\\d+)")
                    - recorded(zip, first, "description.xml", "\"ServerCurrentTime\">(\\d+)")) / 1000;
            double rate = (double) reads / seconds;
            assertTrue(new String(zip.getInputStream(nodes).readAllBytes(), UTF_8)
                    .contains("CKM00141000123:B;-missing-;" + rate + ";" + rate + ";" + 2 * rate + ";40.0"));
        }
    }

    @Test
    public void foundationPollTakesTheFibreChannelPortsOfTheLaterStorageProcessor() throws Exception {
        // a copy of the stand-in whose SP A has only iSCSI ports
        Path copy = Files.createTempDirectory("clariion-iscsi");
        Path cli = Files.createDirectories(copy.resolve("cli/naviseccli"));
        Files.copy(Paths.get("stubs/cli/naviseccli/naviseccli"), cli.resolve("naviseccli"), StandardCopyOption.COPY_ATTRIBUTES);
        Path data = Files.createDirectories(copy.resolve("device-data/clariion"));
        for (String file : new String[] {"device.properties", "responses.txt", "sp-A.txt", "sp-B.txt"}) {
            Files.copy(Paths.get("stubs/device-data/clariion", file), data.resolve(file));
        }
        Files.writeString(data.resolve("responses.txt"), Files.readString(data.resolve("responses.txt")).replaceAll(
                "(?m)^(SP Name:\\s+SP A\nSP Port ID:\\s+(\\d)\n)SP UID:\\s+\\S+\n((?:.+\n)*?)Connection Type:\\s+Fibre Channel",
                "$1SP UID: iqn.1992-04.com.emc:cx.ckm00141000123.a$2\n$3Connection Type: iSCSI"));
        Files.createDirectories(Paths.get(SystemUtil.getAcqHome(), "bin"));
        Path logDir = Files.createTempDirectory("clariion-foundation");
        ChildJvm.runUntil(null, Arrays.asList("-Dau.log.dir=" + logDir), "Service Manager - Stopped!", false,
                FoundationStandalone.class.getName(), "-xml=src/main/resources/deploy/clariion.xml",
                "-foundation.ip=127.0.0.1,127.0.0.2", "-foundation.user=sysadmin", "-foundation.password=navi-secret",
                "-foundation.cli.path=" + cli);
        File[] zips = logDir.toFile().listFiles((dir, name) -> name.startsWith("foundation_standalone_"));
        try (ZipFile zip = new ZipFile(zips[0])) {
            String odata = recorded(zip, "/odata_0.xml");
            assertTrue(odata, odata.contains("Name=\"SP B Port: 0\"") && odata.contains("Name=\"SP B Port: 1\""));
            // LUN 0's cache hits (getall): 1200 read, 800 written
            String model = recorded(zip, "/model_CKM00141000123.xml");
            assertTrue(model, model.contains("readCacheHits=\"1200\" writeCacheHits=\"800\""));
        }
    }

    /** The recorded file whose name ends so. */
    private static String recorded(ZipFile zip, String nameEnd) throws IOException {
        ZipEntry entry = zip.stream().filter(e -> e.getName().endsWith(nameEnd)).findFirst()
                .orElseThrow(() -> new AssertionError("no " + nameEnd));
        return new String(zip.getInputStream(entry).readAllBytes(), UTF_8);
    }

    /** The number the pattern's group finds in a recorded file of the sample. */
    private static long recorded(ZipFile zip, String sample, String file, String pattern) throws IOException {
        Matcher matcher = Pattern.compile(pattern).matcher(new String(zip.getInputStream(zip.getEntry(sample + "/" + file)).readAllBytes(), UTF_8));
        assertTrue(sample + "/" + file, matcher.find());
        return Long.parseLong(matcher.group(1));
    }

    /** The performance of the first sample the server holds under that key with that counter. */
    private static JsonNode sample(CentralServer server, String keyPrefix, String counter) {
        for (JsonNode report : reports(server, "/rest/v1/performance")) {
            JsonNode samples = read(report.get("body").asText()).get("idToSample");
            for (String key : (Iterable<String>) samples::fieldNames) {
                JsonNode performance = read(samples.get(key).asText()).get("performance");
                if (key.startsWith(keyPrefix) && performance.has(counter)) {
                    return performance;
                }
            }
        }
        return null;
    }

    private static JsonNode read(String json) {
        try {
            return JSON.readTree(json);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonNode waitFor(Supplier<JsonNode> found, Process unit) throws InterruptedException {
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
