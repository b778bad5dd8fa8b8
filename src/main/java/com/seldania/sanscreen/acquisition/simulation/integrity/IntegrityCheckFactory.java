/*
 * Picks the integrity check that matches the root's runtime type and runs it on a fresh instance;
 * roots of any other type pass unchecked. A new check per call keeps per-root state, such as the
 * fabric check's maps, from leaking between roots.
 */
package com.seldania.sanscreen.acquisition.simulation.integrity;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.Root;
import com.seldania.sanscreen.acquisition.schema.odata2.FabricRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.VirtualizationRoot;

public class IntegrityCheckFactory {

	public static void check(final Root root) throws IntegrityException {
		IntegrityCheck check = null;
		// These tests are not exclusive, so a root matching more than one type uses the last
		// matching check.
		if (root instanceof FabricRoot) {
			check = new FabricRootIntegrityCheck();
		}
		if (root instanceof StorageRoot) {
			check = new StorageRootIntegrityCheck();
		}
		if (root instanceof VirtualizationRoot) {
			check = new VirtualizationRootIntegrityCheck();
		}
		if (check == null) {
			return;
		}
		check.checkIntegrity(root);
	}
}
