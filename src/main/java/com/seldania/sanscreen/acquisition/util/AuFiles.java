/*
 * Static helpers for filesystem work: recursive and age-based deletion, name and emptiness checks,
 * random path names, stripping other-user access from a regular file, and listing files by
 * extension. Age-based deletion lists one directory level and keeps regular files that pass the
 * caller's predicate and the age test. It then removes each match through deleteQuietly, so a file
 * that cannot be deleted is only logged. Permission restriction takes the Windows ACL route or the
 * POSIX route depending on the environment supplier, and each route writes back only when it
 * removed something.
 */
package com.seldania.sanscreen.acquisition.util;

import static java.nio.file.attribute.PosixFilePermission.OTHERS_EXECUTE;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_READ;
import static java.nio.file.attribute.PosixFilePermission.OTHERS_WRITE;

import com.seldania.sanscreen.acquisition.framework.mgmt.AuEnvApiSupplier;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.jetbrains.annotations.Nullable;

/**
 * File utilities
 */
public class AuFiles {

    private static final Logger logger = LogManager.getLogger();

    /**
     * The three bits removed from every restricted POSIX file, e.g. mode rwxr-xr-x becomes
     * rwxr-x---.
     */
    private static final Set<PosixFilePermission> OTHERS_POSIX_FILE_PERMISSIONS = Set.of(OTHERS_READ, OTHERS_WRITE,
        OTHERS_EXECUTE);

    /**
     * Compared case-insensitively with each ACL entry's principal name; every matching entry is
     * dropped.
     */
    private static final String WINDOWS_BUILTIN_USERS_NAME = "BUILTIN\\Users";

    /**
     * Deletes bottom-up: files as they are visited, each directory only after its contents, since
     * Files.delete fails on a non-empty directory. The first failure ends the walk with an
     * IOException and leaves the remaining entries in place.
     */
    public static void deleteDir(Path dir) throws IOException {
        Files.walkFileTree(dir, new SimpleFileVisitor<>() {

            @Override
            public FileVisitResult visitFile(Path file, BasicFileAttributes attrs) throws IOException {
                Files.delete(file);
                return FileVisitResult.CONTINUE;
            }

            // When something inside this directory failed, the inherited implementation rethrows
            // that exception instead of attempting the delete.
            @Override
            public FileVisitResult postVisitDirectory(Path dir, IOException exc) throws IOException {
                // Delete source directory only if there were no errors
                if (exc == null) {
                    Files.delete(dir);
                    return FileVisitResult.CONTINUE;
                } else {
                    return super.postVisitDirectory(dir, exc);
                }
            }
        });
    }

    /**
     * Only the top level of dir is scanned, so subdirectories are never entered. If a file's
     * modification time cannot be read, isOlderThan throws UncheckedIOException, which ends the
     * whole scan.
     */
    public static void deleteFilesOlderThan(Path dir, Predicate<Path> filter, long age, TimeUnit ageUnit)
        throws IOException {
        try (Stream<Path> stream = Files.list(dir)) {
            stream
                .filter(Files::isRegularFile)
                .filter(filter)
                .filter(file -> isOlderThan(file, age, ageUnit))
                .forEach(AuFiles::deleteQuietly);
        }
    }

    /**
     * Null and already-missing files are ignored, and a failed delete is logged as a warning
     * without the exception, so callers never see an error.
     */
    public static void deleteQuietly(Path file) {
        if (file != null) {
            try {
                Files.deleteIfExists(file);
            } catch (IOException e) {
                logger.warn("Failed to delete file: {}", file);
            }
        }
    }

    public static boolean nameStartsWith(Path file, String prefix) {
        return file.getFileName().toString().startsWith(prefix);
    }

    public static boolean nameEndsWith(Path file, String suffix) {
        return file.getFileName().toString().endsWith(suffix);
    }

    /**
     * Returns true for a directory with no entries, and also for null, a non-directory path or a
     * directory that cannot be listed. findAny stops at the first entry.
     */
    public static boolean isEmptyDirectory(@Nullable Path dir) {
        if (dir == null || !Files.isDirectory(dir)) {
            return true;
        } else {
            try (Stream<Path> files = Files.list(dir)) {
                return files.findAny().isEmpty();
            } catch (IOException e) {
                return true;
            }
        }
    }

    /**
     * Uses a strict greater-than against wall-clock time. With age 2 and HOURS the threshold is
     * 7200000 ms, so a file modified exactly that long ago is not older. Read failures are wrapped
     * unchecked so the method can serve as a stream filter.
     */
    public static boolean isOlderThan(Path file, long age, TimeUnit ageUnit) {
        try {
            long ageMs = System.currentTimeMillis() - Files.getLastModifiedTime(file).toMillis();
            return ageMs > ageUnit.toMillis(age);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Path createUniquePath(Path dir, String prefix) {
        return createUniquePath(dir, prefix, null);
    }

    /**
     * Only builds the path and creates nothing on disk. The name is prefix, then a random UUID,
     * then suffix, with null parts omitted; prefix "job-" and suffix ".tmp" give
     * dir/job-<uuid>.tmp.
     */
    public static Path createUniquePath(Path dir, String prefix, String suffix) {
        StringBuilder name = new StringBuilder();

        if (prefix != null) {
            name.append(prefix);
        }

        name.append(UUID.randomUUID().toString());

        if (suffix != null) {
            name.append(suffix);
        }

        return dir.resolve(name.toString());
    }

    /**
     * Restrict file permissions from other users.
     *
     * @param file the file to update
     */
    public static void restrictFilePermissions(Path file) {
        if (file == null || !Files.isRegularFile(file)) {
            return;
        }

        logger.debug("Restricting file permissions for {}", file);

        try {
            if (AuEnvApiSupplier.get().isWindows()) {
                restrictWindowsFilePermissions(file);
            } else {
                restrictPosixFilePermissions(file);
            }
        } catch (IOException e) {
            // Failures are logged rather than thrown, so the caller carries on even if the file
            // keeps its original permissions.
            logger.warn("Failed to restrict file permissions for " + file + ": " + e.getMessage(), e);
        }
    }

    private static void restrictPosixFilePermissions(Path file) throws IOException {
        PosixFileAttributeView view = Files.getFileAttributeView(file, PosixFileAttributeView.class);
        PosixFileAttributes posixFileAttributes = view.readAttributes();
        Set<PosixFilePermission> existingPermissions = posixFileAttributes.permissions();

        Set<PosixFilePermission> newPermissions = new HashSet<>(existingPermissions);
        newPermissions.removeAll(OTHERS_POSIX_FILE_PERMISSIONS);

        // The size comparison shows whether any of the three bits was set; if none was, no write
        // is made.
        if (newPermissions.size() != existingPermissions.size()) {
            Files.setPosixFilePermissions(file, newPermissions);
        }
    }

    private static void restrictWindowsFilePermissions(Path file) throws IOException {
        // Entries are filtered by principal name alone, so every entry for that principal goes,
        // whatever its type. Other principals keep their entries in their original order.
        AclFileAttributeView view = Files.getFileAttributeView(file, AclFileAttributeView.class);

        List<AclEntry> existingAclList = view.getAcl();
        List<AclEntry> newAclList = existingAclList.stream()
            .filter(AuFiles::isNotWindowsBuiltinUsersName)
            .collect(Collectors.toList());

        if (newAclList.size() != existingAclList.size()) {
            view.setAcl(newAclList);
        }
    }

    private static boolean isNotWindowsBuiltinUsersName(AclEntry aclEntry) {
        return !WINDOWS_BUILTIN_USERS_NAME.equalsIgnoreCase(aclEntry.principal().getName());
    }

    /**
     * File list filter.
     *
     * @param sourceDir
     *            The top-level directory to search under.
     * @param fileExtensions
     *            The file extension list
     * @return File array
     */
    public static File[] getFilteredFiles(File sourceDir, Set<String> fileExtensions) {
        Pattern mergedPattern = getMergedPattern(fileExtensions);
        return getFilteredFiles(sourceDir, mergedPattern);
    }

    public static File[] getFilteredFiles(File sourceDir, Pattern mergedPattern) {
        return sourceDir.listFiles((dir, name) -> mergedPattern.matcher(name).matches());
    }

    /**
     * Each extension goes into the regex as-is, and the trailing .* lets it appear anywhere after
     * a dot. For xml, both a.xml and a.xml.bak match.
     */
    private static Pattern getMergedPattern(Set<String> fileExtensions) {
        // Transform set of extensions into set of regular expressions
        Set<String> regexList = fileExtensions.stream().map(ext -> ".*\\." + ext + ".*$").collect(Collectors.toSet());

        // Merge into single pattern regular expressions. For example:
        // .*\\.xml.*$|.*\\.csv.*$|.*\\.json.*$
        String mergedRegex = regexList.stream().collect(Collectors.joining("|"));
        return Pattern.compile(mergedRegex);
    }
}
