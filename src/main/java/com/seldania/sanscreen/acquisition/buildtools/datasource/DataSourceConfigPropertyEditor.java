/*
 * Adds a role attribute to each package property declared without one in the data source
 * configuration files. main first runs the IdeaProject dependency check, then loads each file's
 * package properties and calls fixMissingRole only when at least one property lacks a role.
 * fixMissingRole finds each such declaration by text and inserts a role line after its opening
 * line, using the next line's indentation. It rewrites the file once at the end if anything was
 * inserted.
 */
package com.seldania.sanscreen.acquisition.buildtools.datasource;

import com.google.common.base.Verify;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaProject;
import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceConfigUtils;
import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

public class DataSourceConfigPropertyEditor {

    private static final String NAME_PROPERTY_PREFIX = "<property name=\"";

    private static void fixMissingRole(File confFile, List<Map<String,String>> packageProperties) throws IOException {
        List<String> originalLines = FileUtils.readLines(confFile, StandardCharsets.UTF_8);
        List<String> modifiedLines = new ArrayList<>(originalLines);
        boolean changed = false;
        // Searches resume at the last inserted line, which relies on properties being listed in
        // the same order as they appear in the file. A property skipped below leaves the start
        // point unchanged.
        int lastModifiedLineIndex = 0;

        for (Map<String, String> property : packageProperties) {
            if (property.containsKey("role")) {
                continue; // nothing to do
            }

            String name = property.get("name");
            int index = indexOfPropertyDeclaration(modifiedLines, name, lastModifiedLineIndex);
            if (index < 0) {
                System.err.println("Couldn't find declaration for property " + name +
                    " in " + confFile.getName());
                continue;
            }
            String line = modifiedLines.get(index);
            // Only declarations whose attributes continue on later lines are edited; a '>' on the
            // opening line means there is no attribute line to copy indentation from.
            if (line.contains(">")) {
                System.err.println("Property " + name + " is declared on a single line in " + confFile.getName());
                continue;
            }

            String nextLine = modifiedLines.get(index + 1);
            // Counts leading spaces and tabs, each as one character, and Verify stops the run if
            // the attribute line is not indented. For a next line of eight spaces followed by
            // type="integer" this gives 8, so the inserted line is eight spaces then
            // role="mandatory".
            int numSpaces = StringUtils.indexOfAnyBut(nextLine, ' ', '\t');
            Verify.verify(numSpaces > 0);

            String role;
            // Boolean properties become optional, and every other type, including a missing type,
            // becomes mandatory.
            if ("boolean".equals(property.get("type"))) {
                role = "optional";
            } else {
                role = "mandatory";
            }

            String roleDeclaration = StringUtils.repeat(' ', numSpaces) +
                "role=\"" + role + "\"";

            modifiedLines.add(index + 1, roleDeclaration);
            lastModifiedLineIndex = index + 1;
            changed = true;
        }

        if (changed) {
            FileUtils.writeLines(confFile, StandardCharsets.UTF_8.name(), modifiedLines);
        }

        // The counter is static, so across the whole run only the first ten updated files are
        // reported, though every changed file is still written.
        if (changed && updatedCount < 10) {
            System.out.println("Updated file " + confFile.getAbsolutePath());
            updatedCount += 1;
        }

    }

    private static int indexOfPropertyDeclaration(List<String> lines, String propertyName, int fromIndex) {
        // The match is on the start of the trimmed line, so indentation is ignored, but name must
        // be the first attribute directly after <property.
        String declaration = NAME_PROPERTY_PREFIX + propertyName + "\"";
        for (int index = fromIndex; index < lines.size(); index++) {
            String line = lines.get(index);
            if (line.trim().startsWith(declaration)) {
                return index;
            }
        }

        return -1;
    }

    public static void main(String[] args) throws Exception {
        IdeaProject ideaProject = new IdeaProject();
        ideaProject.checkDependencies();

        Collection<DataSourceUtils.DsInfo> allDsInfo = DataSourceUtils.getAllDsInfo();

        for (DataSourceUtils.DsInfo dsInfo : allDsInfo) {

            List<Map<String, String>> packageProperties = DataSourceConfigUtils.loadPackageProperties(dsInfo.confFile);

            boolean hasPropertyWithoutRole = false;
            for (Map<String, String> property : packageProperties) {
                if (!property.containsKey("role")) {
                    hasPropertyWithoutRole = true;
                    break;
                }
            }
            if (hasPropertyWithoutRole) {
                fixMissingRole(dsInfo.confFile, packageProperties);
            }
        }
    }

    /**
     * Shared by all fixMissingRole calls in one run to cap the update messages.
     */
    private static int updatedCount = 0;
}
