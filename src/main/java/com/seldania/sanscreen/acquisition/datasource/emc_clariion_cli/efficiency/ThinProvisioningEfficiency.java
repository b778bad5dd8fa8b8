/*
 * Builds one storage-efficiency record for thin pools: it creates the record on the storage, adds
 * it to the storage's efficiency list, then sums each pool's over-subscribed capacity in bytes and
 * stores that total as the record's gain/loss entry.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.efficiency;

import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinPool;
import com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli.model.ClariionThinPools;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageEfficiency;
import com.seldania.util.Capacity;

public class ThinProvisioningEfficiency implements EfficiencyTechnology {
    private final Storage storage;
    final ClariionThinPools thinPools;

    public ThinProvisioningEfficiency(final Storage storage, final ClariionThinPools thinPools) {
        this.storage = storage;
        this.thinPools = thinPools;
    }

    @Override
    public StorageEfficiency calculate() throws SchemaException {
        StorageEfficiency storageEfficiency = storage.createStorageEfficiency("Virtual Provisioning");
        // The record is added to the storage before the total is computed, so it stays in the
        // storage's list even if the summing loop fails.
        storage.getStorageEfficiencies().add(storageEfficiency);

        // Every pool is converted to bytes before adding, so pools reported in different units add
        // up correctly; with no pools the entry is a zero capacity, and pools of 100 and 50 bytes
        // give 150.
        long overSubscribedBytes = 0;
        for (ClariionThinPool pool : thinPools.values()) {
            overSubscribedBytes += pool.getOverSubscribedCapacity().value(Capacity.Unit.BYTE);
        }
        storageEfficiency.getGainLossMB().add(Capacity.create(overSubscribedBytes, Capacity.Unit.BYTE));
        return storageEfficiency;
    }
}
