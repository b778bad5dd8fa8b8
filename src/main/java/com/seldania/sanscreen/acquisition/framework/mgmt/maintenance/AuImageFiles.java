package com.seldania.sanscreen.acquisition.framework.mgmt.maintenance;

import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApi;
import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;
import com.seldania.sanscreen.acquisition.framework.mgmt.log.IngestMarker;
import com.seldania.sanscreen.acquisition.util.AuFiles;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.CharacterIterator;
import java.text.StringCharacterIterator;
import java.util.Objects;
import java.util.stream.Stream;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.VisibleForTesting;

final class AuImageFiles {
    private static final Logger logger = LogManager.getLogger();

    private AuImageFiles() {
        // Utils
    }

    /**
     * The trailing "_" keeps versions apart. For example, "7.1_" matches "7.1_b2" but not "7.10".
     */
    static String getAuImageDirNamePrefix(String version) {
        return version + "_";
    }

    /**
     * Returns false if either directory is missing or the space cannot be read. Each file store
     * must meet its own minimum, and the sum is only used for the log. If both directories are on
     * one store, the total counts that space twice.
     */
    static boolean hasEnoughFreeDiskSpace() {
        final AuEnvApi auEnv = AuEnvApiSupplier.get();

        final Path ciHome = auEnv.getCiHome();
        if (!Files.isDirectory(ciHome)) {
            logger.warn("CI home directory not found: {}", ciHome.toAbsolutePath());
            return false;
        }

        final Path auLogDir = auEnv.getAuLogDir();
        if (!Files.isDirectory(auLogDir)) {
            logger.warn(IngestMarker.INGESTIBLE,"AU log directory not found: {}", auLogDir.toAbsolutePath());
            return false;
        }

        try {
            final long ciHomeDirSpace = Files.getFileStore(ciHome).getUsableSpace();
            final long auLogDirSpace = Files.getFileStore(auLogDir).getUsableSpace();
            final String totalDirSpace = getFormattedDiskSpace(ciHomeDirSpace + auLogDirSpace);

            logger.info(
                    IngestMarker.INGESTIBLE,
                    "Free disk space: {} bytes on {}, {} bytes on {}. Total available space: {}",
                    ciHomeDirSpace, ciHome, auLogDirSpace, auLogDir, totalDirSpace);

            return ciHomeDirSpace >= auEnv.getCiHomeMinFreeSpaceBytes()
                    && auLogDirSpace >= auEnv.getAuLogDirMinFreeSpaceBytes();
        } catch (IOException e) {
            logger.warn("Failed to determine usable disk space: " + e.getMessage(), e);
            return false;
        }
    }

    /**
     * Returns the disk space in a human-readable format.
     *
     * @param bytes The disk space in bytes.
     * @return The disk space in a human-readable format.
     */
    public static String getFormattedDiskSpace(long bytes) {
        // Values between -999 and 999 are printed as plain bytes.
        if (-1000 < bytes && bytes < 1000) {
            return bytes + " B";
        }
        final CharacterIterator ci = new StringCharacterIterator("kMGTPE");
        // Divides until the value rounds below 999.95, so "%.1f" never shows 1000.0. For example,
        // 1_234_567 becomes 1234, printed as "1.2 MB", and 999_950 becomes 999, printed as "1.0
        // MB". Integer division truncates before the rounding happens.
        while (bytes <= -999_950 || bytes >= 999_950) {
            bytes /= 1000;
            ci.next();
        }
        return String.format("%.1f %cB", bytes / 1000.0, ci.current());
    }

    /**
     * Deletes all AU image directories in AU home, except the current AU image (the target of the
     * {@code acq} symbolic link) and all AU images with the same version as the current AU image.
     */
    static void deleteUnusedImages() {
        // If the version or the link target is unknown, nothing is deleted.
        final String currentAuVersion = AuEnvApiSupplier.get().getAuVersion().orElse(null);
        final Path acqHomeLink = AuEnvApiSupplier.get().getAcqHome();

        try {
            final Path currentAuImageDir;
            if (Files.isSymbolicLink(acqHomeLink)) {
                final Path linkTarget = Files.readSymbolicLink(acqHomeLink);
                // A relative link target resolves against the directory that holds the link.
                currentAuImageDir = acqHomeLink.resolveSibling(linkTarget);
            } else {
                currentAuImageDir = null;
            }

            if (StringUtils.isEmpty(currentAuVersion)
                    || currentAuImageDir == null
                    || !Files.isDirectory(currentAuImageDir)) {
                logger.warn("Unable to determine current AU image directory, not cleaning up old AU images");
                return;
            }

            final Path auHome = AuEnvApiSupplier.get().getAuHome();

            try (final Stream<Path> stream = Files.list(auHome)) {
                // isDirectory follows links. Paths are compared by value, so the exclusion works
                // only when both paths name the directory the same way under auHome.
                stream.filter(path -> Files.isDirectory(path))
                        .filter(dir -> !Objects.equals(dir, currentAuImageDir))
                        .filter(dir -> !dirNameMatchesVersion(dir, currentAuVersion))
                        .forEach(AuImageFiles::deleteAuImageDir);
            }
        } catch (IOException e) {
            // An error here stops the whole cleanup but is only logged.
            logger.warn("Error cleaning up old AU images: " + e.getMessage(), e);
        }
    }

    /**
     * Returns true if the AU image directory name matches the given version.
     *
     * @param path The directory to evaluate.
     * @param version The version.
     * @return True if the AU image directory name matches the given version.
     */
    @VisibleForTesting
    static boolean dirNameMatchesVersion(Path path, String version) {
        // An empty or null version never matches. For example, "7.1" matches "7.1" and "7.1_x".
        if (StringUtils.isNotEmpty(version)) {
            final String dirName = path.getFileName().toString();
            return dirName.equals(version)
                    || dirName.startsWith(AuImageFiles.getAuImageDirNamePrefix(version));
        } else {
            return false;
        }
    }

    /**
     * Deletes the specified directory, or logs a warning if the directory cannot be deleted.
     *
     * @param auImageDir The directory to delete.
     */
    private static void deleteAuImageDir(Path auImageDir) {
        try {
            AuFiles.deleteDir(auImageDir);
            logger.info("Deleted AU image directory {}", auImageDir);
        } catch (IOException e) {
            // A failed delete is only logged, so forEach continues with the remaining directories.
            logger.warn("Failed to delete AU image directory " + auImageDir + ": " + e.getMessage(), e);
        }
    }
}
