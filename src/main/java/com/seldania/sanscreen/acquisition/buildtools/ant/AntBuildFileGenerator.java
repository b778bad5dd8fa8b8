package com.seldania.sanscreen.acquisition.buildtools.ant;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaConfigException;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaLibrary;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaProject;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;

import org.apache.commons.lang3.StringUtils;

/**
 * Generates the Ant build.xml files required by each module. Use {@link AntBuildFileUpdater} to update already existing
 * files.
 */
public class AntBuildFileGenerator {
    /**
     * These names are written into each module build.xml and looked up there by
     * AntBuildFileUpdater; renaming one makes every existing file fail its missing-property check.
     */
    public static final String IS_DEPLOYED_PROPERTY = "is.deployed";
    public static final String PROD_SRC_DIRS_PROPERTY = "prod.src.dirs";
    public static final String PROD_RES_DIRS_PROPERTY = "prod.res.dirs";
    public static final String TEST_SRC_DIRS_PROPERTY = "test.src.dirs";
    public static final String TEST_RES_DIRS_PROPERTY = "test.res.dirs";
    public static final String HAS_AU_LIB_PROD_DEPENDENCY_PROPERTY = "has.aulib.prod.dependency";
    public static final String HAS_AU_LIB_TEST_DEPENDENCY_PROPERTY = "has.aulib.test.dependency";
    public static final String PROD_MODULE_DEPENDENCIES_PROPERTY = "prod.module.dependencies";
    public static final String PROD_THIRD_PARTY_DEPENDENCIES_PROPERTY = "prod.thirdparty.dependencies";
    public static final String TEST_MODULE_DEPENDENCIES_PROPERTY = "test.module.dependencies";
    public static final String TEST_THIRD_PARTY_DEPENDENCIES_PROPERTY = "test.thirdparty.dependencies";

    private static final String INDENT = "    ";
    /**
     * Generated files import this file by a relative path, found by searching upward from the
     * module directory.
     */
    private static final String MASTER_BUILD_FILE_NAME = "acquisition.master.build.xml";


    /**
     * Returns the Ant build files to use for all modules in the acquisition tree. Modules for which building is
     * disabled are skipped. The build paths in the returned list are relative to the 'acquisition' directory.
     *
     * @param project The IDEA project whose modules will be built.
     *
     * @return The build files for each module, in the order the modules should be built.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static List<String> getOrderedAntBuildFiles(final IdeaProject project) throws IOException {
        // Copied into a list and sorted by IdeaModule's natural order, which is taken as the build
        // order.
        final List<IdeaModule> modules = new ArrayList<>(project.getModuleCount());
        Iterables.addAll(modules, project.getModules());
        Collections.sort(modules);

        final List<String> result = new ArrayList<>(modules.size());
        final File acquisitionDir = project.getProjectDir();
        for (final IdeaModule module : modules) {
            // Disabled modules are dropped before the file check, so they need no build.xml.
            if (module.isDisabled()) {
                continue;
            }

            final File buildFile = new File(module.getDir(), "build.xml");
            // An enabled module without build.xml is an error, not skipped.
            if (!buildFile.isFile()) {
                throw new AntBuildFileException("Build file not found: " + buildFile.getAbsolutePath());
            }

            // Relative to the project directory with '/' separators, the same form the updater
            // compares against the acq.build.files list.
            result.add(AntUtils.getRelativePath(buildFile, acquisitionDir));
        }

        return result;
    }


    /**
     * Generates the XML that can be included in a top-level Ant build script to build all the modules of a project tree
     * in the correct order. Disabled modules are skipped.
     *
     * @param project The IDEA project that will be built.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static void generateAntBuildOrder(final IdeaProject project) throws IOException {
        final List<String> orderedAntBuildFiles = AntBuildFileGenerator.getOrderedAntBuildFiles(project);

        // Printed to standard output; each "<file" entry is the same text AntBuildFileUpdater
        // writes and searches for, so the two must change together.
        System.out.println("<path id=\"acq.build.files\">");
        System.out.print(AntBuildFileGenerator.INDENT);
        System.out.println("<filelist dir=\"${basedir}\">");

        for (final String antBuildFile : orderedAntBuildFiles) {
            System.out.print(AntBuildFileGenerator.INDENT);
            System.out.print(AntBuildFileGenerator.INDENT);
            System.out.print("<file name=\"");
            System.out.print(antBuildFile);
            System.out.print("\"/>");
            System.out.println();
        }


        System.out.print(AntBuildFileGenerator.INDENT);
        System.out.println("</filelist>");
        System.out.println("</path>");
    }


    /**
     * Returns the property definitions to include in an Ant build file. This can be used to update the properties of an
     * existing Ant build file.
     *
     * @param module The module whose properties will be returned.
     *
     * @return The properties to include in the file, indexed by property name.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static Map<String, String> getAntBuildFileProperties(final IdeaModule module) throws IOException {
        // AU modules are rejected; callers skip them beforehand.
        if (module.isAu()) {
            throw new IllegalArgumentException("AU module not supported");
        }

        // Insertion order is kept, so iteration follows the order properties are put below.
        final Map<String, String> result = new LinkedHashMap<>(32);

        final List<File> thirdPartyJarsBaseDirs = AntBuildFileGenerator.findThirdPartyJarsBaseDirs();
        final File moduleDir = module.getDir();

        result.put(AntBuildFileGenerator.IS_DEPLOYED_PROPERTY, Boolean.toString(module.isDeployed()));

        result.put(AntBuildFileGenerator.PROD_SRC_DIRS_PROPERTY, AntUtils.getRelativePaths(module
                .getProdSourceDirs(), moduleDir));
        result.put(AntBuildFileGenerator.PROD_RES_DIRS_PROPERTY, AntUtils.getRelativePaths(module
                .getProdResourceDirs(), moduleDir));
        result.put(AntBuildFileGenerator.TEST_SRC_DIRS_PROPERTY, AntUtils.getRelativePaths(module
                .getTestSourceDirs(), moduleDir));
        result.put(AntBuildFileGenerator.TEST_RES_DIRS_PROPERTY, AntUtils.getRelativePaths(module
                .getTestResourceDirs(), moduleDir));

        // One AU library among all prod library dependencies is enough; the loop stops at the
        // first.
        boolean hasAuLibProdDependency = false;
        for (final IdeaLibrary library : module.getAllProdLibraryDependencies()) {
            if (library.isAuLibrary()) {
                hasAuLibProdDependency = true;
                break;
            }
        }
        boolean hasAuLibTestDependency = false;
        for (final IdeaLibrary library : module.getAllTestLibraryDependencies()) {
            if (library.isAuLibrary()) {
                hasAuLibTestDependency = true;
                break;
            }
        }
        // The flags are stored as "true" or "false" and also choose which third-party JARs are
        // listed below.
        result.put(AntBuildFileGenerator.HAS_AU_LIB_PROD_DEPENDENCY_PROPERTY,
                   Boolean.toString(hasAuLibProdDependency));
        result.put(AntBuildFileGenerator.HAS_AU_LIB_TEST_DEPENDENCY_PROPERTY,
                   Boolean.toString(hasAuLibTestDependency));


        // Module dependency paths are relative to the ancestor directory found by the name
        // "collector", not to the module directory.
        final File acqDir = FileUtils.getParentDirByName(moduleDir, "collector");
        result.put(AntBuildFileGenerator.PROD_MODULE_DEPENDENCIES_PROPERTY, AntUtils.getModuleDependencies(module
                .getAllProdModuleDependencies(), acqDir));
        result.put(AntBuildFileGenerator.PROD_THIRD_PARTY_DEPENDENCIES_PROPERTY,
                   AntUtils.getRelativePaths(module.getAllProdJarDependencies(hasAuLibProdDependency),
                                             thirdPartyJarsBaseDirs));


        final SortedSet<IdeaModule> testModuleDependencies = module.getAllTestModuleDependencies();

        // A module with no test source directory still gets both test dependency properties, as
        // empty strings, so every key is always present for writeProperty and the updater.
        if (module.getTestSourceDirs().iterator().hasNext()) {
            result.put(AntBuildFileGenerator.TEST_MODULE_DEPENDENCIES_PROPERTY, AntUtils.getModuleDependencies(
                    testModuleDependencies, acqDir));

            // Test JARs take AU libraries into account when either the prod or the test
            // dependencies include one.
            final boolean hasAuLibDependency = hasAuLibProdDependency || hasAuLibTestDependency;
            result.put(AntBuildFileGenerator.TEST_THIRD_PARTY_DEPENDENCIES_PROPERTY,
                       AntUtils.getRelativePaths(module.getAllTestJarDependencies(hasAuLibDependency),
                                                 thirdPartyJarsBaseDirs));
        } else {
            result.put(AntBuildFileGenerator.TEST_MODULE_DEPENDENCIES_PROPERTY, "");
            result.put(AntBuildFileGenerator.TEST_THIRD_PARTY_DEPENDENCIES_PROPERTY, "");
        }

        return result;
    }


    /**
     * Generates an Ant build file for the given module.
     *
     * @param module The module whose Ant build file will be generated. The Ant build file will be in the directory of
     *               the module.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static void generateAntBuildFile(final IdeaModule module) throws IOException {
        final File moduleDir = module.getDir();

        final File buildXmlFile = new File(moduleDir, "build.xml");
        // Never overwrites; existing files are changed through AntBuildFileUpdater instead.
        if (buildXmlFile.exists()) {
            throw new IOException("Cannot overwrite existing file " + buildXmlFile.getAbsolutePath());
        }

        // Properties are computed before the file is opened, so a failure here leaves no partial
        // build.xml behind.
        final Map<String, String> properties = AntBuildFileGenerator.getAntBuildFileProperties(module);

        System.out.println("Generating " + buildXmlFile.getName() + " for module " + module.getName());
        try (final BufferedWriter w = new BufferedWriter(FileUtils.openUtf8Writer(buildXmlFile))) {
            AntBuildFileGenerator.writeln(w, "<?xml version=\"1.0\"?>");
            AntBuildFileGenerator.write(w, "<project name=\"");
            // The Ant project name is taken from the module directory, not from module.getName().
            AntBuildFileGenerator.write(w, module.getDir().getName());
            AntBuildFileGenerator.write(w, "\" default=\"build\">");
            AntBuildFileGenerator.writeln(w);

            // Every property is required; writeProperty throws IllegalArgumentException for any
            // key missing from the map.
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.IS_DEPLOYED_PROPERTY, properties);
            AntBuildFileGenerator.writeln(w);

            AntBuildFileGenerator.writeComment(w, "Sources and resources");
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.PROD_SRC_DIRS_PROPERTY, properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.PROD_RES_DIRS_PROPERTY, properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.TEST_SRC_DIRS_PROPERTY, properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.TEST_RES_DIRS_PROPERTY, properties);
            AntBuildFileGenerator.writeln(w);

            AntBuildFileGenerator.writeComment(w, "Dependencies");
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.HAS_AU_LIB_PROD_DEPENDENCY_PROPERTY,
                                                properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.HAS_AU_LIB_TEST_DEPENDENCY_PROPERTY,
                                                properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.PROD_MODULE_DEPENDENCIES_PROPERTY, properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.PROD_THIRD_PARTY_DEPENDENCIES_PROPERTY,
                                                properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.TEST_MODULE_DEPENDENCIES_PROPERTY, properties);
            AntBuildFileGenerator.writeProperty(w, AntBuildFileGenerator.TEST_THIRD_PARTY_DEPENDENCIES_PROPERTY,
                                                properties);
            AntBuildFileGenerator.writeln(w);

            AntBuildFileGenerator.write(w, AntBuildFileGenerator.INDENT);
            AntBuildFileGenerator.write(w, "<import file=\"");
            // One "../" per directory between the module and the master build file; a master file
            // two levels up gives "../../acquisition.master.build.xml".
            AntBuildFileGenerator.write(w, StringUtils.repeat("../", AntBuildFileGenerator.levelsToMasterBuild(module
                    .getDir())));
            AntBuildFileGenerator.write(w, AntBuildFileGenerator.MASTER_BUILD_FILE_NAME);
            AntBuildFileGenerator.write(w, "\"/>");
            AntBuildFileGenerator.writeln(w);

            AntBuildFileGenerator.write(w, "</project>");
            AntBuildFileGenerator.writeln(w);
        }
    }


    /**
     * Writes one indented property line in the single-line form that
     * AntUtils.PROPERTY_LINE_PATTERN matches, so the updater can rewrite it later.
     */
    private static void writeProperty(final BufferedWriter w, final String name,
                                      final Map<String, String> properties) throws IOException {
        final String value = properties.get(name);
        if (value == null) {
            throw new IllegalArgumentException("Undefined property: " + name);
        }

        AntBuildFileGenerator.write(w, AntBuildFileGenerator.INDENT);
        AntBuildFileGenerator.write(w, "<property name=\"");
        AntBuildFileGenerator.write(w, name);
        AntBuildFileGenerator.write(w, "\" value=\"");
        AntBuildFileGenerator.write(w, value);
        AntBuildFileGenerator.write(w, "\"/>");
        AntBuildFileGenerator.writeln(w);
    }


    /**
     * Null or empty text is rejected.
     */
    private static void writeComment(final BufferedWriter w, final String comment) throws IOException {
        if (StringUtils.isEmpty(comment)) {
            throw new IllegalArgumentException("Empty comment");
        }

        AntBuildFileGenerator.write(w, AntBuildFileGenerator.INDENT);
        AntBuildFileGenerator.write(w, "<!-- ");
        AntBuildFileGenerator.write(w, comment);
        AntBuildFileGenerator.write(w, " -->");
        AntBuildFileGenerator.writeln(w);
    }


    /**
     * Null and empty strings write nothing, which lets writeln(w) emit just a line separator.
     */
    private static void write(final BufferedWriter w, final String s) throws IOException {
        if (StringUtils.isNotEmpty(s)) {
            w.write(s);
        }
    }


    private static void writeln(final BufferedWriter w) throws IOException {
        writeln(w, null);
    }


    private static void writeln(final BufferedWriter w, final String s) throws IOException {
        AntBuildFileGenerator.write(w, s);
        w.newLine();
    }


    /**
     * Finds the base directories for third-party JARs.
     *
     * @return The base directories for third-party JARs.
     *
     * @throws FileNotFoundException Thrown if a directory is not found.
     */
    public static List<File> findThirdPartyJarsBaseDirs() throws FileNotFoundException {
        // Every base directory must exist; the list holds only extern/common.lib below the
        // acquisition directory.
        final File acqDir = IdeaProject.getAcqDir();

        final ImmutableList<File> baseDirs = ImmutableList.of(new File(acqDir, FileUtils
                .joinPaths("extern", "common.lib")));

        for (final File baseDir : baseDirs) {
            if (!baseDir.isDirectory()) {
                throw new FileNotFoundException("Third-party JARs directory not found: " + baseDir.getAbsolutePath());
            }
        }

        return baseDirs;
    }


    /**
     * Returns how many parent steps lead to the first directory holding the master build file, 0
     * when it is in the module directory itself. Walks up to the filesystem root and throws
     * IdeaConfigException if none is found.
     */
    private static int levelsToMasterBuild(final File moduleDir) {
        int count = 0;
        File dir = moduleDir;
        while (dir != null) {
            if (new File(dir, AntBuildFileGenerator.MASTER_BUILD_FILE_NAME).isFile()) {
                return count;
            }

            dir = dir.getParentFile();
            ++count;
        }

        throw new IdeaConfigException("Master build file " + AntBuildFileGenerator.MASTER_BUILD_FILE_NAME
                + " not found for module " + moduleDir.getAbsolutePath());
    }


    /**
     * Generates the Ant build file for a module of the project.
     *
     * @param args The first argument is the name of the module whose build file will be generated.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static void main(final String[] args) throws IOException {
        // Dependencies are checked before anything is written; args[0] is required.
        final IdeaProject ideaProject = new IdeaProject();
        ideaProject.checkDependencies();

        AntBuildFileGenerator.generateAntBuildFile(ideaProject.getModule(args[0]));
    }
}
