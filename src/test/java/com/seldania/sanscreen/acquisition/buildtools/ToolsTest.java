/*
 * Runs each build tool and small main end to end in its own JVM and checks the printed text, the
 * exit code and the files written. The working folder is either a fresh copy of the stub collector
 * tree or folders the test creates. run is the common driver: ChildJvm builds the command, stderr
 * is merged into stdout, and the child gets 60 seconds to finish. On a file system without drive
 * letters, names such as C:\... or H:\... are single names inside the working folder, which is how
 * tools with fixed Windows paths find their input here.
 */
package com.seldania.sanscreen.acquisition.buildtools;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.seldania.sanscreen.acquisition.framework.ChildJvm;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import org.apache.commons.io.FileUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Runs the build tools and the small mains through their own main, each in a child JVM whose
 * working folder holds the input the tool reads (copied from stubs/tool-data or made here).
 */
public class ToolsTest {

    /**
     * Package prefix of the build tool mains; each test appends the subpackage and class name.
     */
    private static final String TOOLS = "com.seldania.sanscreen.acquisition.buildtools.";

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    @Test
    public void smallMainsPrintWhatTheyCompute() throws Exception {
        File dir = temp.getRoot();
        // The small mains need no input files, so the bare temporary folder serves as their
        // working folder, and only a known fragment of each printout is checked.
        assertTrue(run(dir, 0, "com.seldania.sanscreen.acquisition.datasource.cisco.FC4Decoder").contains("scsi-fcp:init"));
        String ports = run(dir, 0, "com.seldania.sanscreen.task.simulation.port.PortResolver");
        assertTrue(ports.contains("McData\n20:04:08:00:88:A0:94:1D"));
        assertTrue(ports.contains("Cisco\n20:01:00:0B:BE:57:6D:40    1/1"));
        assertTrue(ports.contains("21:E0:00:0B:BE:57:6D:40    15/32"));
        assertTrue(run(dir, 0, "com.seldania.sanscreen.server.reportsubscribe.ReportSubscribe")
                .contains("At 11:00AM on every Sat of every Week"));

        // ThreadDump writes into a folder named c:\ under its working folder, which must exist
        // first. Only the content of the dump is checked, not its file name.
        Files.createDirectory(dir.toPath().resolve("c:\\"));
        run(dir, 0, "com.seldania.sanscreen.acquisition.framework.mgmt.ThreadDump");
        try (Stream<Path> dumps = Files.list(dir.toPath().resolve("c:\\"))) {
            assertTrue(Files.readString(dumps.findFirst().get()).contains("Thread: main (id = 1)"));
        }

        // KeysGenJSCH appends its own file names to the given prefix, so the public key lands at
        // id-publicKey. A prefix inside a missing folder makes it exit with code 1 instead.
        run(dir, 0, "com.seldania.sanscreen.acquisition.ssh.client.impl.jsch.KeysGenJSCH", dir + "/id-");
        assertTrue(Files.readString(dir.toPath().resolve("id-publicKey")).startsWith("ssh-rsa "));
        assertTrue(run(dir, 1, "com.seldania.sanscreen.acquisition.ssh.client.impl.jsch.KeysGenJSCH", dir + "/none/id-")
                .contains("FileNotFoundException"));
    }

    @Test
    public void ideaToolsReadTheModules() throws Exception {
        File collector = collector();
        // Both idea tools read the module layout of the collector copy they run in.
        assertTrue(run(collector, 0, TOOLS + "idea.IdeaProject").contains("performance(0)\n    acme_cli(1)"));
        assertTrue(run(collector, 0, TOOLS + "idea.ListDataSources").contains("Found 1 data sources\nData source,Type,Status\nacme_cli,Switch,"));

        // IdeaImlFileEditor looks for the acquisition tree at this Windows-style path under its
        // working folder, so the tool runs from the temporary root.
        File acq = new File(temp.getRoot(), "C:\\gitviews\\insight\\SANscreen\\Acquisition");
        FileUtils.copyDirectory(collector, acq);
        assertTrue(run(temp.getRoot(), 0, TOOLS + "idea.IdeaImlFileEditor").contains("Updated file: legacy.iml"));
        String iml = Files.readString(acq.toPath().resolve("legacy/legacy.iml"));
        assertTrue(iml.contains("name=\"AU-LIBS\"") && iml.contains("name=\"TEST-LIBS\"") && !iml.contains("SERVER"));
    }

    @Test
    public void ideaProjectNeedsACollectorFolder() throws Exception {
        assertTrue(run(temp.getRoot(), 1, TOOLS + "idea.IdeaProject").contains("java.io.FileNotFoundException: collector"));
    }

    @Test
    public void dataSourceToolsCheckTheDescriptors() throws Exception {
        File collector = collector();
        assertTrue(run(collector, 0, TOOLS + "datasource.DataSourceConfigFileEditor")
                .contains("Found unnecessary module dependency: performance.jar in file acme_cli.xml"));
        Path conf = collector.toPath().resolve("datasources/acme_cli/conf/acme_cli.xml");
        assertFalse(Files.readString(conf).contains("performance.jar"));
        // The property editor runs on the descriptor that the file editor has already changed. The
        // role attribute is matched as a whole line, including its four-space indent.
        assertTrue(run(collector, 0, TOOLS + "datasource.DataSourceConfigPropertyEditor")
                .contains("Updated file " + new File(collector, "datasources/acme_cli/conf/acme_cli.xml")));
        assertTrue(Files.readAllLines(conf).contains("    role=\"mandatory\""));
    }

    @Test
    public void antToolsWriteTheBuildFiles() throws Exception {
        File collector = collector();
        // The module name is the only argument, and the generated build.xml imports the shared
        // master build file one folder up.
        assertTrue(run(collector, 0, TOOLS + "ant.AntBuildFileGenerator", "acqcli").contains("Generating build.xml for module acqcli"));
        assertTrue(Files.readString(collector.toPath().resolve("acqcli/build.xml"))
                .contains("<import file=\"../acquisition.master.build.xml\"/>"));

        File acmeBuild = new File(collector, "datasources/acme_cli/build.xml");
        assertTrue(run(collector, 0, TOOLS + "ant.AntBuildFileEditor").contains("Updated Ant build file " + acmeBuild));
        assertFalse(Files.readString(acmeBuild.toPath()).contains("has.au.dependency"));
        Path acqBuild = collector.toPath().resolve("build.xml");
        // Deleting the cloud entry gives AntBuildFileUpdater something to restore. The updater
        // must put the entry back and set acme_cli's module dependencies.
        Files.writeString(acqBuild, Files.readString(acqBuild).replace("<file name=\"common/cloud/build.xml\"/>", ""));
        assertTrue(run(collector, 0, TOOLS + "ant.AntBuildFileUpdater").contains("Updated Ant build file " + acmeBuild));
        assertTrue(Files.readString(acqBuild).contains("<file name=\"common/cloud/build.xml\"/>"));
        assertTrue(Files.readString(acmeBuild.toPath())
                .contains("<property name=\"prod.module.dependencies\" value=\"common/performance\"/>"));
    }

    @Test
    public void docToolsConvertTheCounterAndPropertyLists() throws Exception {
        File collector = collector();
        // This path is resolved against the process working directory, so the tests must run from
        // the folder that holds stubs.
        Path doc = Paths.get("stubs/tool-data/doc");
        // On a file system without drive letters, each target is one file name containing
        // backslashes, so Files.copy needs no parent folders.
        Files.copy(doc.resolve("CapacityCounters.csv"), collector.toPath().resolve("H:\\docs\\UserStories\\Capacity as time series\\CapacityCounters.csv"));
        Files.copy(doc.resolve("counters.json"), collector.toPath().resolve("H:\\src\\performance\\doc\\counters.json"));
        Files.copy(doc.resolve("AllDataSourcesForTemplate.csv"),
                collector.toPath().resolve("C:\\test\\csv_conf\\import\\2016-08 - AllDataSourcesForTemplate.csv"));
        Path csvDir = Files.createDirectory(collector.toPath().resolve("C:\\test\\csv_conf\\one_file"));

        String cats = run(collector, 0, TOOLS + "doc.CatsWikiGenerator");
        assertTrue(cats.contains("| '''Used capacity ratio'''\n| '''usedCapacityRatio'''\n| %"));
        assertTrue(cats.contains("Total capacity counters: 3"));
        String perf = run(collector, 0, TOOLS + "doc.PerfWikiGenerator");
        assertTrue(perf.contains("| '''throughput.total'''\n| MiB/s\n| Double"));
        assertTrue(!perf.contains("Switch Performance") && !perf.contains("totalMax"));

        run(collector, 0, TOOLS + "doc.CsvToXmlConfig");
        // CsvToXmlConfig leaves the descriptor unchanged and writes a .xml.new file beside it.
        String updated = Files.readString(collector.toPath().resolve("datasources/cisco_mds_snmp/conf/cisco_mds_snmp.xml.new"));
        assertTrue(updated.contains("label=\"Switch address\"") && updated.contains("description=\"Address of the seed switch\""));
        run(collector, 0, TOOLS + "doc.XmlConfigToCsv");
        assertTrue(Files.readString(csvDir.resolve("datasources.csv"))
                .contains("cisco_mds_snmp,foundation.ip,string,,IP,,,,,ADVANCED,mandatory,true,true,false, the seed switch "));
    }

    @Test
    public void gitLogAnalysisReportsIssuesMissingOnMaster() throws Exception {
        File root = temp.getRoot();
        // Sets up a bare origin and a clone with backdated empty commits: US-100 on master, US-101
        // only on v7.3, and TA-102 on master afterwards.
        git(root, "init", "-q", "--bare", "origin.git");
        git(root, "clone", "-q", "origin.git", "work");
        File work = new File(root, "work");
        commit(work, "2015-01-01T10:00:00", "Initial layout");
        // Renaming the current branch to master keeps the test independent of git's configured
        // default branch name.
        git(work, "branch", "-M", "master");
        commit(work, "2018-03-01T10:00:00", "US-100 Volume model");
        git(work, "checkout", "-q", "-b", "v7.3");
        commit(work, "2018-03-02T10:00:00", "US-101 Volume counters");
        git(work, "checkout", "-q", "master");
        commit(work, "2018-03-03T10:00:00", "TA-102 Port counters");
        git(work, "push", "-q", "origin", "master", "v7.3");

        File out = temp.newFolder("out");
        run(work, 0, TOOLS + "git.GitLogAnalysis", out.getPath());
        File[] reports = out.listFiles();
        assertEquals(1, reports.length);
        List<String> lines = Files.readAllLines(reports[0].toPath());
        // The report has two lines. The second holds the one issue that is on v7.3 but not on
        // master: US-101, keyed as US101, with its commit date, author and subject.
        assertEquals(2, lines.size());
        assertTrue(lines.get(1).startsWith("US101,2018-03-02,dev,,,US-101 Volume counters,"));
        // The temporary root is not a work tree, so git log fails and the tool exits with code 1.
        assertTrue(run(root, 1, TOOLS + "git.GitLogAnalysis", out.getPath()).contains("Git log failed"));

        FileUtils.copyDirectory(new File("stubs/tool-data/buildtools/collector"),
                new File(root, "C:\\gitviews\\insight\\SANscreen\\Acquisition"));
        // The stub tree holds only text files, so the binary total is 0 while the txt and iml
        // sizes are listed. An empty tree still succeeds and reports 0 text bytes.
        String sizes = run(root, 0, TOOLS + "git.BinaryFileAnalysis");
        assertTrue(sizes.contains("Total Binary data: 0 bytes\n    Text txt: ") && sizes.contains("    Text iml: "));

        File bare = temp.newFolder("bare");
        Files.createDirectory(bare.toPath().resolve("C:\\gitviews\\insight\\SANscreen\\Acquisition"));
        assertTrue(run(bare, 0, TOOLS + "git.BinaryFileAnalysis").contains("Total Text data: 0 bytes"));
    }

    /**
     * Each test gets its own writable copy of the stub collector tree, because several tools edit
     * files in place.
     */
    private File collector() throws IOException {
        File collector = new File(temp.getRoot(), "collector");
        FileUtils.copyDirectory(new File("stubs/tool-data/buildtools/collector"), collector);
        return collector;
    }

    private static void commit(File work, String date, String message) throws Exception {
        // The identity comes from -c options, so no git configuration is needed, and --allow-empty
        // lets a commit carry only a message.
        ProcessBuilder builder = new ProcessBuilder("git", "-c", "user.name=dev", "-c", "user.email=dev@example.com",
                "commit", "-q", "--allow-empty", "-m", message).directory(work).inheritIO();
        // Fixed author and committer dates make the report's dates come from the test rather than
        // from the clock.
        builder.environment().put("GIT_AUTHOR_DATE", date);
        builder.environment().put("GIT_COMMITTER_DATE", date);
        assertEquals(0, builder.start().waitFor());
    }

    private static void git(File dir, String... args) throws Exception {
        List<String> command = new ArrayList<>(Arrays.asList("git"));
        command.addAll(Arrays.asList(args));
        assertEquals(0, new ProcessBuilder(command).directory(dir).inheritIO().start().waitFor());
    }

    /**
     * Runs the main class in a child JVM in the given folder and returns what it printed.
     */
    public static String run(File dir, int exitCode, String mainClass, String... args) throws Exception {
        List<String> command = ChildJvm.command(Arrays.asList("-Dau.log.dir=" + dir.getAbsolutePath()),
                ChildJvm.classPath(), mainClass, args);
        // Merging stderr lets FileNotFoundException and similar messages show up in the returned
        // text.
        Process process = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).start();
        // The output is read to its end before waiting, so a child that prints a lot cannot stall
        // on a full pipe.
        String output = new String(process.getInputStream().readAllBytes(), UTF_8);
        assertTrue(mainClass + " did not end", process.waitFor(60, TimeUnit.SECONDS));
        // The output is the failure message, so a wrong exit code shows what the tool printed.
        assertEquals(output, exitCode, process.exitValue());
        return output;
    }
}
