/*
 * Records a storage system's auto-tiering policy, identified by the storage id together with the
 * identifier the storage system uses for the policy. Its key is built from those two fields.
 * Update has nothing to change, so it always reports the record as unchanged.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.seldania.sanscreen.server.dataobject.historyobject.key.AutoTierPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;

public class AutoTierPolicy extends OriginObject {
    private static final long serialVersionUID = 1L;
    private String identifier; // ID value used by storage system for the policy
    private Long storageId;
    private String name;

    private AutoTierPolicy() {
    }

    public AutoTierPolicy(Long id, Long originId, String identifier, Long storageId, String name, int changeId, long startTime, long endTime,
            long createTime, boolean isCreate,
            boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.identifier = identifier;
        this.storageId = storageId;
        this.name = name;
    }

    public AutoTierPolicy(Long id, Long originId, String identifier, Long storageId, String name) {
        super(id, originId);
        this.identifier = identifier;
        this.storageId = storageId;
        this.name = name;
    }

    @Override
    public boolean update(OriginObject op) {
        // The other object is never read, so comparing against it can never produce an update.
        return update();
    }

    /**
     * There are no updatable properties, so the object is always left unchanged.
     */
    public boolean update() {
        // Clearing the state before reading it means isUpdate here is always false.
        setUnchanged();
        return isUpdate();
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public Long getStorageId() {
        return storageId;
    }

    @Override
    public Key getKey() {
        // A new key is built on every call from storageId and identifier. Name is not part of it,
        // so a policy with a different name keeps the same key.
        return new AutoTierPolicyKey(storageId, identifier);
    }
}
