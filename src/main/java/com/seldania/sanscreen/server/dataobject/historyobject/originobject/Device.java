/*
 * Models one discovered device as a history-tracked object: scalar fields (type, alias, WWN, IP
 * string, identifier, root id, dead flag) plus a map of named Attribute objects holding string
 * values. The update methods compare incoming values with the stored ones. Scalar differences go
 * through the inherited setUpdated, while attribute additions, changes and removals raise
 * isUpdateAttribute. Attributes missing from the incoming set are marked TERMINATED instead of
 * being deleted. Typed accessors read and write attributes as strings, parsing with defaults. The
 * Builder checks id, IP/WWN and device type before calling the full constructor.
 */
package com.seldania.sanscreen.server.dataobject.historyobject.originobject;

import com.google.common.base.Preconditions;
import com.google.common.collect.Sets;
import com.soltevo.oci.common.CommonConstant;
import com.seldania.commons.util.CollectionPrinter;
import com.seldania.sanscreen.server.dataobject.Utils;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DeviceKey;
import com.seldania.sanscreen.types.DomainIdTypeType;
import com.seldania.sanscreen.types.MetaDataObjectTypeConverter;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.types.SwitchRoleType;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Represents a device/object in the object hierarchy.
 * 
 */
public class Device extends OriginObjectWithExtendedData implements Comparable<Device>
{
    private static final long serialVersionUID = 1L;

    /**
     * Raised when an attribute is added or changed (if isUpdateFlickeringAttributes allows it) or
     * is absent from an incoming set. Read through isChanged, and cleared by reset and by
     * revertAttributeUpdate.
     */
    boolean                   isUpdateAttribute = false;

    /**
     * Only assigned through setObjectType, so supportsExtendedData always matches the current
     * type.
     */
    private ObjectType        objectType;

    /**
     * The constructors overwrite these defaults with the arguments they receive. equals, hashCode
     * and update call methods on alias, wwn, ip and identifier, so they are expected to be
     * non-null.
     */
    private String            alias             = "";
    private String            wwn               = "";
    private String            ip                = "";
    private String            identifier        = "";
    /**
     * isRootIdSet compares against this default value. update and equals call rootId.equals, so
     * the field must stay non-null.
     */
    private Long              rootId            = CommonConstant.LONG_NULL_ID;
    private boolean           dead;
    /**
     * Keyed by each Attribute's own name. getAttributes returns this live map, so callers that
     * change it change the device directly.
     */
    private final Map<String, Attribute> attributes     = new HashMap<String, Attribute>();

    public static final String ATTRIBUTE_OID                          = "OID";
    public static final String ATTRIBUTE_DOMAIN_ID                    = "DomainId";
    public static final String ATTRIBUTE_SWITCH_VSAN_ID               = "VSANId";
    public static final String ATTRIBUTE_DOMAIN_ID_TYPE               = "DomainIdType";
    public static final String ATTRIBUTE_PRIORITY                     = "Priority";                // Switch Priority
    public static final String ATTRIBUTE_CHASSIS_WWN                  = "ChassisWWN";              // Logical switch
    public static final String ATTRIBUTE_VSAN_ENABLED                 = "VSANEnabled";             // Switch, Fabric
    public static final String ATTRIBUTE_SWITCH_ROLE                  = "SwitchRole";              // Switch
    public static final String ATTRIBUTE_SWITCH_STATE                 = "SwitchState";             // Switch
    public static final String ATTRIBUTE_SWITCH_TIME_ZONE             = "SwitchTimeZone";          // Switch
    public static final String ATTRIBUTE_WWN                          = "WWN";
    public static final String ATTRIBUTE_IP                           = "IP";
    public static final String ATTRIBUTE_DISPLAY_IP                   = "DisplayIP";
    public static final String ATTRIBUTE_SWITCH_STATUS                = "SwitchStatus";
    @Deprecated
    public static final String ATTRIBUTE_IPS                          = "IPs";
    public static final String ATTRIBUTE_NAME                         = "Name";
    public static final String ATTRIBUTE_MANAGE_URL                   = "ManageURL";
    @Deprecated
    public static final String ATTRIBUTE_MANUFACTUER                  = "Manufactuer";
    public static final String ATTRIBUTE_MANUFACTURER                 = "Manufacturer";
    public static final String ATTRIBUTE_VENDOR                       = "Vendor";
    public static final String ATTRIBUTE_SERIAL_NUMBER                = "SerialNumber";
    public static final String ATTRIBUTE_MODEL                        = "Model";
    public static final String ATTRIBUTE_DRIVER                       = "Driver";
    public static final String ATTRIBUTE_FABRIC_PRINCIPAL_SWITCH_ALIAS = "PrincipalSwitchAlias";
    @Deprecated
    public static final String ATTRIBUTE_FIRMWARE_VERSION             = "FirmwareVersion";
    public static final String ATTRIBUTE_FIRMWARE                     = "Firmware";
    public static final String ATTRIBUTE_MICROCODE_VERSION            = "MicrocodeVersion";
    @Deprecated
    public static final String ATTRIBUTE_RAW_CAPACITY                 = "RawCapacity";
    public static final String ATTRIBUTE_RAW_CAPACITY_MB              = "RawCapacityMB";           // Storage, in MB
    public static final String ATTRIBUTE_VIRTUAL                      = "Virtual";                 // Storage
    public static final String ATTRIBUTE_HOST_OS                      = "HostOs";
    public static final String ATTRIBUTE_HOST_OS_CLASS                = "HostOsClass";
    public static final String ATTRIBUTE_HOST_OS_LEVEL                = "HostOsLevel";
    @Deprecated
    public static final String ATTRIBUTE_PLATFORM_TYPE                = "PlatformType";
    public static final String ATTRIBUTE_SAN_ROUTE_ENABLED            = "SANRouteEnabled";         // Switch
    public static final String ATTRIBUTE_HOST_NIC_COUNT               = "HostNicCount";            // Host
    public static final String ATTRIBUTE_HOST_NIC_SPEED               = "HostNicSpeed";            // Host
    public static final String ATTRIBUTE_HOST_CPU_SPEED               = "HostCpuSpeed";            // Host
    public static final String ATTRIBUTE_HOST_CPU_COUNT               = "HostCpuCount";            // Host
    public static final String ATTRIBUTE_HOST_INSTALLED_MEMORY        = "HostInstalledMemory";     // Host
    public static final String ATTRIBUTE_FAMILY                       = "Family";
    public static final String ATTRIBUTE_HOST_OID                     = "Host_OID";
    public static final String ATTRIBUTE_CLUSTER_MODE                 = "Cluster";
    public static final String ATTRIBUTE_DEVICE_IDENTIFIED            = "DeviceIdentified";

    /**
     * Splits on commas and ignores whitespace around them, so "a , b" yields "a" and "b".
     */
    static final Pattern       ipSplitter                             = Pattern.compile("\\s*,\\s*");
    /**
     * Column width used by setIps to truncate and by the static getKey for the IP property.
     */
    static final int           DEVICE_TABLE_MAX_DATABASE_IP_FIELD     = 255;

    /**
     * Derived in setObjectType from whether the type has a metadata mapping.
     */
    private boolean            supportsExtendedData;

    /**
     * Full constructor that also passes history timing and create/terminate flags to the
     * superclass. setObjectType runs first, so a null type throws before any other field is
     * assigned.
     */
    public Device(Long objectId, Long originId, ObjectType objectType, String mergedName, String wwnInput, String ipInput,
            String identifier, Long parentId, boolean isExternal, int changeId, long startTime,
            long endTime, long createTime, boolean isCreate, boolean isTerminate) {
        super(objectId, originId, changeId, startTime, endTime, createTime, isCreate, isTerminate);
        setObjectType(objectType);
        setAlias(mergedName);
        setWwn(wwnInput);
        setIp(ipInput);
        setIdentifier(identifier);
        setRootId(parentId);
        setDead(isExternal);
        if (logger.isDebugEnabled())
        {
            logger.debug("Creating instance of " + objectType + ", id = " + objectId);
        }
    }

    /**
     * Sets only ids through the superclass, and leaves the history values to the superclass's
     * shorter constructor.
     */
    public Device(Long objectId, Long originId, ObjectType objectType, String mergedName, String wwnInput, String ipInput,
            String identifier, Long parentId, boolean isExternal)
    {
        super(objectId, originId);
        setObjectType(objectType);
        setAlias(mergedName);
        setWwn(wwnInput);
        setIp(ipInput);
        setIdentifier(identifier);
        setRootId(parentId);
        setDead(isExternal);
    }

    /**
     * Copies the scalar state through the full constructor, then marks the copy unchanged. Each
     * attribute is copied and also marked unchanged, so the copy starts with no pending changes.
     * isUpdateAttribute is not copied and starts false.
     */
    public Device(Device other) {
        this(other.getId(), other.getOriginId(), other.getObjectType(), other.getAlias(), other.getWwn(), other.getIp(),
                other.getIdentifier(), other.getRootId(), other.isDead(), other.getChangeId(),
                other.getStartTime(), other.getEndTime(), other.getCreateTime(), other.isCreateRecord(), other.isTerminateRecord());
        setUnchanged();
        for (Attribute item : other.attributes.values()) {
            Attribute newAttr = new Attribute(item);
            newAttr.setUnchanged();
            attributes.put(newAttr.getName(), newAttr);
        }
    }

    /**
     * Copies each supplied attribute and marks it unchanged. The copy is re-keyed by its own name,
     * not by the key used in the argument map.
     */
    public Device(Long objectId, Long originId, ObjectType objectType, String mergedName, String wwn, String ip,
            String identifier, Long parentId, boolean isExternal, Map<String, Attribute> attributes)
    {
        this(objectId, originId, objectType, mergedName, wwn, ip, identifier, parentId, isExternal);
        for (Attribute item : attributes.values())
        {
            Attribute newAttr = new Attribute(item);
            newAttr.setUnchanged();
            this.attributes.put(newAttr.getName(), newAttr);
        }
    }

    /**
     * No setter runs here, so objectType stays null and supportsExtendedData stays false.
     */
    private Device() {
    }

    /**
     * Uses the raw identifier field, not getIdentifier(), so for types that are not node
     * containers the key may differ from the identifier that getter reports.
     */
    @Override
    public DeviceKey getKey() {
        return new DeviceKey(identifier, objectType);
    }

    public Attribute getAttribute(String attrName)
    {
        // Returns null when no attribute of that name exists.
        return getAttributes().get(attrName);
    }

    @Override
    public ObjectType getObjectType() {
        return objectType;
    }

    public void setObjectType(ObjectType objectType)
    {
        // Preconditions throws NullPointerException with this message when the type is null.
        this.objectType = Preconditions.checkNotNull(objectType, "ObjectType is null");
        supportsExtendedData = MetaDataObjectTypeConverter.toMetaDataObjectType(objectType) != null;
    }

    @Override
    public boolean supportsExtendedData()
    {
        return supportsExtendedData;
    }

    public String getAlias() {
        return alias;
    }

    /**
     * Example: alias "fab1" with VSANEnabled "1" and VSANId "10" gives "fab1 VSAN Id:10". With
     * assertions enabled, isVsanEnabled requires a SWITCH or FABRIC type. A missing VSANId appends
     * Integer.MIN_VALUE.
     */
    public String getFabricName() {
        String fabricName = getAlias();
        if (isVsanEnabled()) {
            fabricName += " VSAN Id:" + getVsanId();
        }
        return fabricName;
    }

    public void setAlias(String mergedName) {
        this.alias = mergedName;
    }

    public String getWwn() {
        return wwn;
    }

    public void setWwn(String wwn) {
        this.wwn = wwn;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    /**
     * Returns a new sorted set each call, with duplicates removed: "b, a, a" gives [a, b]. An
     * empty ip gives an empty set rather than a set holding one empty string.
     */
    public Set<String> getIps()
    {
        if (ip.isEmpty())
        {
            return new TreeSet<String>();
        }
        return new TreeSet<String>(Arrays.asList(ipSplitter.split(ip)));
    }

    /**
     * Joins the set with CollectionPrinter, then truncates if the result exceeds the 255-character
     * column.
     */
    public void setIps(Set<String> ips)
    {
        this.ip = CollectionPrinter.STRING.toString(ips);
        if (ip.length() > DEVICE_TABLE_MAX_DATABASE_IP_FIELD) // truncate, leaving room for the ",..." suffix
        {
            // Walks back from the end over comma positions until one lies at or below 251. That
            // leaves room for the four-character ",..." suffix within 255. Example: length 300
            // with commas at 100, 200 and 260 stops at 200 and stores 204 characters.
            int pos = ip.length();
            while (pos > 251) {
                pos = ip.lastIndexOf(',',pos - 1);
            }
            // lastIndexOf returns -1 when no comma is left. A single over-long entry, or a comma
            // only at position 0, therefore ends here with an exception.
            if (pos <= 0) {
                throw new IllegalArgumentException("Setting invalid IP address " + ip);
            }

            ip = ip.substring(0, pos);
            ip += ",...";
        }
    }

    /**
     * Node containers report the stored identifier. Every other type reports its WWN, whatever the
     * identifier field holds.
     */
    public String getIdentifier() {
        if (ObjectType.isNodeContainer(getObjectType()))
        {
            return identifier;
        }
        else
        {
            return getWwn();
        }
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }

    public Long getRootId() {
        return rootId;
    }

    public void setRootId(Long rootId) {
        this.rootId = rootId;
    }

    public boolean isUpdateAttribute() {
        return isUpdateAttribute;
    }

    /**
     * A device counts as changed when either the superclass state or the attribute flag says so.
     */
    @Override
    public boolean isChanged() {
        return super.isChanged() || isUpdateAttribute();
    }

    /**
     * Also resets every attribute, so no attribute keeps a pending state after the device is
     * reset.
     */
    @Override
    public void reset() {
        super.reset();
        isUpdateAttribute = false;
        for (Attribute attrData : attributes.values()) {
            attrData.reset();
        }
    }

    /**
     * Silently replaces any attribute with the same name and raises no change flag.
     */
    public void addAttribute(Attribute att) {
        attributes.put(att.getName(), att);
    }

    /**
     * Applies scalar changes first, then merges attributes. The existing principal switch alias
     * attribute is taken out for the merge and put back afterwards. The stored one is never
     * terminated here, and it wins over an incoming one of the same name. If none was stored, an
     * incoming one stays.
     */
    public void update(Map<String, Attribute> newAttributes, ObjectType newObjectType, Long newRootId, String newAlias, String newIp) {
        update(newObjectType, newRootId, newAlias, newIp);
        Attribute switchAliasAttribute = attributes.remove(Device.ATTRIBUTE_FABRIC_PRINCIPAL_SWITCH_ALIAS);
        for (Attribute newAttribute : newAttributes.values()) {
            String key = newAttribute.getName();
            String val = newAttribute.getValue();
            updateAttribute(key, val);
        }
        // Runs after the loop so that newly added names are already in the map and only names
        // missing from the incoming set are terminated.
        updateAttributes(newAttributes);
        if (switchAliasAttribute != null) {
            attributes.put(Device.ATTRIBUTE_FABRIC_PRINCIPAL_SWITCH_ALIAS, switchAliasAttribute);
        }
    }

    private void updateAttributes(Map<String, Attribute> newAttributes)
    {
        // Guava's difference is a live view over both key sets. The loop below only changes
        // attribute states, not keys, so iterating it is stable.
        Sets.SetView<String> removedAttributeNames = Sets.difference(attributes.keySet(), newAttributes.keySet());
        if (removedAttributeNames.size() > 0) {
            isUpdateAttribute = true;
        }
        // iterate over removed attributes and mark them terminated
        for (String removedAttributeName : removedAttributeNames){
            Attribute removedAttribute = attributes.get(removedAttributeName);
            // Removed attributes stay in the map in the TERMINATED state. A later call will find
            // them missing again and raise the flag again.
            removedAttribute.setObjectStateType(HistoryObject.ObjectStateType.TERMINATED);
        }
    }

    /**
     * Casts without checking, so a non-Device argument throws ClassCastException. Unlike the
     * map-based overload, it gives the principal switch alias no special handling.
     */
    @Override
    public boolean update(OriginObject other) {
        Device device = (Device) other;

        update(device.getObjectType(), device.getRootId(), device.getAlias(), device.getIp());

        for (Attribute newAttribute : device.attributes.values()) {
            String key = newAttribute.getName();
            String newVal = newAttribute.getValue();
            updateAttribute(key, newVal);
        }
        updateAttributes(device.attributes);
        // Returns the inherited isUpdate(). Attribute changes are recorded in isUpdateAttribute
        // and show through isChanged().
        return this.isUpdate();
    }

    /**
     * Cascades the state to every attribute, so terminating a device also terminates its
     * attributes.
     */
    @Override
    public void setObjectStateType(HistoryObject.ObjectStateType objectStateType) {
        super.setObjectStateType(objectStateType);
        for (Attribute attr: attributes.values())
        {
            attr.setObjectStateType(objectStateType);
        }
    }

    /**
     * Resets to unchanged first, then calls setUpdated for each scalar difference. WWN and
     * identifier are never touched here.
     */
    private void update(ObjectType newObjectType, Long newRootId, String alias, String ip) {
        setUnchanged();

        Preconditions.checkNotNull(newObjectType, "newObjectType is null");

        if (!objectType.equals(newObjectType)) {
            // Goes through the setter so that supportsExtendedData is recomputed for the new type.
            setObjectType(newObjectType);
            setUpdated();
        }
        // A null newRootId differs from any stored id and is stored as null.
        if (!rootId.equals(newRootId)) {
            rootId = newRootId;
            setUpdated();
        }

        // A null alias means "no value" and keeps the current alias.
        if (alias != null && !alias.equals(this.alias)) {
            this.alias = alias;
            setUpdated();
        }
        // IP is only taken when it is non-empty and the new type is SWITCH or HOST. Example: a
        // HOST whose incoming type is STORAGE keeps its old IP. A null ip argument throws here.
        if (ip.length() > 0 &&
                (ObjectType.SWITCH.equals(newObjectType) || ObjectType.HOST.equals(newObjectType)) &&
                !this.ip.equals(ip)) {
            this.ip = ip;
            setUpdated();
        }
    }

    /**
     * @return the attributes
     */
    public Map<String, Attribute> getAttributes() {
        return attributes;
    }

    /**
     * Clears the attribute update flag when no attribute has left the unchanged state.
     */
    public void revertAttributeUpdate() {
        // Scans the attributes and stops at the first one not UNCHANGED. TERMINATED attributes
        // count as changes and keep the flag raised.
        if (isUpdateAttribute) {
            boolean changes = false;
            for (Attribute atr : attributes.values()) {
                if (atr.getObjectStateType() != HistoryObject.ObjectStateType.UNCHANGED) {
                    changes = true;
                    break;
                }
            }
            if (!changes) {
                isUpdateAttribute = false;
            }
        }
    }

    /**
     * Null or empty values are ignored, so this method cannot clear an attribute.
     */
    public void updateAttribute(String key, String newVal) {
        if (newVal == null || newVal.length() == 0)
        {
            return;
        }
        boolean isPotentialUpdate = false;
        Attribute oldAttData = attributes.get(key);
        if (oldAttData == null) {
            //add new attribute
            attributes.put(key, new Attribute(getId(), getOriginId(), key, newVal));
            isPotentialUpdate = true;
        } else if (oldAttData.update(newVal)) {
            isPotentialUpdate = true;
        }

        // Only accept flickering updates on certain attributes
        if (isPotentialUpdate && isUpdateFlickeringAttributes(key)) {
            isUpdateAttribute = true;
        }
    }

    /**
     * Subclasses may return "false" to skip updates of flickering attribute values.
     */
    public boolean isUpdateFlickeringAttributes(String key) {
        // The default accepts every key, so every change raises the attribute flag.
        return true;
    }

    public boolean isDead() {
        return dead;
    }

    public void setDead(boolean dead) {
        this.dead = dead;
    }

    /**
     * Determines whether the specified object type is a device type
     */
    public static boolean isDevice(ObjectType objectType)
    {
        // Compares by identity, so a null type returns false. Nine types qualify.
        return ObjectType.ADAPTER == objectType
                || ObjectType.HOST == objectType
                || ObjectType.CONTROLLER == objectType
                || ObjectType.STORAGE == objectType
                || ObjectType.SWITCH == objectType
                || ObjectType.FABRIC == objectType
                || ObjectType.TAPE == objectType
                || ObjectType.UNKNOWN == objectType
                || ObjectType.LOGICAL_SWITCH == objectType;
    }

    /**
     * Return true if the root id is set
     */
    public boolean isRootIdSet() {
        // Throws NullPointerException if rootId is null.
        return !rootId.equals(CommonConstant.LONG_NULL_ID);
    }

    public String getAttributeVal(String attrName) {
        Attribute attrData = getAttributes().get(attrName);
        // Returns null both when the attribute is missing and when it holds a null value.
        return attrData == null ? null : attrData.getValue();
    }

    public void setAttributeVal(String attrName, boolean value) {
        // Booleans are stored as "1" or "0".
        setAttributeVal(attrName, value ? 1 : 0);
    }

    /**
     * Missing or empty values give the default. Otherwise only "1" or the exact lowercase "true"
     * is true, so "TRUE" or "yes" gives false, not the default.
     */
    public boolean getAttributeVal(String attrName, boolean defaultVal)
    {
        String value = getAttributeVal(attrName);
        if (value == null || value.length() == 0)
        {
            return defaultVal;
        }

        return "1".equals(value) || "true".equals(value);
    }

    /**
     * Integer.parseInt does not trim, so " 5" or "3000000000" throws and returns the default after
     * logging. value is assigned just before parsing, so the log shows the offending string.
     */
    public int getAttributeVal(String attrName, int defaultVal) {
        String value = null;
        try
        {
            Attribute attributeData = attributes.get(attrName);
            if (attributeData == null || attributeData.getValue() == null || attributeData.getValue().length() == 0) {
                return defaultVal;
            }

            value = attributeData.getValue();
            return Integer.parseInt(value);
        }
        catch (NumberFormatException e)
        {
            logger.error("Failed format attribute " + attrName + " value " + value + " to integer", e);
            return defaultVal;
        }
    }

    /**
     * Same rules as the int variant. Values outside the long range also fall back to the default.
     */
    public long getAttributeVal(String attrName, long defaultVal)
    {
        String value = null;
        try
        {
            Attribute attributeData = attributes.get(attrName);
            if (attributeData == null || attributeData.getValue() == null || attributeData.getValue().length() == 0)
            {
                return defaultVal;
            }

            value = attributeData.getValue();
            return Long.parseLong(value);
        }
        catch (NumberFormatException e)
        {
            logger.error("Failed format attribute " + attrName + " value " + value + " to long", e);
            return defaultVal;
        }
    }

    /**
     * Replaces all attributes with the given ones.
     *
     * @param attributes
     */
    public void setAttributes(Collection<Attribute> attributes)
    {
        this.attributes.clear();
        for (Attribute attribute : attributes)
        {
            addAttribute(attribute);
        }
    }

    public void setAttributeVal(String attrName, int value) {
        Attribute attributeData = attributes.get(attrName);
        if (attributeData == null) {
            // A new attribute starts with a null value and is filled by setValue below. Whether
            // that records a change is left to Attribute.
            attributeData = new Attribute(getId(), getOriginId(), attrName, null);
            attributes.put(attrName, attributeData);
        }
        attributeData.setValue(String.valueOf(value));
    }

    /**
     * Same as the int variant, but a null value is passed to setValue as is.
     */
    public void setAttributeVal(String attrName, String value) {
        Attribute attributeData = attributes.get(attrName);
        if (attributeData == null) {
            attributeData = new Attribute(getId(), getOriginId(), attrName, null);
            attributes.put(attrName, attributeData);
        }
        attributeData.setValue(value);
    }

    /**
     * Convenience methods.
     */
    public int getDomainId()
    {
        // Integer.MIN_VALUE marks a missing or unparseable domain id.
        return getAttributeVal(ATTRIBUTE_DOMAIN_ID, Integer.MIN_VALUE);
    }

    public void setDomainId(int domainId) {
        // Type checks in these accessors only run when assertions are enabled. Otherwise any type
        // may read or write.
        assert ObjectType.SWITCH.equals(getObjectType()) ||
               ObjectType.LOGICAL_SWITCH.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        setAttributeVal(ATTRIBUTE_DOMAIN_ID, domainId);
    }

    public int getVsanId() {
        // Uses the same MIN_VALUE sentinel. No type check is made.
        return getAttributeVal(ATTRIBUTE_SWITCH_VSAN_ID, Integer.MIN_VALUE);
    }

    public void setVsanId(int vsanId) {
        setAttributeVal(ATTRIBUTE_SWITCH_VSAN_ID, vsanId);
    }

    public DomainIdTypeType getDomainIdType()
    {
        assert ObjectType.SWITCH.equals(getObjectType()) ||
                ObjectType.LOGICAL_SWITCH.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        // A missing attribute defaults to the STATIC type id. This getter asserts SWITCH or
        // LOGICAL_SWITCH, while the setter uses ObjectType.isSwitch.
        int attributeVal = getAttributeVal(ATTRIBUTE_DOMAIN_ID_TYPE, DomainIdTypeType.STATIC.getTypeId());
        return DomainIdTypeType.getById(attributeVal);
    }

    public void setDomainIdType(DomainIdTypeType domainIdTypeType) {
        assert ObjectType.isSwitch(getObjectType()) : "Bad objectType:" + getObjectType();
        setAttributeVal(ATTRIBUTE_DOMAIN_ID_TYPE, domainIdTypeType.getTypeId());
    }

    public SwitchRoleType getSwitchRole() {
        assert ObjectType.SWITCH.equals(getObjectType()) ||
               ObjectType.LOGICAL_SWITCH.equals(getObjectType()): "Bad objectType:" + getObjectType();
        // A missing role defaults to the SUBORDINATE type id.
        int attributeVal = getAttributeVal(ATTRIBUTE_SWITCH_ROLE, SwitchRoleType.SUBORDINATE.getTypeId());
        return SwitchRoleType.getById(attributeVal);
    }

    public void setSwitchRole(SwitchRoleType switchRoleType) {
        assert ObjectType.isSwitch(getObjectType()) : "Bad objectType:" + getObjectType();
        setAttributeVal(ATTRIBUTE_SWITCH_ROLE, switchRoleType.getTypeId());
    }

    public String getPrincipalSwitchAlias() {
        // The map-based update keeps this value even when a different one arrives.
        return getAttributeVal(ATTRIBUTE_FABRIC_PRINCIPAL_SWITCH_ALIAS);
    }

    public long getStorageRawCapacity() {
        // Reads the MB attribute, not the deprecated raw-capacity one. Long.MIN_VALUE marks
        // missing or unparseable input.
        return getAttributeVal(ATTRIBUTE_RAW_CAPACITY_MB, Long.MIN_VALUE);
    }

    public boolean isVirtualStorage() {
        return getAttributeVal(ATTRIBUTE_VIRTUAL, false);
    }

    public int getPriority() {
        assert ObjectType.isSwitch(getObjectType()) : "Bad objectType:" + getObjectType();
        // Priority defaults to 2 when absent or unparseable.
        return getAttributeVal(ATTRIBUTE_PRIORITY, 2);
    }

    public void setPriority(int priority) {
        assert ObjectType.isSwitch(getObjectType()) : "Bad objectType:" + getObjectType();
        setAttributeVal(ATTRIBUTE_PRIORITY, priority);
    }

    public String getManufacturer() {
        // Reads only the correctly spelled constant, not the deprecated one.
        return getAttributeVal(ATTRIBUTE_MANUFACTURER);
    }

    public String getVendor() {
        // Prefers Vendor and falls back to Manufacturer. getVendorModel uses the opposite order,
        // so the two can disagree when both are set.
        String vendor = getAttributeVal(ATTRIBUTE_VENDOR);
        if (vendor == null) {
            vendor = getManufacturer();
        }
        return vendor;
    }

    public String getModel() {
        return getAttributeVal(ATTRIBUTE_MODEL);
    }

    public String getFamily() {
        return getAttributeVal(ATTRIBUTE_FAMILY);
    }

    public String getDriver() {
        return getAttributeVal(ATTRIBUTE_DRIVER);
    }

    public String getSerialNumber() {
        return getAttributeVal(ATTRIBUTE_SERIAL_NUMBER);
    }

    public String getFirmware() {
        return getAttributeVal(ATTRIBUTE_FIRMWARE);
    }

    public String getMicrocodeVersion() {
        return getAttributeVal(ATTRIBUTE_MICROCODE_VERSION);
    }

    public String getHostOsClass() {
        return getAttributeVal(ATTRIBUTE_HOST_OS_CLASS);
    }

    public String getHostOsLevel() {
        return getAttributeVal(ATTRIBUTE_HOST_OS_LEVEL);
    }

    public String getHostOs() {
        return getAttributeVal(ATTRIBUTE_HOST_OS);
    }

    public boolean getSanRouteEnabled() {
        // Asserts SWITCH only, so a LOGICAL_SWITCH fails here when assertions are on.
        assert ObjectType.SWITCH.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        return getAttributeVal(ATTRIBUTE_SAN_ROUTE_ENABLED, false);
    }

    public String getChassisWwn() {
        // Asserts LOGICAL_SWITCH only, matching setChassisWWN.
        assert ObjectType.LOGICAL_SWITCH.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        return getAttributeVal(ATTRIBUTE_CHASSIS_WWN);
    }

    public void setChassisWWN(String chassisWWN) {
        assert ObjectType.LOGICAL_SWITCH.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        setAttributeVal(ATTRIBUTE_CHASSIS_WWN, chassisWWN);
    }

    public boolean isVsanEnabled() {
        // Asserts SWITCH or FABRIC, the same pair getFabricName relies on.
        assert ObjectType.SWITCH.equals(getObjectType()) || ObjectType.FABRIC.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        return getAttributeVal(ATTRIBUTE_VSAN_ENABLED, false);
    }

    public void setVsanEnabled(boolean vsanEnabled) {
        assert ObjectType.SWITCH.equals(getObjectType()) || ObjectType.FABRIC.equals(getObjectType()) : "Bad objectType:" + getObjectType();
        setAttributeVal(ATTRIBUTE_VSAN_ENABLED, vsanEnabled);
    }

    /**
     *  Builds a device key from the IP and WWN properties.
     */
    public static DeviceKey getKey(Map<String, String> properties, ObjectType objectType) {
        return new DeviceKey(
                Utils.getUpperCaseValue(ATTRIBUTE_IP, properties, "", Device.DEVICE_TABLE_MAX_DATABASE_IP_FIELD),
                Utils.getUpperCaseValue(ATTRIBUTE_WWN, properties, "", 255),
                objectType);
    }

    /**
     * Returns "vendor/model", or whichever of the two is known, or an empty string.
     */
    public String getVendorModel() {
        // Manufacturer wins over Vendor here. Example: Manufacturer "X" with Model "M" gives
        // "X/M", and Model alone gives "M".
        String vendor = getAttributeVal(ATTRIBUTE_MANUFACTURER);
        if (vendor == null) {
            vendor = getAttributeVal(ATTRIBUTE_VENDOR);
        }
        String model = getAttributeVal(ATTRIBUTE_MODEL);
        if (vendor != null) {
            if (model != null) {
                return vendor + "/" + model;
            }
            return vendor;
        } else if (model != null) {
            return model;
        }
        return "";
    }

    public boolean isDeviceIdentified()
    {
        // Missing or empty defaults to false.
        return getAttributeVal(ATTRIBUTE_DEVICE_IDENTIFIED, false);
    }

    @Override
    public int compareTo(Device other) {
        if (other == null) {
            return -1;
        }
        int cmp = getObjectType().compareTo(other.getObjectType());
        if (cmp != 0) {
            return cmp;
        }
        return getAlias().compareTo(other.getAlias());
    }

    @Override
    public boolean equals(Object o) {
        // Checks the superclass state first, then every scalar field and the full attribute map,
        // which relies on Attribute.equals.
        if (this == o) return true;
        if (!(o instanceof Device)) return false;
        if (!super.equals(o)) return false;

        Device device = (Device) o;

        if (dead != device.dead) return false;
        if (!ip.equals(device.ip)) return false;
        if (!wwn.equals(device.wwn)) return false;
        if (!identifier.equals(device.identifier)) return false;
        if (!alias.equals(device.alias)) return false;
        if (!attributes.equals(device.attributes)) return false;
        if (!objectType.equals(device.objectType)) return false;
        if (!rootId.equals(device.rootId)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = super.hashCode();
        result = 29 * result + objectType.hashCode();
        result = 29 * result + alias.hashCode();
        result = 29 * result + wwn.hashCode();
        result = 29 * result + ip.hashCode();
        result = 29 * result + identifier.hashCode();
        result = 29 * result + rootId.hashCode();
        result = 29 * result + (dead ? 1 : 0);
        result = 29 * result + attributes.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Calls getKey, which builds a new DeviceKey each time.
        return "Device{" +
                "objId=" + getId() +
                ", originId=" + getOriginId() +
                ", objectType=" + objectType +
                ", alias='" + alias + '\'' +
                ", key='" + getKey() + '\'' +
                ", rootId=" + rootId +
                ", isDead=" + dead +
                '}';
    }

   /**
    * Entry point for the Builder. Only build() produces a Device.
    */
   public static Device.Builder builder() {
        return new Device.Builder();
    }

    /**
     * Shared by every Device and named by its package string rather than by the class.
     */
    static final Logger logger = Logger.getLogger("com.seldania.sanscreen.server.dataobject.historyobject.originobject");

    /**
     * Collects constructor arguments with defaults. id starts at -1, so it must be set or build()
     * rejects it. rootId defaults to -1 and endTimeMs to a fixed value unless overridden.
     */
    static public class Builder
    {
        private long id = -1;
        private long originId = CommonConstant.MERGE_ORIGINATOR;
        private ObjectType deviceType = null;
        private String alias = "";
        private String wwn = "";
        private String ip = "";
        private String identifier = "";
        private long rootId = -1;
        private boolean dead;
        private int changeId;
        private long startTimeMs;
        private long endTimeMs = 5000000000000L;
        private long createTimeMs;
        private boolean isCreate = false;
        private boolean isTerminate = false;

        /**
         * Start and create times take the same clock reading when the builder is created, not when
         * build() runs.
         */
        private  Builder() {
            startTimeMs = System.currentTimeMillis();
            createTimeMs = startTimeMs;
        }

       public Device.Builder id(long objectId) {
            this.id = objectId;
            return this;
        }

        public Device.Builder originId(long originId) {
            this.originId= originId;
            return this;
        }

        public Device.Builder deviceType(ObjectType deviceType)
        {
            this.deviceType = deviceType;
            return this;
        }

        public Device.Builder alias(String alias)
        {
            this.alias = alias;
            return this;
        }

        public Device.Builder ip(String ip)
        {
            this.ip = ip;
            return this;
        }

        public Device.Builder wwn(String wwn)
        {
            this.wwn = wwn;
            return this;
        }

        public Device.Builder identifier(String identifier)
        {
            this.identifier = identifier;
            return this;
        }

        public Device.Builder rootId(long rootId)
        {
            this.rootId = rootId;
            return this;
        }

        public Device.Builder dead(boolean isDead)
        {
            this.dead = isDead;
            return this;
        }

        public Device.Builder changeId(int changeId)
        {
            this.changeId = changeId;
            return this;
        }

        public Device.Builder startTimeMs(long startTimeMs)
        {
            this.startTimeMs = startTimeMs;
            return this;
        }

        public Device.Builder endTimeMs(long endTimeMs)
        {
            this.endTimeMs = endTimeMs;
            return this;
        }

        public Device.Builder createTimeMs(long createTimeMs)
        {
            this.createTimeMs = createTimeMs;
            return this;
        }

        public Device.Builder isCreate(boolean isCreate)
        {
            this.isCreate = isCreate;
            return this;
        }

        public Device.Builder isTerminate(boolean isTerminate)
        {
            this.isTerminate = isTerminate;
            return this;
        }

        public Device build() {
            // Checks run in order: id, then IP/WWN, then device type. The first failure throws
            // IllegalArgumentException.
            if (id <= 0) {
                throw new IllegalArgumentException("Undefined ID: " + id);
            }
            // At least one of IP and WWN must be non-empty. Whichever one is not set is passed on
            // as an empty string.
            if (StringUtils.isEmpty(ip) && StringUtils.isEmpty(wwn)) {
                throw new IllegalArgumentException("Undefined IP/WWN");
            }
            // Uses ObjectType.isDeviceType rather than this class's static isDevice.
            if (!ObjectType.isDeviceType(deviceType))
            {
                throw new IllegalArgumentException("Invalid device type: " + deviceType);
            }
            // The long rootId is boxed into the Long field. The constructor then runs the same
            // setters as any other construction.
            return new Device(
                    id,
                    originId,
                    deviceType,
                    alias,
                    wwn,
                    ip,
                    identifier,
                    rootId,
                    dead,
                    changeId,
                    startTimeMs,
                    endTimeMs,
                    createTimeMs,
                    isCreate,
                    isTerminate);
        }

    }


}
