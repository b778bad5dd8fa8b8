/*
 * Gathers static helpers for paths, files and directories: string path tests and joins, quiet
 * deletes, and renames that overwrite the target, optionally keeping a .old backup. It also lists
 * directories without ever returning null, searches for a named directory below or above a start
 * point, offers checks that throw FileNotFoundException, and opens buffered and charset streams.
 * Many helpers treat null or a missing file as an empty or negative result, while the check and
 * get variants throw instead. The two comparators at the end sort listings by name or by absolute
 * path without regard to case.
 */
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

/**
 * Static functions relating to general files.
 *
 */
public class FileUtils {
	
	private FileUtils() {
		// Hide constructor
	}
	
	public static final File[] EMPTY_FILE_ARRAY = new File[0];
	
	public static final String BACKUP_EXTENSION = ".old";

	public static boolean isParentPath(String path, String parent) {
		if (StringUtils.isEmpty(path) || StringUtils.isEmpty(parent)) {
			return false;
		}
		// Requires a '/' right after the parent, so "/a/bc" is not under "/a", and a path equal to
		// the parent is not its own child.
		return (path.length() > parent.length()) && path.startsWith(parent) && (path.charAt(parent.length()) == '/');
	}
	
	/**
	 * Null parts are dropped, which resolveHomeDir relies on.
	 */
	private static final Joiner PATH_JOINER = Joiner.on(File.separatorChar).skipNulls();
	public static String joinPaths(String...paths) {
		Objects.requireNonNull(paths);
		return PATH_JOINER.join(paths);
	}
	
	public static String lastPathElement(String path) {
		return StringUtils.isEmpty(path) ? path : new File(path).getName();
	}
	
	/**
	 * ATTENTION: will silently fail to delete any file (or {@code null})!
	 * WARNING: Use this method only if you don't care that the file was not deleted!
	 */
	public static boolean deleteFileQuietly(File file) {
		// Directories and missing files are left alone and give false.
		if (file != null && file.isFile()) {
			return file.delete();
		}
		return false;
	}
	
	public static boolean deleteFileQuietly(Path path) {
		return (path != null) && deleteFileQuietly(path.toFile());
	};

	/**
	 * Rename (move) a file, making sure to overwrite any destination file if necessary.
	 *
	 * @param srcFile - source file path
	 * @param dstFile - destination file path
	 *
	 * @throws IOException
	 */
	public static void rename(File srcFile, File dstFile) throws IOException {

		if (dstFile.exists()) {
			if (!dstFile.canWrite()) {
				boolean success = dstFile.setWritable(true);
				if (!success) {
					throw new IOException("Unable to overwrite read-only file: " + dstFile.getAbsolutePath());
				}
			}

			// The target is removed first because Files.move without options fails when the target
			// exists.
			boolean success = dstFile.delete();
			if (!success) {
				throw new IOException("Error deleting file: " + dstFile.getAbsolutePath());
			}
		}

		assert !dstFile.exists();
		Files.move(srcFile.toPath(), dstFile.toPath());
	}
	
	/**
	 * Rename (move) a file, making sure to overwrite any destination file if
	 * necessary.<br>
	 * The old destination file will be overwritten and saved with ".old"
	 * extension
	 *
	 * @param srcFile - source file path
	 * @param dstFile - destination file path
	 *
	 * @throws IOException
	 */
	public static void renameWithBackup(File srcFile, File dstFile) throws IOException {

		if (dstFile.exists()) {
			if (!dstFile.canWrite()) {
				boolean success = dstFile.setWritable(true);
				if (!success) {
					throw new IOException("Unable to overwrite read-only file: " + dstFile.getAbsolutePath());
				}
			}

			// e.g. data.xml is kept as data.xml.old. An earlier backup is deleted first, since the
			// move onto it would fail if it still existed.
			File oldDstFile = new File(dstFile.getAbsolutePath() + BACKUP_EXTENSION);

			if (oldDstFile.exists()) {
				boolean success = oldDstFile.delete();
				if (!success) {
					throw new IOException("Error deleting file " + oldDstFile.getAbsolutePath());
				}
			}

			Files.move(dstFile.toPath(), oldDstFile.toPath());
		}

		assert !dstFile.exists();
		Files.move(srcFile.toPath(), dstFile.toPath());
	}

	public static Properties loadXmlProperties(File file) throws IOException {
		// The stream opened here is closed by the overload below.
		return loadXmlProperties(new FileInputStream(file));
	}

	public static Properties loadXmlProperties(InputStream in) throws IOException {
		try {
			Properties props = new Properties();
			props.loadFromXML(new BufferedInputStream(in, 2048));
			return props;
		} finally {
			// Closed even when loading fails, so a caller must not reuse the stream it passed in.
			IOUtils.closeQuietly(in);
		}
	}

	public static File[] listFiles(File dir) {
		return listFiles(dir, null);
	}

	public static File[] listFiles(File dir, Comparator<File> cmp) {
		if (dir == null || !dir.isDirectory()) {
			return EMPTY_FILE_ARRAY;
		}
		File[] list = dir.listFiles();
		// listFiles can still return null after the directory check, e.g. on an I/O error.
		if (list == null) {
			return EMPTY_FILE_ARRAY;
		}
		if (cmp != null) {
			// Sorts the fresh array in place.
			Arrays.sort(list, cmp);
		}
		return list;
	}
	
	public static String[] listFileNames(File dir) {
		if (dir == null || !dir.isDirectory()) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		String[] list = dir.list();
		if (list == null) {
			return ArrayUtils.EMPTY_STRING_ARRAY;
		}
		return list;
	}

	public static File[] nullToEmpty(File[] files) {
		return files == null ? EMPTY_FILE_ARRAY : files;
	}

	public static File getWorkingDir() {
		return new File(System.getProperty("user.dir"));
	}

	public static final FileFilter DIR_FILTER = File::isDirectory;
	
	/**
	 * Searches breadth first below baseDir, so the match nearest to it wins, and among siblings
	 * the first one in listing order wins. baseDir itself is never matched by name.
	 */
	public static File findChildDirByName(File baseDir, String dirName) {
		if (StringUtils.isEmpty(dirName)) {
			return null;
		}
		Deque<File> dirs = new ArrayDeque<>();
		dirs.addLast(baseDir);
		while (! dirs.isEmpty()) {
			File dir = dirs.removeFirst();
			if (! dir.isDirectory()) {
				continue;
			}
			File[] childDirs = dir.listFiles(DIR_FILTER);
			if (ArrayUtils.isEmpty(childDirs)) {
				continue;
			}
			for (File childDir : childDirs) {
				// Each child's name is tested before it is queued, and queued dirs have their own
				// subdirectories searched later.
				if (childDir.getName().equals(dirName)) {
					return childDir;
				}
				dirs.addLast(childDir);
			}
		}
		return null;
	}

	public static File getChildDirByName(File dir, String dirName) throws FileNotFoundException {
		File childDir = findChildDirByName(dir, dirName);
		if (childDir != null) {
			return childDir;
		} else {
			throw new FileNotFoundException(dirName);
		}
	}
	
	/**
	 * Climbs from dir itself through each parent, so dir is returned when its own name matches;
	 * null means no ancestor matched.
	 */
	public static File findParentDirByName(File dir, String dirName) {
		File parentDir = dir;
		while (parentDir != null) {
			if (parentDir.getName().equals(dirName)) {
				return parentDir;
			}
			parentDir = parentDir.getParentFile();
		}
		return null;
	}
	
	public static File getParentDirByName(String dirName) throws FileNotFoundException {
		return getParentDirByName(FileUtils.getWorkingDir(), dirName);
	}

	public static File getParentDirByName(File dir, String dirName) throws FileNotFoundException {
		File parentDir = findParentDirByName(dir, dirName);
		if (parentDir != null) {
			return parentDir;
		} else {
			throw new FileNotFoundException(dirName);
		}
	}

	/**
	 * Returns a valid directory file for given path.
	 * Or {@code null} for empty/nonexistent directory.
	 * @param path dir path
	 * @return the dir file
	 */
	public static File toDir(String path) {
		File dir;
		if (StringUtils.isNotEmpty(path) && (dir = new File(path)).isDirectory()) {
			return dir;
		} else {
			return null;
		}
	}

	public static boolean isFile(File file) {
		return (file != null) && file.isFile();
	}
	
	public static File checkFileExists(File file) throws FileNotFoundException {
		if (isFile(file)) {
			return file;
		}
		throw new FileNotFoundException(Objects.toString(file));
	}
	
	public static void checkFilesExist(File...files) throws FileNotFoundException {
		if (ArrayUtils.isNotEmpty(files)) {
			for (File file : files) {
				checkFileExists(file);
			}
		}
	}
	
	public static boolean isDirectory(File dir) {
		return (dir != null) && dir.isDirectory();
	}

	public static File checkDirExists(File dir) throws FileNotFoundException {
		if (isDirectory(dir)) {
			return dir;
		}
		throw new FileNotFoundException(Objects.toString(dir));
	}
	
	public static void mkdirs(File... dirs) throws IOException {
		for (File dir : dirs) {
			if (dir == null) {
				continue;
			}
			boolean created = true;
			if (! dir.exists()) {
				created = dir.mkdirs();
			}
			// Fails when the dirs could not be made, or when the path already exists as a plain
			// file; null entries are skipped above.
			if ((! created) || (! dir.isDirectory())) {
				throw new IOException("Error creating dir: " + dir.getAbsolutePath());
			}
		}
	}
	
	public static File existingDir(String path) {
		File dir;
		// Unlike toDir, a leading "~/" is expanded first.
		if (StringUtils.isNotEmpty(path) && (dir = new File(resolveHomeDir(path))).isDirectory()) {
			return dir;
		} else {
			return null;
		}
	}
	
	public static String resolveHomeDir(String path) {
		// e.g. "~/data" becomes user.home joined with data. For "~/" alone the empty rest becomes
		// null and is skipped by the joiner, giving the home dir itself. Other paths, including
		// "~user/...", are returned unchanged.
		return (path != null) && path.startsWith("~/") 
				? joinPaths(System.getProperty("user.home"), Strings.emptyToNull(path.substring(2)))
				: path;
	}

	public static final int DEFAULT_BUFFER_SIZE = 8192;
	
	public static InputStream openBufferedInputStream(File f) throws IOException {
		return openBufferedInputStream(f, DEFAULT_BUFFER_SIZE);
	}
	
	public static InputStream openBufferedInputStream(File f, int bufferSize) throws IOException {
		return new BufferedInputStream(new FileInputStream(f), bufferSize);
	}
	
	public static Reader openUtf8Reader(File f) throws FileNotFoundException {
		return openReader(f, StandardCharsets.UTF_8);
	}
	
	public static Reader openReader(File f, Charset c) throws FileNotFoundException {
		return new InputStreamReader(new FileInputStream(f), c);
	}
	
	public static Writer openUtf8Writer(File f) throws FileNotFoundException {
		return openWriter(f, StandardCharsets.UTF_8);
	}

	public static Writer openWriter(File f, Charset c) throws FileNotFoundException {
		return new OutputStreamWriter(new FileOutputStream(f), c);
	}

	public static URL toUrl(File file) throws MalformedURLException {
		return file.toURI().toURL();
	}
	
	public static boolean isNonEmptyGitDir(File dir) {
		String[] fileNames = listFileNames(dir);
		// True with two or more entries, or with one entry other than .gitignore; an empty dir, a
		// dir holding only .gitignore, or a non-directory counts as empty.
		return (fileNames.length >= 2) || ((fileNames.length == 1) && (! ".gitignore".equals(fileNames[0])));
	}
	
	/**
	 * @return the file name without the extension
	 * 			or the full name if it does not contain the extension 
	 */
	public static String trimExtension(String name) {
		if (name != null) {
			int index = name.lastIndexOf('.');
			// A dot at the start or end is not an extension: ".bashrc" and "name." come back
			// whole, while "a.b.txt" gives "a.b".
			if ((index > 0) && (index < (name.length() - 1))) {
				return name.substring(0, index);
			}
		}
		return name;
	}

	/**
	 * @return the file with the greatest size
	 */
	public static File maxSize(File...files) {
		if (files == null || files.length == 0) {
			return null;
		}
		File maxFile = files[0];
		long maxSize = maxFile.length();
		for (int i = 1, len = files.length; i < len; ++i) {
			// The comparison is strict, so on a tie the earlier file is kept; a missing file
			// reports length 0.
			if (files[i].length() > maxSize) {
				maxFile = files[i];
				maxSize = maxFile.length();
			}
		}
		return maxFile;
	}

	/**
	 * Both compare with AlphaNumericComparator.CASE_INSENSITIVE, one on the simple name and one on
	 * the absolute path.
	 */
	public static final Comparator<File> FILE_COMPARATOR_BY_NAME = (f1, f2) -> AlphaNumericComparator.CASE_INSENSITIVE.compare(f1.getName(), f2.getName());
	public static final Comparator<File> FILE_COMPARATOR_BY_PATH = (f1, f2) -> AlphaNumericComparator.CASE_INSENSITIVE.compare(f1.getAbsolutePath(), f2.getAbsolutePath());
}
