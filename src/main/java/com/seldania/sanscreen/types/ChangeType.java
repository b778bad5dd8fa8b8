/*
 * Defines a fixed catalogue of change-event kinds, each with a numeric type id, a string name, a
 * display description and a flag marking it as a configuration change. The constructor only stores
 * these four values, and the getters return them unchanged; nothing here alters them later. After
 * the constants, public EnumSet groupings collect related kinds (fabric, path, policy, storage,
 * virtualization, application membership and others), so a caller can classify a change with a
 * contains check. isPathChanged combines three of these groupings into one test.
 */
package com.seldania.sanscreen.types;

import java.util.EnumSet;

/**
 * Declaration order, not typeId, fixes each constant's ordinal, and so the iteration order of
 * every EnumSet below. For example, ISCSI_HOST_POLICY_UP (719) is declared before
 * ISCSI_PATH_POLICY_CHANGED (621). Reordering constants changes ordinals and set iteration order
 * but no typeId.
 */
public enum ChangeType {

    /**
     * The arguments are, in order, the typeId, the name string, the human-readable description and
     * the configurationType flag. In every constant here the name string repeats the constant's
     * identifier.
     */
    DEVICE_CREATED(1, "DEVICE_CREATED", "Device Created", true),
    DEVICE_UP(3, "DEVICE_UP", "Device Up", true),
    DEVICE_DOWN(4, "DEVICE_DOWN", "Device Down", true),
    DEVICE_ATTRIBUTE_CHANGE(5, "DEVICE_ATTRIBUTE_CHANGE", "Property Changed", true),
    PORT_ATTRIBUTE_CHANGE(6, "PORT_ATTRIBUTE_CHANGE", "Port Property Changed", true),
    DEVICE_CONFIGURATION_CHANGE(7, "DEVICE_CONFIGURATION_CHANGE", "Configuration Change", true),
    DEVICE_RESOLVED_CHANGE(8, "DEVICE_RESOLVED_CHANGE", "Generic Identified", true),

    SWITCH_JOINED_FABRIC(10, "SWITCH_JOINED_FABRIC", "Switch Joined Fabric", true),
    SWITCH_LEFT_FABRIC(11, "SWITCH_LEFT_FABRIC", "Switch Left Fabric", true),
    PORT_CONNECTED(12, "PORT_CONNECTED", "Port Connected", true),
    PORT_DISCONNECTED(13, "PORT_DISCONNECTED", "Port Disconnected", true),
    /**
     * The logical path, violation and policy kinds that follow all pass false for
     * configurationType, unlike the device, switch and port kinds before them.
     */
    LOGICAL_PATH_DOWN(14, "LOGICAL_PATH_DOWN", "FC Path Down", false),
    LOGICAL_PATH_CHANGE(15, "LOGICAL_PATH_CHANGE", "FC Path Property Changed", false),
    LOGICAL_PATH_UP(16, "LOGICAL_PATH_UP", "FC Path Up", false),
    VIOLATION_DOWN(17, "VIOLATION_DOWN", "Violation Down", false),
    VIOLATION_UP(18, "VIOLATION_UP", "Violation Up", false),
    APL_DOWN(19, "APL_DOWN", "FC Policy Removed", false),
    APL_UP(20, "APL_UP", "FC Policy Defined", false),
    APL_CHANGED(21, "APL_CHANGED", "FC Policy Changed", false),
    /**
     * The typeIds jump from 21 to 519–521 here, and to 619–621 and 719–721 below. Ids are not
     * contiguous elsewhere either (2, 9 and 24–28 are unused), so a typeId is not the ordinal and
     * cannot be computed from it.
     */
    HOST_APL_DOWN(519, "HOST_APL_DOWN", "Host FC Policy Removed", false),
    HOST_APL_UP(520, "HOST_APL_UP", "Host FC Policy Defined", false),
    HOST_APL_CHANGED(521, "HOST_APL_CHANGED", "Host FC Policy Changed", false),
    ISCSI_PATH_POLICY_UP(619, "ISCSI_PATH_POLICY_UP", "iSCSI Policy Defined", false),
    ISCSI_PATH_POLICY_DOWN(620, "ISCSI_PATH_POLICY_DOWN", "iSCSI Policy Removed", false),
    ISCSI_HOST_POLICY_UP(719, "ISCSI_HOST_POLICY_UP", "Host iSCSI Policy Defined", false),
    ISCSI_PATH_POLICY_CHANGED(621, "ISCSI_PATH_POLICY_CHANGED", "iSCSI Policy Changed", false),
    ISCSI_HOST_POLICY_DOWN(720, "ISCSI_HOST_POLICY_DOWN", "Host iSCSI Policy Removed", false),
    ISCSI_HOST_POLICY_CHANGED(721, "ISCSI_HOST_POLICY_CHANGED", "Host iSCSI Policy Changed", false),

    /**
     * These zone kinds are configuration changes and make up FABRIC_CHANGE_TYPES;
     * FABRIC_CONFIGURATION_CHANGE_TYPES contains them as well.
     */
    ZONE_UP(22, "ZONE_UP", "Zone Added", true),
    ZONE_DOWN(23, "ZONE_DOWN", "Zone Removed", true),
    PORT_ZONE_UP(29, "PORT_ZONE_UP", "Port Zone Member Added", true),
    PORT_ZONE_DOWN(30, "PORT_ZONE_DOWN", "Port Zone Member Removed", true),
    WWN_ZONE_UP(31, "WWN_ZONE_UP", "WWN Zone Member Added", true),
    WWN_ZONE_DOWN(32, "WWN_ZONE_DOWN", "WWN Zone Member Removed", true),

    DEVICE_UNRESOLVED_CHANGE(33, "DEVICE_UNRESOLVED_CHANGE", "Device Unidentified", true),

    PORT_JOINED_FABRIC(34, "PORT_JOINED_FABRIC", "Port Added to Fabric", true),
    PORT_LEFT_FABRIC(35, "PORT_LEFT_FABRIC", "Port Removed from Fabric", true),

    /**
     * Application membership kinds all pass false for configurationType. Only the host, VM,
     * volume, internal volume, qtree and share pairs have an APPLICATION_*_TYPES set below; the
     * storage, switch and port pairs belong to no set.
     */
    APPLICATION_ADDED(40, "APPLICATION_ADDED", "Application Added", false),
    APPLICATION_REMOVED(41, "APPLICATION_REMOVED", "Application Removed", false),
    HOST_ADDED_TO_APPLICATION(42, "HOST_ADDED_TO_APPLICATION", "Application Added to Host", false),
    HOST_REMOVED_FROM_APPLICATION(43, "HOST_REMOVED_FROM_APPLICATION", "Application Removed from Host", false),

    VM_ADDED_TO_APPLICATION(147, "VM_ADDED_TO_APPLICATION", "Application Added to Virtual Machine", false),
    VM_REMOVED_FROM_APPLICATION(148, "VM_REMOVED_FROM_APPLICATION", "Application Removed from Virtual Machine", false),

    VOLUME_ADDED_TO_APPLICATION(149, "VOLUME_ADDED_TO_APPLICATION", "Application Added to Volume", false),
    VOLUME_REMOVED_FROM_APPLICATION(150, "VOLUME_REMOVED_FROM_APPLICATION", "Application Removed from Volume", false),

    INTERNAL_VOLUME_ADDED_TO_APPLICATION(151, "INTERNAL_VOLUME_ADDED_TO_APPLICATION", "Application Added to Internal Volume", false),
    INTERNAL_VOLUME_REMOVED_FROM_APPLICATION(152, "INTERNAL_VOLUME_REMOVED_FROM_APPLICATION", "Application Removed from Internal Volume", false),

    QTREE_ADDED_TO_APPLICATION(153, "QTREE_ADDED_TO_APPLICATION", "Application Added to Qtree", false),
    QTREE_REMOVED_FROM_APPLICATION(154, "QTREE_REMOVED_FROM_APPLICATION", "Application Removed from Qtree", false),

    SHARE_ADDED_TO_APPLICATION(155, "SHARE_ADDED_TO_APPLICATION", "Application Added to Share", false),
    SHARE_REMOVED_FROM_APPLICATION(156, "SHARE_REMOVED_FROM_APPLICATION", "Application Removed from Share", false),

    STORAGE_ADDED_TO_APPLICATION(159, "STORAGE_ADDED_TO_APPLICATION", "Application Added to Storage", false),
    STORAGE_REMOVED_FROM_APPLICATION(160, "STORAGE_REMOVED_FROM_APPLICATION", "Application Removed from Storage", false),

    SWITCH_ADDED_TO_APPLICATION(161, "SWITCH_ADDED_TO_APPLICATION", "Application Added to Switch", false),
    SWITCH_REMOVED_FROM_APPLICATION(162, "SWITCH_REMOVED_FROM_APPLICATION", "Application Removed from Switch", false),

    PORT_ADDED_TO_APPLICATION(163, "PORT_ADDED_TO_APPLICATION", "Application Added to Port", false),
    PORT_REMOVED_FROM_APPLICATION(164, "PORT_REMOVED_FROM_APPLICATION", "Application Removed from Port", false),

    VOLUME_UP(44, "VOLUME_UP", "Volume Added", true),
    VOLUME_DOWN(45, "VOLUME_DOWN", "Volume Removed", true),
    VOLUME_CHANGED(46, "VOLUME_CHANGED", "Volume Property Changed", true),
    VOLUME_MAP_UP(47, "VOLUME_MAP_UP", "Volume Mapping Added", true),
    VOLUME_MAP_DOWN(48, "VOLUME_MAP_DOWN", "Volume Mapping Removed", true),
    VOLUME_MAP_CHANGE(49, "VOLUME_MAP_CHANGE", "Volume Mapping Property Changed", true),
    VOLUME_MASK_UP(50, "VOLUME_MASK_UP", "Volume Masking Added", true),
    VOLUME_MASK_DOWN(51, "VOLUME_MASK_DOWN", "Volume Masking Removed", true),
    /**
     * HOST_REBOOT sits among the volume kinds and is flagged as a configuration change. It is also
     * a member of VIOALTION_CHANGE_TYPES, so isPathChanged returns true for it.
     */
    HOST_REBOOT(165, "HOST_REBOOT", "Possible Host Reboot", true),

    NETWORK_PIPE_UP(52, "NETWORK_PIPE_UP", "Network Pipe Added", true),
    NETWORK_PIPE_DOWN(53, "NETWORK_PIPE_DOWN", "Network Pipe Removed", true),
    NETWORK_PIPE_CHANGE(54, "NETWORK_PIPE_CHANGE", "Network Pipe Property Changed", true),
    NETWORK_PIPE_PORT_WWN_UP(55, "NETWORK_PIPE_PORT_WWN_UP", "Network Pipe Port WWN Added", true),
    NETWORK_PIPE_PORT_WWN_DOWN(56, "NETWORK_PIPE_PORT_WWN_DOWN", "Network Pipe Port WWN Removed", true),
    PROTOCOL_END_POINT_UP(57, "PROTOCOL_END_POINT_UP", "Protocol End Point Added", true),
    PROTOCOL_END_POINT_DOWN(58, "PROTOCOL_END_POINT_DOWN", "Protocol End Point Removed", true),
    PROTOCOL_END_POINT_REF_UP(59, "PROTOCOL_END_POINT_REF_UP", "Protocol End Point Reference Added", true),
    PROTOCOL_END_POINT_REF_DOWN(60, "PROTOCOL_END_POINT_REF_DOWN", "Protocol End Point Reference Removed", true),
    LOCAL_STORAGE_SYNC_UP(61, "LOCAL_STORAGE_SYNC_UP", "Local Storage Sync Added", true),
    LOCAL_STORAGE_SYNC_DOWN(62, "LOCAL_STORAGE_SYNC_DOWN", "Local Storage Sync Removed", true),
    LOCAL_STORAGE_SYNC_CHANGE(63, "LOCAL_STORAGE_SYNC_CHANGE", "Local Storage Sync Property Changed", true),
    REMOTE_STORAGE_SYNC_UP(64, "REMOTE_STORAGE_SYNC_UP", "Remote Storage Sync Added", true),
    REMOTE_STORAGE_SYNC_DOWN(65, "REMOTE_STORAGE_SYNC_DOWN", "Remote Storage Sync Removed", true),
    REMOTE_STORAGE_SYNC_CHANGE(66, "REMOTE_STORAGE_SYNC_CHANGE", "Remote Storage Sync Property Changed", true),
    /**
     * These replica kinds pass false, while the storage sync kinds just before them pass true. Of
     * the replica kinds, only REMOTE_REPLICA_DOWN appears in DOWN_CHANGE_TYPES.
     */
    LOCAL_REPLICA_UP(67, "LOCAL_REPLICA_UP", "Local Replica Added", false),
    LOCAL_REPLICA_DOWN(68, "LOCAL_REPLICA_DOWN", "Local Replica Removed", false),
    LOCAL_REPLICA_CHANGE(69, "LOCAL_REPLICA_CHANGE", "Local Replica Property Changed", false),
    REMOTE_REPLICA_UP(70, "REMOTE_REPLICA_UP", "Remote Replica Added", false),
    REMOTE_REPLICA_DOWN(71, "REMOTE_REPLICA_DOWN", "Remote Replica Removed", false),
    REMOTE_REPLICA_CHANGE(72, "REMOTE_REPLICA_CHANGE", "Remote Replica Property Changed", false),

    ROUTING_ZONE_UP(80, "ROUTING_ZONE_UP", "Routing Zone Added", true),
    ROUTING_ZONE_DOWN(81, "ROUTING_ZONE_DOWN", "Routing Zone Removed", true),
    ROUTING_ZONE_MEMBER_UP(82, "ROUTING_ZONE_MEMBER_UP", "Routing Zone Member Added", true),
    ROUTING_ZONE_MEMBER_DOWN(83, "ROUTING_ZONE_MEMBER_DOWN", "Routing Zone Member Removed", true),

    /**
     * TOO_MANY_CHANGES belongs to none of the EnumSet groupings below, so every set-based check,
     * including isPathChanged, returns false for it.
     */
    TOO_MANY_CHANGES(84, "TOO_MANY_CHANGES", "Too Many Changes", true),

    INTERNAL_VOLUME_UP(98, "INTERNAL_VOLUME_UP", "Internal Volume Added", true),
    INTERNAL_VOLUME_DOWN(99, "INTERNAL_VOLUME_DOWN", "Internal Volume Removed", true),
    INTERNAL_VOLUME_CHANGE(100, "INTERNAL_VOLUME_CHANGE", "Internal Volume Property Changed", true),
    /**
     * The quota kinds are flagged as configuration changes but appear in no set, including
     * STORAGE_CONFIGURATION_CHANGE_TYPES. The flag and the sets are listed independently, and
     * neither is derived from the other.
     */
    QUOTA_UP(101, "QUOTA_UP", "Quota Created", true),
    QUOTA_DOWN(102, "QUOTA_DOWN", "Quota Removed", true),
    QUOTA_CHANGE(103, "QUOTA_CHANGE", "Quota Property Changed", true),
    SHARE_UP(107, "SHARE_UP", "Share Added", true),
    SHARE_DOWN(108, "SHARE_DOWN", "Share Removed", true),
    SHARE_CHANGE(109, "SHARE_CHANGE", "Share Property Changed", true),
    STORAGE_POOL_UP(110, "STORAGE_POOL_UP", "Storage Pool Added", true),
    STORAGE_POOL_DOWN(111, "STORAGE_POOL_DOWN", "Storage Pool Removed", true),
    STORAGE_POOL_CHANGE(112, "STORAGE_POOL_CHANGE", "Storage Pool Property Changed", true),

    NAS_PATH_UP(139, "NAS_PATH_UP", "NAS Path Up", true),
    NAS_PATH_DOWN(140, "NAS_PATH_DOWN", "NAS Path Down", true),

    QTREE_UP(144, "QTREE_UP", "Qtree Added", true),
    QTREE_DOWN(145, "QTREE_DOWN", "Qtree Removed", true),
    QTREE_CHANGE(146, "QTREE_CHANGE", "Qtree Property Changed", true),

    /**
     * Every constant prefixed HV_ is listed in HOST_VIRTUALIZATION_TYPES. A new HV_ constant is
     * included there only if it is added to that set by hand.
     */
    HV_VM_UP(113, "HV_VM_UP", "VM Added", true),
    HV_VM_DOWN(114, "HV_VM_DOWN", "VM Down", true),
    HV_VM_CHANGED(115, "HV_VM_CHANGED", "VM Property Changed", true),
    HV_VM_MOVED_TO_HOST(116, "HV_VM_MOVED_TO_HOST", "V-Motion", true),
    HV_DATASTORE_UP(117, "HV_DATASTORE_UP", "Datastore Added", true),
    HV_DATASTORE_DOWN(118, "HV_DATASTORE_DOWN", "Datastore Removed", true),
    HV_DATASTORE_CHANGED(119, "HV_DATASTORE_CHANGED", "Datastore Property Changed", true),
    HV_VIRTUAL_DISK_ADDED_TO_VM(120, "HV_VIRTUAL_DISK_ADDED_TO_VM", "Hv Virtual Disk Added to VM", true),
    HV_VIRTUAL_DISK_REMOVED_FROM_VM(121, "HV_VIRTUAL_DISK_REMOVED_FROM_VM", "Hv Virtual Disk Removed from VM", true),
    HV_HOST_EXCLUDED_FROM_POLICY(122, "HV_HOST_EXCLUDED_FROM_POLICY", "ESX Excluded from Policy", false),
    HV_HOST_INCLUDED_IN_POLICY(123, "HV_HOST_INCLUDED_IN_POLICY", "ESX Included in Policy", false),
    HV_VIOLATION_UP(124, "HV_VIOLATION_UP", "VM Violation Up", false),
    HV_VIOLATION_DOWN(125, "HV_VIOLATION_DOWN", "VM Violation Down", false),
    HV_HOST_CHANGED(126, "HV_HOST_CHANGED", "ESX Property Changed", true),
    HV_PATH_ACTIVITY_CHANGED(127, "HV_PATH_ACTIVITY_CHANGED", "VM Path Activity Changed", false),
    HV_LUN_POLICY_CHANGED(128, "HV_LUN_POLICY_CHANGED", "VM LUN Policy Changed", false),

    ISCSI_NETWORK_PORTAL_UP(129, "ISCSI_NETWORK_PORTAL_UP", "iSCSI Network Portal Added", true),
    ISCSI_NETWORK_PORTAL_DOWN(130, "ISCSI_NETWORK_PORTAL_DOWN", "iSCSI Network Portal Removed", true),
    ISCSI_SESSION_UP(131, "ISCSI_SESSION_UP", "iSCSI Session Added", true),
    ISCSI_SESSION_DOWN(132, "ISCSI_SESSION_DOWN", "iSCSI Session Removed", true),
    ISCSI_NODE_RESOLVED_CHANGE(133, "ISCSI_NODE_RESOLVED_CHANGE", "iSCSI Node Identify", true),
    ISCSI_NODE_UNRESOLVED_CHANGE(134, "ISCSI_NODE_UNRESOLVED_CHANGE", "iSCSI Node Unidentify", true),
    ISCSI_IN_CHAP_CHANGED(135, "ISCSI_IN_CHAP_CHANGED", "iSCSI IN CHAP Changed", true),
    ISCSI_OUT_CHAP_CHANGED(136, "ISCSI_OUT_CHAP_CHANGED", "iSCSI OUT CHAP Changed", true),

    IP_RESOLVED_CHANGE(137, "IP_RESOLVED_CHANGE", "IP Identify", true),
    IP_UNRESOLVED_CHANGE(138, "IP_UNRESOLVED_CHANGE", "IP Undentify", true),

    DISK_UP(141, "DISK_UP", "Disk Added", true),
    DISK_DOWN(142, "DISK_DOWN", "Disk Removed", true),
    DISK_CHANGE(143, "DISK_CHANGE", "Disk  Property Changed", true),

    STORAGE_NODE_UP(167, "STORAGE_NODE_UP", "Storage Node Added", true),
    STORAGE_NODE_DOWN(168, "STORAGE_NODE_DOWN", "Storage Node Removed", true),
    STORAGE_NODE_CHANGE(169, "STORAGE_NODE_CHANGE", "Storage Node Property Changed", true),

    /**
     * The storage node membership kinds pass false, and none of them, nor the STORAGE_NODE_ kinds
     * above, belongs to any set below.
     */
    INTERNAL_VOLUME_ADDED_TO_STORAGE_NODE(170, "INTERNAL_VOLUME_ADDED_TO_STORAGE_NODE", "Internal Volume Added To Storage Node", false),
    INTERNAL_VOLUME_REMOVED_FROM_STORAGE_NODE(171, "INTERNAL_VOLUME_REMOVED_FROM_STORAGE_NODE", "Internal Volume Removed From Storage Node", false),

    VOLUME_ADDED_TO_STORAGE_NODE(172, "VOLUME_ADDED_TO_STORAGE_NODE", "Volume Added To Storage Node", false),
    VOLUME_REMOVED_FROM_STORAGE_NODE(173, "VOLUME_REMOVED_FROM_STORAGE_NODE", "Volume Removed From Storage Node", false),

    STORAGE_POOL_ADDED_TO_STORAGE_NODE(174, "STORAGE_POOL_ADDED_TO_STORAGE_NODE", "Storage Pool Added To Storage Node", false),
    STORAGE_POOL_REMOVED_FROM_STORAGE_NODE(175, "STORAGE_POOL_REMOVED_FROM_STORAGE_NODE", "Storage Pool Removed From Storage Node", false),

    PORT_ADDED_TO_STORAGE_NODE(176, "PORT_ADDED_TO_STORAGE_NODE", "Port Added To Storage Node", false),
    PORT_REMOVED_FROM_STORAGE_NODE(177, "PORT_REMOVED_FROM_STORAGE_NODE", "Port Removed From Storage Node", false);

    /**
     * The fields are assigned only in the constructor and no setter exists, so each constant keeps
     * the values it was declared with. The field called name is separate from the final
     * Enum.name() and is read only through getName.
     */
    private int typeId;
    private String name;
    private String description;
    private boolean configurationType;

    /**
     * The constructor runs once per constant during class initialization, before any EnumSet field
     * below is assigned. Those sets are still null at that point, so the constructor cannot read
     * them.
     */
    ChangeType(int typeId, String name, String description, boolean configurationType) {
        this.typeId = typeId;
        this.name = name;
        this.description = description;
        this.configurationType = configurationType;
    }

    /**
     * Returns the id passed to the constructor, which differs from ordinal(). For DEVICE_UP this
     * is 3, while its ordinal is 1.
     */
    public int getTypeId() {
        return typeId;
    }

    /**
     * Returns the stored string rather than calling Enum.name(). The two agree for every constant
     * declared above, because each name argument repeats its identifier.
     */
    public String getName() {
        return name;
    }

    /**
     * No set and not isPathChanged consults this flag. For example, VOLUME_MAP_UP is true here and
     * is in STORAGE_CONFIGURATION_CHANGE_TYPES, while QUOTA_UP is true but in no set.
     */
    public boolean isConfigurationType() {
        return configurationType;
    }

    /**
     * The display text can differ widely from the name: HV_VM_MOVED_TO_HOST gives "V-Motion", and
     * DEVICE_RESOLVED_CHANGE gives "Generic Identified".
     */
    public String getDescription() {
        return description;
    }

    /**
     * The static fields of an enum initialize in textual order after its constants, so every
     * constant already exists when these sets are built. PORT_CONNECTIVITY_CHANGE_TYPES and
     * LINK_CHANGE_TYPES hold the same two members but are separate set objects, so a change to one
     * does not reach the other.
     */
    public static final EnumSet<ChangeType> PORT_CONNECTIVITY_CHANGE_TYPES = EnumSet.of(PORT_CONNECTED, PORT_DISCONNECTED);

    /**
     * Holds only the six zone and zone-member kinds. It is a subset of
     * FABRIC_CONFIGURATION_CHANGE_TYPES, which adds the switch and port fabric joins and leaves
     * and the routing zone kinds.
     */
    public static final EnumSet<ChangeType> FABRIC_CHANGE_TYPES = EnumSet.of(
            ChangeType.ZONE_UP, ChangeType.ZONE_DOWN,
            ChangeType.PORT_ZONE_UP, ChangeType.PORT_ZONE_DOWN,
            ChangeType.WWN_ZONE_UP, ChangeType.WWN_ZONE_DOWN
    );

    /**
     * Holds switch joins and leaves only; PORT_JOINED_FABRIC and PORT_LEFT_FABRIC are not members.
     */
    public static final EnumSet<ChangeType> FABRIC_CONNECTIVITY_CHANGE_TYPES = EnumSet.of(
            ChangeType.SWITCH_JOINED_FABRIC, ChangeType.SWITCH_LEFT_FABRIC
    );

    /**
     * Combines the FC logical path kinds with the NAS path kinds; VM path kinds such as
     * HV_PATH_ACTIVITY_CHANGED are not members. This is one of the three sets that isPathChanged
     * reads.
     */
    public static final EnumSet<ChangeType> PATH_CHANGE_TYPES = EnumSet.of(
            LOGICAL_PATH_UP, LOGICAL_PATH_DOWN, LOGICAL_PATH_CHANGE,
            NAS_PATH_DOWN, NAS_PATH_UP);

    /**
     * Besides the two violation kinds, this set holds HOST_REBOOT. HV_VIOLATION_UP and
     * HV_VIOLATION_DOWN are in HV_VIOLATION_TYPES, not here. isPathChanged reads this set.
     */
    public static final EnumSet<ChangeType> VIOALTION_CHANGE_TYPES = EnumSet.of(
            VIOLATION_UP, VIOLATION_DOWN, HOST_REBOOT);

    /**
     * These twelve policy kinds are exactly the union of PATH_AUTHORIZATION_TYPES and
     * HOST_AUTHORIZATION_TYPES. Adding a kind to one of those two sets leaves this one unchanged
     * unless it is also listed here.
     */
    public static final EnumSet<ChangeType> APL_CHANGE_TYPES = EnumSet.of(
            APL_DOWN, APL_UP, APL_CHANGED,
            HOST_APL_DOWN, HOST_APL_UP, HOST_APL_CHANGED,
            ISCSI_PATH_POLICY_DOWN, ISCSI_PATH_POLICY_UP, ISCSI_PATH_POLICY_CHANGED,
            ISCSI_HOST_POLICY_DOWN, ISCSI_HOST_POLICY_UP, ISCSI_HOST_POLICY_CHANGED);

    public static final EnumSet<ChangeType> VOLUME_MAP_CHANGE_TYPES = EnumSet.of(
            VOLUME_MAP_UP, VOLUME_MAP_DOWN, VOLUME_MAP_CHANGE);

    public static final EnumSet<ChangeType> VOLUME_MASK_CHANGE_TYPES = EnumSet.of(
            VOLUME_MASK_DOWN, VOLUME_MASK_UP);

    public static final EnumSet<ChangeType> LINK_CHANGE_TYPES = EnumSet.of(PORT_CONNECTED, PORT_DISCONNECTED);

    /**
     * Membership is listed explicitly rather than chosen by a DOWN suffix. For example,
     * DEVICE_UNRESOLVED_CHANGE is included, while NAS_PATH_DOWN, SHARE_DOWN and LOCAL_REPLICA_DOWN
     * are not.
     */
    public static final EnumSet<ChangeType> DOWN_CHANGE_TYPES = EnumSet.of(
            ChangeType.LOGICAL_PATH_DOWN, ChangeType.DEVICE_DOWN, ChangeType.DEVICE_UNRESOLVED_CHANGE,
            PORT_DISCONNECTED, ChangeType.VIOLATION_DOWN, ChangeType.APL_DOWN,
            HOST_APL_DOWN, ISCSI_HOST_POLICY_DOWN, ISCSI_PATH_POLICY_DOWN,
            ZONE_DOWN, VOLUME_DOWN, VOLUME_MAP_DOWN, VOLUME_MASK_DOWN,
            PORT_ZONE_DOWN, WWN_ZONE_DOWN, REMOTE_REPLICA_DOWN,
            HV_VM_DOWN, HV_DATASTORE_DOWN, HV_VIOLATION_DOWN,
            QTREE_DOWN, DISK_DOWN
    );

    public static final EnumSet<ChangeType> APPLICATION_HOST_TYPES = EnumSet.of(
            HOST_ADDED_TO_APPLICATION, HOST_REMOVED_FROM_APPLICATION
    );

    public static final EnumSet<ChangeType> APPLICATION_VM_TYPES = EnumSet.of(
            VM_ADDED_TO_APPLICATION, VM_REMOVED_FROM_APPLICATION
    );

    public static final EnumSet<ChangeType> APPLICATION_VOLUME_TYPES = EnumSet.of(
            VOLUME_ADDED_TO_APPLICATION, VOLUME_REMOVED_FROM_APPLICATION
    );

    public static final EnumSet<ChangeType> APPLICATION_INTERNAL_VOLUME_TYPES = EnumSet.of(
            INTERNAL_VOLUME_ADDED_TO_APPLICATION, INTERNAL_VOLUME_REMOVED_FROM_APPLICATION
    );

    public static final EnumSet<ChangeType> APPLICATION_QTREE_TYPES = EnumSet.of(
            QTREE_ADDED_TO_APPLICATION, QTREE_REMOVED_FROM_APPLICATION
    );

    public static final EnumSet<ChangeType> APPLICATION_SHARE_TYPES = EnumSet.of(
            SHARE_ADDED_TO_APPLICATION, SHARE_REMOVED_FROM_APPLICATION
    );

    /**
     * Holds the FC and iSCSI path-level policy kinds. HOST_AUTHORIZATION_TYPES below holds the
     * host-level counterparts, and the two sets share no member.
     */
    public static final EnumSet<ChangeType> PATH_AUTHORIZATION_TYPES = EnumSet.of(
            APL_DOWN, APL_UP, APL_CHANGED, ISCSI_PATH_POLICY_DOWN, ISCSI_PATH_POLICY_UP, ISCSI_PATH_POLICY_CHANGED
    );

    public static final EnumSet<ChangeType> HOST_AUTHORIZATION_TYPES = EnumSet.of(
            HOST_APL_DOWN, HOST_APL_UP, HOST_APL_CHANGED, ISCSI_HOST_POLICY_DOWN, ISCSI_HOST_POLICY_UP, ISCSI_HOST_POLICY_CHANGED
    );

    /**
     * Holds all sixteen HV_ kinds, typeIds 113 through 128. HV_VIOLATION_TYPES is its two-member
     * subset.
     */
    public static final EnumSet<ChangeType> HOST_VIRTUALIZATION_TYPES = EnumSet.of(
            HV_VM_UP, HV_VM_DOWN, HV_VM_CHANGED, HV_VM_MOVED_TO_HOST,
            HV_DATASTORE_UP, HV_DATASTORE_DOWN, HV_DATASTORE_CHANGED,
            HV_VIRTUAL_DISK_ADDED_TO_VM, HV_VIRTUAL_DISK_REMOVED_FROM_VM,
            HV_HOST_EXCLUDED_FROM_POLICY, HV_HOST_INCLUDED_IN_POLICY,
            HV_VIOLATION_UP, HV_VIOLATION_DOWN, HV_HOST_CHANGED,
            HV_PATH_ACTIVITY_CHANGED, HV_LUN_POLICY_CHANGED
    );

    /**
     * Every member here has configurationType true, as does every member of
     * STORAGE_CONFIGURATION_CHANGE_TYPES below, but each set is listed independently of the flag.
     */
    public static final EnumSet<ChangeType> FABRIC_CONFIGURATION_CHANGE_TYPES = EnumSet.of(
            ChangeType.ZONE_UP, ChangeType.ZONE_DOWN,
            ChangeType.PORT_ZONE_UP, ChangeType.PORT_ZONE_DOWN,
            ChangeType.WWN_ZONE_UP, ChangeType.WWN_ZONE_DOWN,
            ChangeType.SWITCH_JOINED_FABRIC, ChangeType.SWITCH_LEFT_FABRIC,
            ChangeType.PORT_JOINED_FABRIC, ChangeType.PORT_LEFT_FABRIC,
            ChangeType.ROUTING_ZONE_DOWN, ChangeType.ROUTING_ZONE_MEMBER_DOWN,
            ChangeType.ROUTING_ZONE_MEMBER_UP, ChangeType.ROUTING_ZONE_UP
    );

    /**
     * Holds 23 members: the volume, mapping, masking, disk, qtree, internal volume, storage pool
     * and share kinds. The quota kinds are not included.
     */
    public static final EnumSet<ChangeType> STORAGE_CONFIGURATION_CHANGE_TYPES = EnumSet.of(
            ChangeType.VOLUME_MAP_UP, ChangeType.VOLUME_MAP_DOWN, ChangeType.VOLUME_MAP_CHANGE,
            ChangeType.VOLUME_MASK_DOWN, ChangeType.VOLUME_MASK_UP,
            ChangeType.VOLUME_CHANGED, ChangeType.VOLUME_DOWN, ChangeType.VOLUME_UP,
            ChangeType.DISK_CHANGE, ChangeType.DISK_UP, ChangeType.DISK_DOWN,
            ChangeType.QTREE_CHANGE, ChangeType.QTREE_DOWN, ChangeType.QTREE_UP,
            ChangeType.INTERNAL_VOLUME_CHANGE, ChangeType.INTERNAL_VOLUME_DOWN, ChangeType.INTERNAL_VOLUME_UP,
            ChangeType.STORAGE_POOL_CHANGE, ChangeType.STORAGE_POOL_DOWN, ChangeType.STORAGE_POOL_UP,
            ChangeType.SHARE_CHANGE, ChangeType.SHARE_DOWN, ChangeType.SHARE_UP
    );

    public static final EnumSet<ChangeType> HV_VIOLATION_TYPES = EnumSet.of(
            HV_VIOLATION_UP, HV_VIOLATION_DOWN
    );

    /**
     * Returns true when changeType is in PATH_CHANGE_TYPES, VIOALTION_CHANGE_TYPES or
     * APL_CHANGE_TYPES. These sets share no member and together hold twenty distinct kinds. For
     * example, NAS_PATH_UP matches the first set, HOST_REBOOT the second and APL_CHANGED the
     * third, while PORT_DISCONNECTED and HV_PATH_ACTIVITY_CHANGED match none and yield false. A
     * null argument yields false, because EnumSet.contains reports a null element as absent rather
     * than throwing.
     */
    public static boolean isPathChanged(ChangeType changeType) {
        return PATH_CHANGE_TYPES.contains(changeType) ||
                VIOALTION_CHANGE_TYPES.contains(changeType) ||
                APL_CHANGE_TYPES.contains(changeType);
    }
}
