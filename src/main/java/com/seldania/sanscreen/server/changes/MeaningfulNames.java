/*
 * Defines string name constants, each a fixed literal, mostly one camelCase word such as
 * hostPortRedundancy. They are grouped by the kind of object they describe: paths, zones,
 * violations, disks, business entities, NAS objects, qtrees, iSCSI and storage nodes. Each is a
 * static final String set from a literal, so Java inlines the value into every class that reads it
 * at compile time, and changing a value means recompiling those classes. Constant names and their
 * values do not always agree, so search by the value when tracing a name.
 */
package com.seldania.sanscreen.server.changes;

public class MeaningfulNames {

    public static final String EMPTY = "";

    /**
     * Sits ahead of the run that follows, which is mostly in alphabetical order of constant name
     * from APPROVE_ID down to ZONE_MEMBER_TYPE. The exceptions include STORAGE_PORT_REDUNDANCY
     * beside HOST_PORT_REDUNDANCY and VIOLATION_TYPE ahead of VIOLATION_NOTE.
     */
    public static final String ISCSI_POLICY_ID = "iscsiPolicyId";
    public static final String APPROVE_ID = "approveId";
    public static final String AUTO_RECOVER = "autoRecover";
    public static final String BIDIRECTIONAL = "bidirectional";
    public static final String CAPACITY = "capacity";
    public static final String CLUSTER = "cluster";
    /**
     * Connected device names come as a trio: the device plus variants formed by appending Ip and
     * Type to the value. DEVICE, HOST, FABRIC and STORAGE repeat this pattern with some of the
     * suffixes.
     */
    public static final String CONNECTED_DEVICE = "connectedDevice";
    public static final String CONNECTED_DEVICE_IP = "connectedDeviceIp";
    public static final String CONNECTED_DEVICE_TYPE = "connectedDeviceType";
    public static final String CONNECTED_NODE = "connectedNode";
    public static final String CONNECTED_NODE_TYPE = "connectedNodeType";
    public static final String CONNECTED_PORT = "connectedPort";
    public static final String DEVICE = "device";
    public static final String DEVICE_IP = "deviceIp";
    public static final String DEVICE_TYPE = "deviceType";
    public static final String EXPECTED_VALUE = "expectedValue";
    public static final String FABRIC = "fabric";
    public static final String FABRIC_IP = "fabricIp";
    public static final String HOPS_NUMBER = "hopsNumber";
    public static final String HOST = "host";
    public static final String HOST_IP = "hostIp";
    public static final String HOST_PORT_REDUNDANCY = "hostPortRedundancy";
    public static final String STORAGE_PORT_REDUNDANCY = "storagePortRedundancy";
    /**
     * Initiator names pair a plain form and a Type form, both for the initiator and for its
     * device.
     */
    public static final String INITIATOR = "initiator";
    public static final String INITIATOR_DEVICE = "initiatorDevice";
    public static final String INITIATOR_DEVICE_TYPE = "initiatorDeviceType";
    public static final String INITIATOR_TYPE = "initiatorType";
    public static final String IP_ADDRESS = "ipAddress";
    public static final String LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String LUN = "lun";
    public static final String MODE = "mode";
    /**
     * The value is modeType, not modeEnum. TECHNOLOGY_ENUM below does the same, while the
     * DISK_*_ENUM constants keep Enum in their values.
     */
    public static final String MODE_ENUM = "modeType";
    public static final String MULTIPLICITY = "multiplicity";
    /**
     * Pairs with OLD_VALUE below; the two values differ only in their first word, newValue versus
     * oldValue.
     */
    public static final String NEW_VALUE = "newValue";
    public static final String NODE = "node";
    public static final String NODE_TYPE = "nodeType";
    public static final String OLD_VALUE = "oldValue";
    public static final String OPERATIONAL_STATUS = "operationalStatus";
    public static final String ORIGINATOR_NAME = "originatorName";
    /**
     * Path names split into source and target sides; the source device has Ip and Type forms, the
     * target device only a Type form.
     */
    public static final String PATH_ID = "pathId";
    public static final String PATH_SOURCE_DEVICE = "pathSourceDevice";
    public static final String PATH_SOURCE_DEVICE_IP = "pathSourceDeviceIp";
    public static final String PATH_SOURCE_DEVICE_TYPE = "pathSourceDeviceType";
    public static final String PATH_TARGET_DEVICE = "pathTargetDevice";
    public static final String PATH_TARGET_DEVICE_TYPE = "pathTargetDeviceType";
    /**
     * PEP names come as a plain name plus source and target variants, matching the source and
     * target split used for storage and volumes.
     */
    public static final String PEP_NAME = "pepName";
    public static final String PEP_SOURCE_NAME = "pepSourceName";
    public static final String PEP_TARGET_NAME = "pepTargetName";
    public static final String PORT = "port";
    public static final String PROPERTY_NAME = "propertyName";
    public static final String PROTOCOL_CONTROLLER = "protocolController";
    public static final String REDUNDANCY_TYPE = "redundancyType";
    public static final String REMOTE_REPLICA = "remoteReplica";
    public static final String RESOLUTION_TYPE = "resolutionType";
    public static final String SHARED_VOLUME_SCOPE = "sharedVolumeScope";
    public static final String SOURCE_STORAGE = "sourceStorage";
    public static final String SOURCE_VOLUME = "sourceVolume";
    public static final String STORAGE = "storage";
    public static final String STORAGE_IP = "storageIp";
    public static final String STORAGE_PORT = "storagePort";
    public static final String SWITCH = "switch";
    public static final String TARGET_STORAGE = "targetStorage";
    public static final String TARGET_VOLUME = "targetVolume";
    public static final String TECHNOLOGY = "technology";
    public static final String TECHNOLOGY_ENUM = "technologyType";
    public static final String VALIDATION_TYPE = "validationType";
    public static final String VALUE = "value";
    /**
     * Violation names carry the violation prefix in both constant and value, covering id, type,
     * note, severity and state.
     */
    public static final String VIOLATION_ID = "violationId";
    public static final String VIOLATION_TYPE = "violationType";
    public static final String VIOLATION_NOTE = "violationNote";
    public static final String VIOLATION_SEVERITY = "violationSeverity";
    public static final String VIOLATION_STATE = "violationState";
    public static final String VOLUME = "volume";
    public static final String VOLUME_COUNT = "volumeCount";
    public static final String VOLUME_LIST = "volumeList";
    public static final String VOLUME_LIST_CAPACITY = "volumeListCapacity";
    /**
     * Zone names come as zone, member and member type. The routing group after them repeats that
     * shape with a routing prefix, adds ROUTING_DEVICES, and falls outside the alphabetical run.
     */
    public static final String ZONE = "zone";
    public static final String ZONE_MEMBER = "zoneMember";
    public static final String ZONE_MEMBER_TYPE = "zoneMemberType";
    public static final String ROUTING_ZONE = "routingZone";
    public static final String ROUTING_DEVICES = "routingDevices";
    public static final String ROUTING_ZONE_MEMBER = "routingZoneMember";
    public static final String ROUTING_ZONE_MEMBER_TYPE = "routingZoneMemberType";
    /**
     * TOO_MANY_CHANGES and CHANGES_COUNT close the general section out of alphabetical order.
     */
    public static final String TOO_MANY_CHANGES = "tooManyChanges";
    public static final String CHANGES_COUNT = "changesCount";

    /**
     * Every disk value starts with disk. Status, role and type each have a plain form and an Enum
     * form whose value ends in Enum.
     */
    public static final String DISK_NAME = "diskName";
    public static final String DISK_SPEED = "diskSpeed";
    public static final String DISK_CAPACITY = "diskCapacity";
    public static final String DISK_STATUS_ENUM = "diskStatusEnum";
    public static final String DISK_STATUS = "diskStatus";
    public static final String DISK_LOCATION = "diskLocation";
    public static final String DISK_ROLE = "diskRole";
    public static final String DISK_ROLE_ENUM = "diskRoleEnum";
    public static final String DISK_VENDOR = "diskVendor";
    public static final String DISK_MODEL = "diskModel";
    public static final String DISK_SERIAL_NUMBER = "diskSerialNumber";
    public static final String DISK_TYPE = "diskType";
    public static final String DISK_TYPE_ENUM = "diskTypeEnum";
    public static final String DISK_GROUP = "diskGroup";

    /**
     * Business entity names run through four levels, tenant, line of business, business unit and
     * project, each with the businessEntity prefix.
     */
    public static final String BUSINESS_ENTITY_TENANT = "businessEntityTenant";
    public static final String BUSINESS_ENTITY_LINE_OF_BUSINESS = "businessEntityLineOfBusiness";
    public static final String BUSINESS_ENTITY_BUSINESS_UNIT = "businessEntityBusinessUnit";
    public static final String BUSINESS_ENTITY_PROJECT = "businessEntityProject";

    /**
     * Stands apart from the other constants further down that share its storageNode prefix.
     */
    public static final String STORAGE_NODE_NAME = "storageNodeName";

    /**
     * The only value here written all in capitals. Java string equality is case sensitive, so vm
     * or Vm would not match it.
     */
    public static final String VM = "VM";
    /**
     * These three NAS disk drive names sit apart from the other NAS disk drive names, which start
     * further down.
     */
    public static final String NAS_DISK_DRIVE_CAPACITY = "nasDiskDriveCapacity";
    public static final String NAS_DISK_DRIVE_LOCATION = "nasDiskDriveLocation";
    public static final String NAS_DISK_DRIVE_MODEL = "nasDiskDriveModel";
    /**
     * VIRTUAL_DISK, DATA_STORE and OS sit among the NAS entries but have no nas prefix.
     */
    public static final String VIRTUAL_DISK = "virtualDisk";
    public static final String DATA_STORE = "dataStore";
    public static final String OS = "os";

    /**
     * Every value from here to NAS_STORAGE_POOL_TYPE starts with nas. They are grouped by object:
     * disk drive, filer, file share, logical disk, quota, qtree, RAID group, share and storage
     * pool.
     */
    public static final String NAS_DISK_DRIVE_NAME = "nasDiskDriveName";
    public static final String NAS_DISK_DRIVE_POOL_NAME = "nasDiskDrivePoolName";
    public static final String NAS_DISK_DRIVE_ROLE = "nasDiskDriveRole";
    public static final String NAS_DISK_DRIVE_SPEED = "nasDiskDriveSpeed";
    public static final String NAS_DISK_DRIVE_TYPE = "nasDiskDriveType";
    public static final String NAS_DISK_DRIVE_VENDOR = "nasDiskDriveVendor";
    public static final String NAS_DISK_DRIVE_VENDOR_ID = "nasDiskDriveVendorId";
    /**
     * The filer group is split in two; the IP, manufacturer, serial number, type and vendor names
     * follow the logical disk names.
     */
    public static final String NAS_FILER_CPU_COUNT = "nasFilerCpuCount";
    public static final String NAS_FILER_FIRMWARE_VERSION = "nasFilerFirmwareVersion";
    public static final String NAS_FILER_MODEL = "nasFilerModel";
    public static final String NAS_FILER_MEMORY = "nasFilerMemory";
    public static final String NAS_FILER_NAME = "nasFilerName";
    public static final String NAS_FILER_RAW_CAPACITY = "nasFilerRawCapacity";
    /**
     * File share names use the nasFileShare prefix, and the share names further down use nasShare,
     * so the two groups do not overlap.
     */
    public static final String NAS_FILE_SHARE_LOGICAL_DISK = "nasFileShareLogicalDisk";
    public static final String NAS_FILE_SHARE_NAME = "nasFileShareName";
    public static final String NAS_FILE_SHARE_OP_LOCKS = "nasFileShareOpLocks";
    public static final String NAS_FILE_SHARE_PATH = "nasFileSharePath";
    public static final String NAS_FILE_SHARE_SECURITY_TYPE = "nasFileShareSecurityType";
    public static final String NAS_FILE_SHARE_STATUS = "nasFileShareStatus";
    /**
     * NAS_LOGICAL_DISK_STORAGE_POOL_NAMES is the only plural value in the logical disk group.
     */
    public static final String NAS_LOGICAL_DISK_NAME = "nasLogicalDiskName";
    public static final String NAS_LOGICAL_DISK_CAPACITY = "nasLogicalDiskCapacity";
    public static final String NAS_LOGICAL_DISK_STATE = "nasLogicalDiskState";
    public static final String NAS_LOGICAL_DISK_STORAGE_POOL_NAMES = "nasLogicalDiskStoragePoolNames";
    public static final String NAS_LOGICAL_DISK_TYPE = "nasLogicalDiskType";
    public static final String NAS_FILER_IP = "nasFilerIp";
    public static final String NAS_FILER_MANUFACTURER = "nasFilerManufacturer";
    public static final String NAS_FILER_SERIAL_NUMBER = "nasFilerSerialNumber";
    public static final String NAS_FILER_TYPE = "nasFilerType";
    public static final String NAS_FILER_VENDOR = "nasFilerVendor";
    /**
     * Quota limits split into hard and soft, each for capacity and for files, alongside a
     * threshold, a type and a target.
     */
    public static final String NAS_QUOTA_USER_OR_GROUP_TARGET = "nasQuotaUserOrGroupTarget";
    public static final String NAS_QUOTA_HARD_CAPACITY_LIMIT = "nasQuotaHardCapacityLimit";
    public static final String NAS_QUOTA_SOFT_CAPACITY_LIMIT = "nasQuotaSoftCapacityLimit";
    public static final String NAS_QUOTA_HARD_FILE_LIMIT = "nasQuotaHardFileLimit";
    public static final String NAS_QUOTA_SOFT_FILE_LIMIT = "nasQuotaSoftFileLimit";
    public static final String NAS_QUOTA_THRESHOLD = "nasQuotaThreshold";
    public static final String NAS_QUOTA_TYPE = "nasQuotaType";
    /**
     * nasQtreeName is distinct from QTREE_NAME further down, whose value has no nas prefix.
     */
    public static final String NAS_QTREE_NAME = "nasQtreeName";
    public static final String NAS_RAID_GROUP_NAME = "nasRaidGroupName";
    public static final String NAS_RAID_GROUP_NUMBER_OF_DISKS = "nasRaidGroupNumberOfDisks";
    public static final String NAS_RAID_GROUP_RAID_STATE = "nasRaidGroupRaidState";
    public static final String NAS_RAID_GROUP_REDUNDANCY = "nasRaidGroupRedundancy";
    public static final String NAS_SHARE_NAME = "nasShareName";
    public static final String NAS_SHARE_PATH = "nasSharePath";
    public static final String NAS_SHARE_PERMISSION = "nasSharePermission";
    public static final String NAS_SHARE_PROTOCOL = "nasShareProtocol";
    /**
     * These are separate from STORAGE_POOL_NAME and STORAGE_POOL_TYPE below, whose values lack the
     * nas prefix.
     */
    public static final String NAS_STORAGE_POOL_CAPACITY = "nasStoragePoolCapacity";
    public static final String NAS_STORAGE_POOL_MODEL = "nasStoragePoolModel";
    public static final String NAS_STORAGE_POOL_NAME = "nasStoragePoolName";
    public static final String NAS_STORAGE_POOL_REDUNDANCY = "nasStoragePoolRedundancy";
    public static final String NAS_STORAGE_POOL_STATE = "nasStoragePoolState";
    public static final String NAS_STORAGE_POOL_TYPE = "nasStoragePoolType";

    public static final String STORAGE_POOL_NAME = "storagePoolName";
    public static final String STORAGE_POOL_TYPE = "storagePoolType";

    /**
     * Internal volume names cover name, type, capacity and status under one internalVolume prefix.
     */
    public static final String INTERNAL_VOLUME_NAME = "internalVolumeName";
    public static final String INTERNAL_VOLUME_TYPE = "internalVolumeType";
    public static final String INTERNAL_VOLUME_CAPACITY = "internalVolumeCapacity";
    public static final String INTERNAL_VOLUME_STATUS = "internalVolumeStatus";

    /**
     * Qtree names without the nas prefix; their quota limits cover only hard and soft capacity,
     * not the file limits the NAS quota group has.
     */
    public static final String QTREE_NAME = "qtreeName";
    public static final String QTREE_SECURITY_STYLE = "qtreeSecurityStyle";
    public static final String QTREE_OPLOCKS = "qtreeOplocks";
    public static final String QTREE_STATUS = "qtreeStatus";
    public static final String QTREE_TYPE = "qtreeType";
    public static final String QTREE_QUOTA_HARD_CAPACITY_LIMIT = "qtreeQuotaHardCapacityLimit";
    public static final String QTREE_QUOTA_SOFT_CAPACITY_LIMIT = "qtreeQuotaSoftCapacityLimit";

    /**
     * The value is iscsiPortalGroup, without the Network that the constant name carries.
     */
    public static final String ISCSI_NETWORK_PORTAL_GROUP = "iscsiPortalGroup";
    public static final String ISCSI_INITIATOR_NODE = "iscsiInitiatorNode";
    public static final String ISCSI_TARGET_NODE = "iscsiTargetNode";
    public static final String ISCSI_SESSION_SECURITY = "iscsiSessionSecurity";
    public static final String ISCSI_PORTAL_IP = "iscsiPortalIp";
    public static final String ISCSI_PORTAL_TCP_PORT = "iscsiPortalTcpPort";
    public static final String ISCSI_SECURITY_REQUIRED = "iscsiSecurityRequired";
    public static final String ISCSI_SESSIONS_COUNT = "iscsiSessionsCount";
    public static final String ISCSI_CONNECTIONS_COUNT = "iscsiConnectionsCount";
    /**
     * The only value in this class that contains a dot, iscsiNode.name, rather than a single
     * camelCase word.
     */
    public static final String ISCSI_NODE_NAME = "iscsiNode.name";

    public static final String STORAGE_NODE_VERSION = "storageNodeVersion";
    public static final String STORAGE_NODE_MODEL = "storageNodeModel";
    public static final String STORAGE_NODE_SERIAL_NUMBER = "storageNodeSerialNumber";
    /**
     * The memory and cache values end in a capital MB, so the unit is part of the string.
     */
    public static final String STORAGE_NODE_MEMORY_MB = "storageNodeMemoryMB";
    public static final String STORAGE_NODE_CACHE_MB = "storageNodeCacheMB";
    /**
     * The value is plural, storageNodeNoOfProcessors, while the constant name is singular.
     */
    public static final String STORAGE_NODE_NO_OF_PROCESSOR = "storageNodeNoOfProcessors";
    public static final String STORAGE_NODE_STATE = "storageNodeState";
    /**
     * The value ends in PartnerNodeId although the constant name ends in NAME.
     */
    public static final String STORAGE_NODE_PARTNER_NODE_NAME = "storageNodePartnerNodeId";

    /**
     * The value spells out ObjectId where the constant name abbreviates it to OBJID.
     */
    public static final String STORAGE_NODE_OBJID = "storageNodeObjectId";
}
