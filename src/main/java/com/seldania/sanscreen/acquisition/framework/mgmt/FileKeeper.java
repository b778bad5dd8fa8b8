package com.seldania.sanscreen.acquisition.framework.mgmt;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * <p>
 * Implements a "file keeper" for directories. <br>
 * Each kept directory has a special file named .keep, which lists the names of the
 * files/directories in it that must be preserved. So basically
 * FileKeeper protects the registered files from being removed.
 *
 */
public class FileKeeper {

    /**
     * For each kept file/directory the name of this file
     * should be registered to the .keep file of its parent directory
     */
    private static final String KEEPER_FILE = ".keep";

    /**
     * Rejects a null path, a missing path or a non-directory with IllegalArgumentException. Every
     * public method reaches this check before it reads or writes a .keep file.
     */
    private static void checkPathValidity(File path)
                    throws IllegalArgumentException {
        if (path == null) {
            throw new IllegalArgumentException(
                            "\"File path\" cannot be null.");
        } else if (!path.exists()) {
            throw new IllegalArgumentException(path
                            + " does not exist.");
        } else if (!path.isDirectory()) {
            throw new IllegalArgumentException(path
                            + " is not a directory.");
        }
    }

    private static void checkNameNotNull(String name)
                    throws IllegalArgumentException {
        if (name == null) {
            throw new IllegalArgumentException(
                            "\"String name\" cannot be null.");
        }
    }

    /**
     * The .keep file is read as UTF-8 with one name per line. Blank lines are skipped, whitespace
     * is trimmed and duplicates collapse, so the lines "a", "  a " and "" give {"a"}.
     */
    private static Set<String> getRegisteredNamesFromFile(File file)
                    throws IOException {
        Set<String> names = new HashSet<String>();
        List<String> lines = FileUtils.readLines(file, "utf-8");
        for (String line : lines) {
            if (StringUtils.isNotBlank(line)) {
                names.add(line.trim());
            }
        }
        return names;
    }

    /**
     * Returns null when the directory has no .keep file. That is distinct from an empty set, which
     * means a .keep file exists but holds only blank lines. Callers must check for null.
     */
    private static Set<String> getRegisteredNamesFromPath(File path)
                    throws IllegalArgumentException, IOException {
        checkPathValidity(path);
        File keeperFile = new File(path, KEEPER_FILE);
        if (!keeperFile.isFile()) {
            return null;
        } else {
            return getRegisteredNamesFromFile(keeperFile);
        }
    }

    /**
     * Checks if there is a matched registered file.
     *
     * @param path
     *          the file path, not null, must be a directory
     * @param name
     *          the name to match in file path
     * @return true if there is a match
     * @throws IllegalArgumentException
     *           if the path does not exist or is not a dir
     */
    public static synchronized boolean isRegistered(File path, String name)
                    throws IllegalArgumentException, IOException {
        checkNameNotNull(name);

        Set<String> registered = getRegisteredNamesFromPath(path);
        // Trimmed to match the trimmed entries read from the file, so " x " matches a stored "x".
        name = name.trim();
        if (registered != null) {
            return registered.contains(name);
        }

        return false;
    }

    /**
     * Checks whether the .keep file under the given path is missing or has no non-blank entries.
     *
     * @param path
     *          the file path, not null, must be a directory
     * @return true if nothing is registered under the path
     * @throws IllegalArgumentException
     *           if the path does not exist or is not a dir
     */
    public static synchronized boolean isBlank(File path)
                    throws IllegalArgumentException, IOException {
        checkPathValidity(path);

        File keeperFile = new File(path, KEEPER_FILE);
        if (!keeperFile.exists()) {
            return true;
        }

        List<String> lines = FileUtils.readLines(keeperFile, "utf-8");
        for (String line : lines) {
            if (StringUtils.isNotBlank(line)) {
                return false;
            }
        }

        return true;
    }

    /**
     * Add a name to the .keep file under given path.
     *
     * @param path
     *          the file path, not null, must be a directory
     * @param name
     *          the name to register in file path
     * @param ancestorPath
     *          the ancestor path must be part of <code>path</code>, if this param is not null
     *          then the method will recursively register all files from the <code>path</code>
     *          onwards until it reaches the ancestor path, e.g.
     *          registerFile(X/2/6, name, X) registers name to X/2/6/.keep, 6 to X/2/.keep and 2 to X/.keep
     * @throws IllegalArgumentException
     *           if the path does not exist or is not a dir
     */
    public static synchronized void registerFile(File path, String name, File ancestorPath)
                    throws IllegalArgumentException, IOException {
        checkNameNotNull(name);

        // Checked before anything is written, so a wrong ancestor leaves every .keep file
        // untouched. A null path passes this check and fails in getRegisteredNamesFromPath
        // instead.
        if (path != null && ancestorPath != null && !path.getAbsolutePath().startsWith(ancestorPath.getAbsolutePath())) {
            throw new IllegalArgumentException(
                            "\"File ancestorPath\" provided is not the ancestor of \"File path\".");
        }

        Set<String> registered = getRegisteredNamesFromPath(path);
        if (registered == null) {
            registered = new HashSet<String>();
        }

        registered.add(name.trim());
        File keeperFile = new File(path, KEEPER_FILE);
        // The whole file is rewritten from the set. Earlier entries survive because the set was
        // loaded first, but line order is not kept because the set is a HashSet.
        FileUtils.writeLines(keeperFile, "utf-8", registered);

        // register "path" itself in its parent, up to the ancestor
        if (ancestorPath != null && !ancestorPath.equals(path)) {
            // Each level writes its own .keep and then registers its directory name in the parent.
            // The recursion stops when path equals ancestorPath. With a null ancestorPath only one
            // level is written.
            registerFile(path.getParentFile(), path.getName(), ancestorPath);
        }
    }

    /**
     * Remove a name from the .keep file under given path. The parent folder will be
     * recursively unregistered if all usage files are removed
     *
     * @param path
     *          the file path, not null, must be a directory
     * @param name
     *          the name to remove in file path
     * @throws IllegalArgumentException
     *           if the path does not exist or is not a dir
     */
    public static synchronized void unregisterFile(File path, String name, File ancestorPath)
                    throws IllegalArgumentException, IOException {
        checkNameNotNull(name);
        checkPathValidity(path);

        if (ancestorPath != null && !path.getAbsolutePath().startsWith(ancestorPath.getAbsolutePath())) {
            throw new IllegalArgumentException(
                            "\"File ancestorPath\" given is not the ancestor of \"File path\".");
        }

        // Besides removing the name, this drops entries whose files no longer exist under path.
        Set<String> registered = removeAndRefine(path, name.trim());
        if (registered != null) {
            File keeperFile = new File(path, KEEPER_FILE);
            // While any entry remains, the trimmed list is written back and the parents stay
            // registered.
            if (registered.size() > 0) {
                FileUtils.writeLines(keeperFile, "utf-8", registered);
            } else {
                // The .keep file is deleted instead of being left empty. The climb to the parent
                // happens only here, so a parent keeps its entry while any sibling entry survives.
                FileUtils.forceDelete(keeperFile);
                // nothing is kept in "path" anymore, so unregister it from its parent
                if (ancestorPath != null && !ancestorPath.equals(path)) {
                    unregisterFile(path.getParentFile(), path.getName(), ancestorPath);
                }
            }
        }
    }

    /**
     * Does not write anything. Returns null when there is no .keep file. Otherwise returns the
     * registered set without nameToRemove and without names whose file under path has disappeared.
     */
    private static Set<String> removeAndRefine(File path, String nameToRemove)
                    throws IOException {
        Set<String> names = getRegisteredNamesFromPath(path);
        if (names != null) {
            names.remove(nameToRemove);

            // the loop is to check for deleted users
            for (Iterator<String> iterator = names.iterator(); iterator.hasNext();) {
                String name = iterator.next();
                File dir = new File(path, name);
                if (!dir.exists()) {
                    iterator.remove();
                }
            }
        }
        return names;
    }

    /**
     * Clears the dir with no time limit. It equals to calling clearDir with time equals to Long.MAX_VALUE
     */
    public static synchronized void clearDir(File path)
                    throws IllegalArgumentException, IOException {
        // Every real timestamp is below Long.MAX_VALUE, so age never protects a file here.
        clearDir(path, Long.MAX_VALUE);
    }

    /**
     * Delete everything in path except registered files/directories. That is,
     * a file can be deleted if
     * <ol>
     * <li>the last modified time stamp is older than time, and
     * <li>the file is not registered
     * </ol>
     * Registered directories are cleared recursively.
     * Note the difference between deleteDir and clearDir. The latter is to
     * preserve the path after everything under it is cleared.
     *
     * @param path
     *          the path, not null, must be a directory, path itself will
     *          always stay
     * @param time
     *          the deadline in milliseconds, files not older than this time should not be removed
     * @throws IllegalArgumentException
     *           if the path is null, does not exist or is not a dir
     */
    public static synchronized void clearDir(File path, long time)
                    throws IllegalArgumentException, IOException {
        // This also validates path, so a null, missing or non-directory path throws before
        // listFiles is called.
        Set<String> registered = getRegisteredNamesFromPath(path);
        File[] files = path.listFiles();
        IOException e = null;
        for (File file : files) {
            try {
                // Entries modified at or after time are left alone, whether registered or not.
                if (file.lastModified() < time) {
                    if (registered != null && registered.contains(file.getName())) {
                        if (file.isDirectory()) {
                            // Registered subdirectories are cleared with no age limit, not with
                            // the caller's time.
                            clearDir(file);
                        }
                    } else { // files that are not registered are eraseable
                        // The .keep file itself is never deleted, so the registrations outlive the
                        // clearing.
                        if (!file.getName().equals(KEEPER_FILE)) {
                            FileUtils.forceDelete(file);
                        }
                    }
                }
            } catch (IOException latest) {
                // Only the last IOException is kept. The loop carries on, so one failing entry
                // does not stop the rest from being deleted.
                e = latest;
            }
        }

        // IO Exception is blocked until all other files are removed.
        if (e != null) {
            throw e;
        }
    }

    /**
     * Deletes the dir with no time limit. It equals to calling deleteDir with time equals to Long.MAX_VALUE
     */
    public static synchronized void deleteDir(File path)
                    throws IllegalArgumentException, IOException {
        deleteDir(path, Long.MAX_VALUE);
    }

    /**
     * Delete everything in path except registered files/directories. That is,
     * a file can be deleted if
     * <ol>
     * <li>the last modified time stamp is older than time, and
     * <li>the file is not registered
     * </ol>
     * Registered directories are cleared recursively. If nothing had to be kept,
     * path itself (including its .keep file) is deleted as well.
     *
     * @param path
     *          the dir that we target to delete
     * @param time
     *          the deadline in milliseconds, files not older than this time should not be removed
     * @throws IllegalArgumentException
     *           if the path is null, does not exist or is not a dir
     */
    public static synchronized void deleteDir(File path, long time)
                    throws IllegalArgumentException, IOException {
        Set<String> registered = getRegisteredNamesFromPath(path);
        // The directory can only be removed if nothing is registered in it. Any registered or
        // too-recent entry found below clears this flag.
        boolean deletable = registered == null || registered.size() == 0;

        File[] files = path.listFiles();

        // exception thrown are stored until all eraseable files are removed
        IOException e = null;
        for (File file : files) {
            try {
                if (file.lastModified() < time) {
                    if (registered != null && registered.contains(file.getName())) {
                        deletable = false;
                        if (file.isDirectory()) {
                            clearDir(file);
                        }
                    } else { // files that are not registered are eraseable
                        if (!file.getName().equals(KEEPER_FILE)) {
                            FileUtils.forceDelete(file);
                        }
                    }
                } else {
                    // not older than time, cannot be deleted
                    deletable = false;
                }
            } catch (IOException latest) {
                e = latest;
            }
        }

        // IO Exception is blocked until all other files are removed.
        if (e != null) {
            throw e;
        }

        if (deletable) {
            // This also removes the remaining .keep file. It is not reached if any deletion threw.
            FileUtils.forceDelete(path);
        }
    }
}
