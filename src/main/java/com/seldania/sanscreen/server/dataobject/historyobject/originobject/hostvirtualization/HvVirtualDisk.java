/*
 * Holds one disk record as a history-tracked origin object: name, capacity in MB, LUN and
 * datastore links, a chargeable flag and a type string, identified by oid. The public constructors
 * either pass the full history fields (change id, start, end and create times, create/terminate
 * flags) to the superclass or pass only id and originId. The copy constructor takes the second
 * path. update(OriginObject) forwards to the field-wise update, which clears the change flag first
 * and sets it only when some compared field differs, so its result describes that single call.
 * HvVirtualDiskKey identifies a disk by oid alone, and CapacityDynamicAttributes holds two
 * used-capacity figures kept apart from the disk's own fields.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObjectWithExtendedData;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;
import com.seldania.sanscreen.types.ObjectType;

public class HvVirtualDisk extends OriginObjectWithExtendedData
{
    private static final long serialVersionUID = 1;

    private String oid;
    private String name;
    private long capacityMB;
    /**
     * isRDM treats CommonConstant.LONG_NULL_ID as the absent link. update, equals and hashCode
     * call methods on this field, so it must be non-null there.
     */
    private Long lunId;
    private Long dataStoreId;
    private boolean isChargeable;
    private String type;

    private HvVirtualDisk()
    {
    }

    /**
     * Constructor for an object that already has a history: the change id, time range and
     * create/terminate flags all go to the superclass.
     */
    public HvVirtualDisk(Long id, Long originId, String oid, String name, long capacityMB, Long lunId, Long dataStoreId,
                         boolean isChargeable, String type, int changeId, long startTime, long endTime, long createTime,
                         boolean isCreate, boolean isTerminate)
    {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.name = name;
        this.capacityMB = capacityMB;
        this.lunId = lunId;
        this.dataStoreId = dataStoreId;
        this.isChargeable = isChargeable;
        this.type = type;
    }

    /**
     * Only id and originId reach the superclass, so no history fields are given here.
     */
    public HvVirtualDisk(Long id, Long originId, String oid, String name, long capacityMB, Long lunId, Long dataStoreId,
                         boolean isChargeable, String type)
    {
        super(id, originId);
        this.oid = oid;
        this.name = name;
        this.capacityMB = capacityMB;
        this.lunId = lunId;
        this.dataStoreId = dataStoreId;
        this.isChargeable = isChargeable;
        this.type = type;
    }

    /**
     * Copies every disk field but only id and originId on the superclass side, so the source's
     * change id, times and flags are not carried into the copy.
     */
    public HvVirtualDisk(HvVirtualDisk o)
    {
        super(o.getId(), o.getOriginId());
        oid = o.getOid();
        name = o.getName();
        capacityMB = o.getCapacityMB();
        lunId = o.getLunId();
        dataStoreId = o.getDataStoreId();
        isChargeable = o.getIsChargeable();
        type = o.getType();
    }

    public String getOid()
    {
        return oid;
    }

    /**
     * Recomputes the object id from the new oid through OidIdGenerator, so id and oid stay in
     * step; assigning the field alone would leave the old id.
     */
    public void setOid(String oid)
    {
        this.oid = oid;
        setId(OidIdGenerator.getObjId(oid));
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public long getCapacityMB()
    {
        return capacityMB;
    }

    public void setCapacityMB(long capacityMB)
    {
        this.capacityMB = capacityMB;
    }

    public Long getLunId()
    {
        return lunId;
    }

    public void setLunId(Long lunId)
    {
        this.lunId = lunId;
    }

    public Long getDataStoreId()
    {
        return dataStoreId;
    }

    public void setDataStoreId(Long dataStoreId)
    {
        this.dataStoreId = dataStoreId;
    }

    /**
     * True when type is exactly "RDM", or when lunId is not LONG_NULL_ID while dataStoreId is. For
     * example, type "flat" with a LUN id and dataStoreId equal to LONG_NULL_ID gives true, and the
     * same disk with a real datastore id gives false. Because the call is "RDM".equals(type), a
     * null type does not throw.
     */
    public boolean isRDM()
    {
        if ("RDM".equals(type) || (!CommonConstant.LONG_NULL_ID.equals(lunId) &&
                                   CommonConstant.LONG_NULL_ID.equals(dataStoreId)))
            return true;
        else
            return false;
    }

    public boolean getIsChargeable()
    {
        return isChargeable;
    }

    public void setIsChargeable(boolean isChargeable)
    {
        this.isChargeable = isChargeable;
    }

    public String getType()
    {
        return type;
    }

    public void setType(String type)
    {
        this.type = type;
    }


    /**
     * Casts the argument, so any other OriginObject subtype raises ClassCastException. It then
     * forwards every field except oid to the field-wise update.
     */
    @Override
    public boolean update(OriginObject originObject)
    {
        HvVirtualDisk o = (HvVirtualDisk)originObject;
        return update(o.getName(), o.getCapacityMB(), o.getLunId(), o.getDataStoreId(),
            ((HvVirtualDisk)originObject).getIsChargeable(), ((HvVirtualDisk)originObject).getType());
    }

    /**
     * setUnchanged runs first so that the returned isUpdate() reflects only this call. If any of
     * the six fields differs, all six are overwritten together before setUpdated. oid is not
     * compared because it defines the key. name, lunId, dataStoreId and type on this object must
     * be non-null, since equals is called on them.
     */
    public boolean update(String name, long capacityMB, Long lunId, Long dataStoreId, boolean isChargeable, String type)
    {
        setUnchanged();

        if (!this.name.equals(name) || this.capacityMB != capacityMB || !this.lunId.equals(lunId) ||
                !this.dataStoreId.equals(dataStoreId) || this.isChargeable != isChargeable ||
                !this.type.equals(type))
        {
            this.name = name;
            this.capacityMB = capacityMB;
            this.lunId = lunId;
            this.dataStoreId = dataStoreId;
            this.isChargeable = isChargeable;
            this.type = type;
            setUpdated();
        }

        return isUpdate();
    }

    /**
     * The key depends on oid only, so two disks with the same oid share a key even when their
     * other fields differ.
     */
    @Override
    public HvVirtualDiskKey getKey()
    {
        return getKey(oid);
    }

    public static HvVirtualDiskKey getKey(String oid)
    {
        return new HvVirtualDiskKey(oid);
    }

    @Override
    public ObjectType getObjectType()
    {
        return ObjectType.HV_VIRTUAL_DISK;
    }

    public static class HvVirtualDiskKey extends OidKey<HvVirtualDisk>
    {
        private static final long serialVersionUID = 1;

        public HvVirtualDiskKey(String oid)
        {
            super(oid, HvVirtualDisk.class);
        }
    }

    /**
     * Requires the exact same runtime class and superclass equality before it compares all seven
     * fields. The same non-null rule as in update applies to the fields that have equals called on
     * them.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvVirtualDisk that = (HvVirtualDisk)o;

        return capacityMB == that.capacityMB &&
               isChargeable == that.isChargeable &&
               dataStoreId.equals(that.dataStoreId) &&
               lunId.equals(that.lunId) &&
               name.equals(that.name) &&
               oid.equals(that.oid) &&
               type.equals(that.type);

    }

    /**
     * Combines the superclass hash and each field with multiplier 31, over the same fields as
     * equals. The long capacity is folded by xoring its high and low halves: 4294967301 (2^32+5)
     * becomes 5 xor 1 = 4.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + oid.hashCode();
        result = 31 * result + name.hashCode();
        result = 31 * result + (int)(capacityMB ^ (capacityMB >>> 32));
        result = 31 * result + lunId.hashCode();
        result = 31 * result + dataStoreId.hashCode();
        result = 31 * result + Boolean.hashCode(isChargeable);
        result = 31 * result + type.hashCode();
        return result;
    }

    @Override
    public String toString()
    {
        return "HvVirtualDisk{" +
               "oid='" + oid + '\'' +
               ", name='" + name + '\'' +
               ", capacityMB='" + capacityMB + '\'' +
               ", lunId=" + lunId +
               ", dataStoreId=" + dataStoreId +
               ", isChargeable=" + isChargeable +
               ", type=" + type +
               '}';
    }

    /**
     * Two used-capacity figures for one object id, stored as dynamic attributes separate from the
     * disk record.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes
    {
        private static final long serialVersionUID = 1;

        private long usedCapacityMB = -1L;
        private long usedCapacityForReportingMB = -1L;

        /**
         * Used for a new snapshot: the update time is 0, and calcDbHashCode is called last, after
         * both capacity fields are set.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long usedCapacityForReportingMB)
        {
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            this.usedCapacityForReportingMB = usedCapacityForReportingMB;
            calcDbHashCode();
        }

        /**
         * Rebuilds a stored snapshot. The given update time and dbHashCode are taken as they are,
         * and calcDbHashCode is not called.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long usedCapacityForReportingMB,
                                         long updateTime, int dbHashCode)
        {
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
            this.usedCapacityForReportingMB = usedCapacityForReportingMB;
        }

        /**
         * Equality rests only on dbHashCode. Anything that is not a CapacityDynamicAttributes
         * fails the cast and compares unequal.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null) return false;
            CapacityDynamicAttributes that;

            try
            {
                that = (CapacityDynamicAttributes)o;
            }
            catch (ClassCastException e)
            {
                return false;
            }

            return getDbHashCode() == that.getDbHashCode();
        }

        /**
         * Mixes objId and both capacities with multiplier 31, folding each long by xoring its
         * halves.
         */
        @Override
        public int hashCode()
        {
            int h = (int)(objId ^ (objId >>> 32));
            h = 31 * h + (int)(usedCapacityMB ^ (usedCapacityMB >>> 32));
            h = 31 * h + (int)(usedCapacityForReportingMB ^ (usedCapacityForReportingMB >>> 32));
            return h;
        }

        public long getUsedCapacityMB()
        {
            return usedCapacityMB;
        }

        public long getUsedCapacityForReportingMB()
        {
            return usedCapacityForReportingMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB)
        {
            this.usedCapacityMB = usedCapacityMB;
        }

        public void setUsedCapacityForReportingMB(long usedCapacityForReportingMB)
        {
            this.usedCapacityForReportingMB = usedCapacityForReportingMB;
        }

        @Override
        public String toString()
        {
            return "DynamicAttributes{" +
                   "objId=" + objId +
                   ", usedCapacityMB=" + usedCapacityMB +
                   ", usedCapacityForReportingMB=" + usedCapacityForReportingMB +
                   '}';
        }
    }
}
