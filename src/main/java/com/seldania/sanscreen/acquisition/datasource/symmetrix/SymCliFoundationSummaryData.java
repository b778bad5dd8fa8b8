/*
 * Holds the summary data for one storage: its key from the odata root, its disk ids, the volumes
 * that have at least one map, a mapping from storage pool to disk ids, a read-only
 * spindle-to-disk-key map, and a cache size derived from write-pending slots. All of it is
 * computed once in the constructor and exposed through getters.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.util.Capacity;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class SymCliFoundationSummaryData implements FoundationSummaryData<Storage.StorageKey> {

    private final Storage.StorageKey storageKey;
    private final Map<String, String> spindleIdToDiskKeyMap; // spindleId -> DiskKey mapping
    private final Set<String> diskIds;
    private final Set<String> volumeNames;
    private final Capacity cacheMegabytes;
    private final Map<String, Set<String>> storagePoolKeyToDiskIds;

    public SymCliFoundationSummaryData(Map<String, String> spindleIdToDiskKeyMap, Long systemWpSlotsMax,
                                       StorageRoot ODataRoot) throws DataSourceErrorException {

        // retrieve storages
        Storage storage = ODataRoot.getSingleStorage();
        // The odata root is expected to hold exactly one storage, and its key is the only key this
        // summary reports.
        storageKey = storage.getKey();

        diskIds = storage.getDiskIds();
        // Only volumes whose map list is non-empty are kept.
        volumeNames = storage.figureOutVolumesToReport(v -> !v.getMaps().isEmpty());
        storagePoolKeyToDiskIds = storage.figureOutStoragePoolToDiskId();

        // The map is wrapped as an unmodifiable view, not copied, so callers cannot change it
        // through this object.
        this.spindleIdToDiskKeyMap = Collections.unmodifiableMap(spindleIdToDiskKeyMap);
        // Each write-pending slot counts as 64 KB in 1024-based units; for example, 1000 slots
        // give 64000 KB, about 62.5 MB, and a null slot count gives zero.
        this.cacheMegabytes = Capacity.create(systemWpSlotsMax == null ? 0 : (systemWpSlotsMax * 64), Capacity.Unit.KB_1024);
    }

    public Map<String, String> getSpindleIdToDiskKeyMap() {
        return spindleIdToDiskKeyMap;
    }

    public Capacity getCacheMegabytes() {
        return cacheMegabytes;
    }

    @Override
    public Collection<Storage.StorageKey> getKeys() {
        // Returns a single-element collection because each summary covers exactly one storage.
        return Collections.singleton(storageKey);
    }

    public Set<String> getDiskIds() { return diskIds; }
    public Set<String> getVolumeNames() { return volumeNames; }

    public Map<String, Set<String>> getStoragePoolKeyToDiskIds() {
        return storagePoolKeyToDiskIds;
    }

}
