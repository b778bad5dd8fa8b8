/*
 * Each test starts a standalone main class by name in a child JVM whose log folder is a fresh
 * temporary folder. It waits for the class's closing log line, then checks both the printed output
 * and the single recording zip the run leaves in that folder. Descriptors and data files are
 * passed as absolute paths because the child runs in the log folder, not in the project folder.
 */
package com.seldania.sanscreen.acquisition.standalone;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.framework.ChildJvm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs IntegrationStandalone and HostVirtualizationPerformanceStandalone in a child JVM on the
 * stand-in plug-ins' descriptors and device data files, and reads the recordings they write.
 */
public class PluginStandalonesTest {

    private static final String INTEGRATION = "com.seldania.sanscreen.acquisition.integration.standalone.IntegrationStandalone";
    private static final String HOST_VIRTUALIZATION = "com.seldania.sanscreen.acquisition.hostvirtualization.standalone.HostVirtualizationPerformanceStandalone";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void integrationStandaloneReportsThePayloadOfEachIntegrationType() throws Exception {
        File logDir = temp.newFolder();
        // One recording sample is requested; the run counts as done when the service manager logs
        // that it stopped.
        String output = run(logDir, INTEGRATION, "Service Manager - Stopped!", "-xml=" + descriptor("integration"),
                "-packages=integration", "-integration.recording.samples=1",
                "-integration.data.file=" + new File("stubs/device-data/integration/records.json").getAbsolutePath());
        // Splitting with limit -1 keeps trailing empty strings, so the piece count minus one is
        // the number of occurrences even when the output ends with the phrase. For example, a X b
        // X splits into three pieces, giving 2.
        assertEquals(output, 2, output.split("Sample reported successfully.", -1).length - 1);
        try (ZipFile zip = recording(logDir, "integration_standalone_")) {
            String vms = read(zip, "/integration_vm_inventory.json");
            assertTrue(vms, vms.contains("\"name\":\"db01\"") && vms.contains("\"id\":\"vm-102\""));
            assertTrue(read(zip, "/integration_host_inventory.json").contains("\"cores\":32"));
        }
    }

    @Test
    public void integrationStandaloneFailsTheSampleWithoutIntegrationTypes() throws Exception {
        File empty = temp.newFile("empty.json");
        // A data file with an empty types object; the run must reject it as a failed sample and
        // report no success.
        Files.writeString(empty.toPath(), "{\"types\": {}}");
        String output = run(temp.newFolder(), INTEGRATION, "Service Manager - Stopped!", "-xml=" + descriptor("integration"),
                "-packages=integration", "-integration.data.file=" + empty.getAbsolutePath());
        assertTrue(output, output.contains("Sample failed: Invalid integration pack, no integration types are configured"));
        assertFalse(output, output.contains("Sample reported successfully."));
    }

    @Test
    public void hostVirtualizationStandaloneComputesVmAndHostPerformance() throws Exception {
        File logDir = temp.newFolder();
        String output = runHostVirtualization(logDir, new File("stubs/device-data/hostvirtualization/manager.json"));
        assertTrue(output, output.contains("Reported performance for hosts managed by 10.26.0.5"));
        try (ZipFile zip = recording(logDir, "hostvirtualization_standalone_")) {
            // db01: 2000 of 8000 MHz, 4096 of 16384 MB, 30000 reads and 15000 writes in 300 s
            String vms = read(zip, "/perfdata_vmData-10.26.0.5-ex.txt");
            // The expected fields follow from the figures above: 30000 / 300 = 100 and 15000 / 300
            // = 50, their sum is 150, and 2000 / 8000 and 4096 / 16384 are both 25 percent.
            assertTrue(vms, vms.contains("vm-101:10.26.0.5;-missing-;100.0;50.0;150.0;25.0;25.0"));
            assertTrue(read(zip, "/perfdata_hostData-10.26.0.5-ex.txt").contains("10.26.0.11;-missing-;200.0;100.0;300.0;25.0;50.0"));
        }
    }

    @Test
    public void hostVirtualizationStandaloneReportsNoPerformanceWithoutVirtualServers() throws Exception {
        File empty = temp.newFile("empty.json");
        // An empty JSON object serves as the foundation's data file; the run is expected to fail
        // the sample for lack of virtual servers.
        Files.writeString(empty.toPath(), "{}");
        String output = runHostVirtualization(temp.newFolder(), empty);
        assertTrue(output, output.contains("Sample failed: No virtual servers were reported by the foundation, no performance to report"));
    }

    private String runHostVirtualization(File logDir, File dataFile) throws Exception {
        // The foundation is polled with one recording sample, and its IP also appears in the names
        // of the performance files read from the recording.
        return run(logDir, HOST_VIRTUALIZATION, "Data Source stopping", "-xml=" + descriptor("hostvirtualization"),
                "-packages=foundation,hostvirtualization", "-foundation.ip=10.26.0.5", "-foundation.recording.samples=1",
                "-foundation.data.file=" + dataFile.getAbsolutePath());
    }

    private static String descriptor(String name) {
        return new File("stubs/src/main/resources/deploy/" + name + ".xml").getAbsolutePath();
    }

    private static ZipFile recording(File logDir, String prefix) throws IOException {
        File[] zips = logDir.listFiles((dir, name) -> name.startsWith(prefix) && name.endsWith(".zip"));
        // Exactly one matching zip is required; on failure the message lists the folder's
        // contents.
        assertEquals(Arrays.toString(logDir.list()), 1, zips.length);
        return new ZipFile(zips[0]);
    }

    private static String read(ZipFile zip, String suffix) throws IOException {
        // Reads the first entry whose name ends with the suffix as UTF-8. When none matches, the
        // result is the text no followed by the suffix, so the caller's contains check fails and
        // its message shows what was missing.
        return zip.stream().filter(entry -> entry.getName().endsWith(suffix)).findFirst()
                .map(entry -> {
                    try {
                        return new String(zip.getInputStream(entry).readAllBytes(), UTF_8);
                    } catch (IOException e) {
                        throw new IllegalStateException(e);
                    }
                }).orElse("no " + suffix);
    }

    /**
     * Runs the standalone poller in a child JVM in the log folder until it logs the last line,
     * checks that its JVM then ends, and returns what it printed.
     */
    private static String run(File logDir, String mainClass, String lastLine, String... args) throws Exception {
        // The log directory property points the child's logs and recordings at logDir, which is
        // where recording looks for the zip.
        return ChildJvm.runUntil(logDir, Arrays.asList("-Dau.log.dir=" + logDir.getAbsolutePath()), lastLine, true, mainClass, args);
    }
}
