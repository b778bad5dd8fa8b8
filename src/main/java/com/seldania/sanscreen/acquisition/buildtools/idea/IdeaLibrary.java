/*
 * Models a named project library as a set of JAR files keyed by file name. addJar rejects anything
 * that is not a file, and a second JAR with a name already in use, and stores the canonical file.
 * contains checks only the name. Equality and hash code use the name alone, and ordering uses
 * AlphaNumericComparator.CASE_INSENSITIVE on the name.
 */
package com.seldania.sanscreen.acquisition.buildtools.idea;

import com.google.common.collect.Iterables;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * This class represents an IDEA library made of JAR files, for example "AU-LIBS".
 */
public class IdeaLibrary implements Comparable<IdeaLibrary> {
    /** The name of the "AU-LIBS" library. */
    public static final String AU_LIBRARY_NAME = "AU-LIBS";

    private final String name;
    /**
     * Holds at most one JAR per file name; getJars iterates in HashMap order, which is not fixed.
     */
    private final Map<String, File> jarFiles = new HashMap<>(16); //key = jar file name

    public IdeaLibrary(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** @return true iff the library is "AU-LIBS" */
    public boolean isAuLibrary() {
        return AU_LIBRARY_NAME.equals(name);
    }

    public Iterable<File> getJars() {
        return Iterables.unmodifiableIterable(jarFiles.values());
    }

    public void addJar(File jarFile) throws IOException {
        Objects.requireNonNull(jarFile);
        if (!jarFile.isFile()) {
            throw new IdeaConfigException("Not a file: " + jarFile.getAbsolutePath());
        }
        String jarFileName = jarFile.getName();
        // The duplicate check uses the name only, so lib/a.jar and other/a.jar conflict, and the
        // message lists both paths.
        if (jarFiles.containsKey(jarFileName)) {
            throw new IdeaConfigException("Duplicate jar file names in library " + getName() + ":\n" +
                    jarFile.getAbsolutePath() + "\n" + jarFiles.get(jarFileName).getAbsolutePath());
        }
        // getCanonicalFile may throw IOException, and the stored File can differ in form from the
        // one passed in.
        jarFiles.put(jarFileName, jarFile.getCanonicalFile());
    }

    public boolean contains(String jarFileName) {
        return jarFiles.containsKey(jarFileName);
    }

    public boolean contains(File jarFile) {
        return contains(jarFile.getName());
    }

    @Override public String toString() {
        return name + jarFiles.keySet();
    }

    @Override public int hashCode() {
        return name.hashCode();
    }

    /**
     * Libraries with the same name are equal even if their JARs differ, so a set keeps only the
     * first one added.
     */
    @Override public boolean equals(Object obj) {
        return obj instanceof IdeaLibrary &&
                name.equals(((IdeaLibrary) obj).name);
    }

    @Override public int compareTo(IdeaLibrary other) {
        return AlphaNumericComparator.CASE_INSENSITIVE.compare(name, other.name);
    }
}
