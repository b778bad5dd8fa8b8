package com.seldania.sanscreen.acquisition.buildtools.idea;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.seldania.sanscreen.acquisition.common.AlphaNumericComparator;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

/**
 * This class represents an IDEA module with its source folders and its module, JAR and library dependencies.
 */
public class IdeaModule implements Comparable<IdeaModule> {
    /** Orders modules by name. */
    public static final Comparator<IdeaModule> COMPARATOR_BY_NAME = (m1, m2) -> AlphaNumericComparator.CASE_INSENSITIVE.compare(m1.getName(), m2.getName());

    /** The build file name. */
    public static final String BUILD_FILE_NAME = "build.xml";

    /**
     * Data source modules named here are excluded by isDeployed.
     */
    private static final Set<String> NON_DEPLOYED_DATA_SOURCES = ImmutableSet.of("process_framework_tester");

    private final String name;
    private final File dir;
    private final Set<IdeaModule> prodModuleDependencies = new HashSet<>(16);
    private final Set<IdeaModule> testModuleDependencies = new HashSet<>(16);
    private final Set<File> prodJarDependencies = new HashSet<>(16);
    private final Set<File> testJarDependencies = new HashSet<>(16);
    private final Set<IdeaLibrary> prodLibraryDependencies = new HashSet<>(16);
    private final Set<IdeaLibrary> testLibraryDependencies = new HashSet<>(16);
    private final Set<File> prodSourceDirs = new LinkedHashSet<>(16);
    private final Set<File> prodResourceDirs = new LinkedHashSet<>(16);
    private final Set<File> testSourceDirs = new LinkedHashSet<>(16);
    private final Set<File> testResourceDirs = new LinkedHashSet<>(16);
    /**
     * -1 means "not computed yet". getLevel fills it in once and then caches it.
     */
    private int level = -1;
    private String customerFacingName;

    /**
     * @param name the module name
     * @param dir the module directory
     */
    public IdeaModule(String name, File dir) {
        this.name = Objects.requireNonNull(name);
        this.dir = Objects.requireNonNull(dir);
        if (!name.equals(dir.getName())) {
            throw new IdeaConfigException("Misnamed module '" + name + "'. Expected name '" + dir.getName() + "' instead.");
        }
    }

    public String getName() {
        return name;
    }

    /**
     * @param customerFacingName the customer facing name that is displayed instead of the {@code name}
     */
    public void setCustomerFacingName(String customerFacingName) {
        this.customerFacingName = customerFacingName;
    }

    /**
     * Returns the name to be displayed to the customer, either the {@code name} or the explicitly set
     * {@link #setCustomerFacingName(String) customer facing name}.
     */
    public String getCustomerFacingName() {
        // A null, empty or whitespace-only customer facing name falls back to the module name.
        return StringUtils.isBlank(customerFacingName) ? name : customerFacingName;
    }

    /** Returns the dependency level relative to other modules. */
    public int getLevel() {
        if (level == -1) //recursive calculation only once
        {
            int maxLevel = -1;
            for (IdeaModule dependency : Iterables.concat(prodModuleDependencies, testModuleDependencies)) {
                maxLevel = Math.max(maxLevel, dependency.getLevel());
            }
            level = maxLevel + 1;
        }
        return level;
    }

    public File getImlFile() {
        return new File(dir, name + ".iml");
    }

    public File getDir() {
        return dir;
    }

    public File getBuildFile() {
        return new File(getDir(), BUILD_FILE_NAME);
    }

    /** Adds a production source "src" folder. */
    public void addProdSourceDir(File dir) throws IOException {
        addDir(prodSourceDirs, dir);
    }

    /** Adds a production source "resources" folder. */
    public void addProdResourceDir(File dir) throws IOException {
        addDir(prodResourceDirs, dir);
    }

    /** Adds a test source "src" folder. */
    public void addTestSourceDir(File dir) throws IOException {
        addDir(testSourceDirs, dir);
    }

    /** Adds a test source "resources" folder. */
    public void addTestResourceDir(File dir) throws IOException {
        addDir(testResourceDirs, dir);
    }

    /**
     * Only existing directories are accepted. They are stored canonically, and the LinkedHashSet
     * keeps insertion order while dropping the same directory added twice.
     */
    private static void addDir(Set<File> dirs, File dir) throws IOException {
        if (dir != null && dir.isDirectory()) {
            dirs.add(dir.getCanonicalFile());
        }
        else {
            throw new IdeaConfigException("Invalid dir: " + dir);
        }
    }

    /** Returns the production source "src" folders. */
    public Iterable<File> getProdSourceDirs() {
        return prodSourceDirs;
    }

    /** Returns the production source "resources" folders. */
    public Iterable<File> getProdResourceDirs() {
        return prodResourceDirs;
    }

    /** Returns the test source "src" folders. */
    public Iterable<File> getTestSourceDirs() {
        return testSourceDirs;
    }

    /** Returns the test source "resources" folders. */
    public Iterable<File> getTestResourceDirs() {
        return testResourceDirs;
    }

    /**
     * Returns all dependent production modules, including this module.
     *
     * @return the list of all module dependencies, including this module.
     */
    public SortedSet<IdeaModule> getThisAndAllProdModuleDependencies() {
        // The TreeSet orders modules by compareTo, which puts lower levels first, so every
        // dependency comes before the modules that depend on it.
        SortedSet<IdeaModule> result = new TreeSet<>();
        result.add(this);
        result.addAll(getAllProdModuleDependencies());
        return result;
    }

    /**
     * Returns all dependent modules, including this module and test dependencies.
     *
     * @return the list of all module dependencies, including this module and test dependencies.
     */
    public SortedSet<IdeaModule> getThisAndAllModuleDependencies() {
        // The set returned above is freshly built, so adding the test modules to it changes no
        // shared state.
        SortedSet<IdeaModule> result = getThisAndAllProdModuleDependencies();
        result.addAll(getAllTestModuleDependencies());
        return result;
    }

    /**
     * Returns all dependent production modules, excluding this module.
     *
     * @return the sorted list of all production module dependencies, excluding this module.
     */
    public SortedSet<IdeaModule> getAllProdModuleDependencies() {
        return new TreeSet<>(getAllModuleDependencies(getProdModuleDependencies()));
    }

    /**
     * Returns the additional dependent modules, if any that only exist because of test dependencies.
     *
     * @return the sorted list of all test module dependencies, excluding all production module dependencies.
     */
    public SortedSet<IdeaModule> getAllTestModuleDependencies() {
        // Direct test dependencies plus their transitive production dependencies, minus everything
        // the production closure already covers.
        Set<IdeaModule> testModuleDependencies = getAllModuleDependencies(getTestModuleDependencies());
        testModuleDependencies.removeAll(getAllProdModuleDependencies());
        return new TreeSet<>(testModuleDependencies);
    }

    /**
     * Breadth-first walk. The starting modules may be production or test dependencies, but from
     * them onward only production dependencies are followed. The starting modules themselves are
     * part of the result.
     */
    private Set<IdeaModule> getAllModuleDependencies(Iterable<IdeaModule> initialModules) {
        Set<IdeaModule> allDependencies = new HashSet<>(16);
        Set<IdeaModule> processedDependencies = new HashSet<>(64);
        Deque<IdeaModule> dependencyQueue = new ArrayDeque<>(64);
        Iterables.addAll(dependencyQueue, initialModules);
        while (!dependencyQueue.isEmpty()) {
            IdeaModule module = dependencyQueue.removeFirst();
            // A module reachable by several paths is queued several times. Only its first visit
            // counts, which also stops the walk on cycles.
            if (processedDependencies.contains(module)) {
                continue;//ignore processed module dependencies
            }
            allDependencies.add(module);
            processedDependencies.add(module);
            Iterables.addAll(dependencyQueue, module.getProdModuleDependencies()); //only production dependencies
        }
        return allDependencies;
    }

    /**
     * Returns the direct production module dependencies of this module.
     *
     * @return the production module dependencies
     */
    public Iterable<IdeaModule> getProdModuleDependencies() {
        return Iterables.unmodifiableIterable(prodModuleDependencies);
    }

    /**
     * Returns the test module dependencies of this module.
     *
     * @return the test module dependencies
     */
    public Iterable<IdeaModule> getTestModuleDependencies() {
        return Iterables.unmodifiableIterable(testModuleDependencies);
    }

    /** Returns the production JAR dependencies of this module. */
    public Iterable<File> getProdJarDependencies() {
        return Iterables.unmodifiableIterable(prodJarDependencies);
    }

    /** Returns the test JAR dependencies of this module. */
    public Iterable<File> getTestJarDependencies() {
        return Iterables.unmodifiableIterable(testJarDependencies);
    }

    /**
     * Returns all production JAR dependencies, including library JARs, of this module and all its production
     * module dependencies.
     *
     * @param excludeAuLibJars
     *     Set to true iff JARs from the "AU-LIBS" library should be excluded from the returned list.
     */
    public Iterable<File> getAllProdJarDependencies(boolean excludeAuLibJars) {
        // Both library JARs and direct JARs are stored as canonical files, so the same JAR reached
        // through a library and a direct dependency collapses into one entry.
        Set<File> allJarDependencies = new HashSet<>(512);
        for (IdeaModule module : getThisAndAllProdModuleDependencies()) {
            addLibraryJars(module.getProdLibraryDependencies(), allJarDependencies, excludeAuLibJars);
            Iterables.addAll(allJarDependencies, module.getProdJarDependencies());
        }
        return toSortedFileList(allJarDependencies);
    }

    /**
     * Returns only the ADDITIONAL test JAR dependencies that are not already covered by
     * production dependencies.
     *
     * @param excludeAuLibJars Set to true iff JARs from the "AU-LIBS" library should be excluded from the returned list.
     * @see #getAllProdJarDependencies(boolean)
     */
    public Iterable<File> getAllTestJarDependencies(boolean excludeAuLibJars) {
        Set<File> allJarDependencies = new HashSet<>(512);
        for (IdeaModule module : getThisAndAllModuleDependencies()) {
            addLibraryJars(module.getProdLibraryDependencies(), allJarDependencies, excludeAuLibJars);
            addLibraryJars(module.getTestLibraryDependencies(), allJarDependencies, excludeAuLibJars);
            Iterables.addAll(allJarDependencies, module.getProdJarDependencies());
            Iterables.addAll(allJarDependencies, module.getTestJarDependencies());
        }
        //filter out all production dependencies:
        allJarDependencies.removeAll(ImmutableList.copyOf(getAllProdJarDependencies(excludeAuLibJars)));
        return toSortedFileList(allJarDependencies);
    }

    private static void addLibraryJars(Iterable<IdeaLibrary> libraries, Collection<File> jars, boolean excludeAuLibJars) {
        for (IdeaLibrary library : libraries) {
            // With excludeAuLibJars set, the whole AU-LIBS library is skipped. Other libraries are
            // always included.
            if (excludeAuLibJars && library.isAuLibrary()) {
                continue;
            }
            Iterables.addAll(jars, library.getJars());
        }
    }

    /**
     * Returns the IDEA library dependencies of this module and all direct and transitive production
     * dependencies. This covers all production libraries.
     */
    public Iterable<IdeaLibrary> getAllProdLibraryDependencies() {
        Set<IdeaLibrary> libraryDependencies = new HashSet<>();
        for (IdeaModule module : getThisAndAllProdModuleDependencies()) {
            Iterables.addAll(libraryDependencies, module.getProdLibraryDependencies());
        }
        return toSortedList(libraryDependencies);
    }

    /**
     * Returns the IDEA library dependencies of this module and all direct and transitive production and test
     * dependencies that are not already covered by the production library dependencies.
     */
    public Iterable<IdeaLibrary> getAllTestLibraryDependencies() {
        Set<IdeaLibrary> libraryDependencies = new HashSet<>();
        for (IdeaModule module : getThisAndAllModuleDependencies()) {
            Iterables.addAll(libraryDependencies, module.getProdLibraryDependencies());
            Iterables.addAll(libraryDependencies, module.getTestLibraryDependencies());
        }
        //filter out all production dependencies:
        libraryDependencies.removeAll(ImmutableList.copyOf(getAllProdLibraryDependencies()));
        return toSortedList(libraryDependencies);
    }

    /**
     * Returns the production IDEA library dependencies of this module.
     */
    public Iterable<IdeaLibrary> getProdLibraryDependencies() {
        return Iterables.unmodifiableIterable(prodLibraryDependencies);
    }

    /**
     * Returns the test IDEA library dependencies of this module.
     */
    public Iterable<IdeaLibrary> getTestLibraryDependencies() {
        return Iterables.unmodifiableIterable(testLibraryDependencies);
    }

    /**
     * Returns the group name of this module or the empty string if this module is the AU; for example "common".
     *
     * @return The group name of this module or the empty string if this module is the AU.
     */
    public String getGroupName() {
        // The group is the name of the parent directory, for example ".../datasources/foo" gives
        // "datasources". The "au" module has no group and gets "".
        return isAu() ? "" : dir.getParentFile().getName();
    }

    /**
     * Returns true iff this module is the "au" module.
     */
    public boolean isAu() {
        return dir.getName().equals("au");
    }

    /**
     * Returns true iff this module is the "acqcli" module.
     */
    public boolean isDisabled() {
        return dir.getName().equals("acqcli");
    }

    /**
     * Returns true iff this module is part of the "common" group.
     */
    public boolean isCommon() {
        return getGroupName().equals("common");
    }

    /**
     * Returns true iff this module is part of the "datasources" group.
     */
    public boolean isDataSource() {
        return getGroupName().equals("datasources");
    }

    /**
     * Returns true iff this module is part of the "packages" group.
     */
    public boolean isPackage() {
        return getGroupName().equals("packages");
    }

    /**
     * Returns true iff this module is deployed.
     */
    public boolean isDeployed() {
        // && binds tighter than ||, so this reads as (data source not in the excluded list) or
        // "acqcli". "acqcli" is therefore deployed even though isDisabled is true for it.
        return isDataSource() && !NON_DEPLOYED_DATA_SOURCES.contains(name) || "acqcli".equals(name);
    }

    /** Adds a production dependency for this module. */
    void addProdModuleDependency(IdeaModule module) {
        prodModuleDependencies.add(Objects.requireNonNull(module));
    }

    /** Adds a non-production dependency for this module. */
    void addTestModuleDependency(IdeaModule module) {
        testModuleDependencies.add(Objects.requireNonNull(module));
    }

    /** Adds a production JAR file dependency for this module. */
    void addProdJarDependency(File jarFile) throws IOException {
        addJarDependency(jarFile, prodJarDependencies);
    }

    /** Adds a non-production JAR file dependency for this module. */
    void addTestJarDependency(File jarFile) throws IOException {
        addJarDependency(jarFile, testJarDependencies);
    }

    /**
     * The file must exist. Duplicates are checked on the canonical path, so the same file reached
     * through a different path still counts as already added.
     */
    private void addJarDependency(File jarFile, Set<File> jarDependencies) throws IOException {
        Objects.requireNonNull(jarFile);
        if (!jarFile.isFile()) {
            throw new IdeaConfigException("JAR file dependency doesn't exist: " + jarFile.getAbsolutePath());
        }
        jarFile = jarFile.getCanonicalFile();
        if (jarDependencies.contains(jarFile)) {
            throw new IdeaConfigException("Module " + getName() + " already depends on JAR file " +
                    jarFile.getAbsolutePath());
        }
        jarDependencies.add(jarFile);
    }

    /** Adds a production library dependency for this module. */
    void addProdLibraryDependency(IdeaLibrary library) {
        addLibraryDependency(library, prodLibraryDependencies);
    }

    /** Adds a non-production library dependency for this module. */
    void addTestLibraryDependency(IdeaLibrary library) {
        addLibraryDependency(library, testLibraryDependencies);
    }

    /**
     * Libraries are compared by name, so adding a second library with an already used name throws.
     */
    private void addLibraryDependency(IdeaLibrary library, Set<IdeaLibrary> libraryDependencies) {
        Objects.requireNonNull(library);
        if (libraryDependencies.contains(library)) {
            throw new IdeaConfigException("Module " + getName() + " already depends on library " + library);
        }
        libraryDependencies.add(library);
    }

    /**
     * Module identity is the name only, so all dependency sets treat equally named modules as one.
     */
    @Override public int hashCode() {
        return name.hashCode();
    }

    @Override public boolean equals(Object obj) {
        return obj instanceof IdeaModule &&
                name.equals(((IdeaModule) obj).name);
    }

    @Override public String toString() {
        return name;
    }

    /**
     * Orders by level, then group, then name, comparing names case-insensitively and
     * alphanumerically. The first comparison fixes the cached levels of both modules.
     */
    @Override public int compareTo(IdeaModule other) {
        int cmp = Integer.compare(getLevel(), other.getLevel());
        if (cmp != 0) {
            return cmp;
        }
        cmp = AlphaNumericComparator.CASE_INSENSITIVE.compare(getGroupName(), other.getGroupName());
        if (cmp != 0) {
            return cmp;
        }
        return AlphaNumericComparator.CASE_INSENSITIVE.compare(getName(), other.getName());
    }

    /**
     * Empty input returns an immutable empty list. Otherwise a new mutable list sorted by path is
     * returned.
     */
    private static List<File> toSortedFileList(Collection<File> files) {
        if (files.isEmpty()) {
            return Collections.emptyList();
        }
        List<File> sortedList = new ArrayList<>(files);
        Collections.sort(sortedList, FileUtils.FILE_COMPARATOR_BY_PATH);
        return sortedList;
    }

    private static <E extends Comparable<? super E>> List<E> toSortedList(Collection<E> elements) {
        if (elements.isEmpty()) {
            return Collections.emptyList();
        }
        List<E> sortedList = new ArrayList<>(elements);
        Collections.sort(sortedList);
        return sortedList;
    }
}
