/*
 * Snapshot of lookups taken from a transformed StorageRoot and the raw 3PAR instance right after
 * foundation, keyed by the single storage it describes. The constructor fills disk locations,
 * pool-to-disk IDs, node UUIDs, volume names, user domains and a LUN-statistics flag once. The
 * getters then return these stored values.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv;

import com.seldania.sanscreen.acquisition.common.VersionComparator;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.InServ3PARInstance;
import com.seldania.sanscreen.acquisition.datasource.inserv.model.User;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class Inserv3parCliFoundationSummaryData implements FoundationSummaryData<Storage.StorageKey> {
    private final Storage.StorageKey storageKey;
    /**
     * Lowest microcode version at which LUN statistics are used.
     */
    public static final String MIN_VER_FOR_LUN_STATS = "3.2.2";

    public Inserv3parCliFoundationSummaryData(final StorageRoot storageRoot, final InServ3PARInstance threeParInstance) throws DataSourceErrorException {
        final Storage storage = storageRoot.getSingleStorage();
        this.storageKey = storage.getKey();
        this.storageName = storage.getName();

        // Keyed by disk location; if two disks share a location, the one iterated later overwrites
        // the earlier ID.
        final Map<String, String> diskCagePositionToIdTmp = new HashMap<>();
        for (final Disk disk : storage.getDisks().values()) {
            diskCagePositionToIdTmp.put(disk.getLocation(), disk.getID());
        }
        this.diskCagePositionToId = Collections.unmodifiableMap(diskCagePositionToIdTmp);

        this.storagePoolKeyToDiskIds = storage.figureOutStoragePoolToDiskId();

        final List<String> nodeUuidsTmp = new ArrayList<>();
        for (final StorageNode node : storage.getNodes().values()) {
            final String uuid = node.getKey().getUuid();
            nodeUuidsTmp.add(uuid);
        }
        this.nodeUuids = Collections.unmodifiableList(nodeUuidsTmp);

        // Field initializers run before the constructor body, so volumeNames already exists here
        // and is still empty.
        this.volumeNames.clear();
        for (final Volume volume : storage.getVolumes().values()) {
            volumeNames.add(volume.getName());
        }

        final String arrayVersion = storage.getMicrocodeVersion();
        // True when the comparator places the array microcode at or above 3.2.2, e.g. 3.2.1 gives
        // false and 3.3.1 gives true.
        this.useLunStats = VersionComparator.compareVersions(arrayVersion, MIN_VER_FOR_LUN_STATS) >= 0;

        for (final User user : threeParInstance.getUsers().values()) {
            // Keyed by the string form of the user key; a repeated key keeps the last domain seen.
            userToDomainMap.put(user.getKey().toString(), user.getDomain());
        }
    }

    @Override
    public Collection<Storage.StorageKey> getKeys() {
        // Returns exactly one key, since the summary covers a single storage.
        return Collections.singleton(this.storageKey);
    }

    private final String storageName;
    private final Map<String, String> diskCagePositionToId;
    private final Map<String, Set<String>> storagePoolKeyToDiskIds;
    private final List<String> nodeUuids;

    private boolean useLunStats = false;

    /**
     * Insertion-ordered, so names follow the storage's volume iteration order, and a repeated name
     * is kept once.
     */
    private final Set<String> volumeNames = new LinkedHashSet<>();

    private final Map<String, String> userToDomainMap = new HashMap<>();

    public String getStorageName() {
        return this.storageName;
    }

    public Map<String, String> getDiskCagePositionToId() {
        return this.diskCagePositionToId;
    }

    public Map<String, Set<String>> getStoragePoolKeyToDiskIds() {
        return this.storagePoolKeyToDiskIds;
    }

    public List<String> getNodeUuids() {
        return this.nodeUuids;
    }

    public boolean isUseLunStats() {
        return this.useLunStats;
    }

    public Set<String> getVolumeNames() {
        return volumeNames;
    }

    public Map<String, String> getUserToDomainMap() {
        return this.userToDomainMap;
    }
}
