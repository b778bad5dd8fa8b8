package com.seldania.sanscreen.acquisition.buildtools.idea;

import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSortedMap;
import com.google.common.collect.Iterables;
import com.seldania.sanscreen.acquisition.common.FileUtils;
import com.seldania.sanscreen.acquisition.common.XmlUtils;

import java.io.File;
import java.io.FileFilter;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.mutable.MutableInt;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Utility class for easy access to IDEA project configuration.
 * 
 */
public class IdeaProject {

    /**
     * Tag to represent the project directory in IML files.
     */
    protected final static String PROJECT_DIR_TAG = "$PROJECT_DIR$";

    /**
     * IML files have this extension.
     */
    protected final static String IML_FILE_EXTENSION = ".iml";

    /**
     * Module name mapping file format: each line contains the module name and customer facing name separated by '='.
     * For example: cloudpopulator=Cloud Populator
     */
    public static final Splitter MODULE_NAME_MAPPING_SPLITTER = Splitter.on("=").trimResults();

    /**
     * Directory of the project.
     */
    private final File projectDir;

    /**
     * Modules of the project, by name.
     */
    private final Map<String, IdeaModule> modules;

    /**
     * Libraries used by the project, by name.
     */
    private final Map<String, IdeaLibrary> libraries;

    /**
     * Creates a new IDEA project located in the Acquisition directory.
     * 
     * @throws IOException
     *             if the project configuration cannot be read
     */
    public IdeaProject() throws IOException {
        // Fails with FileNotFoundException when no parent directory named "collector" is found.
        this(getAcqDir());
    }

    /**
     * Creates a new IDEA project with the given directory.
     * 
     * @param projectDir
     *            directory of the project
     * @throws IOException
     *             if the project configuration cannot be read from the given directory
     */
    public IdeaProject(File projectDir) throws IOException {
        this.projectDir = projectDir;

        // Load project configuration
        this.modules = findModules(projectDir);
        // Both maps must be complete before parseImlFiles runs, because IML dependencies are
        // resolved by name against the modules and libraries maps and an unknown name aborts
        // loading.
        this.libraries = findLibraries(projectDir);
        parseImlFiles();
    }

    /**
     * Returns the project's home directory.
     * 
     * @return project directory
     */
    public File getProjectDir() {
        return projectDir;
    }

    /**
     * Returns the module with the specified name.
     * 
     * @param name
     *            module name (e.g. "datacollector")
     * @return corresponding module
     */
    public IdeaModule getModule(String name) {
        return modules.get(name);
    }

    /**
     * Returns the number of modules that the project contains.
     * 
     * @return project module count
     */
    public int getModuleCount() {
        return modules.size();
    }

    /**
     * Returns the modules that the project contains.
     * 
     * @return project modules
     */
    public Iterable<IdeaModule> getModules() {
        return Iterables.unmodifiableIterable(modules.values());
    }

    /**
     * Returns the AU-LIBS library, which every Data Source module should depend on.
     * 
     * @return AU libraries
     */
    public IdeaLibrary getAuLibrary() {
        return libraries.get("AU-LIBS");
    }

    /**
     * Returns the third party libraries used by the project.
     * 
     * @return third party libraries
     */
    public Iterable<IdeaLibrary> getLibraries() {
        return Iterables.unmodifiableIterable(libraries.values());
    }

    /**
     * Returns the Acquisition directory.
     * 
     * @return Acquisition directory
     * @throws FileNotFoundException
     *             if the Acquisition directory can't be found
     */
    public static File getAcqDir() throws FileNotFoundException {
        return FileUtils.getParentDirByName("collector");
    }

    /**
     * Loads the module name mappings.
     * 
     * @return a map of module name to customer facing name
     * @throws IOException
     *             if the mapping file can't be found or read
     */
    public static Map<String, String> loadModuleNameMapping() throws IOException {
        File acquisitionDir = getAcqDir();
        File moduleNameMapping =
                FileUtils.checkFileExists(new File(acquisitionDir, FileUtils.joinPaths("utils", "buildtools", "patch_info", "moduleNameMapping.txt")));
        Map<String, String> mapping = new HashMap<>();
        for (String readLine : org.apache.commons.io.FileUtils.readLines(moduleNameMapping, StandardCharsets.UTF_8)) {
            // Blank lines and lines starting with "#" are skipped; a line of only spaces is not
            // empty and fails the two-part check below.
            if (!readLine.isEmpty() && !readLine.startsWith("#")) {
                // Each line must split into exactly two trimmed parts, e.g. "cloudpopulator=Cloud
                // Populator"; a second '=' gives three parts and is rejected.
                List<String> split = MODULE_NAME_MAPPING_SPLITTER.splitToList(readLine);
                if (split.size() == 2) {
                    String module = split.get(0);
                    String customerFacingName = split.get(1);
                    // put returns the earlier value, which detects a module listed twice; the
                    // first customer-facing name in the message is the newer one.
                    String previousName = mapping.put(module, customerFacingName);
                    if (previousName != null) {
                        throw new IllegalArgumentException("Found duplicate entry for module: " + module + ". CustomerFacingName1: "
                                + customerFacingName + " CustomerFacingName2: " + previousName);
                    }
                } else {
                    throw new IllegalArgumentException("Skip unexpected line: " + readLine);
                }
            }
        }
        return mapping;
    }

    /**
     * Returns the project modules contained in the given directory.
     * <p>
     * Project modules are loaded from the IDE's modules.xml file; a missing configuration results in an exception.
     * 
     * @param projectDir
     *            directory of the project
     * @return modules by name
     * @throws IOException
     *             if the module configuration can't be found or parsed
     */
    private static Map<String, IdeaModule> findModules(File projectDir) throws IOException {
        Map<String, IdeaModule> modules = new HashMap<>(256);

        File modulesFile = new File(projectDir, joinPathElements(".idea", "modules.xml"));
        if (!modulesFile.isFile()) {
            throw new FileNotFoundException("Modules file not found: " + modulesFile.getAbsolutePath());
        }
        Document modulesXml = XmlUtils.parseXml(modulesFile);

        // The mapping is always read from the Acquisition directory, not from projectDir, so a
        // missing mapping file fails loading for any project directory.
        Map<String, String> moduleNameMapping = loadModuleNameMapping();

        for (Element module : XmlUtils.getElementsByTagName(modulesXml, "module")) {
            String path = module.getAttribute("filepath");
            // The placeholder is replaced before the existence check, so relative module paths are
            // checked as absolute paths under projectDir.
            path = StringUtils.replace(path, PROJECT_DIR_TAG, projectDir.getAbsolutePath());
            File moduleFile = new File(path);

            if (!moduleFile.isFile()) {
                throw new FileNotFoundException("Module file not found: " + moduleFile.getAbsolutePath());
            }

            String moduleFileName = moduleFile.getName();
            // Assumes the file name ends with ".iml" and strips the last four characters by
            // length, e.g. "datacollector.iml" becomes "datacollector".
            String moduleName = moduleFileName.substring(0, moduleFileName.length() - IML_FILE_EXTENSION.length());

            File moduleDir = moduleFile.getParentFile();
            IdeaModule ideaModule = new IdeaModule(moduleName, moduleDir);

            // Modules absent from the mapping get a null customer-facing name.
            String customerFacingName = moduleNameMapping.get(moduleName);
            ideaModule.setCustomerFacingName(customerFacingName);

            // A module listed twice keeps the entry read last.
            modules.put(moduleName, ideaModule);
        }

        // A modules.xml without any module element is treated as a missing configuration.
        if (modules.isEmpty()) {
            throw new FileNotFoundException("No IDEA modules found under: " + projectDir.getAbsolutePath());
        }

        return modules;
    }

    /**
     * Loads the library definition files.
     * 
     * @param projectDir
     *            directory of the project
     * @return libraries by name
     * @throws IOException
     *             if a library definition file can't be parsed
     */
    private static Map<String, IdeaLibrary> findLibraries(File projectDir) throws IOException {
        File librariesDir = new File(projectDir, FileUtils.joinPaths(".idea", "libraries"));
        if (!librariesDir.isDirectory()) {
            // No library definition found
            return Collections.emptyMap();
        }

        Map<String, IdeaLibrary> libraries = new HashMap<>();
        File[] xmlFiles = librariesDir.listFiles((FileFilter) (f) -> StringUtils.endsWithIgnoreCase(f.getName(), ".xml"));
        for (File xmlFile : FileUtils.nullToEmpty(xmlFiles)) {
            Document doc = XmlUtils.parseXml(xmlFile);
            NodeList libraryElements = doc.getElementsByTagName("library");
            // A file with zero or several library elements is reported and skipped rather than
            // failing the load.
            if (libraryElements.getLength() != 1) {
                System.err.println("No library defined in " + xmlFile.getAbsolutePath());
                continue;
            }
            Element libraryElement = (Element) libraryElements.item(0);
            IdeaLibrary library = new IdeaLibrary(libraryElement.getAttribute("name"));
            // A library name defined in two files keeps the definition read last.
            libraries.put(library.getName(), library);

            for (Element classes : XmlUtils.elements(libraryElement.getElementsByTagName("CLASSES"))) {
                for (Element child : XmlUtils.elements(classes.getElementsByTagName("root"))) {
                    String url = child.getAttribute("url");
                    if (StringUtils.isEmpty(url)) {
                        // Probably JAVADOC element
                        continue;
                    }

                    String path;
                    if (url.startsWith("jar://")) {
                        int index = url.lastIndexOf('!');
                        if (index <= 0) {
                            System.err.println("Unexpected jar URL format: " + url);
                            continue;
                        }
                        path = url.substring(6, index);
                    } else if (url.startsWith("file://")) {
                        path = url.substring(7);
                    } else {
                        System.err.println("Unknown URL format: " + url);
                        continue;
                    }
                    // Separators are converted before the project directory is inserted, so the
                    // inserted absolute path is not altered.
                    path = path.replace('/', File.separatorChar);
                    path = path.replace(IdeaProject.PROJECT_DIR_TAG, projectDir.getAbsolutePath());

                    File file = new File(path);
                    // Only jars directly inside the directory are added; subdirectories are not
                    // searched.
                    if (file.isDirectory()) {
                        // Adds all the jars inside this directory to the library.
                        File[] jarFiles = file.listFiles((FileFilter) (f) -> StringUtils.endsWithIgnoreCase(f.getName(), ".jar"));
                        for (File jarFile : FileUtils.nullToEmpty(jarFiles)) {
                            library.addJar(jarFile);
                        }
                    } else if (file.isFile()) {
                        // Adds the jar to the library.
                        library.addJar(file);
                    } else {
                        // A root that is neither a directory nor a file aborts the whole project
                        // load.
                        throw new IdeaConfigException("Library not found: " + file.getAbsolutePath());
                    }
                }
            }
        }

        // The sorted copy makes getLibraries iterate in library name order; both return paths give
        // an unmodifiable map.
        return ImmutableSortedMap.copyOf(libraries);
    }

    /**
     * Reads all the IML files associated to the project's modules.
     * 
     * @throws IOException
     *             if an IML file can't be found or parsed
     */
    private void parseImlFiles() throws IOException {
        for (IdeaModule module : modules.values()) {
            // Map used to replace variables in URLs
            Map<String, String> vars = ImmutableMap.of("MODULE_DIR", module.getDir().getAbsolutePath());

            Document imlFileXml = XmlUtils.parseXml(module.getImlFile());
            Element content = XmlUtils.getElementByTagName(imlFileXml, "content");

            // Add source/resource directories
            for (Element sourceFolder : XmlUtils.getElementsByTagName(content, "sourceFolder")) {
                File dir = urlToFile(sourceFolder.getAttribute("url"), vars);
                // A "java-test-resource" folder sets both flags and so goes to the test resource
                // directories.
                boolean isTest = "true".equals(sourceFolder.getAttribute("isTestSource")) //
                        || "java-test-resource".equals(sourceFolder.getAttribute("type"));
                boolean isResource = "java-resource".equals(sourceFolder.getAttribute("type")) //
                        || "java-test-resource".equals(sourceFolder.getAttribute("type"));
                if (isTest) {
                    if (isResource) {
                        module.addTestResourceDir(dir);
                    } else {
                        module.addTestSourceDir(dir);
                    }
                } else {
                    if (isResource) {
                        module.addProdResourceDir(dir);
                    } else {
                        module.addProdSourceDir(dir);
                    }
                }
            }

            // Add dependencies
            for (Element orderEntry : XmlUtils.getElementsByTagName(imlFileXml, "orderEntry")) {
                String type = orderEntry.getAttribute("type");
                if (type == null) {
                    // Skip entries without a type
                    continue;
                }
                // Any scope other than "TEST", including no scope at all, is treated as a
                // production dependency.
                boolean isTest = "TEST".equals(orderEntry.getAttribute("scope"));
                // Order entries of any other type have no case and are ignored.
                switch (type) {
                    case "module":
                        // Project dependency
                        String moduleName = orderEntry.getAttribute("module-name");
                        IdeaModule moduleDependency = modules.get(moduleName);
                        if (moduleDependency == null) {
                            throw new IdeaConfigException("Module dependency not found: " + moduleName);
                        }
                        if (isTest) {
                            module.addTestModuleDependency(moduleDependency);
                        } else {
                            module.addProdModuleDependency(moduleDependency);
                        }
                        break;

                    case "library":
                        // Library dependency
                        String libraryName = orderEntry.getAttribute("name");
                        IdeaLibrary library = libraries.get(libraryName);
                        if (library == null) {
                            throw new IdeaConfigException("Library not found: " + libraryName);
                        }
                        if (isTest) {
                            module.addTestLibraryDependency(library);
                        } else {
                            module.addProdLibraryDependency(library);
                        }
                        break;

                    case "module-library":
                        // Jar dependency
                        Element classesElement = XmlUtils.getElementByTagName(orderEntry, "CLASSES");
                        for (Element root : XmlUtils.getElementsByTagName(classesElement, "root")) {
                            // Retrieve the URL of the dependency
                            File dependencyFile = urlToFile(root.getAttribute("url"), vars);
                            // urlToFile returns null for an empty or unrecognised URL, so such a
                            // module-library root fails here instead of being skipped.
                            Objects.requireNonNull(dependencyFile);

                            File[] jarFiles;
                            if (dependencyFile.isFile()) {
                                // The dependency is a JAR file
                                jarFiles = new File[] {dependencyFile};
                            } else if (dependencyFile.isDirectory()) {
                                // The dependency is a directory, look for JAR files in the directory and add them all as
                                // dependencies
                                jarFiles = dependencyFile.listFiles((FileFilter) (f) -> StringUtils.endsWithIgnoreCase(f.getName(), ".jar"));
                                // An empty directory is an error here, whereas a library directory
                                // with no jars in findLibraries just adds nothing.
                                if (jarFiles == null || jarFiles.length == 0) {
                                    throw new IdeaConfigException("No JAR file found in " + dependencyFile.getAbsolutePath());
                                }
                            } else {
                                throw new IdeaConfigException("Unexpected dependency: " + dependencyFile.getAbsolutePath());
                            }

                            for (File jarFile : jarFiles) {
                                if (isTest) {
                                    module.addTestJarDependency(jarFile);
                                } else {
                                    module.addProdJarDependency(jarFile);
                                }
                            }
                        }
                        break;
                }
            }
        }
    }

    /**
     * Joins the given paths with the file separator character.
     * 
     * @param elements
     *            path elements
     * @return complete path
     */
    static String joinPathElements(String... elements) {
        return Joiner.on(File.separatorChar).join(elements);
    }

    /**
     * Converts the given URL to a file by substituting the URL variables with the given map of variables. Variables
     * that aren't in the map are left as they are.
     * <p>
     * Supported URL formats:
     * <ul>
     * <li>file:///foo/bar : file directly hosted on the file system</li>
     * <li>file://$VARIABLE1$/foo : file path containing a variable</li>
     * <li>jar://$VARIABLE2$/bar!/ : jar file hosted on the file system</li>
     * </ul>
     * 
     * @param url
     *            URL to parse
     * @param vars
     *            map of variables to be substituted in the URL
     * @return path associated to the URL
     */
    private static File urlToFile(String url, Map<String, String> vars) {
        if (StringUtils.isEmpty(url)) {
            // Skip javadoc URLs
            return null;
        }

        String path;
        if (url.startsWith("jar://")) {
            int index = url.lastIndexOf('!');
            // Requires a '!' after the start of the URL; the last '!' marks the end of the jar
            // path.
            if (index <= 0) {
                System.err.println("Unexpected jar URL format: " + url);
                return null;
            }
            path = url.substring(6, index);
        } else if (url.startsWith("file://")) {
            path = url.substring(7);
        } else {
            System.err.println("Unknown URL format: " + url);
            return null;
        }
        path = path.replace('/', File.separatorChar);

        // Substitution runs only when the path holds a '$'; variables without an entry in vars
        // stay as they are.
        if (path.indexOf('$') >= 0) {
            for (Map.Entry<String, String> entry : vars.entrySet()) {
                String key = "$" + entry.getKey() + "$";
                String value = entry.getValue();
                path = path.replace(key, value);
            }
        }

        return new File(path);
    }

    public List<IdeaModule> findDependentModules(IdeaModule moduleDependency, Predicate<IdeaModule> filter) {
        List<IdeaModule> dependentModules = new ArrayList<IdeaModule>();
        for (IdeaModule module : this.getModules()) {
            // A null filter means every module is considered.
            if (filter != null && !filter.test(module)) {
                continue;
            }
            // Only production module dependencies count; test-scope dependencies are never
            // considered.
            if (module.getAllProdModuleDependencies().contains(moduleDependency)) {
                dependentModules.add(module);
            }
        }
        return dependentModules;
    }

    /**
     * Prints the project modules ordered by level.
     */
    public void printAllModulesByLevel() {
        // Order modules by level
        List<IdeaModule> allModules = new ArrayList<>(getModuleCount());
        Iterables.addAll(allModules, getModules());
        // Uses IdeaModule's natural ordering.
        Collections.sort(allModules);

        // Print with an identation corresponding to the level
        for (IdeaModule module : allModules) {
            int level = module.getLevel();
            // Four spaces per level, e.g. level 2 is indented by 8 spaces.
            System.out.print(StringUtils.repeat(' ', 4 * level));
            System.out.print(module.getName() + '(' + level + ')');
            System.out.println();
        }
    }

    /**
     * Checks that there is no dependency problems.
     */
    public void checkDependencies() {
        // Check that there is no library and module dependency at the same time
        for (IdeaModule module : this.getModules()) {
            // Only production jars are compared with production libraries; test scope is not
            // checked.
            for (File jarDependency : module.getProdJarDependencies()) {
                for (IdeaLibrary library : module.getProdLibraryDependencies()) {
                    if (library.contains(jarDependency)) {
                        throw new IdeaConfigException("Module " + module.getName() //
                                + " depends on jar file " + jarDependency.getName() //
                                + " that is already included in library " + library.getName());
                    }
                }
            }
        }

        // Check that all data source modules depend on AU-LIBS library
        for (IdeaModule module : this.getModules()) {
            if (!module.isDataSource()) {
                // Not a data source, skip it.
                continue;
            }
            boolean found = false;
            for (IdeaLibrary library : module.getProdLibraryDependencies()) {
                // Any single AU library among the production libraries is enough.
                found |= library.isAuLibrary();
            }
            if (!found) {
                // The check stops at the first data source module without AU-LIBS.
                throw new IdeaConfigException("Module " + module.getName() + " doesn't depend on library " + "AU-LIBS");
            }
        }
    }

    /**
     * Returns the third-party jar file dependencies shared by several modules.
     * 
     * @return shared jar file dependencies
     */
    public Set<File> getSharedThirdPartyJarDependencies() {
        Map<File, MutableInt> jarDependencies = new HashMap<>(256);
        for (IdeaModule module : this.getModules()) {
            // Modules that are not data sources, or are not deployed, do not contribute to the
            // counts.
            if (!module.isDataSource() || !module.isDeployed()) {
                // Only deployed data source modules are counted
                continue;
            }
            for (File jarFile : module.getAllProdJarDependencies(true)) {
                MutableInt count = jarDependencies.get(jarFile);
                if (count == null) {
                    // The counter starts at 0 and is incremented right away, so the first module
                    // using a jar gives a count of 1.
                    jarDependencies.put(jarFile, count = new MutableInt(0));
                }
                count.increment();
            }
        }

        Set<File> result = new HashSet<>(jarDependencies.size());
        for (Map.Entry<File, MutableInt> entry : jarDependencies.entrySet()) {
            // Keeps only jars counted at least twice across deployed data source modules.
            if (entry.getValue().intValue() >= 2) {
                result.add(entry.getKey());
            }
        }

        return result;
    }

    public static void main(String[] args) throws IOException {
        System.out.println("Loading project configuration...");
        IdeaProject ideaProject = new IdeaProject();

        System.out.println("Checking module dependencies...");
        // Throws IdeaConfigException on the first problem, in which case nothing is printed.
        ideaProject.checkDependencies();

        ideaProject.printAllModulesByLevel();
    }
}
