package com.seldania.sanscreen.acquisition.common;

import com.soltevo.oci.common.util.SystemUtil;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.Set;

import org.apache.commons.io.IOUtils;
import org.apache.log4j.Logger;

public class IoUtils {
  private static final Logger logger = Logger.getLogger(IoUtils.class);

  /**
   * One lock for every caller, so resource copies run one at a time.
   */
  private static final Object COPY_LOCK = new Object();

  /**
   * Copies a file from the resource path (source) to a file system path (target) if
   * the target file does not exist.
   * 
   * @param resourceName the source name of the input resource
   * @param targetFile the target file
   * @return {@code true} if a new file was successfully copied to the target
   *         path; {@code false} if the target file already exists or an error occurred.
   */
  public static boolean copyIfMissing(String resourceName, File targetFile) {
    return copyIfMissing(resourceName, targetFile, null);
  }

  /**
   * Copies a file from the resource path (source) to a file system path (target) if
   * the target file does not exist.
   * 
   * @param resourceName the source name of the input resource
   * @param targetFile the target file
   * @param perms optional POSIX file permissions to set on the resource file
   * @return {@code true} if a new file was successfully copied to the target
   *         path; {@code false} if the target file already exists or an error occurred.
   */
  public static boolean copyIfMissing(String resourceName, File targetFile, Set<PosixFilePermission> perms) {
    return copyIfMissing(resourceName, targetFile, perms, false);
  }
  
  public static boolean copyIfMissing(String resourceName, File targetFile, Set<PosixFilePermission> perms, boolean override) {
    // The unlocked test is only a fast path; existence is tested again inside the lock.
    if (targetFile != null &&
        (!(targetFile.exists()) || override)) {
      synchronized (COPY_LOCK) {
        if (targetFile.exists()) { // check again after lock to avoid race condition
          if(override){
            //do nothing here just copy it
          } else{
            return false;  // if targetFile already exists and override flag is false, then we don't copy!
          }
        }

        InputStream in = null;
        try {
          in = IoUtils.class.getResourceAsStream(resourceName);
          if (in == null) {
            logger.warn(getLogPrefix() + " - Resource not found: " + resourceName);
            return false;
          }
          // Creates missing parent directories and overwrites any existing target, which the
          // override path relies on.
          org.apache.commons.io.FileUtils.copyInputStreamToFile(in, targetFile);

          logger.info(getLogPrefix() + " - Installed resource " + resourceName + " to " +
              targetFile.getAbsolutePath());

          // Permissions are applied only on Linux. If setting them fails the method returns false,
          // although the copied file stays in place.
          if (SystemUtil.isLinux() &&
              perms != null && perms.size() > 0) {
            try {
              Files.setPosixFilePermissions(targetFile.toPath(), perms);
            }
            catch (IOException e) {
              logger.warn(getLogPrefix() + " - Failed to set file permissions: " + e.getCause());
              return false;
            }
          }

        } catch (IOException e) {
          logger.warn(getLogPrefix() + " - Error copying resource " + resourceName + ": " +
              e.getMessage());
          return false;
        }
        finally {
          IOUtils.closeQuietly(in);
        }

        return true;
      }
    }
    return false;
  }

  /**
   * Gives an empty prefix when no package is bound to the current context.
   */
  public static String getLogPrefix() {
    com.seldania.sanscreen.acquisition.framework.datasource.Package p = PackageContext.getPackage();
    return p != null ? p.getLogPrefix() : "";
  }
}
