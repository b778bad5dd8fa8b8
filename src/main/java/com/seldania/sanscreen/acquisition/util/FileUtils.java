/*
 * Tightens POSIX permissions on files and directory trees used by the acquisition unit, and offers
 * two small path-string helpers. restrictFilePermissionsInDirectory walks a tree and gives the
 * root and each nested directory the directory mask and every other entry the file mask. It does
 * this through restrictFilePermissions, which reads the current permissions and writes only when
 * they differ from the mask. restrictAcqFilePermissions runs that walk over three trees and then
 * creates a marker file, and it skips all work while the marker exists. On Windows the permission
 * methods change nothing, and permission failures are logged as warnings rather than thrown.
 */
package com.seldania.sanscreen.acquisition.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.AclEntry;
import java.nio.file.attribute.AclEntryFlag;
import java.nio.file.attribute.AclEntryPermission;
import java.nio.file.attribute.AclEntryType;
import java.nio.file.attribute.AclFileAttributeView;
import java.nio.file.attribute.PosixFileAttributeView;
import java.nio.file.attribute.PosixFileAttributes;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.nio.file.attribute.UserPrincipal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

public class FileUtils {
    private static final Logger logger = Logger.getLogger(FileUtils.class);

    /**
     * Read and write for owner and group, nothing for others; this is the default file mask, and
     * restrictFilePermissions may add owner and group execute to it.
     */
    public static final String STRICT_PERMISSIONS = "rw-rw----";
    /**
     * The strict mask plus owner and group execute, used for directories, which need execute to be
     * entered.
     */
    public static final String STRICT_EXECUTABLE_PERMISSIONS = "rwxrwx---";

    /**
     * Sets the file's POSIX permissions to a symbolic mask such as rw-rw----, but keeps a file
     * executable: if the owner can execute it now, owner and group execute are added. For example,
     * existing rwxr-xr-x with mask rw-rw---- gives rwxrwx---, and existing rw-r--r-- gives
     * rw-rw----. A null or missing file, or a Windows host, changes nothing. Any exception,
     * including one from a malformed mask, is logged as a warning.
     */
    public static void restrictFilePermissions(File file, String filePermissions) {
        if (file == null || !file.exists()) {
            return;
        }

        if (logger.isDebugEnabled()) {
            logger.debug("Restricting file permissions for " + file.getAbsolutePath());
        }

        try {
            if (SystemUtil.isWindows()) {
                return;
            }
            // Linux and MAC
            Path filePath = file.toPath();
            PosixFileAttributeView view = Files.getFileAttributeView(filePath, PosixFileAttributeView.class);
            PosixFileAttributes posixFileAttributes = view.readAttributes();
            Set<PosixFilePermission> existingPermissions = posixFileAttributes.permissions();
            Set<PosixFilePermission> newPermissions = PosixFilePermissions.fromString(filePermissions);

            // Equal sets mean there is nothing to write; the comparison uses the mask before any
            // execute bits are added.
            if (existingPermissions.equals(newPermissions)) {
                return;
            }

            // Only owner execute on the current file counts: rwxr--r-- keeps its execute bit under
            // the mask, while rw-r-xr-- loses its group execute.
            if (existingPermissions.contains(PosixFilePermission.OWNER_EXECUTE)) {
                newPermissions.add(PosixFilePermission.OWNER_EXECUTE);
                newPermissions.add(PosixFilePermission.GROUP_EXECUTE);
            }
            Files.setPosixFilePermissions(filePath, newPermissions);

        } catch (Exception e) {
            logger.warn("Failed to restrict file permissions. " + e.getMessage(), e);
        }
    }

    private static void restrictWindowsFilePermissions(File file) {
        try {
            AclFileAttributeView view = Files.getFileAttributeView(file.toPath(), AclFileAttributeView.class);
            List<AclEntry> acl = view.getAcl();
            final int originalSize = acl.size();
            // Remove BUILTIN\\Users and set file permissions
            acl.removeIf(aclEntry -> aclEntry.principal().getName().equalsIgnoreCase("BUILTIN\\Users"));

            // If file does not have any ACLs for BUILTIN\\Users, then shouldn't refresh the file permissions
            if (originalSize == acl.size()) {
                return;
            }

            if (file.isDirectory()) {
                mergeAclEntry(acl);
            }

            // applies the list of AclEntry replacing existing ACLs
            view.setAcl(acl);
        } catch (Exception e) {
            logger.warn("Failed to restrict Windows file permissions. " + e.getMessage(), e);
        }
    }

    private static void mergeAclEntry(List<AclEntry> acl) {
        Map<String, List<AclEntry>> name2AclEntry = new HashMap<>();

        for (AclEntry aclEntry : acl) {
            String name = aclEntry.principal().getName();
            if (!name2AclEntry.containsKey(name)) {
                name2AclEntry.put(name, new ArrayList<>());
            }
            name2AclEntry.get(name).add(aclEntry);
        }

        for (Map.Entry<String, List<AclEntry>> entry : name2AclEntry.entrySet()) {
            UserPrincipal principal = null;
            AclEntryType type = null;
            Set<AclEntryFlag> flags = null;
            Set<AclEntryPermission> permissions = null;
            for (AclEntry aclEntry : entry.getValue()) {
                if (principal == null) {
                    principal = aclEntry.principal();
                }

                if (type == null) {
                    type = aclEntry.type();
                }

                Set<AclEntryFlag> entryFlags = aclEntry.flags();
                if (flags == null && !entryFlags.isEmpty()) {
                    flags = entryFlags;
                    if (flags.contains(AclEntryFlag.DIRECTORY_INHERIT) || flags.contains(AclEntryFlag.FILE_INHERIT)) {
                        flags.remove(AclEntryFlag.INHERIT_ONLY);
                    }
                }

                Set<AclEntryPermission> entryPermissions = aclEntry.permissions();
                if (permissions == null && !entryPermissions.isEmpty()) {
                    permissions = entryPermissions;
                }
            }

            if (type == null || principal == null || flags == null || permissions == null) {
                if (type != null && flags != null && principal != null && principal.getName().equalsIgnoreCase("\\CREATOR OWNER")) {
                    permissions = getFullPermission();
                    flags.add(AclEntryFlag.INHERIT_ONLY);
                } else {
                    logger.warn ("Cannot determine the acl parameters to build the AclEntry for " + principal);
                    continue;
                }
            }

            AclEntry aclEntry = AclEntry.newBuilder()
                    .setType(type)
                    .setPrincipal(principal)
                    .setPermissions(permissions)
                    .setFlags(flags)
                    .build();

            // Remove the original ACE.
            acl.removeIf(e -> e.principal().getName().equals(aclEntry.principal().getName()));

            // Add the merged ACE.
            acl.add(aclEntry);
        }
    }

    /**
     * Applies STRICT_PERMISSIONS, so a non-executable file ends as rw-rw---- and an
     * owner-executable one as rwxrwx---.
     */
    public static void restrictFilePermissions(File file) {
        restrictFilePermissions(file, STRICT_PERMISSIONS);
    }

    private static Set<AclEntryPermission> getFullPermission() {
        return new HashSet<>(Arrays.asList(AclEntryPermission.READ_DATA,
                AclEntryPermission.READ_ACL,
                AclEntryPermission.READ_ATTRIBUTES,
                AclEntryPermission.READ_NAMED_ATTRS,
                AclEntryPermission.WRITE_DATA,
                AclEntryPermission.WRITE_ACL,
                AclEntryPermission.WRITE_ATTRIBUTES,
                AclEntryPermission.WRITE_NAMED_ATTRS,
                AclEntryPermission.WRITE_OWNER,
                AclEntryPermission.EXECUTE,
                AclEntryPermission.APPEND_DATA,
                AclEntryPermission.DELETE_CHILD,
                AclEntryPermission.DELETE,
                AclEntryPermission.SYNCHRONIZE
        ));
    }

    /**
     * Works depth first: dir gets dirPermissions before its children are listed, each subdirectory
     * is handled by a recursive call, and each non-directory gets filePermissions.
     * Files.isDirectory follows links, so a symbolic link to a directory is neither descended into
     * nor changed, while a link to a regular file falls to the file branch.
     */
    public static void restrictFilePermissionsInDirectory(Path dir, String filePermissions, String dirPermissions) {
        // restrict permissions for root directory
        restrictFilePermissions(dir.toFile(), dirPermissions);

        // restrict permissions for files and sub-directories in dir
        File[] libs = dir.toFile().listFiles();
        // listFiles returns null when dir is not a directory or cannot be read; the empty array
        // then ends the walk after the root.
        for (File file : (libs == null ? new File[0] : libs)) {
            if (Files.isDirectory(file.toPath())) {
                if (!Files.isSymbolicLink(file.toPath())) {  //do not change permissions for symbolic links
                    restrictFilePermissionsInDirectory(file.toPath(), filePermissions, dirPermissions);
                }
            } else {
                restrictFilePermissions(file, filePermissions);
            }
        }
    }

    /**
     * Uses rw-rw---- for files and rwxrwx--- for directories.
     */
    public static void restrictFilePermissionsInDirectory(Path dir) {
        restrictFilePermissionsInDirectory(dir, STRICT_PERMISSIONS, STRICT_EXECUTABLE_PERMISSIONS);
    }

    /**
     * On non-Windows systems, and only when acqHome/conf/file.permissions is absent, this
     * restricts the runtime directory, the log directory and acqHome in that order, then creates
     * the marker. Deleting the marker makes the next call repeat the walk, and if the marker
     * cannot be created, every call repeats it.
     */
    public static void restrictAcqFilePermissions(String acqHome) {
        if (SystemUtil.isWindows()) {
            // File permissions are not changed on Windows
            return;
        }

        // Skip if the marker file shows that permissions were already restricted
        File markerFile = Paths.get(acqHome, "conf", "file.permissions").toFile();
        if (markerFile.exists()) {
            return;
        }

        // getAuRuntimeDir resolves to /var/lib/netapp/cloudinsights/acq on Linux-family and Mac
        // hosts.
        restrictFilePermissionsInDirectory(Paths.get(SystemUtil.getAuRuntimeDir()), STRICT_PERMISSIONS, STRICT_EXECUTABLE_PERMISSIONS);
        restrictFilePermissionsInDirectory(Paths.get(SystemUtil.getCloudinsightsVarLog()), STRICT_PERMISSIONS, STRICT_EXECUTABLE_PERMISSIONS);
        restrictFilePermissionsInDirectory(Paths.get(acqHome), STRICT_PERMISSIONS, STRICT_EXECUTABLE_PERMISSIONS);

        // Create marker file after changing permissions
        createMarkerFile(markerFile);
    }

    /**
     * createNewFile returns false when the file already exists, so only a marker created by this
     * call is restricted. A missing conf directory makes it throw IOException, which is logged as
     * an error and leaves the walk to run again next time.
     */
    private static void createMarkerFile(File markerFile) {
        try {
            boolean created = markerFile.createNewFile();
            if (created && !SystemUtil.isWindows()) {
                // In Linux/MAC give the marker file the strict permissions
                restrictFilePermissions(markerFile, STRICT_PERMISSIONS);
            }
            logger.info("Created marker file file.permissions: " + created);
        } catch (IOException e) {
            logger.error("Failed to create marker file file.permissions. " + e.getMessage(), e);
        }
    }

    /**
     * Joins with the platform separator character: joinPaths("a", "b") gives a/b on Linux and a\b
     * on Windows. commons-lang writes null elements as empty strings, and no arguments give an
     * empty string.
     */
    public static String joinPaths(String... paths) {
        return StringUtils.join(paths, File.separatorChar);
    }

    /**
     * Returns the name after the last separator: /var/log/acq.log gives acq.log and /var/log/
     * gives log. Null and empty input are returned unchanged.
     */
    public static String lastPathElement(String path) {
        return StringUtils.isEmpty(path) ? path : new File(path).getName();
    }
}
