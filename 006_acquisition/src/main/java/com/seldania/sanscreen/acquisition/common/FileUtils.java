package com.seldania.sanscreen.acquisition.common;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Deque;
import java.util.Objects;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/** File-related utility methods. */
public class FileUtils {

  /**
   * Shared zero-length result from the listing methods, so callers can iterate over it without a
   * null check.
   */
  public static final File[] EMPTY_FILE_ARRAY = new File[0];

  /**
   * Appended to the full absolute path, so "a.xml" is backed up as "a.xml.old" and keeps its
   * extension.
   */
  public static final String BACKUP_EXTENSION = ".old";

  public static final int DEFAULT_BUFFER_SIZE = 8192;

  /** Filter for retrieving only directories. */
  public static final FileFilter DIR_FILTER = File::isDirectory;

  /** Compare files alphabetically by name. */
  public static final Comparator<File> FILE_COMPARATOR_BY_NAME =
      (File f1, File f2) -> AlphaNumericComparator.CASE_INSENSITIVE.compare(
          f1.getName(), f2.getName());

  /** Compare files alphabetically by path. */
  public static final Comparator<File> FILE_COMPARATOR_BY_PATH =
      (File f1, File f2) -> AlphaNumericComparator.CASE_INSENSITIVE.compare(
          f1.getAbsolutePath(), f2.getAbsolutePath());

  private FileUtils() { // Do not allow construction
  }

  /**
   * Determines whether one path string lies below another, based on simple
   * string comparison using '/' as separator. Note: relative paths containing
   * ".." are not canonicalized.
   *
   * @return True if the first argument is a sub-path of the second.
   */
  public static boolean isParentPath(String path, String parent) {
    if (StringUtils.isEmpty(path) || StringUtils.isEmpty(parent)) {
      return false;
    }
    // Requiring '/' right after the prefix keeps "/data/abc" from counting as below "/data/ab".
    // The strict length test means equal strings are not sub-paths.
    return path.length() > parent.length()
        && path.startsWith(parent)
        && path.charAt(parent.length()) == '/';
  }

  /**
   * skipNulls drops null elements, so ("a", null, "b") joins to "a/b" with a '/' separator. Empty
   * strings are kept and produce a doubled separator.
   */
  private static final Joiner PATH_JOINER = Joiner.on(File.separatorChar).skipNulls();

  /** @return All non-null elements joined by the platform file separator. */
  public static String joinPaths(String... paths) {
    // Only a null array is rejected; null elements inside it are skipped.
    Objects.requireNonNull(paths);
    return PATH_JOINER.join(paths);
  }

  /**
   * Gets the last component (file/directory name) of a given path string.
   *
   * @return The last component of the path string.
   */
  public static String lastPathElement(String path) {
    // Null and "" are returned unchanged instead of going through File.
    return StringUtils.isEmpty(path) ? path : new File(path).getName();
  }

  /**
   * Deletes a regular file, never throwing an exception. Directories are not
   * deleted.
   *
   * @param file file to delete, can be {@code null}
   * @return {@code true} if the file was deleted, otherwise {@code false}
   */
  public static boolean deleteFileQuietly(File file) {
    // isFile is false for directories and for missing paths, so both return false without
    // attempting a delete.
    if (file == null || !file.isFile()) {
      return false;
    }
    return file.delete();
  }

  /**
   * Deletes a regular file, never throwing an exception. Directories are not
   * deleted.
   *
   * @param path file to delete, can be {@code null}
   * @return {@code true} if the file was deleted, otherwise {@code false}
   */
  public static boolean deleteFileQuietly(Path path) {
    return path != null && deleteFileQuietly(path.toFile());
  }

  /**
   * Renames a file, even if that involves crossing file systems. If the
   * destination file already exists, it is first deleted.
   *
   * @param srcFile the File to be renamed
   * @param dstFile the new name of the file
   * @throws NullPointerException  if source or destination is {@code null}
   * @throws IOException           if source is not a file, source cannot be read,
   *                               or error deleting destination file
   */
  public static void rename(File srcFile, File dstFile) throws IOException {
    // Delete the file if needed
    if (dstFile.exists()) {
      // A read-only destination is made writable before it is deleted. If that fails, nothing has
      // been changed yet.
      if (!dstFile.canWrite()) {
        boolean success = dstFile.setWritable(true);
        if (!success) {
          throw new IOException("Unable to overwrite read-only file: " + dstFile.getAbsolutePath());
        }
      }
      boolean success = dstFile.delete();
      if (!success) {
        throw new IOException("Error deleting file: " + dstFile.getAbsolutePath());
      }
    }
    // The assert only runs with -ea. Files.move without REPLACE_EXISTING throws
    // FileAlreadyExistsException if the destination exists again by the time of the move.
    assert !dstFile.exists();

    // Perform the move
    Files.move(srcFile.toPath(), dstFile.toPath());
  }

  /**
   * Renames a file, even if that involves crossing file systems. If the
   * destination file already exists, it is renamed with the extension ".old",
   * first deleting an existing ".old" file if present.
   *
   * @param srcFile the File to be renamed
   * @param dstFile the new name of the file
   * @throws NullPointerException  if source or destination is {@code null}
   * @throws IOException           if source is not a file, source cannot be read,
   *                               or error deleting destination file
   */
  public static void renameWithBackup(File srcFile, File dstFile) throws IOException {
    // Backup destination file if it exists
    if (dstFile.exists()) {
      if (!dstFile.canWrite()) {
        boolean success = dstFile.setWritable(true);
        if (!success) {
          throw new IOException("Unable to overwrite read-only file: " + dstFile.getAbsolutePath());
        }
      }

      // The backup name is the absolute destination path plus ".old". Any earlier backup is
      // deleted, so only one generation is kept.
      File oldDstFile = new File(dstFile.getAbsolutePath() + BACKUP_EXTENSION);
      if (oldDstFile.exists()) {
        boolean success = oldDstFile.delete();
        if (!success) {
          throw new IOException("Error deleting file " + oldDstFile.getAbsolutePath());
        }
      }
      // The old destination is moved aside rather than deleted, so if the final move fails its
      // content survives in the ".old" file.
      Files.move(dstFile.toPath(), oldDstFile.toPath());
    }
    assert !dstFile.exists();

    // Move source to destination
    Files.move(srcFile.toPath(), dstFile.toPath());
  }

  /**
   * Load properties from the specified XML file.
   * @param file XML file name
   * @return Loaded properties
   * @throws IOException  if an error occurs reading the file
   */
  public static Properties loadXmlProperties(File file) throws IOException {
    // FileInputStream throws FileNotFoundException for a missing or unreadable file. The overload
    // below closes the stream.
    return loadXmlProperties(new FileInputStream(file));
  }

  /**
   * Load properties from the specified XML file.
   * @param in XML file input stream (will be closed after loaded)
   * @return Loaded properties
   * @throws IOException  if an error occurs reading the file
   */
  public static Properties loadXmlProperties(InputStream in) throws IOException {
    try {
      Properties props = new Properties();
      // Expects the java.util.Properties XML format. Malformed content surfaces as an IOException.
      props.loadFromXML(new BufferedInputStream(in, 2048));
      return props;
    }
    finally {
      // Runs on failure too. Exceptions from closing are swallowed, so the load error is the one
      // that propagates.
      IOUtils.closeQuietly(in);
    }
  }

  /** @return The contents of the given directory, or empty list if error or not a directory. */
  public static File[] listFiles(File dir) {
    return listFiles(dir, null);
  }

  /**
   * @return The contents of the given directory, sorted by the specified
   *      comparator if given, or empty list if error or not a directory.
   */
  public static File[] listFiles(File dir, Comparator<File> cmp) {
    if (dir != null && dir.isDirectory()) {
      // File.listFiles returns null on an I/O error. This method turns that into the empty array.
      File[] list = dir.listFiles();
      if (list != null) {
        if (cmp != null) {
          // Sorts the fresh array from listFiles in place. Without a comparator the order is
          // whatever the file system returns.
          Arrays.sort(list, cmp);
        }
        return list;
      }
    }
    return EMPTY_FILE_ARRAY;
  }

  /** @return The names of the contents of a given directory , or empty list if error or not a directory. */
  public static String[] listFileNames(File dir) {
    if (dir != null && dir.isDirectory()) {
      String[] list = dir.list();
      if (list != null) {
        return list;
      }
    }
    return ArrayUtils.EMPTY_STRING_ARRAY;
  }

  /** @return Given array if not null, or empty array if null. */
  public static File[] nullToEmpty(File[] files) {
    return files == null ? EMPTY_FILE_ARRAY : files;
  }

  /** @return User working directory. */
  public static File getWorkingDir() {
    // Resolved from "user.dir" at each call.
    return new File(System.getProperty("user.dir"));
  }

  /**
   * Searches child directories recursively for the first subdirectory matching
   * the specified name.
   *
   * @param baseDir the base directory from which to search
   * @param dirName the name to match (case-sensitive)
   * @return matching directory, or null if not found
   */
  public static File findChildDirByName(File baseDir, String dirName) {
    if (StringUtils.isEmpty(dirName)) return null;
    // Breadth-first, so a shallower match is found before a deeper one. Order among siblings
    // follows listFiles.
    Deque<File> dirs = new ArrayDeque<>();
    dirs.addLast(baseDir);
    while (!dirs.isEmpty()) {
      File dir = dirs.removeFirst();
      // A base that is not a directory simply ends the search with null.
      if (!dir.isDirectory()) continue;
      File[] childDirs = dir.listFiles(DIR_FILTER);
      if (ArrayUtils.isEmpty(childDirs)) continue;
      for (File childDir : childDirs) {
        // A matching child is returned before its later siblings are queued or its own children
        // are searched.
        if (childDir.getName().equals(dirName)) {
          return childDir;
        }
        dirs.addLast(childDir);
      }
    }
    return null;
  }

  /**
   * Searches child directories recursively for the first subdirectory matching
   * the specified name.
   *
   * @param dir the directory from which to search
   * @param dirName the name to match (case-sensitive)
   * @return matching directory
   * @throws FileNotFoundException if a matching directory was not found
   */
  public static File getChildDirByName(File dir, String dirName) throws FileNotFoundException {
    File childDir = findChildDirByName(dir, dirName);
    if (childDir == null) {
      throw new FileNotFoundException(dirName);
    }
    return childDir;
  }

  /**
   * Search current and parent directories up from a given starting directory to
   * find a directory matching the specified name.
   *
   * @param dir the starting search directory
   * @param dirName the name to match (case-sensitive)
   * @return matching parent directory, or null if not found
   */
  public static File findParentDirByName(File dir, String dirName) {
    // The starting directory itself is tested first. For a relative File the walk stops at the
    // path's first component. A root's name is "", so roots never match a non-empty name.
    File parentDir = dir;
    while (parentDir != null) {
      if (parentDir.getName().equals(dirName)) {
        return parentDir;
      }
      parentDir = parentDir.getParentFile();
    }
    return null;
  }

  /**
   * Search current and parent directories up from the current working directory to
   * find a directory matching the specified name.
   *
   * @param dirName the name to match (case-sensitive)
   * @return matching parent directory
   * @throws FileNotFoundException if a matching directory was not found
   */
  public static File getParentDirByName(String dirName) throws FileNotFoundException {
    return getParentDirByName(getWorkingDir(), dirName);
  }

  /**
   * Search current and parent directories up from a given starting directory to
   * find a directory matching the specified name.
   *
   * @param dir the starting search directory
   * @param dirName the name to match (case-sensitive)
   * @return matching parent directory
   * @throws FileNotFoundException if a matching directory was not found
   */
  public static File getParentDirByName(File dir, String dirName) throws FileNotFoundException {
    File parentDir = findParentDirByName(dir, dirName);
    if (parentDir == null) {
      throw new FileNotFoundException(dirName);
    }
    return parentDir;
  }

  /**
   * Converts a path string into a {@code File} instance if the specified path
   * points to an existing directory.
   *
   * @param path a path to a directory
   * @return corresponding directory, or null if given path does not
   *         exist or is not a directory.
   */
  public static File toDir(String path) {
    if (StringUtils.isNotEmpty(path)) {
      File dir = new File(path);
      if (dir.isDirectory()) {
        return dir;
      }
    }
    return null;
  }

  /**
   * Convenience method to test if a certain file exists and is a regular file.
   *
   * @param file file to test
   * @return true if file exists; false otherwise
   */
  public static boolean isFile(File file) {
    return file != null && file.isFile();
  }

  /**
   * Checks if the specified file exists.
   *
   * @param file file to test
   * @return file if it exists
   * @throws FileNotFoundException if the file does not exist
   */
  public static File checkFileExists(File file) throws FileNotFoundException {
    if (!isFile(file)) {
      // Objects.toString turns a null file into "null", so the exception message is never null.
      throw new FileNotFoundException(Objects.toString(file));
    }
    return file;
  }

  /**
   * Checks if the specified files exist.
   *
   * @param files files to test
   * @throws FileNotFoundException if any file does not exist
   */
  public static void checkFilesExist(File...files) throws FileNotFoundException {
    // A null or empty array passes. The first missing file throws, and later ones are not checked.
    if (ArrayUtils.isNotEmpty(files)) {
      for (File file : files) {
        checkFileExists(file);
      }
    }
  }

  /**
   * Tests if the specified file is an existing directory.
   *
   * @param dir directory to test
   * @return {@code true} if the specified file is an existing directory
   */
  public static boolean isDirectory(File dir) {
    return dir != null && dir.isDirectory();
  }

  /**
   * Checks if the specified directory exists and is actually a directory.
   *
   * @param dir directory to test
   * @return the specified directory if it exists and is a directory
   * @throws FileNotFoundException if the directory does not exist
   */
  public static File checkDirExists(File dir) throws FileNotFoundException {
    if (!isDirectory(dir)) {
      throw new FileNotFoundException(Objects.toString(dir));
    }
    return dir;
  }

  /**
   * Creates a directory and subdirectories for each of the given directories
   * if they do not already exist.
   *
   * @param dirs directories to create
   * @throws IOException if there is an error creating a directory
   */
  public static void mkdirs(File... dirs) throws IOException {
    for (File dir : dirs) {
      if (dir != null) {
        // Starting at true means an existing path is only checked for being a directory, so an
        // existing regular file still throws.
        boolean created = true;
        if (!dir.exists()) {
          created = dir.mkdirs();
        }
        if (!created || !dir.isDirectory()) {
          throw new IOException("Error creating dir: " + dir.getAbsolutePath());
        }
      }
    }
  }

  /**
   * If a directory exists with the given name, return the File associated with
   * that directory; otherwise, try to create a directory if the create argument
   * is specified.
   */
  public static File ensureDir(String path, boolean create) {
    if (StringUtils.isNotEmpty(path)) {
      // "~/" is expanded before the directory test.
      File dir = new File(resolveHomeDir(path));
      if (dir.isDirectory()) {
        return dir;
      }
      else if (create && dir.mkdirs()) {
        return dir;
      }
    }
    return null;
  }

  /** Replaces a leading "~/" with the user home directory. */
  public static String resolveHomeDir(String path) {
    if (path != null && path.startsWith("~/")) {
      // emptyToNull makes "~/" on its own yield just the home directory instead of home plus a
      // trailing separator. "~/x" becomes home + separator + "x".
      return joinPaths(System.getProperty("user.home"),
          Strings.emptyToNull(path.substring(2)));
    }
    return path;
  }

  /**
   * Opens an input stream for the passed file object, using a buffered input
   * stream and a buffer of 8kb.
   */
  public static InputStream openBufferedInputStream(File f) throws IOException {
    return openBufferedInputStream(f, DEFAULT_BUFFER_SIZE);
  }

  /**
   * Opens an input stream for the passed file object, using a buffered input
   * stream and the given buffer size.
   */
  public static InputStream openBufferedInputStream(File f, int bufferSize) throws IOException {
    return new BufferedInputStream(new FileInputStream(f), bufferSize);
  }

  /** @return UTF-8 reader instance for the given file */
  public static Reader openUtf8Reader(File f) throws FileNotFoundException {
    return openReader(f, StandardCharsets.UTF_8);
  }

  /** @return Reader instance for the given file and charset. */
  public static Reader openReader(File f, Charset c) throws FileNotFoundException {
    // Not buffered; wrap the reader when reading small pieces.
    return new InputStreamReader(new FileInputStream(f), c);
  }

  /** @return UTF-8 writer instance for the given file */
  public static Writer openUtf8Writer(File f) throws FileNotFoundException {
    return openWriter(f, StandardCharsets.UTF_8);
  }

  /** @return Writer instance for the given file and charset set. */
  public static Writer openWriter(File f, Charset c) throws FileNotFoundException {
    // FileOutputStream truncates an existing file; it does not append.
    return new OutputStreamWriter(new FileOutputStream(f), c);
  }

  /** Converts the given File object into a Java URL */
  public static URL toUrl(File file) throws MalformedURLException {
    return file.toURI().toURL();
  }

  /** @return True if the given directory contains contents. */
  public static boolean isNonEmptyGitDir(File dir) {
    String[] fileNames = listFileNames(dir);
    /* Note: This is very rough heuristic; i.e., considers a non-empty git dir as one
     * containing 2 or more entries or single entry that is not ".gitignore"
     */
    return fileNames.length >= 2
        || (fileNames.length == 1 && !".gitignore".equals(fileNames[0]));
  }

  /** Removes the last extension, unless the dot is the first or last character. */
  public static String trimExtension(String name) {
    if (name != null) {
      int index = name.lastIndexOf('.');
      // "a.tar.gz" gives "a.tar". ".bashrc" and "name." are returned unchanged because their dot
      // is first or last.
      if (index > 0 && index < name.length() - 1) {
        return name.substring(0, index);
      }
    }
    return name;
  }

  /**
   * Find the maximum-sized file in a collection.
   *
   * @param files collection of files
   * @return file with the maximum size
   */
  public static File maxSize(File... files) {
    if (files == null || files.length == 0) {
      return null;
    }
    // Only a strictly larger length replaces the current file, so the first of equal maximums
    // wins. length() is 0 for a missing file.
    File maxFile = files[0];
    long maxSize = maxFile.length();
    for (int i = 1, len = files.length; i < len; i++) {
      if (files[i].length() > maxSize) {
        maxFile = files[i];
        maxSize = maxFile.length();
      }
    }
    return maxFile;
  }
}
