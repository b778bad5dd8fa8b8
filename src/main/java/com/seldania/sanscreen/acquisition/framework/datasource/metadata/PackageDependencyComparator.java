package com.seldania.sanscreen.acquisition.framework.datasource.metadata;

import java.util.Comparator;

/**
 * Comparator implementation that sorts package meta data based on dependency
 * level. Packages with lower levels appear before packages with higher
 * levels; packages on the same level are sorted by name
 */
class PackageDependencyComparator implements Comparator<PackageMetaData> {

	/** Ensure singleton */
	private PackageDependencyComparator() {
	}

	/** Default instance to use */
	final static PackageDependencyComparator INSTANCE = new PackageDependencyComparator();

	/**
	 * Compare two package meta data. Result indicates who is less / greater /
	 * equal based on dependency level, then on package name
	 */
	@Override
	public int compare(PackageMetaData pmd1, PackageMetaData pmd2) {
		// Compare based on dependency level first
		int cmp = Integer.compare(pmd1.getDependencyLevel(), pmd2.getDependencyLevel());
		// return if different tree level
		if (cmp != 0) {
			// Lower level wins outright: a root (0) sorts before its child (1) whatever the names.
			// Reading the level may resolve parent packages and throw IllegalStateException on a
			// circular dependency.
			return cmp;
		}
		// Comparing packages on same level - compare package names
		return pmd1.getName().compareTo(pmd2.getName());
	}
}
