/*
 * Reports, per IDE module, the change events that a git history brings to the collector modules
 * and to the data-source modules that depend on them. analyzeChanges indexes module source,
 * resource and build-file paths plus module-specific jar paths. For each branch commit it gathers
 * the commit's ancestors and maps every modified file to owning modules. It then prunes commits
 * without an issue id, optionally adds dependent data sources, and turns each module's commits
 * into one ChangeInfo per issue. dedupDataSourceChanges and printDataSourceChanges post-process
 * that result, and main chains analyzeChanges and printDataSourceChanges for a fixed starting
 * commit.
 */
package com.seldania.sanscreen.acquisition.buildtools.git;

import com.google.common.base.Splitter;
import com.google.common.collect.ListMultimap;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SetMultimap;
import com.seldania.commons.util.MapOfMaps;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaModule;
import com.seldania.sanscreen.acquisition.buildtools.idea.IdeaProject;
import com.seldania.sanscreen.acquisition.buildtools.util.TextUtils;
import com.seldania.sanscreen.acquisition.common.FileUtils;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Set;
import java.util.TreeMap;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class AcqChangeAnalysis {
    /**
     * Master readme text keyed first by issue description, then by module name or GENERIC; filled
     * by loadMasterReadme, static and never cleared here, so repeated loads add to the same map.
     */
    public static final MapOfMaps<String, String, String> MASTER_README_BY_ISSUE_ID_BY_DS = new MapOfMaps<>();
    /**
     * Second-level key for master readme lines that name no module; generateModuleChanges falls
     * back to it when no entry exists for the module's own name.
     */
    public static final String GENERIC = "GENERIC";
    /**
     * Splits on "|" and trims each piece; limit(3) keeps any further "|" inside the third piece,
     * so "X | M | a | b" yields "X", "M" and "a | b".
     */
    private static final Splitter MASTER_README_SPLITTER = Splitter.on("|").trimResults().limit(3);

    /**
     * Analyzes the given commits for changes in modules and in data source modules depending on them.
     *
     * @param commits                        list of commits to analyze
     * @param overrideReadme                 when true, override change messages with entries from the master readme
     * @param analyzeDataSourceChangesOnly   when true, keep only changes of data source modules (direct or through
     *                                       their dependencies)
     * @param ignoreNRN                      when true, ignore NRN changes
     * @param verbose                        when true, print verbose information
     * @return a multimap from modules to their change events
     */
    public static Multimap<IdeaModule, ChangeInfo> analyzeChanges(
            Commits commits,
            boolean overrideReadme,
            boolean analyzeDataSourceChangesOnly,
            boolean ignoreNRN,
            boolean verbose) throws IOException {
        // A missing or unreadable master readme only prints a message; analysis goes on, and any
        // overrides use whatever is already in the static map.
        if (overrideReadme) {
            try {
                loadMasterReadme();
            } catch (IOException e) {
                System.out.println("Failed to load the master readme.txt file. " + e.getMessage());
            }
        }

        System.out.println("----------------------------------------");
        System.out.println("Analyzing " + commits.size() +  " commit(s)");
        // Each branch commit becomes one analysis unit; the other commits are attributed to it
        // through addAncestors below.
        List<Commit> branchCommits = commits.getBranchCommits();
        System.out.println("----------------------------------------");
        System.out.println("Found " + branchCommits.size() +  " branch commit(s)");
        IdeaProject project = new IdeaProject();
        // The TreeMap order lets a modified file find its owning module with floorEntry instead of
        // testing every module path.
        NavigableMap<String, IdeaModule> modulesByPath = indexModulesByPath(project);
        // Maps collector-relative jar paths to modules that depend on them, for jar files that are
        // not owned by any module path.
        Multimap<String, IdeaModule> modulesBy3rdPartyJar = indexModulesBy3rdPartyJar(project);
        System.out.println("----------------------------------------");
        ListMultimap<IdeaModule, ChangeInfo> moduleChanges = MultimapBuilder
                .hashKeys(128)
                .arrayListValues(4)
                .build();
        // Passed to addAncestors, together with the set being filled, so each branch's ancestor
        // walk can be limited with respect to the other branch commits.
        Set<String> branchCommitHashes = Commits.extractHashSet(branchCommits);

        int acquisitionChangeCount = 0;
        for (Commit branchCommit : branchCommits) {
            // Collects the branch commit plus its ancestors; each gets mapped to modules below,
            // and duplicates collapse because it is a set.
            Set<Commit> commitSet = new HashSet<>(256);
            commitSet.add(branchCommit);
            commits.addAncestors(branchCommit, commitSet, branchCommitHashes);
            Multimap<IdeaModule, Commit> affectedModules = MultimapBuilder
                    .hashKeys(128)
                    .hashSetValues(16)
                    .build();
            // Build a multimap from affected modules to commits for this branch
            for (Commit commit : commitSet) {
                Set<String> modifiedFiles = new HashSet<>(256);
                modifiedFiles.addAll(commit.getFileNames());
                // Map the modified files to the modules that own them
                Set<IdeaModule> changedAcquisitionModules = new HashSet<>(16);
                for (String modifiedFile : modifiedFiles) {
                    // floorEntry returns the greatest indexed path not after the file name, e.g.
                    // "mod/src" for "mod/src/A.java"; only that single nearest key is tested.
                    Map.Entry<String, IdeaModule> entry = modulesByPath.floorEntry(modifiedFile);
                    if (entry != null) {
                        String path = entry.getKey();
                        // The "/" check stops a sibling such as "mod/src2/B.java" from matching
                        // the floor key "mod/src"; an exact match covers a module build file.
                        if (path.equals(modifiedFile) || modifiedFile.startsWith(path + '/')) {
                            changedAcquisitionModules.add(entry.getValue());
                        } else {
                            // See if this 3rd party jar affects any other module
                            Collection<IdeaModule> modules = modulesBy3rdPartyJar.get(modifiedFile);
                            // The jar lookup runs only when a floor key exists but does not own
                            // the file; a file that sorts before every indexed path is ignored
                            // entirely.
                            if (modules != null && modules.size() > 0) {
                                System.out.println("Detected a 3rd party jar change: " + modifiedFile);
                                changedAcquisitionModules.addAll(modules);
                            }
                        }
                    }
                }
                for (IdeaModule module : changedAcquisitionModules) {
                    affectedModules.put(module, commit);
                }
            }
            // Drop unknown commits from modules that also have known commits
            Set<IdeaModule> affectedModulesSet = new HashSet<>(affectedModules.keySet());
            // Iterates a copy of the key set because the removals below can empty a module's entry
            // and drop the key from the live multimap.
            for (IdeaModule module : affectedModulesSet) {
                int knownCount = 0, unknownCount = 0;
                for (Commit commit : affectedModules.get(module)) {
                    if (commit.getIssueId().isUnknown()) {
                        ++unknownCount;
                    } else {
                        ++knownCount;
                    }
                }
                if (unknownCount > 0) {
                    List<Commit> unknownCommits = new ArrayList<>(unknownCount);
                    for (Commit commit : affectedModules.get(module)) {
                        if (commit.getIssueId().isUnknown()) {
                            unknownCommits.add(commit);
                        }
                    }
                    // Once any commit with an issue id touches a module, its commits without one
                    // are dropped for that module only.
                    if (knownCount > 0) {
                        // Remove
                        for (Commit unknownCommit : unknownCommits) {
                            affectedModules.remove(module, unknownCommit);

                        }
                    } else if (unknownCount > 1) {
                        // Dedup unknown commits
                        Collections.sort(unknownCommits, Commit.CHRONOLOGICAL_COMPARATOR);
                        // Index 0 survives the sort, so a module touched only by unknown-issue
                        // commits keeps just the first one in chronological-comparator order.
                        for (int i = 1; i < unknownCommits.size(); ++i) {
                            affectedModules.remove(module, unknownCommits.get(i));
                        }
                    }
                }
            }

            // Indexed before data-source expansion, so it records only modules touched directly;
            // generateModuleChanges uses this to tell direct changes from dependency changes.
            Multimap<IssueId, IdeaModule> affectedModulesByIssueId = indexAffectedModulesByIssueId(affectedModules);
            // Every commit in the set may touch no indexed file, leaving nothing to report for
            // this branch commit.
            if (affectedModules.isEmpty()) {
                continue;
            }
            // Returns null rather than an empty multimap when no affected module is or feeds a
            // data source.
            Multimap<IdeaModule, Commit> affectedDataSources = analyzeDataSourceChanges(project, affectedModules);
            // Optionally keep only the data source changes
            if (analyzeDataSourceChangesOnly) {
                if (affectedDataSources == null) {
                    continue;
                }
                // Replaces the direct changes, so non-data-source modules disappear from the
                // result while their commits still reach dependents.
                affectedModules = affectedDataSources;
            } else if (affectedDataSources != null) {
                // affectedModules has set-valued entries, so a data source changed both directly
                // and through a dependency keeps each commit once.
                affectedModules.putAll(affectedDataSources);
            }

            if (verbose) {
                printAffectedModulesAndCommits(branchCommit,affectedModules);
            }
            // Appends to moduleChanges shared across all branch commits; the counter below counts
            // branch commits that produced any affected module.
            generateModuleChanges(overrideReadme, moduleChanges, branchCommit, affectedModules, affectedModulesByIssueId, ignoreNRN, verbose);
            ++acquisitionChangeCount;
        }
        System.out.println("Found " + acquisitionChangeCount +  " Acquisition change(s)");
        return moduleChanges;
    }

    /**
     * Prints one branch commit, its affected modules, and each module's attributed commits, for
     * verbose runs.
     */
    private static void printAffectedModulesAndCommits(Commit branchCommit, Multimap<IdeaModule, Commit> affectedModules) {
        String branchCommitDate = branchCommit.getFormattedDate();
        System.out.println(branchCommitDate + " - Branch commit: " + branchCommit.getHash() + " [" + branchCommit.getAuthorName() + "]");
        System.out.println("    Affected modules: " + affectedModules.keySet());
        System.out.println("    Affected data sources:");
        for (IdeaModule module : affectedModules.keySet()) {
            System.out.println("    - " + module.getName() + ":");
            for (Commit commit : affectedModules.get(module)) {
                System.out.println("        " + commit.getSubject() + " [" + commit.getAuthorName() + "] - " + commit.getHash());
            }
        }
    }

    /**
     * Builds the data-source view of one branch's changes: each affected data source keeps its own
     * commits, and every data source reported by findDependentModules for an affected module
     * receives that module's commits.
     */
    private static Multimap<IdeaModule, Commit> analyzeDataSourceChanges(IdeaProject project, Multimap<IdeaModule, Commit> affectedModules) {
        SetMultimap<IdeaModule, Commit> dataSourceChanges = MultimapBuilder.hashKeys(128).hashSetValues(8).build();
        for (IdeaModule module : affectedModules.keySet()) {
            if (module.isDataSource()) {
                // Add direct changes
                dataSourceChanges.putAll(module, affectedModules.get(module));
            }

            // Also add the data source modules that depend on this module
            Set<IdeaModule> dependentDataSources = new HashSet<>();
            // Copied into a fresh set so repeated dependents collapse before commits are attached.
            dependentDataSources.addAll(project.findDependentModules(module, IdeaModule::isDataSource));

            if (dependentDataSources.isEmpty()) {
                continue;
            }
            Collection<Commit> affectingCommits = affectedModules.get(module);
            for (IdeaModule dependentDataSource : dependentDataSources) {
                dataSourceChanges.putAll(dependentDataSource, affectingCommits);
            }
        }
        // Null tells analyzeChanges that this branch affects no data source, which skips the
        // branch in data-source-only mode.
        if (dataSourceChanges.isEmpty()) {
            return null;
        }
        return dataSourceChanges;
    }

    /**
     * Inverts module-to-commit pairs into issue-to-module pairs; set values mean each module
     * appears once per issue even with several commits.
     */
    private static Multimap<IssueId, IdeaModule> indexAffectedModulesByIssueId(Multimap<IdeaModule, Commit> affectedModules) {
        SetMultimap<IssueId, IdeaModule> affectedModulesByIssueId = MultimapBuilder.hashKeys(8).hashSetValues(8).build();
        for (IdeaModule affectedModule : affectedModules.keySet()) {
            for (Commit commit : affectedModules.get(affectedModule)) {
                affectedModulesByIssueId.put(commit.getIssueId(), affectedModule);
            }
        }
        return affectedModulesByIssueId;
    }

    /**
     * Emits one ChangeInfo per module and issue, all stamped with the branch commit's time.
     * Messages come from commit subjects for direct changes, or from a list of changed
     * dependencies otherwise, then may be replaced by a commit readme or a master readme entry.
     */
    private static void generateModuleChanges(
            boolean overrideReadme,
            Multimap<IdeaModule, ChangeInfo> moduleChanges,
            Commit branchCommit,
            Multimap<IdeaModule, Commit> affectedModules,
            Multimap<IssueId, IdeaModule> affectedModulesByIssueId,
            boolean ignoreNRN,
            boolean verbose) {
        for (IdeaModule module : affectedModules.keySet()) {
            List<Commit> moduleCommits = new ArrayList<>(affectedModules.get(module));
            // Sorting fixes which subject wins: the first direct commit in comparator order
            // supplies the message, while a later readme overwrites an earlier one.
            Collections.sort(moduleCommits, Commit.CHRONOLOGICAL_COMPARATOR);
            Map<IssueId, String> messageByIssueId = new HashMap<>();
            Map<IssueId, String> readmeByIssueId = new HashMap<>();
            // Used only for dependency-change messages, to name which of this module's
            // dependencies carried the issue.
            Set<IdeaModule> moduleDependencies = module.getAllProdModuleDependencies();
            for (Commit moduleCommit : moduleCommits) {
                IssueId issueId = moduleCommit.getIssueId();
                // With ignoreNRN set, commits without an issue id produce no ChangeInfo at all.
                if (ignoreNRN && issueId.isUnknown()) {
                    if (verbose) {
                        System.out.println("Skipping NRN commit: " + moduleCommit + " for module " + module);
                    }
                    continue;
                }
                // True only when this module was touched directly by a commit with this issue, as
                // recorded before data-source expansion.
                if (affectedModulesByIssueId.containsEntry(issueId, module)) {
                    // Keeps the first stripped subject; a null from stripIssueId leaves the slot
                    // open for a later commit of the same issue.
                    if (!messageByIssueId.containsKey(issueId)) {
                        // Message was empty, just add it
                        String message = IssueIdManager.stripIssueId(moduleCommit.getSubject());
                        if (message != null) {
                            messageByIssueId.put(issueId, message);
                        }
                    }

                    // Readme text, when present, is stored separately and later takes precedence
                    // over the subject message.
                    String readme = moduleCommit.getReadme();
                    if (readme != null) {
                        readmeByIssueId.put(issueId, readme);
                    }

                } else if (!messageByIssueId.containsKey(issueId)) {
                    // Dependency changed
                    Set<IdeaModule> sharedDependencies = new HashSet<>(moduleDependencies);
                    // Intersects this module's production dependencies with the modules directly
                    // changed under the same issue, e.g. dependencies {core, net} and changed
                    // {net} give "Dependency changed: net".
                    sharedDependencies.retainAll(affectedModulesByIssueId.get(issueId));
                    StringBuilder messageBuilder = new StringBuilder(128);
                    if (sharedDependencies.size() == 1) {
                        messageBuilder.append("Dependency");
                    } else {
                        messageBuilder.append("Dependencies");
                    }
                    messageBuilder.append(" changed: ");
                    String separator = "";
                    for (IdeaModule sharedDependency : sharedDependencies) {
                        messageBuilder.append(separator);
                        messageBuilder.append(sharedDependency.getName());
                        separator = ", ";
                    }
                    String message = messageBuilder.toString();
                    messageByIssueId.put(issueId, message);
                }
            }
            // Each recorded issue gives exactly one ChangeInfo for this module; issues skipped by
            // ignoreNRN never reach this map.
            for (Map.Entry<IssueId,String> entry : messageByIssueId.entrySet()) {
                IssueId issueId = entry.getKey();
                String message = entry.getValue();
                String readme = readmeByIssueId.get(issueId);
                // Readme text replaces the subject or dependency message for this issue.
                if (readme != null) {
                    message = readme;
                } if (overrideReadme) {
                    String issueID = issueId.getDescription();
                    if (issueID != null) {
                        // Looked up by the issue description string, the same first key that
                        // loadMasterReadme stores from each line.
                        Map<String, String> readmeByModule = MASTER_README_BY_ISSUE_ID_BY_DS.get(issueID);
                        if (readmeByModule != null) {
                            // A module-specific entry wins; an empty or missing one falls back to
                            // the GENERIC entry for the issue, and if both are empty the earlier
                            // message stays.
                            String masterReadme = readmeByModule.get(module.getName());
                            if (StringUtils.isNotEmpty(masterReadme)) {
                                message = masterReadme;
                            } else {
                                masterReadme = readmeByModule.get(GENERIC);
                                if (StringUtils.isNotEmpty(masterReadme)) {
                                    message = masterReadme;
                                }
                            }
                        }
                    }
                }
                // The timestamp is the branch commit's, not that of the commit which supplied the
                // message.
                ChangeInfo changeInfo = new ChangeInfo(module, issueId, branchCommit.getUnixTimestampSec(), GitUtils.formatMessage(message));
                moduleChanges.put(module, changeInfo);
            }
        }
    }

    /**
     * Fills the master readme map from a text file located relative to the working directory's
     * "collector" ancestor. Blank lines and lines starting with "#" are ignored; other lines need
     * two or three "|"-separated fields.
     */
    private static void loadMasterReadme() throws IOException {
        // Locates the enclosing directory named "collector" so the readme is found from any
        // working directory below it.
        File acquisitionDir = FileUtils.getParentDirByName(FileUtils.getWorkingDir(), "collector");
        File masterReadme = FileUtils.checkFileExists(new File(acquisitionDir, FileUtils.joinPaths("utils", "buildtools", "patch_info", "master_readme.txt")));
        for (String readLine : org.apache.commons.io.FileUtils.readLines(masterReadme, StandardCharsets.UTF_8)) {
            if (readLine.isEmpty() || readLine.startsWith("#")) {
                // Skip empty lines and comments
            } else {
                // "X | text" gives two pieces stored under GENERIC; "X | M | text" gives three
                // stored under module name M; any other count is reported and skipped.
                List<String> split = MASTER_README_SPLITTER.splitToList(readLine);
                if (split.size() == 2) {
                    MASTER_README_BY_ISSUE_ID_BY_DS.put(split.get(0), GENERIC, split.get(1));
                } else if (split.size() == 3) {
                    MASTER_README_BY_ISSUE_ID_BY_DS.put(split.get(0), split.get(1), split.get(2));
                } else {
                    System.out.println("Skip unexpected line: " + readLine);
                }
            }
        }
    }

    /**
     * Indexes, for each module other than those where isAu is true, the production jars that are
     * not among the project's shared third-party jars, keyed by collector-relative path. A jar
     * used by several modules maps to all of them.
     */
    private static Multimap<String, IdeaModule> indexModulesBy3rdPartyJar(IdeaProject project) throws IOException {
        SetMultimap<String, IdeaModule> modulesBy3rdPartyJar = MultimapBuilder.hashKeys(128).hashSetValues(16).build();
        // Shared jars are excluded by file name only, so any jar with the same name as a shared
        // one is also left out.
        Set<File> sharedThirdPartyJarDependencies = project.getSharedThirdPartyJarDependencies();
        Set<String> thirdPartyJarNames = sharedThirdPartyJarDependencies
                .stream()
                .map(File::getName)
                .collect(Collectors.toSet());
        for (IdeaModule module : project.getModules()) {
            if (module.isAu()) {
                continue;
            }
            // The true argument is passed through to getAllProdJarDependencies unchanged; its
            // meaning is defined by IdeaModule.
            Iterable<File> allProdJarDependencies = module.getAllProdJarDependencies(true);
            for (File jarFile : allProdJarDependencies) {
                if (!thirdPartyJarNames.contains(jarFile.getName())) {
                    modulesBy3rdPartyJar.put(toGitPath(jarFile), module);
                }
            }
        }
        return modulesBy3rdPartyJar;
    }

    /**
     * Indexes each module's production resource dirs, source dirs and build file under
     * collector-relative paths; a later put for an equal path overwrites the earlier module.
     */
    private static NavigableMap<String, IdeaModule> indexModulesByPath(IdeaProject project) throws IOException {
        TreeMap<String, IdeaModule> modulesByPath = new TreeMap<>();
        for (IdeaModule module : project.getModules()) {
            if (module.isAu()) {
                continue;
            }
            indexModulePaths(module, modulesByPath, module.getProdResourceDirs());
            indexModulePaths(module, modulesByPath, module.getProdSourceDirs());
            // Indexing the build file itself lets the exact-path test in analyzeChanges attribute
            // edits of it to the module.
            modulesByPath.put(toGitPath(module.getBuildFile()), module);
        }
        return modulesByPath;
    }

    private static void indexModulePaths(IdeaModule module, NavigableMap<String, IdeaModule> modulesByPath, Iterable<File> moduleDirs) throws IOException {
        for (File moduleDir : moduleDirs) {
            modulesByPath.put(toGitPath(moduleDir), module);
        }
    }

    /**
     * Converts a file to the path form compared with commit file names: canonical, forward
     * slashes, relative to the collector directory. Throws IllegalArgumentException when the path
     * has no "collector/" segment.
     */
    private static String toGitPath(File moduleDir) throws IOException {
        // Backslashes are normalised first so the "collector/" search and later "/" prefix tests
        // work on Windows paths too.
        String path = moduleDir.getCanonicalPath().replace('\\', '/');
        int index = path.indexOf("collector/");
        if (index < 0) {
            throw new IllegalArgumentException("collector module must be located in collector directory: " + path);
        }
        // Keeps the text after the first "collector/", e.g. "/w/collector/mod/src" becomes
        // "mod/src".
        path = path.substring(index + "collector".length() + 1);
        return path;
    }

    /**
     * Keeps, for each module, only the newest ChangeInfo per issue description, judged by the
     * reverse chronological comparator; the input multimap is not modified.
     */
    public static Multimap<IdeaModule, ChangeInfo> dedupDataSourceChanges(Multimap<IdeaModule, ChangeInfo> dataSourceChanges) {
        System.out.println("Deduping DataSource Changes...");
        ListMultimap<IdeaModule, ChangeInfo> dedupedChanges = MultimapBuilder
                .hashKeys(128)
                .arrayListValues(4)
                .build();
        List<IdeaModule> dataSources = new ArrayList<>(dataSourceChanges.keySet());
        for (IdeaModule dataSource : dataSources) {
            List<ChangeInfo> changes = new ArrayList<>(dataSourceChanges.get(dataSource));
            Collections.sort(changes, ChangeInfo.REVERSE_CHRONOLOGICAL_COMPARATOR);
            Set<String> issueIds = new HashSet<>();
            // Because changes are sorted newest first, the first ChangeInfo seen for a description
            // is kept and older ones with the same description are filtered out.
            changes.stream().filter(changeInfo -> !issueIds.contains(changeInfo.getIssueId().getDescription())).forEach(changeInfo -> {
                issueIds.add(changeInfo.getIssueId().getDescription());
                dedupedChanges.put(dataSource, changeInfo);
            });
        }
        return dedupedChanges;
    }

    /**
     * Prints every module in name order with its changes in chronological order, one row each of
     * date, issue description, customer-facing name and message.
     */
    public static void printDataSourceChanges(Multimap<IdeaModule, ChangeInfo> dataSourceChanges) {
        System.out.println("----------------------------------------");
        List<IdeaModule> sortedDataSources = new ArrayList<>(dataSourceChanges.keySet());
        Collections.sort(sortedDataSources, IdeaModule.COMPARATOR_BY_NAME);
        for (IdeaModule dataSource : sortedDataSources) {
            System.out.println("[" + dataSource.getName() + "]");
            List<ChangeInfo> changes = new ArrayList<>(dataSourceChanges.get(dataSource));
            Collections.sort(changes, ChangeInfo.CHRONOLOGICAL_COMPARATOR);
            List<String[]> changeLines = new ArrayList<>(changes.size());
            for (ChangeInfo changeInfo : changes) {
                changeLines.add(new String[] {
                        Commit.getFormattedDate(changeInfo.getUnixTimestampSec()),
                        changeInfo.getIssueId().getDescription(),
                        changeInfo.getDataSource().getCustomerFacingName(),
                        changeInfo.getMessage()
                });
            }
            // Rows pass through TextUtils.tabulate before being joined with " - " and printed.
            TextUtils.tabulate(changeLines);
            for (String[] changeLine : changeLines) {
                System.out.println("    " + StringUtils.join(changeLine, " - "));
            }
        }
    }

    /**
     * Runs a full report from a fixed starting commit: master readme override on, all modules
     * kept, commits without an issue id ignored, no verbose output.
     */
    public static void main(String[] args) throws IOException {
        // Generate change report for commits since the given commit
        Commits commits = GitUtils.gitLogSinceCommit("a48427351e32d5fa3a0d2e982477c08908c1913e");

        Multimap<IdeaModule, ChangeInfo> dataSourceChanges = analyzeChanges(
                commits,
                true,
                false,
                true,
                false);
        printDataSourceChanges(dataSourceChanges);
    }
}
