package com.seldania.sanscreen.acquisition.simulation.results;

import java.io.File;
import java.io.IOException;

/**
 * Compares a reference and actual report file
 */
public interface ReportFileComparator {

    /**
     * Parse and compare the signatures in the two files and report the differences
     *
     * @param expected reference file
     * @param actual actual file
     * @param reportFile sink receiving the differences
     */
    void compare(File expected, File actual, FileDiffSink reportFile) throws IOException;

}
