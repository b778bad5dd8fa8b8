/*
 * Turns an ingest ID-map response into a ServerIdMap by walking a fixed table that pairs each
 * server object type with the response getter holding that type's key mappings. For every pair,
 * convert fetches the list and treats a null list as empty. It then adds one entry per mapping,
 * carrying the type, the object ID wrapped in a ServerId, the parent ID as text and the mapping
 * key. The class has no state and only a static entry point.
 */
package com.seldania.sanscreen.acquisition.foundation.datasource;

import com.soltevo.ci.sharedclients.ingest.v2.model.ApiIdMapResponse;
import com.soltevo.ci.sharedclients.ingest.v2.model.ApiKeyMapping;
import com.seldania.sanscreen.acquisition.foundation.datasource.context.ServerIdMap;
import com.seldania.sanscreen.acquisition.performance.listener.ServerId;
import com.seldania.sanscreen.acquisition.performance.samples.server.ServerObjectType;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import static java.util.Map.entry;

/**
 * Converts ApiIdMapResponse to ServerIdMap.
 */
public class IdMapConverter
{
    /**
     * Named function type, so each method reference in the table below can be cast to one common
     * value type for Map.ofEntries.
     */
    @FunctionalInterface
    private interface KeyMappingsSupplier extends Function<ApiIdMapResponse, List<ApiKeyMapping>> { }


    /**
     * Immutable table. Map.ofEntries gives no iteration order, so convert adds the types in an
     * unspecified order, and a type missing here is never read from the response.
     */
    private static final Map<ServerObjectType, KeyMappingsSupplier> TYPE_TO_KEY_MAPPINGS = Map.ofEntries(
            entry(ServerObjectType.PORT,                    (KeyMappingsSupplier) ApiIdMapResponse::getPortKeyMappings),
            entry(ServerObjectType.STORAGE,                 (KeyMappingsSupplier) ApiIdMapResponse::getStorageKeyMappings),
            entry(ServerObjectType.DISK,                    (KeyMappingsSupplier) ApiIdMapResponse::getDiskKeyMappings),
            entry(ServerObjectType.INTERNAL_VOLUME,         (KeyMappingsSupplier) ApiIdMapResponse::getInternalVolumeKeyMappings),
            entry(ServerObjectType.STORAGE_NODE,            (KeyMappingsSupplier) ApiIdMapResponse::getStorageNodeKeyMappings),
            entry(ServerObjectType.STORAGE_POOL_DISK,       (KeyMappingsSupplier) ApiIdMapResponse::getStoragePoolKeyMappings),
            entry(ServerObjectType.STORAGE_VIRTUAL_MACHINE, (KeyMappingsSupplier) ApiIdMapResponse::getStorageVirtualMachineKeyMappings),
            entry(ServerObjectType.VOLUME,                  (KeyMappingsSupplier) ApiIdMapResponse::getVolumeKeyMappings),
            entry(ServerObjectType.QTREE,                   (KeyMappingsSupplier) ApiIdMapResponse::getqTreeKeyMappings),
            entry(ServerObjectType.DATASTORE,               (KeyMappingsSupplier) ApiIdMapResponse::getDataStoreKeyMappings),
            entry(ServerObjectType.HYPERVISOR,              (KeyMappingsSupplier) ApiIdMapResponse::getHostKeyMappings),
            entry(ServerObjectType.VIRTUAL_DISK,            (KeyMappingsSupplier) ApiIdMapResponse::getVirtualDiskKeyMappings),
            entry(ServerObjectType.VIRTUAL_MACHINE,         (KeyMappingsSupplier) ApiIdMapResponse::getVirtualMachineKeyMappings));


    private IdMapConverter() { }

    public static ServerIdMap convert(ApiIdMapResponse idMapResponse)
    {
        ServerIdMap serverIdMap = new ServerIdMap();

        for (var entry : TYPE_TO_KEY_MAPPINGS.entrySet())
        {
            var type = entry.getKey();
            // A getter returning null yields no entries for that type instead of a
            // NullPointerException.
            List<ApiKeyMapping> keyMappings = nullToEmpty(entry.getValue().apply(idMapResponse));

            for (ApiKeyMapping keyMapping : keyMappings)
            {
                serverIdMap.addEntry(type, new ServerId(keyMapping.objectId),
                                     parentIdToString(keyMapping.parentId), keyMapping.key);
            }
        }

        return serverIdMap;
    }

    /**
     * Only positive IDs count as parents: 42 becomes "42", while 0 or any negative ID becomes the
     * empty string.
     */
    private static String parentIdToString(long parentId)
    {
        return parentId > 0
            ? Long.toString(parentId)
            : "";
    }

    private static <T> List<T> nullToEmpty(List<T> list)
    {
        return list == null
            ? Collections.emptyList()
            : list;
    }

}
