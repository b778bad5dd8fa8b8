package com.seldania.sanscreen.server.tables.idgenerator;

import com.seldania.sanscreen.types.ObjectType;

import java.util.List;
import java.util.function.LongSupplier;

/**
 * Interface for object ID cache implementations. ID cache is an in-memory cache for mapping a GUID
 * key of an object into a local object ID. Object IDs, on the other hand, are presented by 64-bit
 * integers.
 *
 */
public interface IdCache {

    /**
     * Returns the ID of the indicated GUID key and object type. If no such ID mapping exists, this
     * returns null.
     */
    Long getId(ObjectType objType, String guid);

    /**
     * Returns the ID of the indicated GUID keys and object type. If no such ID mapping exists, this
     * returns null.
     */
    Long getId(ObjectType objType, List<String> guidKeys);

    /**
     * Returns the ID of the indicated GUID key and object type. If no such GUID key mapping
     * exists, this method creates a new ID using {@code nextId} and adds the new mapping to the
     * cache. The caller can assume that all subsequent ID queries with the same GUID key will
     * return the same ID. This method is thread-safe.
     *
     * @param objType Object type
     * @param guids GUID keys associated with the object. The first parameter is the object key while
     * the rest of them are related key mappings. If the keys map to different IDs, the
     * first one found is used.
     * @param nextId Generates the next available object ID
     */
    IdResult getCreateId(ObjectType objType, List<String> guids, LongSupplier nextId);

    /**
     * Clears the contents of the ID cache.
     */
    void reset();
}
