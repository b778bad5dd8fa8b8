package com.seldania.sanscreen.acquisition.buildtools.ant;

import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaConfigException;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.common.XmlUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * General Ant build file utility methods.
 */
public class AntUtils {
    /**
     * Matches a whole line holding one self-closing property with name before value: group 1 is
     * the leading whitespace, 2 the name, 3 the value, which cannot contain a double quote. E.g. "
     * <property name="a" value="b"/>" gives "    ", "a" and "b".
     */
    static final Pattern PROPERTY_LINE_PATTERN = Pattern
            .compile("(\\s*)<property\\s+name=\"([^\"]+)\"\\s+value=\"([^\"]*)\"\\s*/>\\s*");


    private AntUtils() {
    }


    /**
     * Reads in all properties from an Ant build file.
     *
     * @param buildFile The Ant build file.
     *
     * @return The properties, indexed by name.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static Map<String, String> readBuildFileProperties(final File buildFile) throws IOException {
        final Map<String, String> result = new LinkedHashMap<>(64);

        final Document doc = XmlUtils.parseXml(buildFile);
        for (final Element element : XmlUtils.getElementsByTagName(doc, "property")) {
            final String name = element.getAttribute("name");
            String value = element.getAttribute("value");

            if (StringUtils.isEmpty(name) || (value == null)) {
                throw new AntBuildFileException("Invalid property: " + element);
            }

            //Replace Ant property with command-line system property if necessary
            if (value.contains("${libs-commons.version}")) {
                // Only this one placeholder is expanded, from the JVM system property of the same
                // name; other ${...} references stay literal.
                value = value.replace("${libs-commons.version}", System.getProperty("libs-commons.version"));
            }

            // A name that occurs twice keeps the later value.
            result.put(name, value);
        }

        return result;
    }


    /**
     * Returns the build files defined in an <code>acq.build.files</code> element of an Ant build file.
     *
     * @param buildFile The Ant build file to read, which must contain an <code>acq.build.files</code> element.
     *
     * @return The build files, in the order they are specified in the Ant file.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static List<String> getAcqBuildFiles(final File buildFile) throws IOException {
        final Document doc = XmlUtils.parseXml(buildFile);

        Element pathElement = null;
        // The first path with this id wins.
        for (final Element element : XmlUtils.getElementsByTagName(doc, "path")) {
            final String id = element.getAttribute("id");
            if ("acq.build.files".equals(id)) {
                pathElement = element;
                break;
            }
        }

        if (pathElement == null) {
            throw new AntBuildFileException("Element 'path' with id 'acq.build.files' not found in file "
                    + buildFile.getAbsolutePath());
        }

        final List<String> result = new ArrayList<>(128);
        for (final Element element : XmlUtils.getElementsByTagName(pathElement, "file")) {
            final String name = element.getAttribute("name");
            if (StringUtils.isEmpty(name)) {
                throw new AntBuildFileException("Element 'file' is missing a 'name' attribute in file "
                        + buildFile.getAbsolutePath());
            }

            result.add(name);
        }

        return result;
    }


    /**
     * Returns the path relative to a base directory, in the form to be used for a property definition in an Ant build
     * file. The path is relative to the base directory.
     *
     * @param file    The file whose path will be returned.
     * @param baseDir The base directory.
     *
     * @return The path of the file.
     *
     * @throws IOException Thrown if there is a problem reading the directory structure.
     */
    public static String getRelativePath(final File file, final File baseDir) throws IOException {
        // E.g. file /p/acq/m/build.xml with base /p/acq gives "m/build.xml".
        return AntUtils.getRelativePaths(Collections.singletonList(file), Collections.singletonList(baseDir));
    }


    /**
     * Returns a comma-separated list of the paths of all specified directories, in the form to be used for a property
     * definition in an Ant build file. The paths are relative to a base directory.
     *
     * @param files   The directories.
     * @param baseDir The base directory.
     *
     * @return The comma-separated paths, in the order that the files where specified.
     *
     * @throws IOException Thrown if there is a problem reading the directory structure.
     */
    public static String getRelativePaths(final Iterable<File> files, final File baseDir) throws IOException {
        return AntUtils.getRelativePaths(files, Collections.singletonList(baseDir));
    }


    /**
     * Returns a comma-separated list of the paths of all specified directories, in the form to be used for a property
     * definition in an Ant build file. The paths are relative to one or more base directories.
     *
     * @param files    The directories.
     * @param baseDirs The base directories.
     *
     * @return The comma-separated paths, in the order that the files where specified.
     *
     * @throws IOException Thrown if there is a problem reading the directory structure.
     */
    public static String getRelativePaths(final Iterable<File> files, final List<File> baseDirs) throws IOException {
        final List<String> basePaths = new ArrayList<>(baseDirs.size());
        for (final File baseDir : baseDirs) {
            // Canonical paths with '/' separators, so symlinks and Windows backslashes compare
            // alike and output always uses '/'.
            basePaths.add(baseDir.getCanonicalPath().replace('\\', '/'));
        }

        final Set<String> relativePaths = new LinkedHashSet<>();

        for (final File file : files) {
            final String path = file.getCanonicalPath().replace('\\', '/');

            String basePath = null;
            // Base directories are tried in list order; the first that contains the file is used.
            for (final String bp : basePaths) {
                if (FileUtils.isParentPath(path, bp)) {
                    basePath = bp;
                    break;
                }
            }

            if (basePath == null) {
                throw new IdeaConfigException("File " + path + " must be a child of " + basePaths);
            }

            // The +1 drops the separator after the base: base "/x/lib" and "/x/lib/a/b.jar" give
            // "a/b.jar".
            final String relativePath = path.substring(basePath.length() + 1);
            // Two files with the same relative path, even under different bases, are an error
            // rather than merged.
            if (relativePaths.contains(relativePath)) {
                throw new IdeaConfigException("Name collision in path for " + file.getAbsolutePath());
            }

            relativePaths.add(relativePath);
        }

        // Comma-joined in input order; no files gives an empty string.
        return StringUtils.join(relativePaths, ',');
    }


    /**
     * Returns a comma-separated list of module dependencies, in the form to be used for a property definition in an Ant
     * build file. The path is relative to the 'acquisition' directory of the current project.
     *
     * @param moduleDependencies The module dependencies.
     * @param acqDir             The 'acquisition' directory of the current project.
     *
     * @return The comma-separated paths, in the order that the module dependencies where specified.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static String getModuleDependencies(final Collection<IdeaModule> moduleDependencies, final File acqDir)
            throws IOException {
        // Order follows the collection's iteration order, e.g. the SortedSet order of IdeaModule.
        final List<File> moduleDirs = new ArrayList<>(moduleDependencies.size());
        for (final IdeaModule moduleDependency : moduleDependencies) {
            moduleDirs.add(moduleDependency.getDir());
        }

        return AntUtils.getRelativePaths(moduleDirs, acqDir);
    }
}
