package com.seldania.sanscreen.acquisition.datasource.emc_clariion_cli;

import com.seldania.sanscreen.acquisition.foundation.datasource.context.FoundationSummaryData;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;

import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Set;

/**
 * Clariion foundation summary data.
 *
 * Holds the storage key, the volume names to report and the disk ids
 * of the storage that was fetched.
 *
 */
public class ClariionStorageFoundationSummaryData implements FoundationSummaryData<Storage.StorageKey>
{
    // Data
    private final Storage.StorageKey storageKey;

    // Volume Names
    private final Set<String> volumeNames;

    // Internal mappings
    private final Map<String, Set<String>> storagePoolKeyToDiskIds;
    /**
     * All disk ids of the storage, collected separately from the per-pool mapping above.
     */
    private final Set<String> diskIds;

    /**
     * Constructor.
     *
     * @param ODataRoot The OData root representing the foundation data.
     * @throws DataSourceErrorException Failed to retrieve foundation data
     *
     */
    public ClariionStorageFoundationSummaryData(StorageRoot ODataRoot) throws DataSourceErrorException
    {
        // The summary is built from a single storage, and its key is the only key reported.
        Storage storage = ODataRoot.getSingleStorage();

        storageKey = storage.getKey();

        // Un-managed and Snapshot Volumes should not be crawled
        volumeNames = storage.figureOutVolumesToReport(volume -> !volume.getMaps().isEmpty() && !volume.isSnapshot());

        // For each Storage Pool Key the Set of its Disk Ids
        storagePoolKeyToDiskIds = storage.figureOutStoragePoolToDiskId();

        // Collect all disk ids
        diskIds = storage.getDiskIds();
    }

    @Override
    public Collection<Storage.StorageKey> getKeys()
    {
        // Always exactly one key; the returned collection cannot be modified.
        return Collections.singleton(storageKey);
    }

    public Set<String> getVolumeNames()
    {
        // Returned as held, not copied. It holds only volumes that have maps and are not
        // snapshots.
        return volumeNames;
    }

    public Map<String, Set<String>> getStoragePoolKeyToDiskIds() {
        return storagePoolKeyToDiskIds;
    }

    public Set<String> getDiskIds() {
        return diskIds;
    }

    public Storage.StorageKey getStorageKey()
    {
        return storageKey;
    }
}
