package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.Tags;
import com.seldania.sanscreen.acquisition.schema.XMLNode;

import java.io.IOException;
import java.io.Serializable;
import java.io.Writer;

/**
 * Host node under a VirtualizationRoot. The ips string given at construction becomes both its oid
 * and its key, and only the constructor sets them.
 */
public class Host extends XMLNode<VirtualizationRoot> {

    private final String oid;
    
    private String name;
    private String domainName;
    private String platformType;
    private Integer memoryInMB;
    private String vendorName;
    private String model;
    private Integer processors;
    private Long cpuSpeed;
    private Integer nicCount;
    private String ips;
    private Integer nicSpeed;
    private String hostOS;
    private HostKey key;

    private final HostAdapters adapters = new HostAdapters(this);
    private final ISCSIInitiatorNodes initiators = new ISCSIInitiatorNodes(this);
    private final Tags tags = new Tags(this);

    Host(VirtualizationRoot parent, String ipsAsOid) throws SchemaException {
        super(parent, "Host");
        // A null or empty oid is rejected before any field is set, so every Host built here has a
        // non-empty key.
        if (ipsAsOid == null || ipsAsOid.length() == 0) {
            throw new SchemaException("Object id is mandatory!");
        }

        oid = ipsAsOid;
        key = new HostKey(ipsAsOid);
    }

    public String getOID() {
        return oid;
    }

    /**
     * Returns the physical ips of this computer system.
     * 
     * @return The primary ip of the system.
     */
    public String getIPs() {
        return ips;
    }

    /**
     * Set the new primary ip of the Host.
     * 
     * @param ips
     *            The ip to set.
     */
    public void setIPs(String ips) {
        // Changes only the IPs attribute. The oid and key keep the string the host was built with.
        this.ips = ips;
    }

    public HostKey getKey() {
        return key;
    }

    /**
     * Creates a new interface to this computer system and appends it to the
     * list of interfaces.
     * 
     * @return A new HostAdapter, never null. Make sure to set additional values
     *         to the returned adapter.
     */
    public HostAdapter createAdapter(String www) {
        // The adapter's key combines this host's key with www, so the same WWN under two hosts
        // gives two keys.
        return new HostAdapter(this, www);
    }

    /**
     * Create a new iSCSI initiator node.
     *
     * @param name Node and primary key to set.
     * @return New instance.
     */
    public ISCSIInitiatorNode createISCSINode(String name) throws SchemaException {
        return new ISCSIInitiatorNode(this, name);
    }

    /**
     * Returns all the iSCSI initiators of the host.
     *
     * @return A collection of iSCSI initiators, for list of iSCSI targets see
     * Storage.
     */
    public ISCSIInitiatorNodes getInitiators() {
        return initiators;
    }

    /**
     * Returns the computer name of this system.
     * 
     * @return The name of the computer.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns the name of domain that the computer system belongs to.
     * 
     * @return The name of a domain that the computer system belongs to.
     */
    public String getDomainName() {
        return domainName;
    }

    /**
     * Returns a string describing the type of platform of the system, e.g
     * 32-bit, 64-bit.
     * 
     * @return String describing the type of platform.
     */
    public String getPlatformType() {
        return platformType;
    }

    /**
     * Returns a value in megabytes for the amount of installed physical memory.
     * 
     * @return The amount of installed physical memory in MB (Megabytes).
     */
    public long getMemoryInMB() {
        // Call only after setMemoryInMB. The field starts null, and unboxing null throws
        // NullPointerException. The int value is widened to long.
        return memoryInMB.intValue();
    }

    /**
     * Returns a string representing the vendor or manufacturer of a computer
     * system, e.g. Dell, IBM, etc.
     * 
     * @return The manufacturer name.
     */
    public String getVendorName() {
        return vendorName;
    }

    /**
     * Returns a string containing the computer system model number that the
     * computer system vendor sets.
     * 
     * @return The model number
     */
    public String getModel() {
        return model;
    }

    /**
     * Returns the number of physical processors current installed and
     * configured to run as a single entity.
     * 
     * @return The number of processors.
     */
    public int getProcessors() {
        // Requires setProcessors first, since unboxing the initial null throws
        // NullPointerException.
        return processors.intValue();
    }

    /**
     * Returns the speed in MHz of each individual CPU chip, maximum available
     * CPU speed.
     * 
     * @return The speed of the CPU chip in Mhz.
     */
    public long getCpuSpeed() {
        // Requires setCpuSpeed first, since unboxing the initial null throws NullPointerException.
        return cpuSpeed.longValue();
    }

    /**
     * Returns the number of interfaces.
     * 
     * @return The number of interfaces.
     */
    public int getNicCount() {
        // Requires setNicCount first, since unboxing the initial null throws NullPointerException.
        return nicCount.intValue();
    }

    /**
     * Returns the maximum speed of the interfaces.
     * 
     * @return The maximum speed.
     */
    public int getNicSpeed() {
        // Requires setNicSpeed first, since unboxing the initial null throws NullPointerException.
        return nicSpeed.intValue();
    }

    public HostAdapters getAdapters() {
        return adapters;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDomainName(String domainName) {
        this.domainName = domainName;
    }

    /** 
     * This property is deprecated.
     *
     * @param platformType Meaningless value.
     */
    @Deprecated
    public void setPlatformType(String platformType) {
        this.platformType = platformType;
    }

    public void setMemoryInMB(int memoryInMB) {
        this.memoryInMB = memoryInMB;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setProcessors(int processors) {
        this.processors = processors;
    }

    public void setCpuSpeed(long cpuSpeed) {
        this.cpuSpeed = cpuSpeed;
    }

    public void setNicCount(int nicCount) {
        this.nicCount = nicCount;
    }

    public void setNicSpeed(int nicSpeed) {
        this.nicSpeed = nicSpeed;
    }

    /**
     * Get string describing the host operating system name.
     *
     * @return The host OS name, e.g., "Red Hat Enterprise Linux Server r7.2-32"
     */
    public String getHostOS() {
        return hostOS;
    }

    /**
     * Set host OS name.
     *
     * @param hostOS
     *            e.g., "Red Hat Enterprise Linux Server r7.2-32"
     */
    public void setHostOS(String hostOS) {
        this.hostOS = hostOS;
    }

    public Tags getTags() {
        return tags;
    }

    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        super.marshallAttributes(writer);

        // OID is written from the key, whose text is the ips string given at construction, not the
        // current ips field.
        addAttribute(writer, "OID", getKey());
        addAttribute(writer, "Name", name);
        addAttribute(writer, "IPs", ips);
        addAttribute(writer, "HostDomain", domainName);
        addAttribute(writer, "PlatformType", platformType);
        // Numeric attributes are written only once set. String attributes are handed to
        // addAttribute even when null.
        if (memoryInMB != null) {
            addAttribute(writer, "HostInstalledMemory", memoryInMB);
        }
        addAttribute(writer, "Manufacturer", vendorName);
        addAttribute(writer, "HostModel", model);
        if (processors != null) {
            addAttribute(writer, "HostCpuCount", processors);
        }
        if (cpuSpeed != null) {
            addAttribute(writer, "HostCpuSpeed", cpuSpeed);
        }
        if (nicCount != null) {
            addAttribute(writer, "HostNicCount", nicCount);
        }
        if (nicSpeed != null) {
            addAttribute(writer, "HostNicSpeed", nicSpeed);
        }
        addAttribute(writer, "HostOs", this.hostOS);
    }

    protected void marshallChildren(Writer writer, final int tabs) throws IOException, SchemaException {
        // Adapters go directly under the host element. Initiators are grouped in one ISCSINodes
        // element, which is left out when there are none.
        addAllChildren(writer, adapters.values(), tabs);

        if (initiators.size() > 0) {
            addAllChildrenUnderNode(writer, "ISCSINodes", initiators.values(), tabs);
        }
    }

    /**
     * Key consisting of the ips of the system.
     */
    public static final class HostKey implements Key<HostKey>, Serializable {

        private static final long serialVersionUID = -537839890104826147L;
        final String ips;

        public HostKey(String ip) {
            this.ips = ip;
        }

        /**
         * Keys built by Host never hold null. compareTo relies on that, while equals and hashCode
         * also accept a null ips.
         */
        public int compareTo(HostKey o) {
            return ips.compareTo(o.getIPs());
        }

        private String getIPs() {
            return ips;
        }

        /**
         * Returns the raw ips string. This is what Host writes as OID and what HostAdapterKey puts
         * before the WWN.
         */
        public String toString() {
            return getIPs();
        }

        public boolean equals(Object o) {
            if (this == o)
                return true;
            if (o == null || getClass() != o.getClass())
                return false;

            final HostKey hostKey = (HostKey) o;

            if (ips != null ? !ips.equals(hostKey.ips) : hostKey.ips != null)
                return false;

            return true;
        }

        public int hashCode() {
            // Hashes the same single field that equals compares, keeping the two consistent.
            return (ips != null ? ips.hashCode() : 0);
        }
    }

}
