/*
 * Holds one port's descriptive attributes, keyed by its WWN, and tracks whether they change
 * between readings. A Port is built from stored values, copied from another Port, or parsed from a
 * string property map. Later readings go through one of the update overloads. Both feed the same
 * field-by-field comparison, which clears the change flag and then calls setUpdated for each field
 * that differs. The nested DynamicAttributes holds the fast-changing state, status and protocol
 * values separately, with its own equality and a stored database hash.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.soltevo.oci.common.CommonConstant;
import com.seldania.sanscreen.server.dataobject.Utils;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.PortKey;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

/**
 * Identity comes from getKey, which uses only the WWN. The equals and hashCode methods compare
 * almost every descriptive field on top of the superclass check.
 */
public class Port extends OriginObjectWithExtendedData {
    private static final long serialVersionUID = 1L;
    private boolean dead;
    private Long deviceId;
    /**
     * Starts at the shared null-id constant instead of a real link. Only setConnectedPortId
     * changes it, and isConnected reads it as connected only when it is greater than zero.
     */
    private Long connectedPortId = CommonConstant.LONG_NULL_ID;
    private String wwn;
    private Long logicalDeviceId;
    private String type;
    private String role;
    /**
     * The map constructor sets number, blade, speed and raw speed to Integer.MIN_VALUE when it
     * gets no value. The update comparison treats that value as "not reported" for number, blade
     * and speed.
     */
    private int number;
    private int blade;
    private String name;
    private int speed;
    private int rawSpeedGigaBits;
    private String classOfService;
    private String gbicType;
    private String symbolicName;
    private String controller;
    private String portId;
    private boolean generated;
    /**
     * This flag is only stored and returned here. It is not part of the copy constructor, equals
     * or hashCode.
     */
    private boolean isLogicalDeviceIdSetUsingPortHandler;

    /**
     * These names are the keys read from property maps by the map constructor, update(Map) and the
     * static getKey(Map).
     */
    public static final String ATTRIBUTE_WWN = "WWN";
    public static final String ATTRIBUTE_PORT_STATUS = "PortStatus";
    public static final String ATTRIBUTE_RAW_PORT_STATUS = "RawPortStatus";
    public static final String ATTRIBUTE_PORT_STATE = "PortState";
    public static final String ATTRIBUTE_PORT_TYPE = "PortType";
    public static final String ATTRIBUTE_PORT_ROLE = "PortRole";
    public static final String ATTRIBUTE_PORT_PHYSICAL_STATE = "PortPhysicalState";
    public static final String ATTRIBUTE_PORT_NUMBER = "PortNumber";
    public static final String ATTRIBUTE_BLADE = "Blade";
    public static final String ATTRIBUTE_NAME = "Name";
    public static final String ATTRIBUTE_PORTSPEED = "PortSpeed";
    public static final String ATTRIBUTE_RAW_SPEED_GIGA_BITS = "RawSpeedGigaBits";
    public static final String ATTRIBUTE_FC4_PROTOCOL = "FC4Protocol";
    public static final String ATTRIBUTE_CLASS_OF_SERVICE = "ClassOfService";
    public static final String ATTRIBUTE_GBIC_TYPE = "GBICType";
    public static final String ATTRIBUTE_SYMBOLIC_NAME = "SymbolicName";
    public static final String ATTRIBUTE_CONTROLLER = "Controller";
    public static final String ATTRIBUTE_UNKNOWN_CONNECTIVITY = "UnknownConnectivity";
    public static final String ATTRIBUTE_PORT_ID = "PortId";
    public static final String ATTRIBUTE_GENERATED = "Generated";

    private Port() {
    }

    /**
     * Takes the full state, including the history fields passed to the superclass. The copy
     * constructor relies on it.
     */
    public Port(Long id, Long originId, String portId, boolean dead, Long deviceId, String WWN, Long logicalDeviceId,
            String type, String role, int portNumber,
            int blade, String name, int portSpeed, int rawSpeedGigaBits, String classOfService, String GBICType,
            String symbolicName, String controller,
            boolean generated, int changeId, long startTime, long endTime, long createTime, boolean isCreate,
            boolean isTerminate) {
        super(id, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        this.portId = portId;
        this.dead = dead;
        this.deviceId = deviceId;
        this.wwn = WWN;
        this.logicalDeviceId = logicalDeviceId;
        this.type = type;
        this.role = role;
        this.number = portNumber;
        this.blade = blade;
        this.name = name;
        this.speed = portSpeed;
        this.rawSpeedGigaBits = rawSpeedGigaBits;
        this.classOfService = classOfService;
        this.gbicType = GBICType;
        this.symbolicName = symbolicName;
        this.controller = controller;
        this.generated = generated;
    }

    /**
     * Neither role nor rawSpeedGigaBits is a parameter here, so they keep their field defaults of
     * null and 0.
     */
    public Port(Long id, Long originId, String portId, boolean dead, Long deviceId, String WWN, Long logicalDeviceId,
            String type, int portNumber, int blade,
            String name, int portSpeed, String classOfService, String GBICType, String symbolicName,
            String controller, boolean generated) {
        super(id, originId);
        this.portId = portId;
        this.dead = dead;
        this.deviceId = deviceId;
        this.wwn = WWN;
        this.logicalDeviceId = logicalDeviceId;
        this.type = type;
        this.number = portNumber;
        this.blade = blade;
        this.name = name;
        this.speed = portSpeed;
        this.classOfService = classOfService;
        this.gbicType = GBICType;
        this.symbolicName = symbolicName;
        this.controller = controller;
        this.generated = generated;
    }

    /**
     * Copies through the full constructor. connectedPortId and the port-handler flag are not
     * passed, so the copy starts with the field defaults for those two.
     */
    public Port(Port otherData) {
        this(otherData.getId(), otherData.getOriginId(), otherData.getPortId(), otherData.isDead(),
                otherData.getDeviceId(), otherData.getWwn(),
                otherData.getLogicalDeviceId(), otherData.getType(), otherData.getRole(), otherData.getNumber(),
                otherData.getBlade(), otherData.getName(),
                otherData.getSpeed(), otherData.getRawSpeedGigaBits(), otherData.getClassOfService(),
                otherData.getGbicType(), otherData.getSymbolicName(),
                otherData.getController(), otherData.isGenerated(), otherData.getChangeId(),
                otherData.getStartTime(), otherData.getEndTime(),
                otherData.getCreateTime(), otherData.isCreateRecord(), otherData.isTerminateRecord());
    }

    /**
     * A freshly read port is never dead. Its logical device starts equal to its device, so
     * isLogicalDevicePort is false until setLogicalDeviceId changes it.
     */
    public Port(Long id, Long originId, Long deviceId, Map<String, String> prop) {
        super(id, originId);
        this.dead = false;
        this.deviceId = deviceId;
        // The WWN is read with the same helper as the static getKey(Map). A key built from the raw
        // map therefore matches the key of a Port built from that map.
        this.wwn = Utils.getNonNullUpperCaseValue(Port.ATTRIBUTE_WWN, prop, 255);
        this.logicalDeviceId = deviceId;
        this.type =
                Utils.getStringValue(Port.ATTRIBUTE_PORT_TYPE, prop, null, 255);
        this.role =
                Utils.getStringValue(Port.ATTRIBUTE_PORT_ROLE, prop, null, 255);
        // Integer.MIN_VALUE is the default here, so a missing number can be told apart from a real
        // 0 in the update comparison.
        this.number =
                Utils.getValue(Port.ATTRIBUTE_PORT_NUMBER, prop, Integer.MIN_VALUE);
        this.blade = Utils.getValue(Port.ATTRIBUTE_BLADE, prop, Integer.MIN_VALUE);
        this.name = Utils.getStringValue(Port.ATTRIBUTE_NAME, prop, null, 255);
        this.speed = Utils.getValue(Port.ATTRIBUTE_PORTSPEED, prop, Integer.MIN_VALUE);
        this.rawSpeedGigaBits =
                Utils.getValue(Port.ATTRIBUTE_RAW_SPEED_GIGA_BITS, prop, Integer.MIN_VALUE);
        this.classOfService =
                Utils.getStringValue(Port.ATTRIBUTE_CLASS_OF_SERVICE, prop, null, 255);
        this.gbicType =
                Utils.getStringValue(Port.ATTRIBUTE_GBIC_TYPE, prop, null, 255);
        this.symbolicName =
                Utils.getStringValue(Port.ATTRIBUTE_SYMBOLIC_NAME, prop, null, 255);
        this.controller = Utils.getStringValue(Port.ATTRIBUTE_CONTROLLER, prop, null, 255);
        // Unlike the other strings, which default to null, portId defaults to an empty string.
        this.portId = Utils.getStringValue(Port.ATTRIBUTE_PORT_ID, prop, "", 255);
        this.generated = Utils.getValue(Port.ATTRIBUTE_GENERATED, prop, false);
    }

    @Override
    public Key getKey() {
        return new PortKey(wwn);
    }

    public boolean isDead() {
        return dead;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    /**
     * deviceId must be non-null, because equals is called on it directly.
     */
    public boolean deviceExist() {
        return (!deviceId.equals(CommonConstant.LONG_NULL_ID));
    }

    public String getType() {
        return type;
    }

    public String getRole() {
        return role;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getNumber() {
        return number;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public int getBlade() {
        return blade;
    }

    public void setBlade(int blade) {
        this.blade = blade;
    }

    public String getName() {
        return name;
    }

    /**
     * Falls back to the WWN when the name is null or empty. For example, with name "" and WWN
     * "ABC1", it returns "ABC1".
     */
    public String getNameOrWwn() {
        String nameOrWWN = getName();
        if (nameOrWWN == null || nameOrWWN.length() == 0) {
            nameOrWWN = getWwn();
        }
        return nameOrWWN;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSpeed() {
        return speed;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public int getRawSpeedGigaBits() {
        return rawSpeedGigaBits;
    }

    public void setRawSpeedGigaBits(int rawSpeedGigaBits) {
        this.rawSpeedGigaBits = rawSpeedGigaBits;
    }

    public String getClassOfService() {
        return classOfService;
    }

    public void setClassOfService(String classOfService) {
        this.classOfService = classOfService;
    }

    public String getGbicType() {
        return gbicType;
    }

    public void setGbicType(String gbicType) {
        this.gbicType = gbicType;
    }

    public String getSymbolicName() {
        return symbolicName;
    }

    public void setSymbolicName(String symbolicName) {
        this.symbolicName = symbolicName;
    }

    public String getController() {
        return controller;
    }

    public void setController(String controller) {
        this.controller = controller;
    }

    public Long getConnectedPortId() {
        return connectedPortId;
    }

    public void setConnectedPortId(Long connectedPortId) {
        this.connectedPortId = connectedPortId;
    }

    public Long getDeviceId() {
        return deviceId;
    }

    @Override
    public boolean update(Map<String, String> newProp) {
        // These string reads pass no default. Whatever the helper returns for an absent key flows
        // into the comparison, where null replaces a non-null current value.
        String newClassOfService = Utils.getStringValue(Port.ATTRIBUTE_CLASS_OF_SERVICE, newProp, 255);
        String newGbicType = Utils.getStringValue(Port.ATTRIBUTE_GBIC_TYPE, newProp, 255);
        String newSymbolicName = Utils.getStringValue(Port.ATTRIBUTE_SYMBOLIC_NAME,
                newProp, 255);
        String newName = Utils.getStringValue(Port.ATTRIBUTE_NAME, newProp, 255);
        String newController = Utils.getStringValue(Port.ATTRIBUTE_CONTROLLER, newProp, 255);
        String newType = Utils.getStringValue(Port.ATTRIBUTE_PORT_TYPE, newProp, 255);
        String newRole = Utils.getStringValue(Port.ATTRIBUTE_PORT_ROLE, newProp, 255);
        // Number, blade, speed and portId default to the current value, so an absent key leaves
        // those fields unchanged.
        int newPortNumber =
                Utils.getValue(Port.ATTRIBUTE_PORT_NUMBER, newProp, this.getNumber());
        int newBlade = Utils.getValue(Port.ATTRIBUTE_BLADE, newProp, this.getBlade());
        int newSpeed = Utils.getValue(Port.ATTRIBUTE_PORTSPEED, newProp, this.getSpeed());
        // Raw speed also defaults to the current value. update compares raw speed with no
        // sentinel check, so the default keeps a missing key from changing it.
        int newRawSpeedGigaBits =
                Utils.getValue(Port.ATTRIBUTE_RAW_SPEED_GIGA_BITS, newProp, this.getRawSpeedGigaBits());
        String portId = Utils.getStringValue(Port.ATTRIBUTE_PORT_ID, newProp, this.getPortId(), 255);
        // Generated defaults to false rather than the current value. A stored true value can
        // therefore turn false when the key is absent.
        boolean generated = Utils.getValue(Port.ATTRIBUTE_GENERATED, newProp, false);
        this.update(newClassOfService, newGbicType, newSymbolicName, newName, newType, newRole,
                newPortNumber,
                newSpeed, newRawSpeedGigaBits, newController, newBlade, portId, generated);

        // update(String, ...) starts with setUnchanged, so the result reflects only this reading.
        return super.isUpdate();
    }

    @Override
    public boolean update(OriginObject other) {
        // Throws ClassCastException if other is not a Port. Null strings in other are passed
        // through and clear the matching fields here.
        Port port = (Port) other;
        this.update(port.getClassOfService(), port.getGbicType(), port.getSymbolicName(), port.getName(),
                port.getType(), port.getRole(), port.getNumber(), port.getSpeed(), port.getRawSpeedGigaBits(),
                port.getController(), port.getBlade(), port.getPortId(), port.isGenerated());
        return super.isUpdate();
    }

    /**
     * Applies one reading and raises the change flag for each field that differs. Strings compare
     * null-safely, so a null new value replaces a non-null old one and counts as a change. Number,
     * speed and blade ignore Integer.MIN_VALUE as "not reported".
     */
    public void update(String newClassOfService, String newGBICType, String newSymbolicName, String newName,
            String newType,
            String newRole, int newPortNumber, int newPortSpeed, int newPortSpeedGB, String newController,
            int newBlade, String newPortId, boolean newGenerated) {
        // Clears the flag first, so any later setUpdated call marks a change from this call only.
        setUnchanged();
        if ((newClassOfService != null) ? (!newClassOfService.equals(getClassOfService()))
                : (getClassOfService() != null)) {
            classOfService = newClassOfService;
            setUpdated();
        }
        if ((newGBICType != null) ? (!newGBICType.equals(getGbicType())) : (getGbicType() != null)) {
            gbicType = newGBICType;
            setUpdated();
        }
        if ((newSymbolicName != null) ? (!newSymbolicName.equals(getSymbolicName()))
                : (getSymbolicName() != null)) {
            symbolicName = newSymbolicName;
            setUpdated();
        }
        if ((newName != null) ? (!newName.equals(getName())) : (getName() != null)) {
            name = newName;
            setUpdated();
        }
        if ((newController != null) ? (!newController.equals(getController()))
                : (getController() != null)) {
            controller = newController;
            setUpdated();
        }
        if ((newType != null) ? (!newType.equals(getType())) : (getType() != null)) {
            type = newType;
            setUpdated();
        }
        if ((newRole != null) ? (!newRole.equals(getRole())) : (getRole() != null)) {
            role = newRole;
            setUpdated();
        }
        // The field is set only when the new value is not the sentinel and differs from the
        // current one. For example, current 8 and new MIN_VALUE keeps 8, while current 8 and new
        // 16 sets 16 and flags the change.
        if ((newPortNumber != Integer.MIN_VALUE) && ((getNumber() == Integer.MIN_VALUE)
                || (getNumber() != newPortNumber))) {
            number = newPortNumber;
            setUpdated();
        }
        if ((newPortSpeed != Integer.MIN_VALUE) && ((getSpeed() == Integer.MIN_VALUE)
                || (getSpeed() != newPortSpeed))) {
            speed = newPortSpeed;
            setUpdated();
        }
        // Raw speed has no sentinel check, so any difference counts, including MIN_VALUE.
        if ((getRawSpeedGigaBits() != newPortSpeedGB)) {
            rawSpeedGigaBits = newPortSpeedGB;
            setUpdated();
        }
        if ((newBlade != Integer.MIN_VALUE) && ((getBlade() == Integer.MIN_VALUE)
                || (getBlade() != newBlade))) {
            blade = newBlade;
            setUpdated();
        }
        // A null portId never overwrites the current one.
        if ((newPortId != null) && ((getPortId() == null) || (!getPortId().equals(newPortId)))) {
            portId = newPortId;
            setUpdated();
        }
        if ((newPortId != null) && ((getPortId() == null) || (!getPortId().equals(newPortId)))) {
            portId = newPortId;
            setUpdated();
        }
        if ((isGenerated() != newGenerated)) {
            generated = newGenerated;
            setUpdated();
        }
    }

    /**
     * This does not call setUnchanged first. The returned flag can therefore also reflect changes
     * flagged earlier.
     */
    public boolean setDead(boolean dead) {
        if (this.dead != dead) {
            this.dead = dead;
            setUpdated();
        }
        return isUpdate();
    }

    /**
     * deviceId must already be non-null. A change raises the flag only for records that are not
     * creates, but the new id is stored either way.
     */
    public void setDeviceId(Long deviceId) {
        if (getDeviceId().equals(deviceId)) {
            return;
        }
        if (!isCreate()) {
            setUpdated();
        }
        this.deviceId = deviceId;
    }

    public Long getLogicalDeviceId() {
        return logicalDeviceId;
    }

    /**
     * The argument must be non-null, because equals is called on it. As with setDeviceId, create
     * records take the new value without raising the flag.
     */
    public void setLogicalDeviceId(Long logicalDeviceId) {
        if (logicalDeviceId.equals(getLogicalDeviceId())) {
            return;
        }
        this.logicalDeviceId = logicalDeviceId;
        if (!isCreate()) {
            setUpdated();
        }
    }

    public boolean isLogicalDeviceIdSetUsingPortHandler() {
        return isLogicalDeviceIdSetUsingPortHandler;
    }

    public void setLogicalDeviceIdSetUsingPortHandler(boolean logicalDeviceIdSetUsingPortHandler) {
        isLogicalDeviceIdSetUsingPortHandler = logicalDeviceIdSetUsingPortHandler;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getPortId() {
        return portId;
    }

    public void setPortId(String portId) {
        this.portId = portId;
    }

    /**
     * Unboxes connectedPortId, so a null set through setConnectedPortId would throw here.
     */
    public boolean isConnected() {
        return connectedPortId > 0;
    }

    public boolean isGenerated() {
        return generated;
    }

    public void setGenerated(boolean generated) {
        this.generated = generated;
    }

    /**
     * True once the logical device differs from the physical device. deviceId must be non-null.
     */
    public boolean isLogicalDevicePort() {
        return (!deviceId.equals(this.logicalDeviceId));
    }

    /**
     * Builds the same key that getKey would give for a Port parsed from this map, without building
     * the Port.
     */
    public static PortKey getKey(Map<String, String> map) {
        return new PortKey(Utils.getNonNullUpperCaseValue(Port.ATTRIBUTE_WWN, map, 255));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Port)) {
            return false;
        }
        if (!super.equals(o)) {
            return false;
        }
        Port port = (Port) o;
        // wwn, deviceId and logicalDeviceId are compared without null checks, so they must be
        // non-null. rawSpeedGigaBits, connectedPortId and the port-handler flag are not compared.
        return this.blade == port.blade && this.dead == port.dead
                && this.number == port.number
                && this.speed == port.speed
                && this.generated == port.generated && (this.role != null ?
                this.role.equals(port.role) : port.role == null) && (this.portId != null ?
                this.portId.equals(port.portId) :
                port.portId == null) && (this.gbicType != null ? this.gbicType.equals(port.gbicType)
                : port.gbicType == null)
                && this.wwn.equals(port.wwn) && (this.classOfService != null
                ? this.classOfService.equals(port.classOfService) : port.classOfService == null)
                && (this.controller != null ? this.controller.equals(port.controller)
                : port.controller == null) && this.deviceId.equals(port.deviceId) && this.logicalDeviceId
                .equals(port.logicalDeviceId)
                && (this.name != null ? this.name.equals(port.name) : port.name == null)
                && (this.symbolicName != null ? this.symbolicName
                .equals(port.symbolicName) : port.symbolicName == null);
    }

    @Override
    public int hashCode() {
        // Uses only fields that equals also compares, so equal ports get equal hashes. It leaves
        // out role, which equals does compare.
        int result = super.hashCode();
        result = 29 * result + deviceId.hashCode();
        result = 29 * result + wwn.hashCode();
        result = 29 * result + logicalDeviceId.hashCode();
        result = 29 * result + number;
        result = 29 * result + blade;
        result = 29 * result + (name != null ? name.hashCode() : 0);
        result = 29 * result + speed;
        result = 29 * result + (classOfService != null ? classOfService.hashCode() : 0);
        result = 29 * result + (gbicType != null ? gbicType.hashCode() : 0);
        result = 29 * result + (symbolicName != null ? symbolicName.hashCode() : 0);
        result = 29 * result + (portId != null ? portId.hashCode() : 0);
        result = 29 * result + (dead ? 1 : 0);
        result = 29 * result + (controller != null ? controller.hashCode() : 0);
        result = 29 * result + (generated ? 1 : 0);
        return result;
    }

    @Override
    public String toString() {
        return
                "Port{" + "objId=" + getId() +
                        ", wwn=" + wwn +
                        ", isDead=" + dead +
                        ", name=" + name +
                        ", deviceId=" + deviceId +
                        ", connectedPortId=" + connectedPortId +
                        ", logicalDeviceId=" + logicalDeviceId +
                        ", portId=" + portId +
                        ", generated=" + generated +
                        '}';
    }

    @Override
    public ObjectType getObjectType() {
        return ObjectType.PORT;
    }

    /**
     * Holds the port's fast-changing values apart from the descriptive fields. Equality covers
     * only these five values, not objId.
     */
    public static class DynamicAttributes extends AbstractDynamicAttributes {
        private static final long serialVersionUID = 1L;

        private int state;
        private int status;
        private String rawPortStatus;
        private String physicalState;
        private String fc4Protocol;

        private DynamicAttributes() {
        }

        /**
         * Used for new values. It computes the database hash from the fields just set.
         */
        public DynamicAttributes(Long objId, int state, int status, String
                rawPortStatus, String physicalState, String fc4Protocol) {
            super(objId, 0);
            this.state = state;
            this.status = status;
            this.rawPortStatus = rawPortStatus;
            this.physicalState = physicalState;
            this.fc4Protocol = fc4Protocol;
            calcDbHashCode();
        }

        /**
         * Used for loaded values. The update time and database hash are taken as given, not
         * recomputed.
         */
        public DynamicAttributes(Long objId, int state, int status, String
                rawPortStatus, String physicalState,
                String fc4Protocol, long updateTime, int dbHashCode) {
            super(objId, updateTime, dbHashCode);
            this.state = state;
            this.status = status;
            this.rawPortStatus = rawPortStatus;
            this.physicalState = physicalState;
            this.fc4Protocol = fc4Protocol;
        }

        public int getState() {
            return state;
        }

        /**
         * Changes state without calling calcDbHashCode again.
         */
        public void setState(int state) {
            this.state = state;
        }

        public int getStatus() {
            return status;
        }

        public String getRawPortStatus() {
            return rawPortStatus;
        }

        public String getPhysicalState() {
            return physicalState;
        }

        public String getFc4Protocol() {
            return fc4Protocol;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // Uses getClass, so a subclass instance never equals this one.
            if (o == null || getClass() != o.getClass()) {
                return false;
            }

            DynamicAttributes that = (DynamicAttributes) o;

            return this.state == that.state && this.status == that.status
                    && (this.fc4Protocol != null ? this
                    .fc4Protocol.equals(that.fc4Protocol) : that
                    .fc4Protocol == null)
                    && (this.physicalState != null ? this
                    .physicalState.equals(that.physicalState) : that
                    .physicalState == null)
                    && (this.rawPortStatus != null ? this
                    .rawPortStatus.equals(that.rawPortStatus) : that
                    .rawPortStatus == null);
        }

        @Override
        public int hashCode() {
            int result = this.state;
            result = 31 * result + this.status;
            result = 31 * result + (this.rawPortStatus != null ?
                    this.rawPortStatus.hashCode() : 0);
            result = 31 * result + (this.physicalState != null ? this
                    .physicalState.hashCode() : 0);
            result = 31 * result + (this.fc4Protocol != null ?
                    this.fc4Protocol.hashCode() : 0);
            return result;
        }

        @Override
        public String toString() {
            return "DynamicAttributes{" + "objId=" + objId +
                    ", state=" + state +
                    ", status=" + status +
                    ", rawPortStatus=" + rawPortStatus +
                    ", physicalState=" + physicalState +
                    ", fc4protocol=" + fc4Protocol +
                    '}';
        }
    }
}
