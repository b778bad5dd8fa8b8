/*
 * Holds the attributes of one storage device of a Symmetrix instance and writes them out as an XML
 * element named "Device" through the XMLNode marshalling hooks. Acquisition code fills the fields
 * through the setters, and copyToDevice carries every field except the meta type over to another
 * device. marshallAttributes writes the scalar fields as attributes, leaving out the counts still
 * at their -1 sentinel and the null references. marshallChildren writes the two disk-key sets as
 * nested elements. Subclasses supply the name, and the meta type is fixed when the device is
 * built.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.model;

import com.seldania.sanscreen.acquisition.datasource.util.collect.CompactSortedSet;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.SortedSet;

public abstract class SymmetrixBaseDevice extends XMLNode<SymmetrixInstance> {

    /**
     * Role of the device, fixed for each instance and written as the "metaType" attribute by its
     * constant name; SymmetrixDataDevice always uses Data.
     */
    public enum MetaType {
        None,
        Head,
        Member,
        Data
    }

    private final MetaType metaType;
    private SymmetrixDeviceConfig deviceConfig;
    /**
     * -1 means the count was never set: getNumberOfDisks then falls back to the size of diskRefs,
     * and marshallAttributes leaves the attribute out.
     */
    private int numberOfDisks = -1;
    private String status;
    private String label;
    private boolean isGateKeeper = false;
    private boolean isVcm       = false;
    private Capacity capacity;
    private Capacity usedCapacity;
    private Capacity writtenCapacity;
    /**
     * -1 means unset: getCylinders then returns null and no "cylinders" attribute is written.
     */
    private int      cylinders = -1;
    private String  type;
    private boolean isThinProvisioned = false;
    private SymmetrixDevicePool.SymKey poolRef;
    private String deviceState;
    private String uuid;
    private String cloneSourceDevName;
    private String bcvSourceDevName;
    /**
     * Both sets are final and kept sorted, so their iteration order fixes the order of the DiskRef
     * and ExternalDiskRef elements, and copyToDevice refills them rather than replacing them.
     */
    private final SortedSet<SymmetrixDisk.SymKey> diskRefs;
    private final SortedSet<SymmetrixDisk.SymKey> externalDiskRefs;
    private EmulationType emulationType;
    private boolean isCkd            = false;
    private SymmetrixDiskGroupInfo.SymKey backEndDiskGroupRef;
    private boolean isEncapsulated = false;
    private String encapsulatedWwn;
    private String encapsulatedArrayId;
    private String encapsulatedDeviceName;
    private String tdevStatus;

    /**
     * Package-private, so devices are created from this package; the element name is always
     * "Device".
     */
    SymmetrixBaseDevice(SymmetrixInstance parent, MetaType metaType) {
        super(parent, "Device");
        this.metaType = metaType;
        diskRefs = new CompactSortedSet<>();
        externalDiskRefs = new CompactSortedSet<>();
    }

    /**
     * References such as deviceConfig, poolRef and the key objects are shared with the target,
     * while each capacity goes through Capacity.create when non-null and is set to null on the
     * target otherwise. metaType is final and stays as the target was built.
     */
    public void copyToDevice(SymmetrixBaseDevice target) {
        target.deviceConfig = deviceConfig;
        target.numberOfDisks = numberOfDisks;
        target.status = status;
        target.label = label;
        target.isGateKeeper = isGateKeeper;
        target.isVcm = isVcm;
        target.isCkd = isCkd;
        target.emulationType = emulationType;
        target.type = type;
        target.isThinProvisioned = isThinProvisioned;
        if (capacity != null) {
            target.capacity = Capacity.create(capacity);
        } else {
            target.capacity = null;
        }
        if (usedCapacity != null) {
            target.usedCapacity = Capacity.create(usedCapacity);
        } else {
            target.usedCapacity = null;
        }
        if (writtenCapacity != null) {
            target.writtenCapacity = Capacity.create(writtenCapacity);
        } else {
            target.writtenCapacity = null;
        }
        target.cylinders = cylinders;
        target.poolRef = poolRef;
        target.bcvSourceDevName = bcvSourceDevName;
        target.cloneSourceDevName = cloneSourceDevName;
        // Clearing before addAll leaves the target with exactly the source's keys; keys the target
        // held before do not survive.
        target.diskRefs.clear();
        target.diskRefs.addAll(getDiskRefs());
        target.uuid = uuid;
        target.externalDiskRefs.clear();
        target.externalDiskRefs.addAll(getExternalDiskRefs());
        target.deviceState = deviceState;
        target.backEndDiskGroupRef = backEndDiskGroupRef;
        target.isEncapsulated = isEncapsulated;
        target.encapsulatedWwn = encapsulatedWwn;
        target.encapsulatedArrayId = encapsulatedArrayId;
        target.encapsulatedDeviceName = encapsulatedDeviceName;
        target.tdevStatus = tdevStatus;

    }

    public String getDeviceState() {
        return deviceState;
    }

    public void setDeviceState(String deviceState) {
        this.deviceState = deviceState;
    }

    public abstract String getName();

    public SymmetrixDeviceConfig getDeviceConfig() {
        return deviceConfig;
    }

    public void setDeviceConfig(SymmetrixDeviceConfig deviceConfig) {
        this.deviceConfig = deviceConfig;
    }

    /**
     * Example: with numberOfDisks still -1 and three disk refs added, this returns 3; after
     * setNumberOfDisks(0) it returns 0 whatever the set holds.
     */
    public Integer getNumberOfDisks() {
        return numberOfDisks >= 0 ? numberOfDisks : diskRefs.size();
    }

    public void setNumberOfDisks(int numberOfDisks) {
        this.numberOfDisks = numberOfDisks;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public MetaType getMetaType() {
        return metaType;
    }

    public boolean getGateKeeper() { return isGateKeeper; }
    public void setGateKeeper(boolean isGateKeeper) {this.isGateKeeper = isGateKeeper;}

    public boolean getVcm() { return isVcm; }
    public void setVcm(boolean isVcm) {this.isVcm = isVcm;}

    /**
     * A known emulation type decides on its own; for example FBA gives false even when isCkd is
     * true. The CKD flag is used only when no emulation type was set.
     */
    public boolean isMainframe() {
        if( getEmulationType() != null ) {
            return getEmulationType().isMainframe();
        }
        return isCkd();
    }

    public void setEmulationType(EmulationType emulationType) {
        this.emulationType = emulationType;
    }

    public EmulationType getEmulationType() {
        return emulationType;
    }

    public void setCkd(boolean isCkd) { this.isCkd = isCkd;}
    public boolean isCkd() { return isCkd;}

    public Integer getCylinders() { return cylinders >= 0 ? Integer.valueOf(cylinders) : null; }
    public void setCylinders(int cylinders) { this.cylinders = cylinders;}

    public Capacity getCapacity() { return capacity; }
    /**
     * A null argument clears the capacity; anything else is stored through Capacity.create.
     */
    public void setCapacity(Capacity capacity) { this.capacity = capacity != null ? Capacity.create(capacity) : null;}

    public Capacity getUsedCapacity() { return usedCapacity; }
    /**
     * Same null handling as setCapacity.
     */
    public void setUsedCapacity(Capacity usedCapacity) { this.usedCapacity = usedCapacity != null ? Capacity.create(usedCapacity) : null; }

    public Capacity getWrittenCapacity() { return writtenCapacity; }
    public void setWrittenCapacity(Capacity writtenCapacity) { this.writtenCapacity = writtenCapacity; }

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }

    public boolean getThinProvisioned() { return isThinProvisioned; }
    public void setThinProvisioned(boolean thinProvisioned) { isThinProvisioned = thinProvisioned; }

    public SymmetrixDevicePool.SymKey getPoolRef() { return poolRef; }
    public void setPoolRef(SymmetrixDevicePool.SymKey poolRef) { this.poolRef = poolRef; }

    /**
     * Looks the pool up by poolRef among the parent instance's device pools; the result is false
     * when there is no poolRef or no pool under that key.
     */
    public boolean isOnSystemDevicePool() {
        boolean systemPool = false;
        if( poolRef != null) {

            SymmetrixDevicePool devicePool = getParent().getDevicePools().get(poolRef);
            if(devicePool != null ) {
                systemPool = devicePool.isSystemPool();
            }
        }
        return systemPool;
    }

    public String getCloneSourceDevName() { return cloneSourceDevName; }
    public void setCloneSourceDevName(String cloneSourceDevName) { this.cloneSourceDevName = cloneSourceDevName; }

    public String getBcvSourceDevName() { return bcvSourceDevName; }
    public void setBcvSourceDevName(String bcvSourceDevName) { this.bcvSourceDevName= bcvSourceDevName; }

    public String getUuid() { return uuid; }
    public void setUuid(String uuid) { this.uuid = uuid; }

    /**
     * Returns the live set, so keys added through it also change getNumberOfDisks and the
     * marshalled DiskRefs.
     */
    public SortedSet<SymmetrixDisk.SymKey> getDiskRefs() { return diskRefs; }

    public void addDiskRef(SymmetrixDisk.SymKey diskRef) {
        diskRefs.add(diskRef);
    }

    /**
     * Also the live set, read by marshallChildren and by copyToDevice.
     */
    public SortedSet<SymmetrixDisk.SymKey> getExternalDiskRefs() { return externalDiskRefs; }

    public void addExternalDiskRef(SymmetrixDisk.SymKey externalDiskRef) {
        externalDiskRefs.add(externalDiskRef);
    }

    public void setBackEndDiskGroupRef(SymmetrixDiskGroupInfo.SymKey backEndDiskGroupRef) {
        this.backEndDiskGroupRef = backEndDiskGroupRef;
    }

    public SymmetrixDiskGroupInfo.SymKey getBackEndDiskGroupRef() {
        return backEndDiskGroupRef;
    }


    public boolean isEncapsulated() {
        return isEncapsulated;
    }

    public void setEncapsulated(boolean encapsulated) {
        isEncapsulated = encapsulated;
    }

    public String getEncapsulatedWwn() {
        return encapsulatedWwn;
    }

    public void setEncapsulatedWwn(String encapsulatedWwn) {
        this.encapsulatedWwn = encapsulatedWwn;
    }

    public String getEncapsulatedArrayId() {
        return encapsulatedArrayId;
    }

    public void setEncapsulatedArrayId(String encapsulatedArrayId) {
        this.encapsulatedArrayId = encapsulatedArrayId;
    }

    public String getEncapsulatedDeviceName() {
        return encapsulatedDeviceName;
    }

    public void setEncapsulatedDeviceName(String encapsulatedDeviceName) {
        this.encapsulatedDeviceName = encapsulatedDeviceName;
    }

    public String getTdevStatus() {
        return tdevStatus;
    }

    public void setTdevStatus(String tdevStatus) {
        this.tdevStatus = tdevStatus;
    }

    /**
     * Children are written one tab deeper than their wrapper; an empty set writes no wrapper
     * element at all.
     */
    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        if (!diskRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<").append("DiskRefs").append(" >");
            writer.append(lineSeperator);
            // Each key becomes one self-closing DiskRef whose DiskId is the key's name, in the
            // set's sorted order.
            for (SymmetrixDisk.SymKey key : diskRefs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("DiskRef").append(' ');
                writer.append("DiskId=\"").append(key.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</").append("DiskRefs").append(" >");
            writer.append(lineSeperator);

        }
        if (!externalDiskRefs.isEmpty()) {
            addTabulation(writer, tabs);
            writer.append("<").append("ExternalDiskRefs").append(" >");
            writer.append(lineSeperator);
            // Same layout as DiskRefs, using the ExternalDiskRef element and the ExternalDiskId
            // attribute.
            for (SymmetrixDisk.SymKey key : externalDiskRefs) {
                addTabulation(writer, tabs + 1);
                writer.append("<").append("ExternalDiskRef").append(' ');
                writer.append("ExternalDiskId=\"").append(key.getName()).append("\" ");
                writer.append("/>").append(lineSeperator);
            }
            addTabulation(writer, tabs);
            writer.append("</").append("ExternalDiskRefs").append(" >");
            writer.append(lineSeperator);

        }
    }

    /**
     * The name is always written first; deviceConfig and poolRef are written by name only when
     * set, and cylinders and numberOfDisks only when they are 0 or more.
     */
    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "name", getName());
        if (deviceConfig != null){
            addAttribute(writer, "deviceConfig", deviceConfig.getConfigName());
        }
        if (metaType != null) {
            addAttribute(writer, "metaType", metaType.name());
        }
        addAttribute(writer, "capacity", capacity);
        addAttribute(writer, "usedCapacity", usedCapacity);
        addAttribute(writer, "writtenCapacity", writtenCapacity);
        addAttribute(writer, "status", status);
        if( cylinders >= 0) {
            addAttribute(writer, "cylinders", cylinders);
        }
        if (numberOfDisks >= 0) {
            addAttribute(writer, "numberOfDisks", numberOfDisks);
        }
        addAttribute(writer, "label", label);
        addAttribute(writer, "isGateKeeper", isGateKeeper);
        addAttribute(writer, "isVcm", isVcm);
        addAttribute(writer, "emulationType", emulationType);
        addAttribute(writer, "isCkd", isCkd);
        addAttribute(writer, "isThinProvisioned", isThinProvisioned);
        addAttribute(writer, "type", type);
        if (poolRef != null) {
            addAttribute(writer, "poolRef", poolRef.getName());
        }
        addAttribute(writer, "cloneSource", cloneSourceDevName);
        addAttribute(writer, "bcvSource", bcvSourceDevName);
        addAttribute(writer, "UUID", uuid);
        addAttribute(writer, "deviceState", deviceState);

        addAttribute(writer, "backEndDiskGroupName", backEndDiskGroupRef);
        addAttribute(writer, "isEncapsulated", isEncapsulated);
        addAttribute(writer, "encapsulatedWwn", encapsulatedWwn);
        addAttribute(writer, "encapsulatedArrayId", encapsulatedArrayId);
        addAttribute(writer, "encapsulatedDeviceName", encapsulatedDeviceName);

        addAttribute(writer, "tdevStatus", tdevStatus);

    }



    /**
     * Maps the single-character emulation flag read from the array to a kind; UNKNOWN carries "-1"
     * as its flag.
     */
    public enum EmulationType {
        AS400("A"),
        CKD3380("8"),
        CKD3390("9"),
        FBA("F"),
        UNKNOWN("-1");

        private final String flag;

        public String getFlag() {
            return flag;
        }

        EmulationType(String flag) {
            this.flag = flag;
        }

        /**
         * Matching is exact and case-sensitive: "9" gives CKD3390, while "f", an unknown flag or
         * null gives UNKNOWN.
         */
        public static EmulationType lookup(String flag) {
            if (flag == null) {
                return UNKNOWN;
            }
            for (EmulationType kind : EmulationType.values()) {
                if (flag.equals(kind.flag)) {
                    return kind;
                }
            }
            return UNKNOWN;

        }
        /**
         * Only the two CKD kinds count as mainframe; AS400, FBA and UNKNOWN do not.
         */
        public boolean isMainframe() {
            return this == CKD3380 || this == CKD3390;
        }

    }
}
