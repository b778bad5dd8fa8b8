/*
 * Gathers the string keys and values that Change attributes are stored and looked up by, as
 * constants in a class that cannot be instantiated from outside. Entries without a leading dot are
 * base names, entries starting with a dot are field suffixes appended to a base, and VALUE_
 * entries are attribute values rather than names. Because Change keys its attributes by exact
 * string, a writer and a reader must use the same constant, or the same concatenation, for a
 * lookup to succeed.
 */
package com.seldania.sanscreen.server.changes;

import java.io.Serializable;

/**
 * Attribute names and values used with {@link Change#addAttribute} and for reading
 * attributes back from {@link Change} objects.
 */
public class ChangeConstants implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Private so the class serves only as a holder of static constants.
     */
    private ChangeConstants() {
    }

    // ----------------------------------------------------------------------
    // Common attributes
    // ----------------------------------------------------------------------

    public static final String PROPERTY_NAME = "propertyName";

    /**
     * Change.getPropertyOldValue, getPropertyNewValue and getPropertyName read these keys as they
     * stand, with no suffix appended.
     */
    public static final String OLD_VALUE = "oldValue";

    public static final String NEW_VALUE = "newValue";
    
    /**
     * changeTime is an attribute key; a Change's own timestamp is held in its time field and is
     * not written under this key by Change itself.
     */
    public static final String CHANGE_TIME = "changeTime";

    // ----------------------------------------------------------------------
    // Path context
    // ----------------------------------------------------------------------

    public static final String PATH_ID = "pathId";
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    /**
     * Device and port base names; added with an object id they expand to e.g. srcMainDevice.name
     * and srcMainDevice.objId, and Change.getSourceMainDeviceType reads srcMainDevice plus
     * DEVICE_TYPE.
     */
    public static final String SRC_MAIN_DEVICE   = "srcMainDevice";
    public static final String SRC_SEC_DEVICE    = "srcSecDevice";
    public static final String DEST_MAIN_DEVICE  = "destMainDevice";
    public static final String DEST_SEC_DEVICE   = "destSecDevice";
    public static final String SRC_PORT   = "srcPort";
    public static final String DEST_PORT   = "destPort";

    /**
     * Each of these is a distinct base name, so a zone, a routing zone and a member can all be
     * attached to one Change without tripping the duplicate-name assertion in addAttribute.
     */
    public static final String ZONE_DATA = "zoneData";
    public static final String ROUTING_ZONE = "routingZone";
    public static final String ROUTING_ZONE_MEMBER = "routingZoneMember";
    public static final String ROUTING_DEVICES = "routingDevices";
    public static final String MEMBER = "member";
    
    /**
     * A plain key, stored as-is unless added with an object id, in which case it becomes
     * changePath.name and changePath.objId.
     */
    public static final String CHANGE_PATH = "changePath";
    // ----------------------------------------------------------------------
    // Volume and violation attributes
    // ----------------------------------------------------------------------

    public static final String VOLUME = "volume";
    /**
     * volume, volumeMap and volumeMask share a prefix but are separate keys, and none starts with
     * a dot, so they act as bases rather than field suffixes.
     */
    public static final String VOLUME_MAP = "volumeMap";
    public static final String VOLUME_MASK = "volumeMask";
    public static final String QUERY_TIME = "queryTime";
    
    public static final String VIOLATION = "violation";
    /**
     * A count added through the long overload of addAttribute is stored as its decimal string,
     * e.g. 3 becomes "3".
     */
    public static final String VOLUME_LIST = "volumeList";
    public static final String VOLUME_COUNT = "volumeCount";
    public static final String RESOLUTION_TYPE = "resolutionType";
    public static final String VALIDATION_TYPE = "validationType";

    /**
     * Written by Change.addOriginatorNameAttribute and read by getOriginatorName; it is a plain
     * key, so only the name goes into the attributes while the originator id is kept in a separate
     * Change field.
     */
    public static final String ORIGINATOR_NAME = "originatorName";
    
    // ----------------------------------------------------------------------
    // DR Volume attributes
    // ----------------------------------------------------------------------
    public static final String SOURCE_VOLUME = "sourceVolume";
    public static final String TARGET_VOLUME = "targetVolume";
    /**
     * DR_TYPE holds "type" with no dot, so it is a different key from the TYPE suffix ".type";
     * DR_TYPE stores under type, while a device field becomes e.g. srcMainDevice.type.
     */
    public static final String DR_TYPE = "type";
    public static final String MULTIPLICITY = "multiplicity";
    
    // ----------------------------------------------------------------------
    // Violation change attributes
    // ----------------------------------------------------------------------
    
    public static final String VIOLATION_TYPE = "ViolationType";
    /**
     * VIOLATION_TYPE above starts with a capital V, unlike its neighbours; lookups are
     * case-sensitive, so it must be read through the constant.
     */
    public static final String VIOLATION_NOTE = "violationNote";
    public static final String VIOLATION_SEVERITY = "violationSeverity";
    public static final String VIOLATION_STATE = "violationState";
    public static final String EXPECTED_VALUE = "expectedValue";
    public static final String CURRENT_VALUE = "currentValue";

    // ----------------------------------------------------------------------
    // ProtocolEndPoint change attributes
    // ----------------------------------------------------------------------
    public static final String PEP_NAME = "name"; 
    /**
     * PEP_NAME is the bare key "name", distinct from the NAME suffix ".name"; PEP_NAME2 is a
     * third, separate key.
     */
    public static final String PEP_NAME2 = "protocolEndPointName";
    public static final String STORAGE = "storage"; 
    public static final String PORT = "port";  
    public static final String PEP_SOURCE_NAME= "protocolEndPointSourceName";
    public static final String PEP_TARGET_NAME= "protocolEndPointTargetName";
    /**
     * Source and target storage keys come in two spellings, source/target and
     * sourceStorage/targetStorage, which are separate map entries.
     */
    public static final String PEP_SOURCE_STORAGE = "source"; 
    public static final String PEP_TARGET_STORAGE = "target"; 
    public static final String SOURCE_STORAGE = "sourceStorage"; 
    public static final String TARGET_STORAGE = "targetStorage"; 
    public static final String PEP_REF_NAME= "refName";
    public static final String MODE = "mode";
    /**
     * Each _ENUM key sits beside a plain key (mode/modeType, technology/technologyType), so both
     * can be stored in one Change without a name clash.
     */
    public static final String MODE_ENUM = "modeType";
    public static final String TECHNOLOGY = "technology";
    public static final String TECHNOLOGY_ENUM = "technologyType";
    public static final String OPERATIONAL_STATUS = "operationalStatus";
    public static final String BIDIRECTIONAL = "bidirectional";
    public static final String AUTO_RECOVER = "autoRecover";

    // FC Protocol End Points    
    public static final String NODE_WWN = "nodeWwn";
    /**
     * WWN keys are plain names; the WWN string passed to addAttribute is stored as the attribute
     * value as given.
     */
    public static final String FABRIC_WWN = "fabricWwn";
    
    // ----------------------------------------------------------------------
    // HistoryObject change attributes
    // ----------------------------------------------------------------------
    public static final String CHANGES_COUNT = "changesCount";
    
    // ----------------------------------------------------------------------
    // InitiatorNode change attributes
    // ----------------------------------------------------------------------
    public static final String OS = "os";
    /**
     * oldHost and host are separate keys, so both can be set on one Change.
     */
    public static final String HOST = "host";
    public static final String IP_ADDRESS = "ipAddress";    
    public static final String BACKEND_LUN = "backendLun";
    public static final String OLD_HOST = "oldHost";

    // ----------------------------------------------------------------------
    // Business Entity change attributes
    // ----------------------------------------------------------------------
    public static final String VIRTUAL_SERVER = "virtualServer";
    /**
     * Business entity base names; added with an object id, each expands to e.g.
     * businessEntity.name and businessEntity.objId.
     */
    public static final String DISK = "disk";
    public static final String BUSINESS_ENTITY = "businessEntity";
    public static final String USER = "user";
    
    public static final String STORAGE_NODE = "storageNode";

    // ----------------------------------------------------------------------
    // Storage subsystem attributes
    // ----------------------------------------------------------------------
    public static final String NAS_QUOTA = "quota";
    /**
     * NAS_QUOTA and NAS_SHARE hold quota and share without any prefix, so the stored key is the
     * short word.
     */
    public static final String NAS_SHARE = "share";
    public static final String STORAGE_POOL = "storagePool";
    public static final String INTERNAL_VOLUME = "internalVolume";
    public static final String QTREE = "qtree";

    // ----------------------------------------------------------------------
    // Storage target endpoint attributes
    // ----------------------------------------------------------------------
    public static final String ISCSI_NETWORK_PORTAL_GROUP = "iscsiPortalGroup";
    /**
     * iSCSI node and portal keys are plain bases, and the portal IP and TCP port keys are distinct
     * from the IP and PORT_NUMBER suffixes.
     */
    public static final String ISCSI_INITIATOR_NODE = "iscsiInitiatorNode";
    public static final String ISCSI_TARGET_NODE = "iscsiTargetNode";
    public static final String ISCSI_SESSION_SECURITY = "iscsiSessionSecurity";

    public static final String ISCSI_PORTAL_IP = "iscsiPortalIp";
    public static final String ISCSI_PORTAL_TCP_PORT = "iscsiPortalTcpPort";
    /**
     * The inbound and outbound CHAP keyword keys are separate entries, so both can be present on
     * one change.
     */
    public static final String ISCSI_IN_CHAP_KEYWORD = "iscsiInboundChapKeyword";
    public static final String ISCSI_OUT_CHAP_KEYWORD = "iscsiOutboundChapKeyword";

    // =============
    // Field names
    // =============
    public static final String STORAGE_PORT = ".storagePort";
    
    /**
     * From here on, values start with a dot and are meant to follow a base name, e.g. BACKEND_LUN
     * plus LUN gives backendLun.lun.
     */
    public static final String INITIATOR_DEVICE = ".initiatorDevice";
    public static final String INITIATOR = ".initiator";
    public static final String INITIATOR_TYPE = ".initiatorType";
    public static final String LUN = ".lun";
    public static final String PROTOCOL_CONTROLLER = ".protocolController";

    // ----------------------------------------------------------------------
    // Common object attributes
    // ----------------------------------------------------------------------
    public static final String OBJID = ".objId";
    public static final String CAPACITY = ".capacity";
    public static final String CAPACITY_MB = ".capacityMB";
    public static final String CPU_COUNT = ".cpuCount";

    /**
     * NAME and OBJID are the two suffixes Change.addAttribute appends itself when an attribute
     * carries an object id; callers must append any other suffix.
     */
    public static final String NAME = ".name";
    public static final String HOPS = ".hops";
    public static final String SHARED = ".shared";
    public static final String REDUNDANCY = ".redundancy";
    public static final String HOST_PORTS = ".hostPorts";
    public static final String STORAGE_PORTS = ".storagePorts";
    public static final String SESSIONS_COUNT = ".sessionsCount";
    public static final String CONNECTIONS_COUNT = ".connectionsCount";
    public static final String SECURITY_REQUIRED = ".securityRequired";
    public static final String PORT_NUMBER = ".portNumber";

    /**
     * Read by Change.getSourceMainDeviceType as srcMainDevice.deviceType and converted through
     * ObjectType.getByName.
     */
    public static final String DEVICE_TYPE = ".deviceType";
    /**
     * IP is upper case after the dot, so the key is e.g. host.IP, not host.ip.
     */
    public static final String IP = ".IP";
    public static final String TARGET= ".target";
    public static final String TYPE= ".type";
    /**
     * TYPE_ENUM and STATUS_ENUM sit beside TYPE and STATUS, so both forms of a field can coexist
     * under one base.
     */
    public static final String TYPE_ENUM= ".typeEnum";
    public static final String SERIAL_NUMBER= ".serialNumber";
    public static final String MEMORY_MB = ".memoryMB";
    public static final String OP_LOCKS = ".opLocks";
    public static final String POOL_NAME = ".poolName";
    public static final String SECURITY_STYLE = ".securityStyle";
    public static final String STATE = ".state";
    public static final String STATUS = ".status";
    public static final String STATUS_ENUM = ".statusEnum";
    public static final String MODEL = ".model";
    public static final String MANUFACTURER= ".manufacturer";
    public static final String VENDOR = ".vendor";
    
                        
    // NAS Quota attributes
    public static final String HARD_CAPACITY_LIMIT = ".hardCapacityLimit";
    /**
     * Quota limit suffixes follow a base, e.g. NAS_QUOTA plus HARD_CAPACITY_LIMIT gives
     * quota.hardCapacityLimit.
     */
    public static final String SOFT_CAPACITY_LIMIT = ".softCapacityLimit";
    public static final String HARD_FILE_LIMIT = ".hardFileLimit";
    public static final String SOFT_FILE_LIMIT = ".softFileLimit";
    public static final String THRESHOLD = ".threshold";

    // NAS Share attributes
    public static final String USER_OR_GROUP_TARGET = ".userOrGroupTarget";
    public static final String PATH = ".path";
    public static final String PROTOCOL = ".protocol";
    public static final String PERMISSION = ".permission";

    // Physical disk attributes
    public static final String SPEED = ".speed";
    /**
     * FIRMWARE_VERSION is distinct from VERSION, so one base can carry both.
     */
    public static final String FIRMWARE_VERSION= ".firmwareVersion";
    public static final String NUMBER_OF_DISKS= ".numberOfDisks";
    public static final String RAID_STATE= ".raidState";
    public static final String IS_LOGICAL_DISK= ".isLogicalDisk";
    public static final String STORAGE_POOL_NAMES = ".storagePoolNames";
    public static final String LOCATION= ".location";

    // Storage user/role attributes
    public static final String ROLE = ".role";
    public static final String ROLE_ENUM = ".roleEnum";
    public static final String VENDOR_ID = ".vendorId";
    public static final String USERS = ".users";
    public static final String GROUP = ".group";

    // Business entity attributes
    public static final String TENANT = ".tenant";
    /**
     * Business entity suffixes, e.g. BUSINESS_ENTITY plus TENANT gives businessEntity.tenant.
     */
    public static final String LINE_OF_BUSINESS = ".lineOfBusiness";
    public static final String BUSINESS_UNIT = ".businessUnit";
    public static final String PROJECT = ".project";

    public static final String VERSION = ".version";
    public static final String CACHE_MB = "cacheMB";
    public static final String NUMBER_OF_PROCESSOR = "numberOfProcessor";


    public static final String PARTNER_NODE_NAME = "partnerNode";
    // ----------------------------------------------------------------------
    // Attribute values
    // ----------------------------------------------------------------------

    // switch port changes
    public static final String VALUE_PORT_DISCONNECTED = "Port Disconnected";
    /**
     * Switch port values are phrases with spaces and mixed case; they are stored and compared as
     * exact strings.
     */
    public static final String VALUE_PORT_CONNECTED = "Port Connected";
    public static final String VALUE_PORT_JOINED_FABRIC = "Port joined Fabric";
    public static final String VALUE_PORT_LEFT_FABRIC = "Port left Fabric";

    // logical path changes
    public static final String VALUE_LOGICAL_PATH_CHANGED = "Logical Path Change";
    /**
     * hop-count is a value string and is not interchangeable with the HOPS key suffix .hops.
     */
    public static final String VALUE_HOP_COUNT = "hop-count";
    public static final String VALUE_NUM_OF_HOST_PORTS = "Number of Host ports";

    // zone changes
    public static final String VALUE_ZONE_EXISTS = "zone.exists";

    // initiator node changes
    public static final String VALUE_APPLICATION_CHANGED = "Application changed";

    // Business Entity changes
    public static final String VALUE_BUSINESS_ENTITY_CHANGED = "Business Entity changed";
    /**
     * VALUE_NAME is "Name" with a capital N, unlike the NAME suffix ".name".
     */
    public static final String VALUE_NAME = "Name";

    // Fabric changes
    public static final String VALUE_LEFT_FABRIC = "left-fabric";
    /**
     * Fabric values use hyphens (left-fabric, joined-fabric) while the switch port values above
     * use spaced phrases, so each set must be matched through its own constants.
     */
    public static final String VALUE_JOINED_FABRIC = "joined-fabric";

    // Common changes
    public static final String VALUE_IP_CHANGED = "IP Changed";
    /**
     * Like the other values, these are plain text and are not used as key suffixes.
     */
    public static final String VALUE_OBJECT_TYPE_CHANGED = "Object Type Changed";
    public static final String VALUE_STORAGE_NODE_CHANGED = "Storage Node Changed";
    public static final String VALUE_SESSIONS_COUNT = "Number of Sessions";
    public static final String VALUE_CONNECTIONS_COUNT = "Number of Connections";
    public static final String VALUE_SECURITY_REQUIRED = "Security Required";
    
}
