/*
 * Brings module build files and the project's top-level build.xml in line with what
 * AntBuildFileGenerator computes from the project structure. updateAntBuildFile compares the
 * properties read from a module's file with the expected ones and, if any differ, rewrites the
 * matching property lines in place. updateAcquisitionAntBuildFile replaces the file entries inside
 * the acq.build.files path when the listed order differs. Both write a temporary file beside the
 * original, delete the original and move the temporary file into its place. main updates the
 * eligible modules first, then the top-level file.
 */
package com.seldania.sanscreen.acquisition.buildtools.ant;

import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaProject;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;

import org.apache.commons.io.FileUtils;

/**
 * Updates an existing Ant build file.
 */
public class AntBuildFileUpdater {
    /**
     * Updates the given module according to current project structure.
     *
     * @param module The module to update. The Ant build file of this module must exist.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static void updateAntBuildFile(final IdeaModule module) throws IOException {
        if (module.isAu()) {
            throw new IllegalArgumentException("Cannot update AU Ant build file");
        }

        final File buildFile = module.getBuildFile();
        if (!buildFile.isFile()) {
            throw new AntBuildFileException("Missing build file: " + buildFile.getAbsolutePath());
        }

        // Current values come from an XML parse, while expected values always cover the same
        // eleven property names, with empty strings for test dependencies when the module has no
        // test sources.
        final Map<String, String> currentProperties = AntUtils.readBuildFileProperties(buildFile);
        final Map<String, String> expectedProperties = AntBuildFileGenerator.getAntBuildFileProperties(module);

        //Get out quickly if properties are already ok
        boolean needsUpdate = false;
        // The loop stops at the first difference, so a property missing later in the order is not
        // reported here; the updatedProperties check below catches it instead. Properties in the
        // file that are not expected are ignored.
        for (final Map.Entry<String, String> entry : expectedProperties.entrySet()) {
            final String propertyName = entry.getKey();
            final String currentValue = currentProperties.get(propertyName);
            if (currentValue == null) {
                throw new AntBuildFileException("Property " + propertyName + " is missing from file "
                        + buildFile.getAbsolutePath());
            }

            final String expectedValue = entry.getValue();
            if (!expectedValue.equals(currentValue)) {
                needsUpdate = true;
                break;
            }
        }

        if (!needsUpdate) {
            return;
        }

        final List<String> lines = FileUtils.readLines(buildFile, StandardCharsets.UTF_8);

        final File tempBuildFile = File.createTempFile("build", ".xml", buildFile.getParentFile());
        // Records which expected names were actually rewritten; a property written twice is
        // rewritten twice but counted once.
        final Set<String> updatedProperties = new HashSet<>(expectedProperties.size());
        try (final BufferedWriter w = new BufferedWriter(
                com.seldania.sanscreen.acquisition.common.FileUtils.openUtf8Writer(tempBuildFile))) {
            for (final String line : lines) {
                final String propertyName;
                final Matcher m = AntUtils.PROPERTY_LINE_PATTERN.matcher(line);
                // The name is assigned only when the line matches, so propertyName is set whenever
                // the first branch runs.
                if (m.matches() && expectedProperties.containsKey((propertyName = m.group(2)))) {
                    final String leadingSpaces = m.group(1);
                    w.write(leadingSpaces);
                    w.write("<property name=\"");
                    w.write(propertyName);
                    w.write("\" value=\"");
                    w.write(expectedProperties.get(propertyName));
                    w.write("\"/>");

                    updatedProperties.add(propertyName);
                } else {
                    w.write(line);
                }
                // Every copied or rewritten line ends with the platform line separator, whatever
                // separator the file used before.
                w.newLine();
            }
        }

        // A property found by the XML parse but not written as a single regex-matching line is
        // never rewritten; the exception is thrown before the original file is touched.
        if (!updatedProperties.equals(expectedProperties.keySet())) {
            final Set<String> nonUpdatedProperties = new HashSet<>(expectedProperties.keySet());
            nonUpdatedProperties.removeAll(updatedProperties);

            throw new AntBuildFileException("Failed to update module: " + module.getName() + " properties: "
                    + nonUpdatedProperties);
        }

        // Commons IO moveFile refuses an existing destination, so the original is deleted first.
        FileUtils.forceDelete(buildFile);
        FileUtils.moveFile(tempBuildFile, buildFile);

        System.out.println("Updated Ant build file " + buildFile.getAbsolutePath());
    }


    /**
     * Update the <code>acq.build.files</code> path in the acquisition Ant build file.
     *
     * @param project The IDEA project whose modules will be built.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static void updateAcquisitionAntBuildFile(final IdeaProject project) throws IOException {
        final File buildFile = new File(project.getProjectDir(), "build.xml");
        if (!buildFile.isFile()) {
            throw new AntBuildFileException("Missing build file: " + buildFile.getAbsolutePath());
        }

        // The comparison is order-sensitive: the same files listed in a different order still
        // trigger a rewrite.
        final List<String> acqBuildFiles = AntUtils.getAcqBuildFiles(buildFile);
        final List<String> expectedAntBuildFiles = AntBuildFileGenerator.getOrderedAntBuildFiles(project);

        //Get out quickly if files are already ok
        if (acqBuildFiles.equals(expectedAntBuildFiles)) {
            return;
        }

        final List<String> lines = FileUtils.readLines(buildFile, StandardCharsets.UTF_8);

        final File tempBuildFile = File.createTempFile("build", ".xml", buildFile.getParentFile());
        try (final BufferedWriter w = new BufferedWriter(
                com.seldania.sanscreen.acquisition.common.FileUtils.openUtf8Writer(tempBuildFile))) {
            // Once the path has been handled, every later line is copied verbatim, so only the
            // first matching path is rewritten.
            boolean foundAcqBuildFiles = false;
            final Iterator<String> i = lines.iterator();
            while (i.hasNext()) {
                String line = i.next();
                String fileIndent;

                // The opening tag must be the whole trimmed line, with exactly this attribute
                // text.
                if (foundAcqBuildFiles || !line.trim().equals("<path id=\"acq.build.files\">")) {
                    w.write(line);
                    w.newLine();
                    continue;
                }

                //We have found the acq.build.files path

                w.write(line);
                w.newLine();

                //Copy the rest of the lines until we have found the file elements

                fileIndent = null;
                // The inner loop consumes lines from the same iterator up to and including the
                // closing path tag, so the outer loop resumes after it.
                while (i.hasNext()) {
                    line = i.next();

                    final String lineNoIndent = line.trim();
                    if (lineNoIndent.equals("</path>")) {
                        w.write(line);
                        w.newLine();
                        break;
                    }

                    // All existing "<file " lines are dropped; the indentation of the first is
                    // reused for every new entry.
                    if (lineNoIndent.startsWith("<file ")) {
                        // For example, if the first existing entry is indented by twelve spaces,
                        // every new entry is indented by twelve spaces.
                        if (fileIndent == null) {
                            fileIndent = ParseUtils.extractLeadingWhitespace(line);
                        }

                        continue; //Skip file element
                    }

                    // The new entries go just before the closing filelist line; a filelist with no
                    // file elements has no indentation to copy and is rejected.
                    if (lineNoIndent.equals("</filelist>")) {
                        if (fileIndent == null) {
                            throw new AntBuildFileException("Missing 'file' element in " + buildFile.getAbsolutePath());
                        }

                        //Write expected files
                        for (final String antBuildFile : expectedAntBuildFiles) {
                            w.write(fileIndent);
                            w.write("<file name=\"");
                            w.write(antBuildFile);
                            w.write("\"/>");
                            w.newLine();
                        }
                    }

                    //Write unchanged line
                    w.write(line);
                    w.newLine();
                }

                // Set even if the input ended before a closing path tag was found.
                foundAcqBuildFiles = true;
            }

            // Thrown before the original is replaced, so a file without the path is left as it
            // was.
            if (!foundAcqBuildFiles) {
                throw new AntBuildFileException("Element 'path' with id 'acq.build.files' not found in file "
                        + buildFile.getAbsolutePath());
            }
        }

        FileUtils.forceDelete(buildFile);
        FileUtils.moveFile(tempBuildFile, buildFile);

        System.out.println("Updated Ant build file " + buildFile.getAbsolutePath());
    }


    /**
     * @param args None.
     *
     * @throws IOException Thrown in case of an error.
     */
    public static void main(final String[] args) throws IOException {
        final IdeaProject project = new IdeaProject();

        for (final IdeaModule module : project.getModules()) {
            // Besides AU and disabled modules, the module named securityadmin is skipped by name.
            if (module.isAu() || module.getName().equals("securityadmin") || module.isDisabled()) {
                continue;
            }

            AntBuildFileUpdater.updateAntBuildFile(module);
        }

        // The top-level build order is updated after the module files have been updated.
        AntBuildFileUpdater.updateAcquisitionAntBuildFile(project);
    }
}
