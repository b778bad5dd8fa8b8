package com.seldania.sanscreen.acquisition.simulation.test;

import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.simulation.PackageType;
import com.seldania.sanscreen.acquisition.simulation.SimulationConfig;
import com.seldania.sanscreen.acquisition.simulation.SimulationSession;
import com.seldania.sanscreen.acquisition.simulation.odata.FastOdataComparator;
import com.seldania.sanscreen.acquisition.simulation.odata.OdataComparator;
import com.seldania.sanscreen.acquisition.simulation.odata.ServerOdataComparator;
import com.seldania.sanscreen.acquisition.simulation.util.FrameworkUtils;
import com.seldania.sanscreen.acquisition.simulation.util.LogUtils;

import java.io.File;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

import junit.extensions.TestSetup;
import junit.framework.Test;
import junit.framework.TestSuite;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Creates JUNIT test suites from multiple simulation recordings.
 */
public class XmlTestRecordings {

    static {
        // These properties get the home directory resolved once at class load, so every later
        // getProperty call sees the resolved path. Properties that are not set are left untouched.
        final String[] propertyNames = {
                "simulation.input.path",
                "simulation.output.path",
                "simulation.perf.errors.path",
                "au.log.dir",
        };

        for (String propertyName : propertyNames) {
            String path = System.getProperty(propertyName);
            if (path != null) {
                System.setProperty(propertyName, FileUtils.resolveHomeDir(path));
            }
        }
    }

    /**
     * Create suite of simulation tests with given configuration.
     *
     * @param config simulation test configuration
     * @return suite of tests
     */
    public static Test createTests(final SimulationConfig config) {
        LogUtils.setUpDefaultLogger();

        // One session is shared by all recordings in the suite.
        final SimulationSession session = new SimulationSession(config);
        final TestSuite suite = new TestSuite();

        int count = 0;
        // Files are visited in name order, so the test order is stable. Only regular files ending
        // in .zip, in any case, become tests.
        for (File file : FileUtils.listFiles(config.getInputDir(), FileUtils.FILE_COMPARATOR_BY_NAME)) {
            if (file.isFile() && StringUtils.endsWithIgnoreCase(file.getName(), ".zip")) {
                XmlTestRecording test = new XmlTestRecording(session, file);
                suite.addTest(test);
                count++;
            }
        }

        // An empty suite would pass silently, so suite creation fails instead.
        if (count == 0) {
            throw new IllegalArgumentException("No recordings found in " + config.getInputDir().getAbsolutePath());
        }

        /*
         *  The test setup starts the framework before test suite runs and stops it after all tests
         *  complete. It allows to simulate multiple recordings in single session.
         */
        return new TestSetup(suite) {

            @Override
            protected void setUp() throws Exception {
                // The framework is started with the OCI option taken from the same configuration
                // the session uses.
                FrameworkUtils.startFramework(config.getLoadFromOci());
            }

            @Override
            protected void tearDown() {
                FrameworkUtils.stopFramework();
            }

        };
    }

    /**
     * Create suite of simulation tests for specified package type.
     * Loading from OCI is enabled unless {@code simulation.load.from.oci} property is set to false.
     * Testing with server is enabled by {@code TEST_WITH_SERVER} environment variable or system property.
     *
     * @param packageType acquisition package type
     * @return suite of tests
     */
    public static Test createTests(PackageType packageType) {
        boolean loadFromOci = isLoadFromOci();
        boolean testWithServer = isTestWithServer();
        return createTests(packageType, loadFromOci, testWithServer);
    }

    /**
     * Create suite of simulation tests for specified package type and configuration options.
     *
     * @param packageType acquisition package type
     * @param loadFromOci load from OCI option passed to the simulation configuration
     * @param testWithServer if {@code true}, odata is compared using the server
     * @return suite of tests
     */
    public static Test createTests(PackageType packageType, boolean loadFromOci, boolean testWithServer) {
        return createTests(packageType, null, null, loadFromOci, testWithServer);
    }

    /**
     * Builds the configuration for a package type. Each directory resolves from the explicit path
     * first, then from a property, and results are compared with the chosen odata comparator.
     */
    public static Test createTests(PackageType packageType, String inputPath, String outPath, boolean loadFromOci, boolean testWithServer) {
        final File inputDir = getInputDir(inputPath, packageType);
        final File outputDir = getOutputDir(outPath);
        // This is null unless simulation.perf.errors.path names an existing directory.
        final File perfErrorsDir = FileUtils.existingDir(System.getProperty("simulation.perf.errors.path"));

        OdataComparator odataComparator;
        if (testWithServer) {
            odataComparator = new ServerOdataComparator(); // time consuming test with server for odata comparison
        } else {
            odataComparator = new FastOdataComparator(); // comparison without server
        }

        // Unlike the integration and performance builders, this configuration does not turn on
        // report file comparison.
        final SimulationConfig config = SimulationConfig.newBuilder()
            .setInputDir(inputDir)
            .setOutputDir(outputDir)
            .setPerfErrorsDir(perfErrorsDir)
            .setSaveSimulationResults(outputDir != null)
            .setDataSourcePath("$DS_NAME")
            .setSimulateFailed(true)
            .setLoadFromOci(loadFromOci)
            .setOdataComparator(odataComparator)
            .build();

        return createTests(config);
    }

    public static boolean isLoadFromOci() {
        // The property defaults to "true". Any value other than a case-insensitive "true" disables
        // loading, so "yes" gives false.
        return Boolean.parseBoolean(System.getProperty("simulation.load.from.oci", Boolean.TRUE.toString()));
    }

    /**
     * Either the environment variable or the system property can enable server testing, and
     * neither can disable the other.
     */
    public static boolean isTestWithServer() {
        boolean testWithServer = false;
        if (Boolean.parseBoolean(System.getenv("TEST_WITH_SERVER"))) {
            testWithServer = true;
        }
        if (Boolean.parseBoolean(System.getProperty("TEST_WITH_SERVER"))) {
            testWithServer = true;
        }
        if (testWithServer) {
            // This banner is printed on every call.
            System.out.println("********** Testing with Server! **********");
        }

        return testWithServer;
    }

    /**
     * If {@code outPath} points to an existing directory, it will be returned.
     * Otherwise directory set with  {@code simulation.output.path} system property will be used, which is the default.
     *
     * @return output directory
     */
    static File getOutputDir(String outPath) {
        File outputDir = FileUtils.existingDir(outPath);
        if (outputDir != null) {
            return outputDir;
        }
        // This may return null, in which case simulation results are not saved.
        return FileUtils.existingDir(System.getProperty("simulation.output.path"));
    }

    /**
     * Find directory with simulation data. Try the following:
     * <ol>
     *     <li>If {@code inputPath} is not null and points to existing directory, it will be used.</li>
     *     <li>If {@code simulation.input.path} system property points to existing directory, it will be used.</li>
     *     <li>If {@code testconf/pass} directory exists in working directory, it will be used.</li>
     *     <li>Look for a relevant package under the datasources directory, if package is found and
     *     its test directory structure contains source of the running test class,
     *     the simulation data in {@code testconf/pass} directory in the package will be used.</li>
     *     <li>Otherwise the working directory will be used.</li>
     * </ol>
     *
     * @param inputPath specific path set with command parameter, can be null or empty
     * @param packageType package type
     * @return input directory
     */
    static File getInputDir(String inputPath, PackageType packageType) {
        File inputDir = FileUtils.existingDir(inputPath);
        if (inputDir != null) {
            return inputDir;
        }

        inputDir = FileUtils.existingDir(System.getProperty("simulation.input.path"));
        if (inputDir != null) {
            return inputDir;
        }
        // Neither an explicit path nor the property named an existing directory.
        return getDefaultInputDir(packageType);
    }

    /**
     * Find directory with simulation data in working directory or in candidate package.
     */
    private static File getDefaultInputDir(PackageType packageType) {

        // working directory is probably located in package we are testing, check for testconf directory there first
        final File workingDir = FileUtils.getWorkingDir();
        // This is resolved relative to the working directory, i.e. <working dir>/testconf/pass.
        File inputDir = new File(workingDir, FileUtils.joinPaths("testconf", "pass"));
        if (inputDir.isDirectory()) {
            // default integration test data is next to the tests themselves
            return inputDir;
        }

        /*
         * Otherwise find the simulation pass folder in the package containing the running test class.
         */
        final File packageDir = findPackageDir(packageType, workingDir);
        // FileUtils.isDirectory is used because packageDir may be null.
        if (FileUtils.isDirectory(packageDir)) {
            inputDir = new File(packageDir, FileUtils.joinPaths("testconf", "pass"));
            if (inputDir.isDirectory()) {
                return inputDir;
            }
        }

        // we failed to find any testconf pass folders, fall back to working dir
        return workingDir;
    }

    /**
     * Traverse call stack to find package we are testing and return its directory.
     */
    private static File findPackageDir(PackageType packageType, File workingDir) {

        /*
         * First locate acquisition directory. It is found by looking for parent folder named 'collector'
         * of given working directory.
         */
        final File acquisitionDir = FileUtils.findParentDirByName(workingDir, "collector");
        // Without a 'collector' ancestor, no package search is possible.
        if (acquisitionDir == null) {
            return null;
        }

        /*
         * Search call stack for any calls from any class that looks like a JUNIT test.
         */
        final StackTraceElement[] stackTraceElements = Thread.currentThread().getStackTrace();
        if (ArrayUtils.isEmpty(stackTraceElements)) {
            return null;
        }

        String testClassName = null;
        // The stack is scanned from its outermost frame inward, so the test class nearest the
        // thread entry wins over ones called later.
        for (int i = stackTraceElements.length - 1; i >= 0; i--) {
            String className = stackTraceElements[i].getClassName();
            if (isTestClassName(className)) {
                testClassName = className;
                break;
            }
        }

        // if failed to find test class in the call stack give up and return null
        if (testClassName == null) {
            return null;
        }

        // source files should be named as test classes but with java extension
        final String testFilePath = FileUtils.joinPaths("test", testClassName.replace('.', File.separatorChar) + ".java");

        /*
         * Even if we cannot know exact package we are testing, we can find packages that has
         * test source corresponding to test source currently running.
         */
        final File datasourcesDir = new File(acquisitionDir, "datasources");
        // The first package holding the matching test source wins, and the search order follows
        // FileUtils.listFiles.
        for (File dsDir : FileUtils.listFiles(datasourcesDir)) {
            for (File packageDir : findPackageSubDirs(packageType, dsDir)) {
                File testFile = new File(packageDir, testFilePath);
                if (testFile.isFile()) {
                    return packageDir;
                }
            }
        }

        return null;
    }

    private static boolean isTestClassName(String className) {
        if (className == null) {
            return false;
        }
        // The prefix check also guarantees a dot, so the index below is never -1.
        if (!StringUtils.startsWithAny(className, "com.seldania.", "com.soltevo.")) {
            // we are not interested in library classes
            return false;
        }

        // Accepts names ending with "Test" or whose simple name starts with "Test". For example,
        // com.seldania.a.TestFoo matches, and com.seldania.a.Testing also matches.
        if (className.endsWith("Test")) {
            return true;
        }
        int index = className.lastIndexOf('.');
        return className.regionMatches(index + 1, "Test", 0, 4);
    }

    private static List<File> findPackageSubDirs(PackageType packageType, File dsDir) {
        // Non-directories and the testds directory are never searched.
        if (!dsDir.isDirectory() || dsDir.getName().equals("testds")) {
            // skip this directory
            return Collections.emptyList();
        }

        List<File> result = new LinkedList<>();
        for (File dir : FileUtils.listFiles(dsDir)) {
            // Matches the enum name anywhere in the directory name, ignoring case. For example,
            // FOUNDATION matches "xyz-foundation-1".
            if (dir.isDirectory() && StringUtils.containsIgnoreCase(dir.getName(), packageType.name())) {
                result.add(dir);
            }
        }
        return result;
    }

}
