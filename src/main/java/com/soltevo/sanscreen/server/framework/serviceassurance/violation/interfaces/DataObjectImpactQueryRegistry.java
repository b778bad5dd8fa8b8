/*
 * Maps six inventory data-object classes to the impact query that serves each one.
 * registerImpactQueries builds every query around the given EntityManager. The registry therefore
 * returns nothing until that call, and isEmpty tells callers whether it has happened. Lookup uses
 * the exact class as a HashMap key, so only those six classes are found.
 */
package com.soltevo.sanscreen.server.framework.serviceassurance.violation.interfaces;

import com.soltevo.sanscreen.server.product.shared.serviceassurance.interfaces.impl.DataObjectImpactQueries;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.interfaces.data.inventory.Disk;
import com.seldania.sanscreen.server.interfaces.data.inventory.Host;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.StoragePool;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;
import com.seldania.sanscreen.server.interfaces.data.inventory.hostvirtualization.DataStore;

import java.util.HashMap;
import java.util.Map;

import javax.persistence.EntityManager;

/**
 * The class is being used to register the different impacted elements queries
 *
 */
public class DataObjectImpactQueryRegistry {
    /**
     * Keyed by exact Class object. A subclass or implementing class is a different key and finds
     * no entry.
     */
    private Map<Class<? extends DataObject>, DataObjectImpactQuery> dataObjectClassToImpactQuery = new HashMap<>();

    /**
     * Calling this again replaces all six entries with queries bound to the new EntityManager; the
     * earlier ones are dropped.
     */
    public void registerImpactQueries(EntityManager entityManager) {
        dataObjectClassToImpactQuery.put(Disk.class, new DataObjectImpactQueries.DiskImpactQuery(entityManager));
        dataObjectClassToImpactQuery.put(StoragePool.class, new DataObjectImpactQueries.StoragePoolImpactQuery(entityManager));
        dataObjectClassToImpactQuery.put(InternalVolume.class, new DataObjectImpactQueries.InternalVolumeImpactQuery(entityManager));
        dataObjectClassToImpactQuery.put(Volume.class, new DataObjectImpactQueries.VolumeImpactQuery(entityManager));
        dataObjectClassToImpactQuery.put(DataStore.class, new DataObjectImpactQueries.DataStoreImpactQuery(entityManager));
        dataObjectClassToImpactQuery.put(Host.class, new DataObjectImpactQueries.HostImpactQuery(entityManager));
    }

    public DataObjectImpactQuery getImpactQueryByDataObjectClass(Class<? extends DataObject> dataObjectClass) {
        // Returns null for any class not registered, including every class before
        // registerImpactQueries runs.
        return dataObjectClassToImpactQuery.get(dataObjectClass);
    }

    /**
     * True until registerImpactQueries has run, since it is the only method that adds entries.
     */
    public boolean isEmpty() {
        return dataObjectClassToImpactQuery.isEmpty();
    }
}
