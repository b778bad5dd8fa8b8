/*
 * Holds one machine record as a history-tracked origin object: oid, moid, name, DNS name, IPs,
 * power and guest state, power change time, OS, processors, memory, host and datastore links, and
 * provisioned capacity. The public constructors either pass the full history fields to the
 * superclass or pass only id and originId. The copy constructor uses the short form.
 * update(OriginObject) casts and forwards to the field-wise update, which clears the change flag,
 * compares thirteen fields and overwrites all of them together when any differs.
 * HvVirtualMachineKey identifies a machine by oid only, and CapacityDynamicAttributes carries a
 * single used-capacity figure.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization;

import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.OidKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObjectWithExtendedData;
import com.seldania.sanscreen.server.tables.idgenerator.OidIdGenerator;
import com.seldania.sanscreen.types.ObjectType;

public class HvVirtualMachine extends OriginObjectWithExtendedData
{
    private static final long serialVersionUID = 1;

    /**
     * Compared with != in update and == in equals, which is exact for enum constants and also
     * accepts null.
     */
    public enum PowerState
    {
        poweredOff,
        poweredOn,
        suspended,
    }

    /**
     * update compares this value with equals, so this object's guestState must be non-null there,
     * while equals and hashCode accept null.
     */
    public enum GuestState
    {
        notRunning,
        resetting,
        running,
        shuttingDown,
        standby,
        unknown,
        stopping,
    }

    private String oid;
    private String moid;
    private String name;
    private String dnsName;
    private String ips;
    private PowerState powerState;
    /**
     * Counts as a change in update by itself: a new time with an unchanged power state still marks
     * the object updated.
     */
    private long powerStateChangeTime;
    private GuestState guestState;
    private String os;
    private int processors;
    private int memory;
    /**
     * Must be non-null when update runs, since equals is called on it. The object's own equals and
     * hashCode tolerate null here.
     */
    private Long hostId;
    private Long dataStoreId;
    private long provisionedCapacityMB;

    /**
     * Constructor for an object that already has a history: the change id, time range and
     * create/terminate flags go to the superclass.
     */
    public HvVirtualMachine(Long id, Long originId, String oid, String moid, String name, String dnsName, String ips,
                            PowerState powerState, long powerStateChangeTime, GuestState guestState, String os,
                            int processors, int memory, Long hostId, Long dataStoreId,
                            long provisionedCapacityMB, int changeId, long startTime, long endTime, long createTime,
                            boolean isCreate, boolean isTerminate)
    {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.oid = oid;
        this.moid = moid;
        this.name = name;
        this.dnsName = dnsName;
        this.ips = ips;
        this.powerState = powerState;
        this.powerStateChangeTime = powerStateChangeTime;
        this.guestState = guestState;
        this.os = os;
        this.processors = processors;
        this.memory = memory;
        this.hostId = hostId;
        this.dataStoreId = dataStoreId;
        this.provisionedCapacityMB = provisionedCapacityMB;
    }

    /**
     * Only id and originId reach the superclass, so no history fields are given.
     */
    public HvVirtualMachine(Long id, Long originId, String oid, String moid, String name, String dnsName, String ips,
                            PowerState powerState, long powerStateChangeTime,
                            GuestState guestState, String os, int processors, int memory, Long hostId, Long dataStoreId,
                            long provisionedCapacityMB)
    {
        super(id, originId);
        this.oid = oid;
        this.moid = moid;
        this.name = name;
        this.dnsName = dnsName;
        this.ips = ips;
        this.powerState = powerState;
        this.powerStateChangeTime = powerStateChangeTime;
        this.guestState = guestState;
        this.os = os;
        this.processors = processors;
        this.memory = memory;
        this.hostId = hostId;
        this.dataStoreId = dataStoreId;
        this.provisionedCapacityMB = provisionedCapacityMB;
    }

    /**
     * Only id and originId are taken on the superclass side, so the source's change id, times and
     * flags are not copied. provisionedCapacityMB is read from the field directly, which its
     * getter also returns unchanged.
     */
    public HvVirtualMachine(HvVirtualMachine o)
    {
        super(o.getId(), o.getOriginId());
        oid = o.getOid();
        moid = o.getMoid();
        name = o.getName();
        dnsName = o.getDnsName();
        ips = o.getIps();
        powerState = o.getPowerState();
        powerStateChangeTime = o.getPowerStateChangeTime();
        guestState = o.getGuestState();
        os = o.getOs();
        processors = o.getProcessors();
        memory = o.getMemory();
        hostId = o.getHostId();
        dataStoreId = o.getDataStoreId();
        provisionedCapacityMB = o.provisionedCapacityMB;
    }

    private HvVirtualMachine()
    {
    }

    public String getOid()
    {
        return oid;
    }

    /**
     * Recomputes the object id from the oid through OidIdGenerator, so the two cannot drift apart.
     */
    public void setOid(String oid)
    {
        this.oid = oid;
        setId(OidIdGenerator.getObjId(oid));
    }

    public String getMoid()
    {
        return moid;
    }

    public void setMoid(String moid)
    {
        this.moid = moid;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getDnsName()
    {
        return dnsName;
    }

    public void setDnsName(String dnsName)
    {
        this.dnsName = dnsName;
    }

    public String getIps()
    {
        return ips;
    }

    public void setIps(String ips)
    {
        this.ips = ips;
    }

    public PowerState getPowerState()
    {
        return powerState;
    }

    public void setPowerState(PowerState powerState)
    {
        this.powerState = powerState;
    }

    public long getPowerStateChangeTime()
    {
        return powerStateChangeTime;
    }

    public void setPowerStateChangeTime(long powerStateChangeTime)
    {
        this.powerStateChangeTime = powerStateChangeTime;
    }

    public GuestState getGuestState()
    {
        return guestState;
    }

    public void setGuestState(GuestState guestState)
    {
        this.guestState = guestState;
    }

    public String getOs()
    {
        return os;
    }

    public void setOs(String os)
    {
        this.os = os;
    }

    public int getProcessors()
    {
        return processors;
    }

    public void setProcessors(int processors)
    {
        this.processors = processors;
    }

    public int getMemory()
    {
        return memory;
    }

    public void setMemory(int memory)
    {
        this.memory = memory;
    }

    public Long getHostId()
    {
        return hostId;
    }

    public void setHostId(Long hostId)
    {
        this.hostId = hostId;
    }

    public Long getDataStoreId()
    {
        return dataStoreId;
    }

    public void setDataStoreId(Long dataStoreId)
    {
        this.dataStoreId = dataStoreId;
    }

    public long getProvisionedCapacityMB()
    {
        return provisionedCapacityMB;
    }

    public void setProvisionedCapacityMB(long provisionedCapacityMB)
    {
        this.provisionedCapacityMB = provisionedCapacityMB;
    }

    /**
     * Casts the argument, so a different OriginObject subtype raises ClassCastException. It then
     * forwards every field except oid.
     */
    @Override
    public boolean update(OriginObject originObject)
    {
        HvVirtualMachine o = (HvVirtualMachine)originObject;
        return update(o.getMoid(), o.getName(), o.getDnsName(), o.getIps(), o.getPowerState(), o.getPowerStateChangeTime(),
            o.getGuestState(), o.getOs(), o.getProcessors(), o.getMemory(), o.getHostId(), o.getDataStoreId(),
            ((HvVirtualMachine)originObject).getProvisionedCapacityMB());
    }

    /**
     * Returns true only if this call found a difference. moid, name, guestState, hostId and
     * dataStoreId must be non-null on this object, because equals is called on them. dnsName, ips
     * and os are compared null-safely: with all else equal, a stored null dnsName and an argument
     * "vm1" mark the object updated, while null on both sides leaves it unchanged. oid is not
     * compared because it forms the key.
     */
    public boolean update(String moid, String name, String dnsName, String ips, PowerState powerState,
                          long powerStateChangeTime, GuestState guestState, String os, int processors, int memory,
                          Long hostId, Long dataStoreId, long provisionedCapacityMB)
    {
        setUnchanged();

        if (!this.moid.equals(moid) ||
            !this.name.equals(name) ||
            this.powerState != powerState ||
            this.powerStateChangeTime != powerStateChangeTime ||
            !this.guestState.equals(guestState) ||
            this.processors != processors ||
            this.memory != memory ||
            !this.hostId.equals(hostId) ||
            !this.dataStoreId.equals(dataStoreId) ||
            (this.dnsName != null ? !this.dnsName.equals(dnsName) : dnsName != null) ||
            (this.ips != null ? !this.ips.equals(ips) : ips != null) ||
            (this.os != null ? !this.os.equals(os) : os != null) ||
            this.provisionedCapacityMB != provisionedCapacityMB)
        {
            this.moid = moid;
            this.name = name;
            this.dnsName = dnsName;
            this.ips = ips;
            this.powerState = powerState;
            this.powerStateChangeTime = powerStateChangeTime;
            this.guestState = guestState;
            this.os = os;
            this.processors = processors;
            this.memory = memory;
            this.hostId = hostId;
            this.dataStoreId = dataStoreId;
            this.provisionedCapacityMB = provisionedCapacityMB;
            setUpdated();
        }

        return isUpdate();
    }

    /**
     * The key is built from oid alone, so a renamed or re-hosted machine keeps the same key.
     */
    @Override
    public HvVirtualMachineKey getKey()
    {
        return getKey(oid);
    }

    public static HvVirtualMachineKey getKey(String oid)
    {
        return new HvVirtualMachineKey(oid);
    }

    @Override
    public ObjectType getObjectType()
    {
        return ObjectType.HV_VIRTUAL_MACHINE;
    }

    /**
     * Requires the same runtime class and superclass equality first. After that, every reference
     * field is compared null-safely, unlike in update.
     */
    @Override
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        if (!super.equals(o)) return false;

        HvVirtualMachine that = (HvVirtualMachine)o;

        return memory == that.memory &&
               powerStateChangeTime == that.powerStateChangeTime &&
               processors == that.processors &&
               provisionedCapacityMB == that.provisionedCapacityMB &&
               (dataStoreId != null ? dataStoreId.equals(that.dataStoreId) : that.dataStoreId == null) &&
               (dnsName != null ? dnsName.equals(that.dnsName) : that.dnsName == null) && guestState == that.guestState &&
               (hostId != null ? hostId.equals(that.hostId) : that.hostId == null) &&
               (ips != null ? ips.equals(that.ips) : that.ips == null) &&
               (moid != null ? moid.equals(that.moid) : that.moid == null) &&
               (name != null ? name.equals(that.name) : that.name == null) &&
               (oid != null ? oid.equals(that.oid) : that.oid == null) &&
               (os != null ? os.equals(that.os) : that.os == null) &&
               powerState == that.powerState;
    }

    /**
     * A null field contributes 0. Long fields are folded by xoring their high and low halves, and
     * int fields are added as they are, each step multiplying by 31.
     */
    @Override
    public int hashCode()
    {
        int result = super.hashCode();
        result = 31 * result + (oid != null ? oid.hashCode() : 0);
        result = 31 * result + (moid != null ? moid.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (dnsName != null ? dnsName.hashCode() : 0);
        result = 31 * result + (ips != null ? ips.hashCode() : 0);
        result = 31 * result + (powerState != null ? powerState.hashCode() : 0);
        result = 31 * result + (int)(powerStateChangeTime ^ (powerStateChangeTime >>> 32));
        result = 31 * result + (guestState != null ? guestState.hashCode() : 0);
        result = 31 * result + (os != null ? os.hashCode() : 0);
        result = 31 * result + processors;
        result = 31 * result + memory;
        result = 31 * result + (hostId != null ? hostId.hashCode() : 0);
        result = 31 * result + (dataStoreId != null ? dataStoreId.hashCode() : 0);
        result = 31 * result + (int)(provisionedCapacityMB ^ (provisionedCapacityMB >>> 32));
        return result;
    }

    public static class HvVirtualMachineKey extends OidKey<HvVirtualMachine>
    {
        private static final long serialVersionUID = 1;

        /**
         * Leaves the oid unset; callers outside the class go through the oid constructor.
         */
        private HvVirtualMachineKey()
        {
        }

        public HvVirtualMachineKey(String oid)
        {
            super(oid, HvVirtualMachine.class);
        }
    }

    /**
     * One used-capacity figure per object id, kept apart from the machine record.
     */
    public static class CapacityDynamicAttributes extends AbstractDynamicAttributes
    {
        private static final long serialVersionUID = 1;

        /**
         * Package-private, so code in this package can read or write it without the accessors.
         */
        long usedCapacityMB;

        private CapacityDynamicAttributes()
        {
        }

        /**
         * Used for a new snapshot: the update time is 0, and calcDbHashCode is called only after
         * usedCapacityMB is set.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB)
        {
            super(objId, 0);
            this.usedCapacityMB = usedCapacityMB;
            calcDbHashCode();
        }

        /**
         * Rebuilds stored values, taking the given update time and dbHashCode without recomputing
         * them.
         */
        public CapacityDynamicAttributes(Long objId, long usedCapacityMB, long updateTime, int dbHashCode)
        {
            super(objId, updateTime, dbHashCode);
            this.usedCapacityMB = usedCapacityMB;
        }

        /**
         * Compares only usedCapacityMB. Snapshots of different objects with equal used capacity
         * are equal, and objId, update time and dbHashCode play no part.
         */
        @Override
        public boolean equals(Object o)
        {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            CapacityDynamicAttributes that = (CapacityDynamicAttributes)o;

            return usedCapacityMB == that.usedCapacityMB;
        }

        /**
         * Uses only usedCapacityMB, in line with equals. For example, 5 hashes to 5, and -1 hashes
         * to 0 because its two halves are identical and cancel out.
         */
        @Override
        public int hashCode()
        {
            return (int)(usedCapacityMB ^ (usedCapacityMB >>> 32));
        }

        public long getUsedCapacityMB()
        {
            return usedCapacityMB;
        }

        public void setUsedCapacityMB(long usedCapacityMB)
        {
            this.usedCapacityMB = usedCapacityMB;
        }

        @Override
        public String toString()
        {
            return "DynamicAttributes{" +
                   "objId=" + objId +
                   ", usedCapacityMB=" + usedCapacityMB +
                   '}';
        }
    }
}
