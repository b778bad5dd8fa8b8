/*
 * Launches the unit's Main in child JVMs through ChildJvm, against a CentralServer started for
 * each test, and observes it through its log file, the server's record of the unit, JMX and exit
 * codes. Each test installs a unit token with UnitInstaller and starts the unit with "start". It
 * then polls with waitFor until a log line or server state appears, and ends the unit by running a
 * second child with "stop" on the shared stopPort. finally blocks destroy the unit, so a failed
 * assertion leaves no JVM running.
 */
package com.seldania.sanscreen.acquisition.framework;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldania.sanscreen.acquisition.util.SystemUtil;
import com.sun.tools.attach.VirtualMachine;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Base64;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import javax.management.Attribute;
import javax.management.MBeanServerConnection;
import javax.management.ObjectName;
import javax.management.remote.JMXConnector;
import javax.management.remote.JMXConnectorFactory;
import javax.management.remote.JMXServiceURL;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import stubs.server.CentralServer;
import stubs.server.UnitInstaller;

/**
 * Runs Main in child JVMs, as the unit runs, against the central server stand-in.
 */
public class MainTest {

    private CentralServer server;
    private int stopPort;

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the server pick a free port; getUrl then gives the address the installer and
        // the unit use.
        server = new CentralServer(0, Paths.get("stubs/server-data"));
        server.start();
        // A new stop port for each test, passed to both the starting and the stopping child so
        // that the stop reaches this unit.
        stopPort = ChildJvm.freePort();
    }

    @After
    public void stopServer() throws IOException {
        server.stop();
    }

    /**
     * Started with a profiling interval of 0, the unit schedules no profiling; its MBeans, reached as
     * jconsole reaches them, switch the DEBUG lines on and off again. The keytool runs that make its
     * keys take the keystore password from their environment, not from their arguments.
     */
    @Test
    public void unitStartsRegistersHeartbeatsAndStops() throws Exception {
        String uuid = uuidOf(UnitInstaller.install(server.getUrl(), "tenant1"));
        Path log = Files.createTempFile("unit", ".log");
        Process unit = ChildJvm.unit(log, stopPort, "start", "-Dprofiling.interval=0");
        Set<String> childArguments = ConcurrentHashMap.newKeySet();
        // Polls the unit's descendant processes every 5 ms and collects their command-line
        // arguments, so that short-lived children such as the keytool runs are seen. The set is
        // concurrent because this thread writes it while the test thread reads it; the thread is
        // interrupted once the unit is up.
        Thread children = new Thread(() -> {
            try {
                while (true) {
                    unit.descendants().forEach(child -> child.info().arguments().ifPresent(a -> childArguments.addAll(Arrays.asList(a))));
                    Thread.sleep(5);
                }
            } catch (InterruptedException e) {
                // the unit is up
            }
        });
        children.start();
        try {
            waitFor(() -> read(log).contains("Main - Acquisition is up and running!"), unit);
            children.interrupt();
            // Both keytool steps ran, and no password appeared as an argument of any child.
            assertTrue(childArguments.toString(), childArguments.contains("-genkeypair") && childArguments.contains("-certreq"));
            assertFalse(childArguments.toString(), childArguments.contains("-storepass") || childArguments.contains("-keypass"));
            JsonNode registered = server.getUnit(uuid);
            assertNotNull("registered at the server", registered);
            assertEquals("CONNECTED", registered.get("status").asText());
            // At least one lease renewal recorded by the server shows that the unit sends
            // heartbeats.
            waitFor(() -> server.getUnit(uuid).get("leaseRenewals").asInt() >= 1, unit);

            try (JMXConnector jmx = connect(unit)) {
                MBeanServerConnection beans = jmx.getMBeanServerConnection();
                // The task manager MBean's ScheduledTasks attribute is a String array, turned into
                // one string so the task names can be searched.
                String tasks = Arrays.toString((String[]) beans.getAttribute(
                        new ObjectName("Acquisition Framework:name=Asynchronous Task Manager"), "ScheduledTasks"));
                assertTrue(tasks, tasks.contains("Acq unit heart rate") && !tasks.contains("Profiling Task"));
                ObjectName logsManager = new ObjectName("Acquisition Framework:name=Logs Manager");
                beans.setAttribute(logsManager, new Attribute("DebugEnabled", true));
                // Waiting for a DEBUG line shows that the attribute change took effect in the
                // running unit.
                waitFor(() -> read(log).contains(" DEBUG "), unit);
                beans.setAttribute(logsManager, new Attribute("DebugEnabled", false));
            }

            // The stop command runs as its own child JVM on the same stop port; both it and the
            // unit must end within 60 s with exit code 0.
            Process stop = ChildJvm.unit(Files.createTempFile("stop", ".log"), stopPort, "stop");
            assertTrue(stop.waitFor(60, TimeUnit.SECONDS));
            assertEquals(0, stop.exitValue());
            assertTrue(unit.waitFor(60, TimeUnit.SECONDS));
            assertEquals(read(log), 0, unit.exitValue());
            assertEquals("UNREGISTERED", server.getUnit(uuid).get("status").asText());
            // switched off again, the stop writes none of its DEBUG lines
            assertFalse(read(log).contains("Signaling acq services to stop"));
        } finally {
            children.interrupt();
            // Ends the unit even when an assertion failed; a unit that already exited is left as
            // it is.
            unit.destroyForcibly();
        }
    }

    /**
     * A unit installed as 1.0.0 and assigned 1.0.1 downloads the signed image (stubs/server-data/images/1.0.1),
     * runs its upgrade script, links ACQ_HOME to it and exits for its restart; started again it runs 1.0.1.
     * Assigned first a version the server has no image of, it fails that download and checks again at the next poll.
     */
    @Test
    public void assignedImageIsInstalledAndRunsOnTheNextStart() throws Exception {
        String uuid = uuidOf(UnitInstaller.install(server.getUrl(), "tenant1"));
        // 1.0.2 is assigned first, a version with no image on the server, so the unit must log a
        // failed download before 1.0.1 is assigned.
        server.assignImage(uuid, "1.0.2");
        Path log = Files.createTempFile("unit", ".log");
        // The image poll property makes the unit check its assignment again, so the second
        // assignment is picked up at a later poll.
        Process unit = ChildJvm.unit(log, stopPort, "start", "-Dnetapp.ci.au.image.poll=2000");
        try {
            // first and started are fixed copies for the lambdas, because unit is reassigned
            // below.
            Process first = unit;
            waitFor(() -> read(log).contains("Failed to download Acquisition Unit image '1.0.2'"), first);
            server.assignImage(uuid, "1.0.1");
            // After installing the image the unit exits by itself for its restart, so no stop
            // command is sent here.
            assertTrue(unit.waitFor(120, TimeUnit.SECONDS));
            String output = read(log);
            Path image = Paths.get(SystemUtil.getSeldaniaHome(), "au", "1.0.1");
            for (String step : new String[] {"image version: 1.0.0 And the assigned Acquisition Unit image version: 1.0.1",
                    "Extracted: au_image_1.0.1.zip", "Executing upgrade script", "acquisition unit image linked to: " + image, "Restarting AU"}) {
                assertTrue(output, output.contains(step));
            }
            // the jar signature held: the image needs no manifest check
            assertFalse(output, output.contains("Verifying Acquisition Unit image"));
            assertEquals(output, 0, unit.exitValue());
            // ACQ_HOME must be a symbolic link whose target is the 1.0.1 image folder under the
            // home.
            assertEquals(image, Files.readSymbolicLink(Paths.get(SystemUtil.getAcqHome())));

            unit = ChildJvm.unit(log, stopPort, "start");
            Process started = unit;
            // The restarted unit counts as running 1.0.1 once the server lists au.image.version
            // with value 1.0.1 among its attributes.
            waitFor(() -> "1.0.1".equals(imageVersion(server.getUnit(uuid))), started);
            Process stop = ChildJvm.unit(Files.createTempFile("stop", ".log"), stopPort, "stop");
            assertTrue(stop.waitFor(60, TimeUnit.SECONDS));
            assertTrue(unit.waitFor(60, TimeUnit.SECONDS));
        } finally {
            // Destroys whichever unit process is current, the first one or the restarted one.
            unit.destroyForcibly();
        }
    }

    @Test
    public void unknownOptionExitsWithMinusOne() throws Exception {
        Path log = Files.createTempFile("unit", ".log");
        Process unit = ChildJvm.unit(log, stopPort, "restart");
        assertTrue(unit.waitFor(60, TimeUnit.SECONDS));
        // An exit status of -1 reaches the parent as 255, since only the low eight bits of the
        // status are kept: -1 mod 256 = 255.
        assertEquals(255, unit.exitValue());
        assertTrue(read(log).contains("Invalid option 'restart'"));
    }

    /**
     * The communication manager gives up after WAIT_FOR_SERVER_TO_INITIALIZE seconds; the failed start
     * restarts the unit, which under systemctl means the JVM ends for the service manager to start it.
     */
    @Test
    public void startWithServerUnreachableEndsForRestart() throws Exception {
        UnitInstaller.install(server.getUrl(), "tenant1");
        server.stop();
        // The preference file under ACQ_HOME is overridden for this test. Its previous bytes are
        // kept and written back in finally, or the file is deleted if it did not exist before.
        Path dconf = Paths.get(SystemUtil.getAcqHome(), "dconf", "preferences", "general.properties");
        Files.createDirectories(dconf.getParent());
        byte[] kept = Files.exists(dconf) ? Files.readAllBytes(dconf) : null;
        String shipped = new String(getClass().getClassLoader().getResourceAsStream("preferences/general.properties").readAllBytes(), UTF_8);
        // The shipped preferences are copied with the wait set to 1 second, which the log reports
        // as 1000 milliseconds.
        Files.writeString(dconf, shipped.replaceAll("WAIT_FOR_SERVER_TO_INITIALIZE=\\d+", "WAIT_FOR_SERVER_TO_INITIALIZE=1"));
        try {
            Path log = Files.createTempFile("unit", ".log");
            Process unit = ChildJvm.unit(log, stopPort, "start");
            assertTrue(unit.waitFor(90, TimeUnit.SECONDS));
            String output = read(log);
            assertTrue(output, output.contains("Failed to connect to server for 1000 milliseconds"));
            assertTrue(output, output.contains("Restarting AU"));
            // Exit code 0: the unit ends to be restarted, not because of an error.
            assertEquals(output, 0, unit.exitValue());
        } finally {
            if (kept == null) {
                Files.delete(dconf);
            } else {
                Files.write(dconf, kept);
            }
        }
    }

    private static String uuidOf(Path tokenFile) throws IOException {
        // The token file holds dot-separated parts; the second part is base64url-encoded JSON
        // whose uuid field identifies the unit at the server.
        String payload = Files.readString(tokenFile).trim().split("\\.")[1];
        return new ObjectMapper().readTree(Base64.getUrlDecoder().decode(payload)).get("uuid").asText();
    }

    /** A JMX connection to the unit's JVM through a local agent started in it, as jconsole attaches. */
    private static JMXConnector connect(Process unit) throws Exception {
        // The Attach API needs the child's pid; startLocalManagementAgent returns the agent's
        // connector address. Detaching ends only the attach session, and the returned JMX
        // connection stays usable.
        VirtualMachine vm = VirtualMachine.attach(String.valueOf(unit.pid()));
        try {
            return JMXConnectorFactory.connect(new JMXServiceURL(vm.startLocalManagementAgent()));
        } finally {
            vm.detach();
        }
    }

    private static String imageVersion(JsonNode unit) {
        // path() yields a missing node instead of null, so a unit without attributes or without
        // the version attribute makes this return null rather than throw.
        for (JsonNode attribute : unit.path("attributes")) {
            if (attribute.path("name").asText().equals("au.image.version")) {
                return attribute.path("value").asText();
            }
        }
        return null;
    }

    /**
     * Polls every 200 ms for up to 120 s; liveness is checked first, so a unit that dies is
     * reported as such rather than as a timeout.
     */
    private static void waitFor(BooleanSupplier condition, Process unit) throws InterruptedException {
        long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(120);
        while (!condition.getAsBoolean()) {
            assertTrue("the unit ended early", unit.isAlive());
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(200);
        }
    }

    private static String read(Path log) {
        try {
            return Files.readString(log);
        } catch (IOException e) {
            // Rethrown unchecked so read can be called inside BooleanSupplier lambdas.
            throw new IllegalStateException(e);
        }
    }
}
