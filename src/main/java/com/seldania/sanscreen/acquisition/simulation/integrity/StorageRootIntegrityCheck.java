/*
 * Checks a storage root by collecting, for each storage, its disk ids and back-end LUN names and
 * then requiring every pool reference to a disk or LUN to be in those sets. The first missing
 * reference throws IntegrityException naming the pool and the reference, which ends the check.
 */
package com.seldania.sanscreen.acquisition.simulation.integrity;

import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;

import java.util.Set;

/**
 * Integrity check for simulation: every disk and back-end LUN that a storage pool refers to must
 * exist in the pool's storage.
 */
class StorageRootIntegrityCheck implements IntegrityCheck<StorageRoot> {

	@Override
	public void checkIntegrity(final StorageRoot root) throws IntegrityException {
		for (Storage storage : root.getStorages().values()) {
			// The sets come from the pool's own storage, so a reference to a disk of another
			// storage fails.
			Set<String> diskIds = storage.getDiskIds();
			Set<String> backendLunNames = storage.getBackendLunNames();
			for (StoragePool storagePool : storage.getStoragePools().values()) {
				for (Disk.DiskKey diskKey : storagePool.getDiskRefs()) {
					if (!diskIds.contains(diskKey.getId())) {
						throw new IntegrityException("Storage pool " + storagePool.getName() + " refers to a non existing disk: "
								+ diskKey.getId());
					}
				}
				for (BackEndLun.BackEndLunKey lunKey : storagePool.getBackendLunRefs()) {
					if (!backendLunNames.contains(lunKey.getName())) {
						throw new IntegrityException("Storage pool " + storagePool.getName()
								+ " refers to a non existing back-end LUN: " + lunKey.getName());
					}
				}
			}
		}
	}
}
