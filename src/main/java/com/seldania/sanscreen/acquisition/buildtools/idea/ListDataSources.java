/*
 * Loads the IDEA project from the Acquisition directory, checks its dependencies, then sorts every
 * data source module into a type by which of four named modules appears among its production
 * module dependencies, and prints the result as CSV rows grouped by type.
 */
package com.seldania.sanscreen.acquisition.buildtools.idea;

import com.google.common.collect.MultimapBuilder;
import com.google.common.collect.SortedSetMultimap;

import java.io.IOException;
import java.util.Set;

public class ListDataSources {

    public static void main(String[] args) throws IOException {
        IdeaProject ideaProject = new IdeaProject();
        ideaProject.checkDependencies();

        // Keys come out in alphabetical order and each type's modules in name order; modules the
        // comparator ranks as equal collapse into one entry.
        SortedSetMultimap<String, IdeaModule> multimap = MultimapBuilder.treeKeys().treeSetValues(IdeaModule.COMPARATOR_BY_NAME).build();

        IdeaModule cloudModule = ideaProject.getModule("cloud");
        IdeaModule hostvirtualizationModule = ideaProject.getModule("hostvirtualization");
        IdeaModule performanceModule = ideaProject.getModule("performance");
        IdeaModule storageperformanceModule = ideaProject.getModule("storageperformance");

        for (IdeaModule module : ideaProject.getModules()) {
            if (!module.isDataSource()) {
                continue;
            }

            Set<IdeaModule> moduleDependencies = module.getAllProdModuleDependencies();
            String type;
            // The first match wins, so a module depending on both cloud and performance is listed
            // as Cloud.
            if (moduleDependencies.contains(cloudModule)) {
                type = "Cloud";
            } else if (moduleDependencies.contains(hostvirtualizationModule)) {
                type = "Virtualization";
            } else if (moduleDependencies.contains(performanceModule)) {
                type = "Switch";
            } else if (moduleDependencies.contains(storageperformanceModule)) {
                type = "Storage";
            } else {
                type = "No performance";
            }

            multimap.put(type, module);
        }

        System.out.println("Found " + multimap.size() + " data sources");
        System.out.println("Data source,Type,Status");
        for (String type : multimap.keySet()) {
            for (IdeaModule module : multimap.get(type)) {
                // The trailing comma leaves the Status column empty.
                System.out.println(module.getName() + "," + type + ",");
            }
        }
    }
}
