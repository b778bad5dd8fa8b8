/*
 * Writes zip archives from file lists. Both public methods open the zip, loop over their inputs
 * and hand each file to addEntry, which copies it in as one entry.
 */
package com.soltevo.oci.platform.common.util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collection;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zips files: each file under its own name, or under its name relative to a base folder.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** Writes the files at the given paths into the zip, each entry named by the file's name. */
    public static void toZip(Collection<String> paths, File zipFile) throws IOException {
        // FileOutputStream replaces any existing zip file. try-with-resources closes the stream,
        // finishing the archive, even when a copy fails.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (String path : paths) {
                File file = new File(path);
                // Only the last name component is kept, so two paths that end in the same name
                // make a duplicate entry, which ZipOutputStream rejects with ZipException.
                addEntry(zip, file.getName(), file);
            }
        }
    }

    /** Writes the files named relative to each base folder into the zip, under those relative names. */
    public static void toZipRelative(Map<String, Collection<String>> baseToFileNames, File zipFile) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(zipFile))) {
            for (Map.Entry<String, Collection<String>> entry : baseToFileNames.entrySet()) {
                for (String fileName : entry.getValue()) {
                    // Zip entry names use '/', so on Windows logs\a.txt becomes logs/a.txt.
                    addEntry(zip, fileName.replace(File.separatorChar, '/'), new File(entry.getKey(), fileName));
                }
            }
        }
    }

    private static void addEntry(ZipOutputStream zip, String name, File file) throws IOException {
        // Missing paths and directories are skipped without error.
        if (!file.isFile()) {
            return;
        }
        zip.putNextEntry(new ZipEntry(name));
        Files.copy(file.toPath(), zip);
        zip.closeEntry();
    }
}
