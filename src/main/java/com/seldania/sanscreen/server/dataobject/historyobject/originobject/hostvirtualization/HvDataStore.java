/*
 * Models a host-virtualization data store as a history-tracked origin object. It carries an oid,
 * moid, name, capacity in MB and a virtual-center IP, plus a nested oid key and a nested holder
 * for capacity attributes. Refreshing goes through update, which clears the change flag and
 * compares the incoming values with the stored ones; when any differs it overwrites all of them
 * and marks the object updated. The oid is the identity: update never compares it, getKey is built
 * from it, and setOid also rederives the base id from it through OidIdGenerator.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObjectWithExtendedData;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;
import com.seldania.sanscreen.types.ObjectType;

public class HvDataStore extends OriginObjectWithExtendedData {
    private static final long serialVersionUID = 1L;
    /**
     * Identity string: it feeds getKey and, through setOid, the numeric base id.
     */
    private String oid;
    private String moid;
    private String name;
    private long capacityMB;
    private String virtualCenterIp;

    /**
     * Leaves every field at its Java default and can only be called from inside the class or by
     * reflection.
     */
    private HvDataStore() {
    }

    /**
     * Full form that also passes the change id, the start, end and create times and the
     * create/terminate flags to the base class.
     */
    public HvDataStore(Long id, Long originId, String oid, String moid, String name, long capacityMB,
        String virtualCenterIp, int changeId, long startTime, long endTime, long createTime, boolean isCreate,
        boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.moid = moid;
        this.name = name;
        this.capacityMB = capacityMB;
        this.virtualCenterIp = virtualCenterIp;
    }

    /**
     * Short form in which only id and origin id reach the base class, so the history fields keep
     * whatever that base constructor sets.
     */
    public HvDataStore(Long id, Long originId, String oid, String moid, String name, long capacityMB,
        String virtualCenterIp) {
        super(id, originId);
        this.oid = oid;
        this.moid = moid;
        this.name = name;
        this.capacityMB = capacityMB;
        this.virtualCenterIp = virtualCenterIp;
    }

    /**
     * Copy built on the short constructor, so the change id, times and create/terminate flags of
     * other are not carried over.
     */
    public HvDataStore(HvDataStore other) {
        this(other.getId(), other.getOriginId(), other.getOid(), other.getMoid(), other.getName(),
            other.getCapacityMB(), other.getVirtualCenterIp());
    }

    public String getOid() {
        return oid;
    }

    /**
     * Keeps the base id in step with the oid, so getId and getKey stay derived from the same
     * value.
     */
    public void setOid(String oid) {
        this.oid = oid;
        setId(OidIdGenerator.getObjId(oid));
    }


    public String getMoid() {
        return moid;
    }

    public void setMoid(String moid) {
        this.moid = moid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCapacityMB() {
        return capacityMB;
    }

    public void setCapacityMB(long capacityMB) {
        this.capacityMB = capacityMB;
    }

    public String getVirtualCenterIp() {
        return virtualCenterIp;
    }

    public void setVirtualCenterIp(String virtualCenterIp) {
        this.virtualCenterIp = virtualCenterIp;
    }

    /**
     * other must be an HvDataStore, otherwise the cast throws ClassCastException. Its oid is
     * ignored and only the four mutable values are taken.
     */
    @Override
    public boolean update(OriginObject other) {
        final HvDataStore hvDataStore = (HvDataStore) other;
        return update(hvDataStore.getMoid(), hvDataStore.getName(), hvDataStore.getCapacityMB(),
            hvDataStore.getVirtualCenterIp());
    }

    /**
     * setUnchanged runs first so the result reflects only this call. Example: stored capacity 100,
     * new capacity 200, everything else equal; the capacity test fires, all four fields are
     * overwritten, setUpdated runs and true is returned. The stored moid, the stored name and the
     * new virtual-center IP are dereferenced, so each must be non-null or a NullPointerException
     * follows.
     */
    public boolean update(String newMoid, String newName, long newCapacityMB, String newVirtualCenterIp) {
        setUnchanged();
        if (!moid.equals(newMoid) || !name.equals(newName) || (capacityMB != newCapacityMB)
            || !newVirtualCenterIp.equals(virtualCenterIp)) {
            moid = newMoid;
            name = newName;
            capacityMB = newCapacityMB;
            virtualCenterIp = newVirtualCenterIp;
            setUpdated();
        }
        return isUpdate();
    }

    /**
     * Delegates to the static factory, so instance keys and lookup keys are built the same way.
     */
    @Override
    public HvDataStoreKey getKey() {
        return getKey(oid);
    }

    /**
     * Two stores are equal only if the base state and all five own fields match. Each field
     * comparison treats two nulls as equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvDataStore dataStore = (HvDataStore) o;

        if (capacityMB != dataStore.capacityMB) return false;
        if (moid != null ? !moid.equals(dataStore.moid) : dataStore.moid != null) return false;
        if (name != null ? !name.equals(dataStore.name) : dataStore.name != null) return false;
        if (oid != null ? !oid.equals(dataStore.oid) : dataStore.oid != null) return false;
        return !(virtualCenterIp != null ? !virtualCenterIp.equals(dataStore.virtualCenterIp)
            : dataStore.virtualCenterIp != null);

    }

    /**
     * Mixes the base hash with each field in the same order as equals; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 31 * result + (oid != null ? oid.hashCode() : 0);
        result = 31 * result + (moid != null ? moid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        // Folds the long into an int. For example, capacityMB = 4294967301 (2^32 + 5) gives 1 xor
        // 5 = 4.
        result = 31 * result + (int) (capacityMB ^ (capacityMB >>> 32));
        result = 31 * result + (virtualCenterIp != null ? virtualCenterIp.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "HvDataStore{" + "capacityMB=" + capacityMB + ", oid='" + oid + '\'' + ", moid='" + moid + '\''
            + ", name='" + name + '\'' + ", virtualCenterIp='" + virtualCenterIp + '\'' + '}';
    }

    /**
     * Builds a typed key from an oid alone, so a lookup needs no instance.
     */
    public static HvDataStoreKey getKey(String oid) {
        return new HvDataStoreKey(oid);
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.HV_DATA_STORE;
    }

    /**
     * Passes HvDataStore.class to OidKey along with the oid.
     */
    public static class HvDataStoreKey extends OidKey<HvDataStore> {

        private static final long serialVersionUID = 1L;

        public HvDataStoreKey(String oid) {
            super(oid, HvDataStore.class);
        }
    }

    /**
     * Holds used and provisioned capacity for one object id, apart from the store fields that
     * update tracks.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;
        private long usedCapacityMB;
        private long provisionedCapacityMB;

        /**
         * Used for fresh values: the base gets 0 as its second argument, and calcDbHashCode runs
         * only after both capacities are assigned, so it sees them.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long provisionedCapacityMB) {
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            this.provisionedCapacityMB = provisionedCapacityMB;
            calcDbHashCode();
        }

        /**
         * Used for reloaded values: an update time and a stored dbHashCode go to the base, and
         * nothing is recomputed.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long provisionedCapacityMB, long updateTime,
            int dbHashCode) {
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
            this.provisionedCapacityMB = provisionedCapacityMB;
        }

        /**
         * Compares only the two capacities and ignores objId and base state, so attributes of
         * different objects with equal numbers are equal.
         */
        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            CapacityDynamicAttributes that = (CapacityDynamicAttributes) o;
            if (usedCapacityMB != that.usedCapacityMB) return false;
            return provisionedCapacityMB == that.provisionedCapacityMB;
        }

        /**
         * Folds each capacity the same way as the outer class and covers the same two fields as
         * equals.
         */
        @Override
        public int hashCode() {
            int result = (int) (usedCapacityMB ^ (usedCapacityMB >>> 32));
            result = 31 * result + (int) (provisionedCapacityMB ^ (provisionedCapacityMB >>> 32));
            return result;
        }

        public long getUsedCapacityMB() {
            return usedCapacityMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB) {
            this.usedCapacityMB = usedCapacityMB;
        }

        public long getProvisionedCapacityMB() {
            return provisionedCapacityMB;
        }

        public void setProvisionedCapacityMB(long provisionedCapacityMB) {
            this.provisionedCapacityMB = provisionedCapacityMB;
        }

        /**
         * objId is read directly from the base class.
         */
        @Override
        public String toString() {
            return "DynamicAttributes{" + "objId=" + objId + ", usedCapacityMB=" + usedCapacityMB
                + ", provisionedCapacityMB=" + provisionedCapacityMB + '}';
        }
    }
}
