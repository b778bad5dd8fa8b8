/*
 * Collects the names in a deploy file in the order they first appear. The reader is read to its
 * end but not closed, so the caller still owns it.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Reads a deploy file: the names of the deployed data source descriptor files, one a line. Blank
 * lines and lines starting with '#' are skipped.
 */
public final class DeployParser {

    private DeployParser() {
    }

    public static Set<String> parseDeployFile(BufferedReader in) throws IOException {
        // LinkedHashSet keeps the first-seen order and drops repeats, e.g. lines "a.xml", "b.xml",
        // "a.xml" give [a.xml, b.xml].
        Set<String> fileNames = new LinkedHashSet<>();
        String line;
        while ((line = in.readLine()) != null) {
            // Trimming first makes indented '#' lines count as comments and strips spaces around
            // names; text after a name on the same line, such as "a.xml # old", stays part of the
            // name.
            line = line.trim();
            if (!line.isEmpty() && !line.startsWith("#")) {
                fileNames.add(line);
            }
        }
        return fileNames;
    }
}
