/*
 * Models one virtual machine as an XML node named HV_VirtualMachine under a VirtualizationRoot.
 * The machine is keyed by its managed-object id plus an optional management IP. Callers set its
 * scalar properties, add addresses to the sorted IP set and attach host and datastore keys.
 * marshallAttributes then writes the properties as attributes: it joins the IPs into one CSV
 * value, writes capacities as MB_1024 values only when set, and writes the power-state change time
 * only when it carries information. The nested key supplies ordering through MultiPartKey and the
 * colon-joined OID string.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.common.CollectionUtils;
import com.seldania.sanscreen.acquisition.schema.ExtendedAttribute;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.Tags;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.StringUtils;

public class VirtualMachine extends XMLNode<VirtualizationRoot> {

    /**
     * Each constant holds a camel-case text that toString returns, e.g. POWEREDON gives
     * "poweredOn".
     */
    public static enum PowerState {
        POWEREDOFF("poweredOff"), POWEREDON("poweredOn"), SUSPENDED("suspended");

        private final String e;

        PowerState(String e) {
            this.e = e;
        }

        @Override
        public String toString() {
            return e;
        }
    }

    /**
     * Key of a virtual machine, made of its MOID and its management IP.
     */
    public static class VirtualMachineKey extends MultiPartKey<VirtualMachineKey> implements Serializable {
        private static final long serialVersionUID = -5124053883765731907L;
        private final String managementIp;
        private final String moid;

        /**
         * The constructor takes managementIp first, but the fields are stored and compared with
         * moid first.
         */
        public VirtualMachineKey(String managementIp, String moid) {
            super();
            this.moid = moid;
            this.managementIp = managementIp;
        }

        public final String getManagementIp() {
            return managementIp;
        }

        public final String getMOID() {
            return moid;
        }

        @Override
        protected List<Comparable> getParts() {
            // Returns the parts with moid first and managementIp second.
            return Arrays.asList((Comparable) moid, managementIp);
        }

        @Override
        public final String toString() {
            // With a null IP the OID is just the moid, e.g. "vm-5"; otherwise it is "vm-5:ip". An
            // empty IP still takes the second branch and gives "vm-5:".
            if (managementIp == null) {
                return moid;
            } else {
                return moid + ":" + managementIp;
            }
        }
    }

    private final VirtualMachineKey key;

    private String name;
    private String dnsName;
    private String os;
    private Integer processors;
    private Integer memoryInMB;
    /**
     * Starts at 0; marshallAttributes treats 0 on a powered-off machine as having no change time.
     */
    private long powerStateChangeTime;
    private PowerState powerState;
    private String guestState;
    private DataStore.DataStoreKey dataStoreKey;
    private Host.HostKey host;
    private Capacity provisionedCapacity;
    private Capacity usedCapacity;
    /**
     * A TreeSet keeps the addresses sorted and without duplicates, so the IPs CSV comes out in a
     * stable order; TreeSet also refuses null elements.
     */
    private final Set<String> ips = new TreeSet<String>();
    private final Tags tags = new Tags(this);

    /**
     * None of the extended attributes below are written by marshallAttributes in this class.
     */
    @ExtendedAttribute
    private String instanceType;
    @ExtendedAttribute
    private String subscriptionId;
    @ExtendedAttribute
    private String lifeCycle;
    @ExtendedAttribute
    private String publicIps;
    @ExtendedAttribute
    private String securityGroups;
    @ExtendedAttribute
    private String launchTimeString;

    /**
     * @param parent
     * @param moid The VM's managed object id; mandatory
     * @param managementIp The ip address used to manage this machine; part of the key
     * @throws SchemaException
     */
    VirtualMachine(VirtualizationRoot parent, String moid, String managementIp) throws SchemaException {
        super(parent, "HV_VirtualMachine");
        // Only the moid is required; a missing management IP just leaves the key with one part.
        if (StringUtils.isEmpty(moid)) {
            throw new SchemaException("moid is mandatory!");
        }
        this.key = new VirtualMachineKey(managementIp, moid);
    }

    public String getName() {
        return name;
    }

    public String getMOID() {
        return key.getMOID();
    }

    public String getManagementIp() {
        return key.getManagementIp();
    }

    public String getDnsName() {
        return dnsName;
    }

    public Set<String> getIPs() {
        // Returns the live set, so callers add addresses by changing it directly.
        return ips;
    }

    public String getOS() {
        return os;
    }

    public int getProcessors() {
        // The field is unboxed here, so calling this method before setProcessors throws
        // NullPointerException.
        return processors;
    }

    public int getMemoryInMB() {
        // As with getProcessors, calling this before setMemoryInMB throws NullPointerException
        // when the null is unboxed.
        return memoryInMB;
    }

    public DataStore.DataStoreKey getDataStoreKey() {
        return dataStoreKey;
    }

    public void setDataStoreKey(DataStore.DataStoreKey dataStoreKey) {
        this.dataStoreKey = dataStoreKey;
    }

    public PowerState getPowerState() {
        return powerState;
    }

    public long getPowerStateChangeTime() {
        return powerStateChangeTime;
    }

    public Host.HostKey getHost() {
        return host;
    }

    public void setHost(Host.HostKey host) {
        this.host = host;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDnsName(String dnsName) {
        this.dnsName = dnsName;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public void setProcessors(Integer processors) {
        this.processors = processors;
    }

    public void setMemoryInMB(Integer memoryInMb) {
        this.memoryInMB = memoryInMb;
    }

    public void setPowerState(PowerState powerState) {
        this.powerState = powerState;
    }

    public void setPowerStateChangeTime(long powerStateChangeTime) {
        this.powerStateChangeTime = powerStateChangeTime;
    }

    public Capacity getProvisionedCapacity() {
        return provisionedCapacity;
    }

    public void setProvisionedCapacity(Capacity provisionedCapacity) {
        // Stores the result of Capacity.create rather than the argument; null clears the value,
        // and ProvisionedCapacityMB is then omitted.
        this.provisionedCapacity = provisionedCapacity != null ? Capacity.create(provisionedCapacity) : null;
    }

    public Capacity getUsedCapacity() {
        return usedCapacity;
    }

    public void setUsedCapacity(Capacity usedCapacity) {
        this.usedCapacity = usedCapacity != null ? Capacity.create(usedCapacity) : null;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);

        // The OID is the key's string form, e.g. "vm-5:ip", or just "vm-5" when there is no
        // management IP.
        addAttribute(writer, "OID", getKey().toString());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "DnsName", dnsName);
        addAttribute(writer, "OS", os);
        addAttribute(writer, "Processors", processors);
        addAttribute(writer, "Memory", memoryInMB);
        addAttribute(writer, "HV_DataStore_OID", dataStoreKey);
        addAttribute(writer, "PowerState", powerState);
        // The change time is skipped only when the machine is POWEREDOFF with a time of 0.
        // POWEREDON with 0 is written as 0, POWEREDOFF with 1234 is written, and a null power
        // state always writes the time.
        if (powerState != PowerState.POWEREDOFF || powerStateChangeTime != 0) {
            addAttribute(writer, "PowerStateChangeTime", powerStateChangeTime);
        }
        addAttribute(writer, "Host_OID", host);
        // The set is already sorted, so the CSV lists the addresses in ascending string order.
        addAttribute(writer, "IPs", CollectionUtils.convertToCSV(ips));
        addAttribute(writer, "GuestState", guestState);
        // capacities are written as MB values
        if (usedCapacity != null) {
            // Each capacity attribute appears only when it was set; used capacity is written
            // before provisioned capacity.
            addAttribute(writer, "UsedCapacityMB", usedCapacity.value(Capacity.Unit.MB_1024));
        }
        if (provisionedCapacity != null) {
            addAttribute(writer, "ProvisionedCapacityMB", provisionedCapacity.value(Capacity.Unit.MB_1024));
        }
        // MOID is written last
        addAttribute(writer, "MOID", getMOID());
    }

    public String getGuestState() {
        return guestState;
    }

    public void setGuestState(String guestState) {
        this.guestState = guestState;
    }

    @Override
    public VirtualMachineKey getKey() {
        return key;
    }

    @Override
    public com.seldania.sanscreen.acquisition.schema.Tags getTags() {
        return tags;
    }

    public String getInstanceType() {
        return instanceType;
    }

    public void setInstanceType(String instanceType) {
        this.instanceType = instanceType;
    }

    public String getSubscriptionId() {
        return subscriptionId;
    }

    public void setSubscriptionId(String subscriptionId) {
        this.subscriptionId = subscriptionId;
    }

    public String getLifeCycle() {
        return lifeCycle;
    }

    public void setLifeCycle(String lifeCycle) {
        this.lifeCycle = lifeCycle;
    }

    public String getPublicIps() {
        return publicIps;
    }

    public void setPublicIps(String publicIps) {
        this.publicIps = publicIps;
    }

    public String getSecurityGroups() {
        return securityGroups;
    }

    public void setSecurityGroups(String securityGroups) {
        this.securityGroups = securityGroups;
    }

    public String getLaunchTimeString() {
        return launchTimeString;
    }

    public void setLaunchTimeString(String launchTimeString) {
        this.launchTimeString = launchTimeString;
    }
}
