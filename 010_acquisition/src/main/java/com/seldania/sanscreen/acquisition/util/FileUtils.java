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
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class FileUtils {
  private static final Logger logger = LogManager.getLogger(FileUtils.class);

  /**
   * File permissions to be assigned for normal files.
   */
  public static final String STRICT_PERMISSIONS = "rw-rw----";

  /**
   * File permissions to be assigned for executable files and directories.
   */
  public static final String STRICT_EXECUTABLE_PERMISSIONS = "rwxrwx---";

  /**
   * Does nothing for a null or missing file, and never throws: any failure is logged as a warning.
   * On Windows filePermissions is ignored and only the ACL is changed.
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
        restrictWindowsFilePermissions(file);
      } else {
        restrictLinuxFilePermissions(file, filePermissions);
      }
    } catch (Exception e) {
      logger.warn(
          "Failed to restrict file permissions for file :  "
              + file.getAbsolutePath()
              + ". Error : "
              + e.getMessage(),
          e);
    }
  }

  private static void restrictLinuxFilePermissions(File file, String filePermissions)
      throws IOException {
    Path filePath = file.toPath();
    PosixFileAttributeView view =
        Files.getFileAttributeView(filePath, PosixFileAttributeView.class);
    PosixFileAttributes posixFileAttributes = view.readAttributes();
    Set<PosixFilePermission> existingPermissions = posixFileAttributes.permissions();
    Set<PosixFilePermission> newPermissions = PosixFilePermissions.fromString(filePermissions);

    // This compares before the execute bits are added back, so an executable file is rewritten
    // even when the result equals what it already has.
    if (existingPermissions.equals(newPermissions)) {
      return;
    }

    // If the owner could execute the file, keep execute for owner and group
    if (existingPermissions.contains(PosixFilePermission.OWNER_EXECUTE)) {
      // Example: rwxr-xr-x with target rw-rw---- becomes rwxrwx---.
      newPermissions.add(PosixFilePermission.OWNER_EXECUTE);
      newPermissions.add(PosixFilePermission.GROUP_EXECUTE);
    }

    Files.setPosixFilePermissions(filePath, newPermissions);
  }

  /**
   * Only ACL entries whose principal is BUILTIN\Users, in any letter case, are removed. If there
   * are none, the ACL is left exactly as it was, and directories are not merged either.
   */
  private static void restrictWindowsFilePermissions(File file) throws IOException {
    AclFileAttributeView view =
        Files.getFileAttributeView(file.toPath(), AclFileAttributeView.class);
    List<AclEntry> acl = view.getAcl();
    int originalSize = acl.size();
    acl.removeIf(aclEntry -> aclEntry.principal().getName().equalsIgnoreCase("BUILTIN\\Users"));

    if (originalSize == acl.size()) {
      // it didn't have the required user, nothing to do here
      return;
    }

    if (file.isDirectory()) {
      // Merging runs only after the removal, so the group's entries are never part of a merged
      // entry.
      mergeAclEntry(acl);
    }
    view.setAcl(acl);
  }

  /**
   * Collapses all entries that share a principal name and type into one entry. Principal comes
   * from the first entry, flags from the first entry where they are non-empty, and permissions are
   * combined from all entries. The merged entry takes the place of the first of them, so the ACL
   * order is kept.
   */
  private static void mergeAclEntry(List<AclEntry> acl) {
    Map<List<Object>, List<AclEntry>> name2AclEntries = new HashMap<>();
    for (AclEntry aclEntry : acl) {
      List<Object> name = Arrays.asList(aclEntry.principal().getName(), aclEntry.type());
      if (!name2AclEntries.containsKey(name)) {
        name2AclEntries.put(name, new ArrayList<>());
      }
      name2AclEntries.get(name).add(aclEntry);
    }

    // now iterate over every name
    for (Map.Entry<List<Object>, List<AclEntry>> entry : name2AclEntries.entrySet()) {
      UserPrincipal principal = null;
      AclEntryType type = null;
      Set<AclEntryFlag> flags = null;
      Set<AclEntryPermission> permissions = null;
      for (AclEntry aclEntry : entry.getValue()) {
        // take the first value found for each parameter; permissions are combined
        if (principal == null) {
          principal = aclEntry.principal();
        }
        if (type == null) {
          type = aclEntry.type();
        }
        Set<AclEntryFlag> entryFlags = aclEntry.flags();
        if ((flags == null) && !entryFlags.isEmpty()) {
          flags = entryFlags;
          if (flags.contains(AclEntryFlag.DIRECTORY_INHERIT)
              || flags.contains(AclEntryFlag.FILE_INHERIT)) {
            // remove inherit only so that the entry also applies to the directory itself
            flags.remove(AclEntryFlag.INHERIT_ONLY);
          }
        }
        Set<AclEntryPermission> entryPermissions = aclEntry.permissions();
        if ((permissions == null) && !entryPermissions.isEmpty()) {
          permissions = entryPermissions;
        } else if (permissions != null) {
          permissions.addAll(entryPermissions);
        }
      }

      // Only CREATOR OWNER may lack permissions. It then gets the full set and stays inherit-only.
      // Any other incomplete name is skipped, and its original entries stay in the list.
      if (type == null || principal == null || flags == null || permissions == null) {
        if (type == null
            || flags == null
            || principal == null
            || !principal.getName().equalsIgnoreCase("\\CREATOR OWNER")) {
          logger.warn("Cannot determine the acl parameters to build the AclEntry for " + principal);
          continue;
        }
        permissions = getFullPermission();
        flags.add(AclEntryFlag.INHERIT_ONLY);
      }

      AclEntry aclEntry =
          AclEntry.newBuilder()
              .setType(type)
              .setPrincipal(principal)
              .setPermissions(permissions)
              .setFlags(flags)
              .build();
      // This matches names exactly and the type, the same key the grouping used, so only this
      // principal's old entries of this type are replaced, at the place of the first of them.
      int index = acl.indexOf(entry.getValue().get(0));
      acl.removeIf(
          e ->
              e.principal().getName().equals(aclEntry.principal().getName())
                  && e.type() == aclEntry.type());
      acl.add(index, aclEntry);
    }
  }

  public static void restrictFilePermissions(File file) {
    restrictFilePermissions(file, STRICT_PERMISSIONS);
  }

  /**
   * Returns a new mutable set on every call, so the caller may change it.
   */
  private static Set<AclEntryPermission> getFullPermission() {
    return new HashSet<>(
        Arrays.asList(
            AclEntryPermission.READ_DATA,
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
            AclEntryPermission.SYNCHRONIZE));
  }

  /**
   * Recursively restrict file permissions for a directory
   *
   * @param dir can be Windows or Linux path
   * @param filePermissions Used only for Linux. Refer {@link
   *     java.nio.file.attribute.PosixFilePermissions#fromString(String)}
   */
  public static void restrictDirectoryPermissionsRecursively(
      Path dir, String filePermissions, String dirPermissions) {

    // The directory itself is restricted before it is listed. Its own permission string is used,
    // which keeps execute on it.
    restrictFilePermissions(dir.toFile(), dirPermissions);
    File[] libs = dir.toFile().listFiles();

    // listFiles returns null for a non-directory or an I/O error; treat that as having no
    // children.
    if (libs == null) libs = new File[] {};

    for (File file : libs) {
      if (Files.isDirectory(file.toPath())) {
        // Symbolic links to directories are not followed, so the walk stays inside the tree and
        // cannot loop. A link to a file still goes through restrictFilePermissions.
        if (!Files.isSymbolicLink(file.toPath())) {
          restrictDirectoryPermissionsRecursively(file.toPath(), filePermissions, dirPermissions);
        }
      } else {
        restrictFilePermissions(file, filePermissions);
      }
    }
  }

  /**
   * On Windows the whole tree is walked on every call. Elsewhere a marker file under conf makes
   * this a one-time pass over three trees.
   */
  public static void restrictAcqHomePermissions(String acqHome) {
    if (SystemUtil.isWindows()) {
      restrictDirectoryPermissionsRecursively(Paths.get(acqHome), null, null);
    } else {
      File markerFile = Paths.get(acqHome, "conf", "file.permissions").toFile();
      if (markerFile.exists()) {
        // already the permissions have been restricted, so nothing to do here
        return;
      }

      // Recursion only occurs in the first run. Once the marker file exists, no file traversal
      // is done.
      String filePermissions = STRICT_PERMISSIONS;
      String dirPermissions = STRICT_EXECUTABLE_PERMISSIONS;
      restrictDirectoryPermissionsRecursively(
          Paths.get(SystemUtil.getAuRuntimeDir()), filePermissions, dirPermissions);
      restrictDirectoryPermissionsRecursively(
          Paths.get(SystemUtil.getCloudinsightsVarLog()), filePermissions, dirPermissions);
      restrictDirectoryPermissionsRecursively(Paths.get(acqHome), filePermissions, dirPermissions);

      // The marker is written even if some files failed, because those failures are only logged.
      // They are not retried on later runs.
      createMarkerFile(markerFile);
    }
  }

  private static void createMarkerFile(File markerFile) {
    try {
      boolean created = markerFile.createNewFile();
      // The marker gets strict permissions only when this call created it.
      if (created && !SystemUtil.isWindows()) {
        restrictFilePermissions(markerFile, STRICT_PERMISSIONS);
      }
      logger.info("Created marker file file.permissions: " + created);
    } catch (IOException e) {
      logger.error("Failed to create marker file file.permissions. " + e.getMessage(), e);
    }
  }

  /**
   * Joins the parts of a path with the platform-specific separator.
   *
   * @param paths Strings represent the parts of a path which will be joined by File.separatorChar,
   *     '/' on Unix and '\\' on Windows.
   * @return The platform-specific path
   */
  public static String joinPaths(String... paths) {
    // Example: joinPaths("a", "b") gives "a/b" on Unix and "a\b" on Windows.
    return StringUtils.join(paths, File.separatorChar);
  }

  /**
   * Returns last path element of the path represented by the specified String. The last path
   * element is the name of the file or directory denoted by this path name.
   *
   * @param path Path whose last element is to be extracted.
   * @return Last path element.
   */
  public static String lastPathElement(String path) {
    // Returns null or "" unchanged. Otherwise "/opt/x/" gives "x", because File drops the trailing
    // separator.
    return StringUtils.isEmpty(path) ? path : new File(path).getName();
  }
}
