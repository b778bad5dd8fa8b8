/*
 * Rewrites each data source configuration XML file, dropping packageJar lines that the shared
 * project setup already supplies. main builds one IdeaProject and visits every known DsInfo,
 * rejecting any configuration path that is not a regular file. It passes each file to
 * editXmlConfFile, which runs the removal over a copy of the file's lines and writes the file back
 * only when the lines differ. Matching is line-based with regular expressions, so an element
 * spread over several lines is left untouched.
 */
package com.seldania.sanscreen.acquisition.buildtools.datasource;

import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaProject;
import com.seldania.sanscreen.acquisition.buildtools.util.DataSourceUtils;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import org.apache.commons.io.FileUtils;

/**
 * Removes unnecessary dependencies from data source configuration XML files.
 */
public class DataSourceConfigFileEditor {

    private static final Pattern MAIN_JAR_PATTERN = Pattern.compile("\\s*\\<packageJar\\s+name\\=\"([^\"]+)\"\\s+main\\=\"true\"\\/\\>\\s*");
    /**
     * Group 1 is the name attribute, which must come first in the element. Any further attributes
     * are accepted, but the element must close with /> on the same line.
     */
    private static final Pattern JAR_PATTERN = Pattern.compile("\\s*\\<packageJar\\s+name\\=\"([^\"]+)\".*\\/\\>\\s*");

    private static void editXmlConfFile(File confFile, IdeaProject ideaProject) throws IOException {
        List<String> originalLines = FileUtils.readLines(confFile, StandardCharsets.UTF_8);
        // A mutable copy is edited so that the untouched original can be compared afterwards to
        // decide whether to write.
        List<String> lines = new ArrayList<>(originalLines);

        lines = removeUnnecessaryDependencies(confFile, lines, ideaProject);

        if (!originalLines.equals(lines)) {
            FileUtils.writeLines(confFile, StandardCharsets.UTF_8.name(), lines);
            System.out.println("Updated file " + confFile.getAbsolutePath());
        }
    }

    private static List<String> addAcqutilsDependency(List<String> lines) {
        for (String line: lines) {
            if (line.contains("acqutils.jar")) {
                // we've already modified this file
                return lines;
            }
        }

        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            Matcher m = MAIN_JAR_PATTERN.matcher(line);
            if (m.matches()) {
                lines.add(
                        i + 1, ParseUtils.extractLeadingWhitespace(line) + "<packageJar name=\"acqutils.jar\"/>"
                );
                break;
            }
        }

        return lines;
    }

    private static List<String> removeUnnecessaryDependencies(File confFile, List<String> lines, IdeaProject ideaProject) {
        // Only file names are compared, so a shared JAR is recognised whatever directory it came
        // from.
        Set<String> rootLoadedJars = ideaProject.getSharedThirdPartyJarDependencies().stream()
            .map(File::getName)
            .collect(Collectors.toSet());

        // Removal goes through the iterator so the list shrinks without breaking the traversal.
        // Lines that don't match are kept.
        for (Iterator<String> i = lines.iterator(); i.hasNext(); ) {
            String line = i.next();
            Matcher m = JAR_PATTERN.matcher(line);
            if (m.matches()) {
                String jarName = m.group(1);
                // This check guarantees the four-character suffix exists, so the module name below
                // is the JAR name minus .jar; for example, foo-core.jar gives foo-core.
                if (!jarName.endsWith(".jar")) {
                    throw new IllegalArgumentException("Unexpected JAR file name:" + jarName);
                }
                // A main JAR is kept unless its name contains performance, and it is never checked
                // against modules or shared JARs.
                boolean isMain = line.contains("main=\"true\"");
                if (isMain) {
                    if (jarName.contains("performance")) {
                        System.out.println("Found unnecessary main JAR performance dependency: " + jarName + " in file " + confFile.getName());
                        i.remove();
                    }
                    continue;
                }

                String moduleName = jarName.substring(0, jarName.length() - 4);
                IdeaModule module = ideaProject.getModule(moduleName);
                // A JAR with no matching module is treated as third-party and is removed only if
                // the shared set already holds a JAR of that name.
                if (module == null) {
                    if (rootLoadedJars.contains(jarName)) {
                        System.out.println("Found unnecessary third-party dependency: " + jarName + " in file " + confFile.getName());
                        i.remove();
                    }
                    continue;
                }

                // A module JAR is removed when it is a common, package or data source module; any
                // other module kind stays.
                if (module.isCommon() || module.isPackage() || module.isDataSource()) {
                    System.out.println("Found unnecessary module dependency: " + jarName + " in file " + confFile.getName());
                    i.remove();
                    continue;
                }
            }
        }

        return lines;
    }

    public static void main(String[] args) throws IOException {
        IdeaProject ideaProject = new IdeaProject();
        Collection<DataSourceUtils.DsInfo> allDsInfo = DataSourceUtils.getAllDsInfo();

        for (DataSourceUtils.DsInfo dsInfo : allDsInfo) {
            File confFile = dsInfo.confFile;
            if (!confFile.isFile()) {
                throw new FileNotFoundException("Invalid configuration file: " + confFile.getAbsolutePath());
            }

            editXmlConfFile(confFile, ideaProject);
        }

    }
}
