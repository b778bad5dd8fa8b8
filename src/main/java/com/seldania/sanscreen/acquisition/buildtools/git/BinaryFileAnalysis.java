/*
 * Scans a directory tree and totals non-empty file sizes by lowercase extension, splitting
 * extensions into binary and text. A queue gives a breadth-first walk that skips build and IDE
 * metadata directories. Each extension is classified once, from the first file met with it, by
 * scanning for control bytes. printFileSizes then lists each group in ascending size order with a
 * grand total.
 */
package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.collect.ImmutableSet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.NumberFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.apache.commons.lang3.mutable.MutableLong;

public class BinaryFileAnalysis {
    /**
     * Directory names never descended into; an "idea" directory is also skipped, but only directly
     * under a directory named "collector".
     */
    private static final ImmutableSet<String> EXCLUDED_DIR_NAMES = ImmutableSet.of("build", ".idea", ".gradle");
    /**
     * Indexed by unsigned byte value; true marks a byte whose presence makes a file count as
     * binary.
     */
    private static final boolean[] BINARY_BYTES = new boolean[256];
    /**
     * Locale-default number format, used to print byte totals with grouping.
     */
    private static final NumberFormat formatter;

    static {
        // Control characters mark binary content, except common text ones (tab, LF, VT, CR, ESC)
        for (int i = 0; i < 32; ++i) {
            BINARY_BYTES[i] = true;
        }
        // Bytes 32 and above are never flagged, so only the remaining control characters below 32
        // mark a file as binary.
        BINARY_BYTES[11] = false;
        BINARY_BYTES[27] = false;
        BINARY_BYTES[9] = false;
        BINARY_BYTES[13] = false;
        BINARY_BYTES[10] = false;
        formatter = NumberFormat.getNumberInstance();
    }

    public static void main(String[] args) throws IOException {
        Map<String, MutableLong> fileSizesByExtension = new TreeMap<>();
        Map<String, Boolean> binaryFileExtensions = new HashMap<>(512);
        // Preseeding "txt" as text means no .txt file is ever scanned.
        binaryFileExtensions.put("txt", Boolean.FALSE);

        File rootDir = new File("C:\\gitviews\\insight\\SANscreen\\Acquisition");
        Deque<Path> dirs = new ArrayDeque<>(512);
        dirs.add(rootDir.toPath());
        while (!dirs.isEmpty()) {
            Path dir = dirs.removeFirst();
            if (!Files.isDirectory(dir)) {
                throw new IllegalArgumentException("Not a directory: " + dir);
            }

            try (DirectoryStream<Path> ds = Files.newDirectoryStream(dir)) {
                for (Path path: ds) {
                    if (Files.isDirectory(path)) {
                        String name = path.getFileName().toString();
                        // && binds tighter than ||, so the parent check applies only to the "idea"
                        // name.
                        boolean excluded =EXCLUDED_DIR_NAMES.contains(name)
                                || name.equals("idea")
                                    && path.getParent().getFileName().toString().equals("collector");
                        if (!excluded) {
                            dirs.addLast(path);
                        }
                    } else if (Files.isRegularFile(path)) {
                        long fileSize = Files.size(path);
                        // Empty files contribute neither a size nor an extension classification.
                        if (fileSize == 0) {
                            continue;
                        }
                        String extension = extractExtension(path.getFileName().toString());
                        Boolean isBinary = binaryFileExtensions.get(extension);
                        // Only the first file seen for an extension is scanned; all later files
                        // with that extension reuse its result.
                        if (isBinary == null) {
                            isBinary = isBinaryFile(path);
                            binaryFileExtensions.put(extension, isBinary);
                            if (isBinary) {
                                System.out.println("Found new binary file extension: " + path);
                            } else {
                                System.out.println("Found new text file extension: " + path);
                            }
                        }
                        MutableLong size = fileSizesByExtension.get(extension);
                        if (size == null) {
                            size = new MutableLong(0);
                            fileSizesByExtension.put(extension, size);
                        }
                        size.add(fileSize);
                    }
                }
            }
        }

        System.out.println("Directory " + rootDir + ":");
        printFileSizes(fileSizesByExtension, binaryFileExtensions, true, "Binary");
        printFileSizes(fileSizesByExtension, binaryFileExtensions, false, "Text");
    }

    /**
     * Prints the extensions classified as isBinary that also have a size total, ascending by total
     * bytes, then the group's sum. The containsKey test drops classified extensions that never got
     * a size, such as the preseeded "txt".
     */
    private static void printFileSizes(Map<String, MutableLong> fileSizesByExtension, Map<String, Boolean> binaryFileExtensions, Boolean isBinary, String label) {
        Set<String> extensions = new HashSet<>(binaryFileExtensions.size());
        for (Map.Entry<String, Boolean> entry : binaryFileExtensions.entrySet()) {
            if (isBinary.equals(entry.getValue()) && fileSizesByExtension.containsKey(entry.getKey())) {
                extensions.add(entry.getKey());
            }
        }
        List<String> sortedExtensions = new ArrayList<>(extensions);
        // Sorting is ascending, so the largest extension prints last.
        Collections.sort(sortedExtensions, new BySizeComparator(fileSizesByExtension));
        long totalSize = 0;
        for (String extension : sortedExtensions) {
            long totalBytes = fileSizesByExtension.get(extension).longValue();
            System.out.println("    " + label + " " + extension + ": " + formatter.format(totalBytes) + " bytes");
            totalSize += totalBytes;
        }
        System.out.println("Total " + label + " data: " + formatter.format(totalSize) + " bytes");
    }

    /**
     * Orders extensions by their accumulated byte totals; every compared extension needs an entry
     * in the map, or the lookup throws.
     */
    static class BySizeComparator implements Comparator<String> {
        private final Map<String, MutableLong> fileSizesByExtension;

        BySizeComparator(Map<String, MutableLong> fileSizesByExtension) {
            this.fileSizesByExtension = fileSizesByExtension;
        }

        @Override
        public int compare(String ext1, String ext2) {
            return Long.compare(fileSizesByExtension.get(ext1).longValue(), fileSizesByExtension.get(ext2).longValue());
        }
    }

    /**
     * Returns the lowercase text after the last dot: "a.tar.gz" gives "gz", ".gitignore" gives
     * "gitignore", and a name without a dot is returned whole in lowercase.
     */
    private static String extractExtension(String fileName) {
        int index = fileName.lastIndexOf('.');
        if (index >= 0) {
            return fileName.substring(index + 1).toLowerCase();
        }
        return fileName.toLowerCase();
    }

    /**
     * Reads the whole file in 8 KB blocks and stops at the first flagged byte, so a text file is
     * read to its end.
     */
    private static boolean isBinaryFile(Path path) throws IOException {
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(path.toFile())) {
            int len;
            while ((len = in.read(buffer)) != -1) {
                for (int i = 0; i < len; ++i) {
                    // Masking with 0xff turns the signed byte into an index from 0 to 255.
                    if (BINARY_BYTES[buffer[i] & 0xff]) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
}
