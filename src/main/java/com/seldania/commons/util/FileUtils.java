package com.seldania.commons.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.logging.log4j.Logger;

/**
 * File helpers.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Reads a whole text file as UTF-8.
     */
    public static String readEntireTextFile(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Deletes everything inside the directory, keeping the directory itself. A missing directory
     * is left alone; what can not be deleted is logged as a warning and skipped.
     */
    public static void deleteDirContent(File dir, Logger logger) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                deleteDirContent(child, logger);
            }
            if (!child.delete()) {
                logger.warn("Could not delete " + child.getAbsolutePath());
            }
        }
    }
}
