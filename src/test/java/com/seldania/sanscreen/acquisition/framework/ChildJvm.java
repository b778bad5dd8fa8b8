package com.seldania.sanscreen.acquisition.framework;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.seldania.sanscreen.acquisition.util.SystemUtil;

import java.io.File;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Assert;

import stubs.server.CentralServer;

/**
 * The program's JVM as the README runs it (the run command's --add-exports and --add-opens and the
 * build's class path), for the tests that run the unit or a tool in a child JVM, and what the central server
 * stand-in holds of such a run.
 */
public final class ChildJvm {

    /**
     * command exports each of these packages to ALL-UNNAMED because classes loaded from -cp live
     * in the unnamed module.
     */
    private static final String[] EXPORTS = {"java.xml/com.sun.org.apache.xerces.internal.jaxp",
            "java.xml/com.sun.org.apache.xerces.internal.parsers", "java.xml/com.sun.org.apache.xerces.internal.util",
            "java.base/sun.security.tools.keytool"};
    /**
     * Opened rather than only exported, so reflection can reach the package's non-public members.
     */
    private static final String OPENS = "java.base/sun.net.www.protocol.jar";

    private ChildJvm() {
    }

    /** target/classes and the libraries of target/cp.txt, as absolute paths. */
    public static String classPath() throws IOException {
        // The trim drops the trailing newline of cp.txt, which would otherwise become part of the
        // last jar's path; target/classes comes first, so its classes are found before the
        // libraries'.
        return new File("target/classes").getAbsolutePath() + File.pathSeparator
                + Files.readString(Paths.get("target/cp.txt")).trim();
    }

    /** java with the --add-exports and --add-opens, the options, -cp and the main class with its arguments. */
    public static List<String> command(List<String> options, String classPath, String mainClass, String... args) {
        List<String> command = new ArrayList<>();
        // The child runs on the same Java installation as the test JVM.
        command.add(Paths.get(System.getProperty("java.home"), "bin", "java").toString());
        for (String export : EXPORTS) {
            command.addAll(Arrays.asList("--add-exports", export + "=ALL-UNNAMED"));
        }
        command.addAll(Arrays.asList("--add-opens", OPENS + "=ALL-UNNAMED"));
        command.addAll(options);
        // Order matters here: everything before the main class is read as a JVM option, and
        // everything after it reaches the program as its arguments.
        command.addAll(Arrays.asList("-cp", classPath, mainClass));
        command.addAll(Arrays.asList(args));
        return command;
    }

    /** Runs Main with the option (start, stop, ...) and the stop port, its output going to the log. */
    public static Process unit(Path log, int stopPort, String option, String... options) throws IOException {
        // The caller's options are copied into a mutable list before the two properties are
        // appended.
        List<String> jvmOptions = new ArrayList<>(Arrays.asList(options));
        jvmOptions.add("-Dsanscreen.acq.stop.port=" + stopPort);
        jvmOptions.add("-Dau.log.dir=" + SystemUtil.getAuLogDir());
        // Redirecting to a file truncates it, so a log path that is reused starts empty for the
        // new run.
        return new ProcessBuilder(command(jvmOptions, classPath(), Main.class.getName(), option))
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
    }

    /**
     * Runs the main class in a child JVM in the folder (this one when null) until it prints the line
     * (120 s at most), then ends it; with mustEnd its JVM has to end by itself within 10 s of the line.
     * Returns what it printed.
     */
    public static String runUntil(File dir, List<String> options, String line, boolean mustEnd, String mainClass, String... args)
            throws Exception {
        Path log = Files.createTempFile("child-jvm", ".log");
        Process process = new ProcessBuilder(command(options, classPath(), mainClass, args)).directory(dir)
                .redirectErrorStream(true).redirectOutput(log.toFile()).start();
        try {
            long end = System.currentTimeMillis() + TimeUnit.SECONDS.toMillis(120);
            // The loop stops at the first of three events: the line appears, the process exits, or
            // 120 s pass. The log is read again on each 500 ms turn.
            while (!Files.readString(log).contains(line) && process.isAlive() && System.currentTimeMillis() < end) {
                Thread.sleep(500);
            }
            String output = Files.readString(log);
            // The log is read once more, so a line printed just as the process died is still seen;
            // the whole output is the failure message.
            Assert.assertTrue(output, output.contains(line));
            // When mustEnd is false, the short-circuit skips waitFor and the process is simply
            // killed below.
            Assert.assertTrue("the JVM is still up after: " + line, !mustEnd || process.waitFor(10, TimeUnit.SECONDS));
            return output;
        } finally {
            // The process is killed and awaited before the log is deleted, so nothing is still
            // writing to it.
            process.destroyForcibly().waitFor();
            Files.delete(log);
        }
    }

    public static int freePort() throws IOException {
        // Port 0 lets the system pick an unused port. The socket is closed on return, so the child
        // can bind that port.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** The closed audit of the data source's package, or null. */
    public static JsonNode closedAudit(CentralServer server, long dataSourceId, String packageName) {
        for (JsonNode audit : server.getDataSourceAudits()) {
            // path rather than get means an audit that lacks one of these fields fails the match
            // instead of throwing.
            if (audit.path("dataSourceId").asLong() == dataSourceId && audit.path("packageName").asText().equals(packageName)
                    && audit.path("closed").asBoolean()) {
                return audit;
            }
        }
        return null;
    }

    /** What the unit sent to paths beginning with the given one. */
    public static List<JsonNode> reports(CentralServer server, String path) {
        List<JsonNode> reports = new ArrayList<>();
        for (JsonNode report : server.getReports()) {
            // This is a prefix match, so "/rest/v1/performance" also selects longer paths beneath
            // it.
            if (report.get("path").asText().startsWith(path)) {
                reports.add(report);
            }
        }
        return reports;
    }

    /** The samples ("key\tserver id": sample) of the first performance report of that sample type, or null. */
    public static JsonNode samples(CentralServer server, String sampleType) {
        for (JsonNode report : reports(server, "/rest/v1/performance")) {
            try {
                // The body is JSON held as a string inside the report, so it is parsed a second
                // time; only the first report whose sampleType matches counts.
                JsonNode body = new ObjectMapper().readTree(report.get("body").asText());
                if (body.get("sampleType").asText().equals(sampleType)) {
                    return body.get("idToSample");
                }
            } catch (IOException e) {
                // Wrapped in an unchecked exception because the method declares none.
                throw new IllegalStateException(e);
            }
        }
        return null;
    }
}
