/*
 * Models one physical disk of a 3PAR storage instance as an XML node. The owning instance's key
 * and the disk id form the disk's composite key, setters fill in the reported attributes, and
 * marshallAttributes writes them out with capacities converted to MB. createAndAddSpareChunklet
 * counts spare chunklets per logical disk in a child map, and marshallChildren writes that map
 * under a SpareChunklets element. The static helpers getDeviceType and getState turn reported text
 * codes into enum values, using lookup maps that the enum constructors fill.
 */
package com.seldania.sanscreen.acquisition.datasource.inserv.model;

import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.XMLNode;
import com.seldania.util.Capacity;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Map;

public class PhysicalDisk extends XMLNode<InServ3PARInstance> {

    /**
     * Identifies a disk by the key of its owning instance plus its numeric id, so the same id on
     * two instances gives two distinct keys. equals, hashCode and compareTo all use both parts.
     */
    public static final class PhysicalDiskKey implements Key<PhysicalDiskKey> {

        private final InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey;
        private final int id;

        public PhysicalDiskKey(InServ3PARInstance.Inspire3PARInstanceKey inSpire3PARInstanceKey, int id) {
            this.inSpire3PARInstanceKey = inSpire3PARInstanceKey;
            this.id = id;
        }

        public final boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            PhysicalDiskKey that = (PhysicalDiskKey) o;

            if (inSpire3PARInstanceKey != null ? !inSpire3PARInstanceKey.equals(that.inSpire3PARInstanceKey) : that.inSpire3PARInstanceKey != null)
                return false;
            if (id != that.id)
                return false;

            return true;
        }

        public final int hashCode() {
            int result = (inSpire3PARInstanceKey != null ? inSpire3PARInstanceKey.hashCode() : 0);
            // Combines the instance hash with the id using the multiplier 29. For example, an
            // instance hash of 1 and an id of 4 give 29 * 1 + 4 = 33.
            result = 29 * result + id;
            return result;
        }

        /**
         * Compares ids first and uses the instance key only to break ties. Unlike equals and
         * hashCode, this needs a non-null instance key.
         */
        public int compareTo(PhysicalDiskKey otherKey) {
            int i = otherKey.id - id;
            if (i != 0)
                return i;

            return inSpire3PARInstanceKey.compareTo(otherKey.getInSpire3PARInstanceKey());
        }

        public String toString() {
            return inSpire3PARInstanceKey.toString() + ":" + id;
        }

        public InServ3PARInstance.Inspire3PARInstanceKey getInSpire3PARInstanceKey() {
            return inSpire3PARInstanceKey;
        }

        public int getId() {
            return id;
        }
    }
        
    private final PhysicalDiskKey key;
    private String cagePosition = null;
    private String model = null;
    private String vendor = null;
    private String serialNumber = null;
    private String firmwareRevision = null;
    private String firmwareStatus = null;
    /**
     * Starts as FIBRE_CHANNEL rather than null, so a disk whose type is never set still carries a
     * type code.
     */
    private DeviceType type = DeviceType.FIBRE_CHANNEL;
    private String speed = null;
    /**
     * Either size may stay null; marshallAttributes then leaves out that attribute instead of
     * converting it.
     */
    private Capacity totalSize;
    private Capacity freeSize;
    private String wwn;
    private State state;
    /**
     * Created once in the constructor and owned by this disk; spare chunklet counts build up here
     * across calls to createAndAddSpareChunklet.
     */
    private final SpareLogicalDiskChunklets spareLogicalDiskChunklets;

    /**
     * Rejects a negative id with a SchemaException before the key is built, so a disk constructed
     * here always has an id of zero or more.
     */
    protected PhysicalDisk(InServ3PARInstance parent, int id) throws SchemaException {
        super(parent, "PhysicalDisk");

        if (id < 0)
            throw new SchemaException(getNodeName() + " Type requires non-negative id");

        this.key = new PhysicalDiskKey(parent.getKey(), id);

        spareLogicalDiskChunklets = new SpareLogicalDiskChunklets(this);
    }

    public final PhysicalDiskKey getKey() {
        return key;
    }

    public int getId() {
        return getKey().getId();
    }

    public final String toString() {
        return "physical disk " + getId();
    }
    
    public String getCagePosition() {
        return cagePosition;
    }

    public void setCagePosition(String cagePosition) {
        this.cagePosition = cagePosition;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getFirmwareRevision() {
        return firmwareRevision;
    }

    public void setFirmwareRevision(String firmwareRevision) {
        this.firmwareRevision = firmwareRevision;
    }

    public String getFirmwareStatus() {
        return firmwareStatus;
    }

    public void setFirmwareStatus(String firmwareStatus) {
        this.firmwareStatus = firmwareStatus;
    }

    public DeviceType getType() {
        return type;
    }

    public void setType(DeviceType type) {
        this.type = type;
    }

    public String getSpeed() {
        return speed;
    }

    public void setSpeed(String speed) {
        this.speed = speed;
    }

    public Capacity getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(Capacity totalSize) {
        this.totalSize = totalSize;
    }

    public Capacity getFreeSize() {
        return freeSize;
    }

    public void setFreeSize(Capacity freeSize) {
        this.freeSize = freeSize;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public SpareLogicalDiskChunklets getSpareChunklets() {
        return spareLogicalDiskChunklets;
    }

    /**
     * Looks up the entry for this logical disk name, creates it on first use, and then counts one
     * more chunklet on it either way. Three calls with "ld0" leave a single entry whose total is
     * 3. When no entry exists for a null name, the SpareLogicalDiskChunklet constructor refuses it
     * with a SchemaException.
     */
    public SpareLogicalDiskChunklet createAndAddSpareChunklet(String logicalDiskName) throws SchemaException {
        SpareLogicalDiskChunklet.SpareChunkletKey spareKey = new SpareLogicalDiskChunklet.SpareChunkletKey(getKey(), logicalDiskName);

        SpareLogicalDiskChunklet spareChunklet = spareLogicalDiskChunklets.get(spareKey);
        if (spareChunklet == null) {
            spareChunklet = new SpareLogicalDiskChunklet(this, logicalDiskName);
            spareLogicalDiskChunklets.add(spareChunklet);
        }
        spareChunklet.addChunklet();

        return spareChunklet;
    }

    @Override
    protected void marshallAttributes(Writer writer) throws IOException, SchemaException {
        addAttribute(writer, "id", getId());
        addAttribute(writer, "cagePos", cagePosition);
        addAttribute(writer, "model", model);
        addAttribute(writer, "vendor", vendor);
        addAttribute(writer, "sn", serialNumber);
        addAttribute(writer, "fwRev", firmwareRevision);
        addAttribute(writer, "fwStatus", firmwareStatus);
        addAttribute(writer, "type", type);
        addAttribute(writer, "speed", speed);
        // Sizes are written as values in Capacity.Unit.MB_1024; a null size skips its attribute
        // entirely.
        if (totalSize != null)
            addAttribute(writer, "totalSizeMB", totalSize.value(Capacity.Unit.MB_1024));
        if (freeSize != null)
            addAttribute(writer, "freeSizeMB", freeSize.value(Capacity.Unit.MB_1024));
        addAttribute(writer, "state", state);
    }

    @Override
    protected void marshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
        // Writes every spare chunklet entry inside one SpareChunklets element at the given tab
        // depth.
        addAllChildrenUnderNode(writer, "SpareChunklets", spareLogicalDiskChunklets.values(), tabs);
    }

    /**
     * Each constant adds its text code to validDeviceTypes as it is constructed. The map is
     * therefore filled only once this enum class has been initialized. toString returns the code.
     */
    public enum DeviceType {

        FIBRE_CHANNEL("FC"),
        NEARLINE("NL"),
        SSD("SSD");
        
        private final String value;

        private DeviceType(String value) {
            this.value = value;
            validDeviceTypes.put(value, this);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * Keyed by the exact, case-sensitive device type code, such as "FC".
     */
    private final static Map<String, DeviceType> validDeviceTypes = new HashMap<String, DeviceType>();

    public static DeviceType getDeviceType(String type) throws NullPointerException, IllegalArgumentException {
        if (null == type) {
            throw new NullPointerException();
        }

        // Reading FIBRE_CHANNEL here also forces the enum to initialize, which fills
        // validDeviceTypes before the lookup below. Without it, the map could still be empty on a
        // first call.
        DeviceType ret = DeviceType.FIBRE_CHANNEL; //Default
        // Exact codes match first. "SCM" in any letter case is reported as SSD, and anything else,
        // including lower-case "ssd", is rejected.
        if (validDeviceTypes.containsKey(type)) {
            ret = validDeviceTypes.get(type);
        } else if(type.equalsIgnoreCase("SCM")) {
            ret = validDeviceTypes.get("SSD");
        } else {
            throw new IllegalArgumentException(type + " is not a valid physical disk type");
        } 
        
        return ret;
    }

    /**
     * Each constant adds its text code to validStates while the enum initializes, the same way
     * DeviceType fills its map.
     */
    public enum State {

        VALID                   ("valid"),
        NORMAL                  ("normal"),
        MISSING                 ("missing"),
        NOT_READY               ("notready"),
        DEGRADED                ("degraded"),
        NEW                     ("new"),
        FAILED                  ("failed"),
        INVALID_LABEL           ("invlabel"),
        INVALID_CAGE            ("invcage"),
        INVALID_DISK_TYPE       ("invdrvtp"),
        INVALID_DISK_FIRMWARE   ("invdrvfw"),
        INVALID_DRIVE_BLOCK_SIZE("invdrvblksz"),
        INVALID_DRIVE_CAPACITY_SIZE ("invdrvcp");

        private final String value;

        private State(String value) {
            this.value = value;
            validStates.put(value, this);
        }

        @Override
        public String toString() {
            return value;
        }
    }

    private final static Map<String, State> validStates = new HashMap<String, State>();

    public static State getState(String state) throws NullPointerException, IllegalArgumentException {
        if (null == state) {
            throw new NullPointerException();
        }

        // As in getDeviceType, touching VALID initializes the enum so that validStates is filled.
        // The default value is never returned: it is either replaced by the lookup or the method
        // throws.
        State ret = State.VALID; //Default
        if (validStates.containsKey(state)) {
            ret = validStates.get(state);
        } else {
            throw new IllegalArgumentException(state + " is not a valid logical disk state");
        }

        return ret;
    }
}
