/*
 * Shared key names and helpers for recording archives. The helpers split zip entry names on either
 * slash or backslash into folder and file name, and copy an entry's contents into a file.
 */
package com.seldania.sanscreen.acquisition.framework.datasource.simulation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.commons.io.IOUtils;

public class RecordingUtils {
    public static final String dataSourceTypeProperty = "system.datasource.type";
    public static final String dataSourceNameProperty = "system.datasource.name";
    public static final String dataSourceIDProperty = "system.datasource.id";
    public static final String packageNameProperty = "system.package.name";
    public static final String rootFolder = "root";
    public static final String descriptionFile = "description.xml";

    /**
     * Matches only entries exactly one folder deep: "root/desc.xml" with folder "root" and prefix
     * "desc" splits into ["root","desc.xml"] and returns true, while "root/a/b" has three parts
     * and returns false.
     */
    public static boolean zipEntryNameMatches(String entryName, String folder, String filePrefix) {
        String[] parts = entryName.split("[\\\\/]");
        if (parts.length != 2) {
            return false;
        }
        if (!parts[0].equals(folder)) {
            return false;
        }
        return parts[1].startsWith(filePrefix);
    }

    public static String figureOutFolderName(String entryName) {
        // Limit 2 keeps everything after the first separator in one part, so "a/b/c" gives folder
        // "a"; a name with no separator gives null.
        String[] parts = entryName.split("[\\\\/]", 2);
        return parts.length > 1 ? parts[0] : null;
    }

    /**
     * Returns the text after the first separator, so "a/b/c" yields "b/c"; with no separator the
     * whole name is returned.
     */
    public static String figureOutFileName(String entryName) {
        String[] parts = entryName.split("[\\\\/]", 2);
        return parts[parts.length-1];
    }

    /**
     * Try-with-resources closes both streams even if the copy fails; an existing target file is
     * overwritten.
     */
    public static void extractZipEntry(ZipFile zipFile, ZipArchiveEntry zipEntry, File targetFile) throws IOException {
        try (InputStream is = zipFile.getInputStream(zipEntry);
             OutputStream fos = new FileOutputStream(targetFile)) {
            IOUtils.copy(is, fos);
        }
    }
}
