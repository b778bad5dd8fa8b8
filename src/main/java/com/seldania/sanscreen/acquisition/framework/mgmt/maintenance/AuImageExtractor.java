package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.util.DeployUtils;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.FileAlreadyExistsException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.commons.compress.archivers.zip.ZipArchiveEntry;
import org.apache.commons.compress.archivers.zip.ZipFile;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * Utility to unarchive an Acquisition Unit image to a clean directory. The image is first extracted
 * to a temporary directory, and then moved to its final destination directory. On Windows hosts,
 * only the image's {@code au/<version>} sub-directory is moved to the destination directory.
 */
class AuImageExtractor {
    private static final Logger logger = LogManager.getLogger();

    /**
     * See class docs.
     *
     * @param auImageFile The Acquisition Unit image archive.
     * @param auImageVersion The AU image version. Needed for Windows hosts to find the extracted
     *     image directory.
     * @param extractAuImageDir The temporary extraction directory.
     * @param targetAuImageDir The final destination directory.
     */
    static void extractAuImage(
            Path auImageFile, String auImageVersion, Path extractAuImageDir, Path targetAuImageDir)
            throws IOException {
        // Checked before anything is written, so a refusal leaves no partial extraction behind.
        if (Files.exists(targetAuImageDir)) {
            // Never extract over an existing image
            throw new FileAlreadyExistsException(targetAuImageDir.toString());
        }

        // The image is unpacked beside the target and only then moved in, so the target never
        // appears half-filled. Moving a non-empty directory only works as a rename, so both paths
        // need to be on the same file store.
        extractAuImage(auImageFile, extractAuImageDir);

        if (isWindows()) {
            // On Windows only entries under au/ are extracted, so the image sits at au/<version>.
            final Path extractedAuImageDir = Path.of(extractAuImageDir.toString(), "au", auImageVersion);
            if (!Files.isDirectory(extractedAuImageDir)) {
                throw new FileNotFoundException(
                        "Extracted AU image directory not found: " + extractedAuImageDir.toAbsolutePath());
            }

            // Move the AU sub-directory to the target directory
            Files.move(extractedAuImageDir, targetAuImageDir);

        } else {
            // Move the destination directory
            Files.move(extractAuImageDir, targetAuImageDir);
        }
    }

    /**
     * Extracts the given AU image archive to the given directory.
     *
     * @param auImageFile The AU image archive.
     * @param extractAuImageDir The directory to extract the AU image.
     */
    private static void extractAuImage(Path auImageFile, Path extractAuImageDir) throws IOException {
        logger.info("Extracting AU image: {}", auImageFile.getFileName());

        final long startTimeNs = System.nanoTime();

        // Fails if the directory already exists, so leftovers from an earlier run stop the
        // extraction instead of being mixed in. The directory must exist before toRealPath is
        // called.
        Files.createDirectory(extractAuImageDir);
        // baseDir is used for the lexical check and realBaseDir for the check that follows links.
        final Path baseDir = extractAuImageDir.toAbsolutePath().normalize();
        final Path realBaseDir = extractAuImageDir.toRealPath();
        final List<Path> symbolicLinks = new ArrayList<>();

        try (final ZipFile zipFile = new ZipFile(auImageFile.toFile())) {
            final Enumeration<ZipArchiveEntry> zipEntries = zipFile.getEntriesInPhysicalOrder();
            while (zipEntries.hasMoreElements()) {
                final ZipArchiveEntry entry = zipEntries.nextElement();
                final String entryName = entry.getName();
                logger.debug("zip entry: {}", entryName);

                // && binds tighter than ||. On Windows everything outside au is skipped, and
                // META-INF is skipped on every platform.
                if (isWindows() && !isAtOrBelowRoot(entryName, "au")
                        || isAtOrBelowRoot(entryName, "META-INF")) {
                    continue;
                }

                // Catches names that escape the directory lexically. For example, "../x"
                // normalizes outside baseDir and is rejected. A name that normalizes to baseDir
                // itself, such as "./", is rejected too.
                final Path localFile = baseDir.resolve(entryName).normalize();
                if (!localFile.startsWith(baseDir) || localFile.equals(baseDir)) {
                    throw new IOException("Zip entry is outside of the extraction directory: " + entryName);
                }
                // The lexical check cannot see links created by earlier entries. For example,
                // "lnk/file" with lnk pointing elsewhere is caught only here.
                checkParentWithinDir(realBaseDir, localFile, entryName);

                if (entry.isUnixSymlink()) {
                    createParentDirectory(localFile);
                    // The link is written as stored in the archive, whether relative or absolute.
                    final Path linkTarget = Path.of(zipFile.getUnixSymlink(entry));
                    Files.createSymbolicLink(localFile, linkTarget);
                    symbolicLinks.add(localFile);

                } else if (entry.isDirectory()) {
                    Files.createDirectories(localFile);

                } else {
                    createParentDirectory(localFile);

                    try (final InputStream in = zipFile.getInputStream(entry)) {
                        // Files.copy without options throws FileAlreadyExistsException, so a
                        // duplicate entry name aborts the extraction.
                        Files.copy(in, localFile);
                    }

                    if (!isWindows()) {
                        final Set<PosixFilePermission> permissions =
                                DeployUtils.getPosixPermissionsAsSet(entry.getUnixMode());
                        // An empty set leaves the file with default permissions.
                        if (!permissions.isEmpty()) {
                            Files.setPosixFilePermissions(localFile, permissions);
                        }
                    }
                }
            }
        }

        // Targets are checked only after all entries are written, because a link may point at an
        // entry that comes later in the archive. A missing target only produces a warning.
        for (Path symbolicLink : symbolicLinks) {
            final Path linkTarget = Files.readSymbolicLink(symbolicLink);
            // Relative targets resolve against the link's own directory.
            if (!Files.exists(symbolicLink.resolveSibling(linkTarget))) {
                logger.warn("Created symbolic link to non-existing target: {}", linkTarget);
            }
        }

        final long durationNs = System.nanoTime() - startTimeNs;
        logger.info(
                "Extracted AU image {} in {} ms", auImageFile.getFileName(),
                TimeUnit.NANOSECONDS.toMillis(durationNs));
    }

    /**
     * Create containing directory for a file path if necessary.
     *
     * @param path The file path.
     */
    private static void createParentDirectory(Path path) throws IOException {
        final Path parent = path.getParent();
        if (parent != null && !Files.exists(parent)) {
            Files.createDirectories(parent);
            // Parent directory is created in the default file system permissions
        }
    }

    /**
     * Verifies that the nearest existing ancestor of the given path resolves (following symbolic
     * links) to a location inside the given directory.
     *
     * @param realDir The real path of the extraction directory.
     * @param path The path of the entry to extract.
     * @param entryName The zip entry name.
     */
    private static void checkParentWithinDir(Path realDir, Path path, String entryName)
            throws IOException {
        // Walks up to the nearest ancestor that already exists, because the entry's parents may
        // not have been created yet. toRealPath follows links. If no ancestor exists, the entry is
        // rejected.
        Path existing = path.getParent();
        while (existing != null && !Files.exists(existing)) {
            existing = existing.getParent();
        }
        if (existing == null || !existing.toRealPath().startsWith(realDir)) {
            throw new IOException("Zip entry is outside of the extraction directory: " + entryName);
        }
    }

    /**
     * Returns {@code true} if the specified zip entry name is the specified root directory name or
     * below.
     *
     * @param entryName the zip entry name
     * @param rootName the root name
     * @return {@code true} if the specified zip entry name is the specified root directory name or
     *     below
     */
    private static boolean isAtOrBelowRoot(String entryName, String rootName) {
        // Matches only on a whole path component. For example, "au" and "au/x" match but "aux"
        // does not. Zip names always use '/'.
        return entryName.equals(rootName) || entryName.startsWith(rootName + "/");
    }

    private static boolean isWindows() {
        return AuEnvApiSupplier.get().isWindows();
    }
}
