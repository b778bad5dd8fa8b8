/*
 * Rewrites each module's build.xml so that the single has.au.dependency property becomes two
 * properties, has.aulib.prod.dependency and has.aulib.test.dependency, both set to false. main
 * walks the project's modules, skips AU ones and calls updateHasAuDependency for each. That method
 * parses the XML to decide whether there is work, then copies the file line by line into a
 * temporary file, swapping the matching line, and moves it over the original.
 */
package com.seldania.sanscreen.acquisition.buildtools.ant;

import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaProject;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

/**
 * Updates an Ant build file by changing an existing property.
 */
public class AntBuildFileEditor {
    private static void updateHasAuDependency(final IdeaModule module) throws IOException {
        // main already skips AU modules, so this guards only direct callers.
        if (module.isAu()) {
            throw new IllegalArgumentException("Cannot update AU Ant build file");
        }

        if (module.getName().contains("acqcli")) {
            return;
        }

        final File buildFile = FileUtils.checkFileExists(new File(module.getDir(), "build.xml"));

        final Map<String, String> properties = AntUtils.readBuildFileProperties(buildFile);
        // A file without the old property is left untouched, so running the tool a second time
        // changes nothing.
        if (!properties.containsKey("has.au.dependency")) {
            //Build file already changed
            return;
        }

        final List<String> lines = org.apache.commons.io.FileUtils.readLines(buildFile, StandardCharsets.UTF_8);

        // Creating the temporary file beside the build file keeps the final move inside one
        // directory.
        final File tempBuildFile = File.createTempFile("build", ".xml", buildFile.getParentFile());
        try (final BufferedWriter w = new BufferedWriter(FileUtils.openUtf8Writer(tempBuildFile))) {
            for (final String line : lines) {
                final Matcher m = AntUtils.PROPERTY_LINE_PATTERN.matcher(line);
                // Only a property written on one line, with name before value, is replaced; any
                // other form is copied unchanged.
                if (m.matches() && "has.au.dependency".equals(m.group(2))) {
                    // The old line's leading whitespace is reused so both new lines keep its
                    // indentation; the old value is discarded.
                    final String leadingSpaces = m.group(1);
                    w.write(leadingSpaces);
                    w.write("<property name=\"has.aulib.prod.dependency\" value=\"false\"/>");
                    w.newLine();

                    w.write(leadingSpaces);
                    w.write("<property name=\"has.aulib.test.dependency\" value=\"false\"/>");
                    w.newLine();
                } else {
                    w.write(line);
                    w.newLine();
                }
            }
        }

        Files.move(tempBuildFile.toPath(), buildFile.toPath(), StandardCopyOption.REPLACE_EXISTING);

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
            if (module.isAu()) {
                continue;
            }

            updateHasAuDependency(module);
        }
    }
}
