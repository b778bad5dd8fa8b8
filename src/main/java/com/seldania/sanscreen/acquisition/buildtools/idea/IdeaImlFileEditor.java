/*
 * Rewrites IDEA module .iml files under a fixed root directory, replacing or dropping certain
 * project-library order entries. main walks the subdirectories of the root and the directories one
 * level below them, passing each file whose name ends in .iml to editImlFile. editImlFile checks
 * each line for an exact match and substitutes or omits it. It writes the file back in UTF-8 only
 * when some line changed.
 */
package com.seldania.sanscreen.acquisition.buildtools.idea;

import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Program that updates the library entries of the IDEA IML files.
 */
public class IdeaImlFileEditor {
    public static void main(String[] args) throws IOException {
        File acqDir = new File("C:\\gitviews\\insight\\SANscreen\\Acquisition");
        FileFilter dirFilter = File::isDirectory;
        // listFiles returns null for a directory it cannot read, so its results go through
        // nullToEmpty before they are looped over.
        for (File dir : FileUtils.nullToEmpty(acqDir.listFiles(dirFilter))) {
            for (File file1 : FileUtils.nullToEmpty(dir.listFiles())) {
                if (isImlFile(file1)) {
                    editImlFile(file1);
                }
                else if (file1.isDirectory()) {
                    for (File file2 : FileUtils.nullToEmpty(file1.listFiles())) {
                        if (isImlFile(file2)) {
                            editImlFile(file2);
                        }
                    }
                }
            }
        }
    }

    private static void editImlFile(File imlFile) throws IOException {
        List<String> oldLines = org.apache.commons.io.FileUtils.readLines(imlFile, StandardCharsets.UTF_8);
        boolean changed = false;

        List<String> newLines = new ArrayList<>(oldLines.size());
        for (String line : oldLines) {
            // Cases compare the whole line, so an entry with other indentation or attribute order
            // is copied unchanged.
            switch (line) {
                case "    <orderEntry type=\"library\" name=\"JUNIT\" level=\"project\" />":
                    newLines.add("    <orderEntry type=\"library\" scope=\"TEST\" name=\"TEST-LIBS\" level=\"project\" />");
                    changed = true;
                    break;
                case "    <orderEntry type=\"library\" name=\"ACQ-LIBS\" level=\"project\" />":
                    newLines.add("    <orderEntry type=\"library\" name=\"AU-LIBS\" level=\"project\" />");
                    changed = true;
                    break;
                // The entries for these two libraries are dropped: nothing is added to newLines,
                // yet changed is set so the file is rewritten.
                case "    <orderEntry type=\"library\" name=\"SERVER\" level=\"project\" />":
                    // Skip
                    changed = true;
                    break;
                case "    <orderEntry type=\"library\" name=\"HTTP-LIBS\" level=\"project\" />":
                    // Skip
                    changed = true;
                    break;
                default:
                    newLines.add(line);
                    break;
            }
        }

        // Files with no matching line are neither rewritten nor reported.
        if (changed) {
            org.apache.commons.io.FileUtils.writeLines(imlFile, StandardCharsets.UTF_8.toString(), newLines);
            System.out.println("Updated file: " + imlFile.getName());
        }
    }

    private static boolean isImlFile(File file) {
        return file.getName().endsWith(".iml");
    }
}
