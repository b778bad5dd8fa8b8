/*
 * Lists the element names the diff walk understands and says how same-named sibling elements are
 * paired across two documents. Each constant carries a subtype and an optional sorted set of key
 * attribute names, and extractKeyFromAttributes turns an element into a matching key from them.
 * Constant names must equal element names exactly, because OdataDiffGenerator finds them with
 * valueOf; an element name with no constant stops the comparison.
 */
package com.seldania.sanscreen.acquisition.simulation.odata;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.jdom.Attribute;
import org.jdom.Element;

public enum OdataElementType {

    /**
     * Not an element name: getType returns it for every child of ExtendedAttributes, so such
     * children are paired by name alone.
     */
    GENERIC_SINGLETON(SubType.SINGLETON),
    /**
     * One key attribute: two Adapter siblings are treated as the same adapter when their WWN
     * values are equal.
     */
    Adapter("WWN"),
    /**
     * DEFAULT with no key attributes: pairing uses every attribute the element has. Any attribute
     * change then makes the element look removed and re-added.
     */
    Alias,
    AliasMember,
    AutoTierPolicies(SubType.SINGLETON),
    AutoTierPolicy("Identifier"),
    AutoTierPolicyConstraint("VendorTier"),
    AutoTierPolicyConstraints(SubType.SINGLETON),
    BackendLun("Name"),
    BackendLunRef,
    BackendLunRefs,
    BackendLuns(SubType.SINGLETON),
    BackendPath,
    BackendPaths(SubType.SINGLETON),
    BusinessEntityCapacities,
    BusinessEntityCapacity("Tenant", "LineOfBusiness"),
    Capabilities(SubType.SINGLETON),
    Capability("Type"),
    Controller("WWN"),
    DeviceGroup,
    DeviceGroups(SubType.SINGLETON),
    Disk("DiskId", "Name"),
    DiskRef,
    DiskRefs,
    DiskGroups(SubType.SINGLETON),
    DiskGroup("DiskGroupId", "Name"),
    DiskGroupStoragePoolRefs,
    DiskGroupDiskRefs,
    DiskGroupBackendLunRefs,
    DiskGroupStoragePoolRef,
    DiskGroupDiskRef,
    DiskGroupBackendLunRef,
    Disks(SubType.SINGLETON),
    ExtendedAttribute("Name"),
    ExtendedAttributes(SubType.SINGLETON),
    Extent("DiskId"),
    Fabric("WWN"),
    FCNameServerEntries(SubType.SINGLETON),
    FCNameServerEntry("NxPortWWN", "SwitchPortWWN"),
    FileShare("Name", "Path", "QtreeId"),
    FileShares(SubType.SINGLETON),
    FileSystem("Name"),
    FsHost("IP"),
    FsShareReference("ReferenceOid"),
    FsShareReferenceRef("ReferenceOid"),
    FsStorageResourceReference("ReferenceOid"),
    FsStorageResourceReferenceRef("ReferenceOid"),
    FsStorageResourceIdentifier("Name", "Value"),
    Host("IP", "IPs"),
    HostAlias("WWN"),
    HV_DataStore("OID"),
    HV_DataStoreToNasShare,
    HV_HostToNasShare,
    HV_Lun("OID"),
    HV_NasShare("OID"),
    HV_Path("OID"),
    HV_Server("OID"),
    HV_VirtualDisk("OID"),
    HV_VirtualDiskIdentifiers(SubType.SINGLETON),
    HV_VirtualMachine("OID"),
    HV_VirtualMachineToDisk,
    Identifier,
    /**
     * SKIP: an element of this type and everything below it are left out of the comparison.
     */
    Info(SubType.SKIP),
    InternalVolume("InternalVolumeId"),
    InternalVolumeIdentifier("Name"),
    InternalVolumeIdentifiers(SubType.SINGLETON),
    InternalVolumes(SubType.SINGLETON),
    InternalVolumeStorageSynchronization("SourceInternalVolume", "TargetInternalVolume"),
    InternalVolumeStorageSynchronizations(SubType.SINGLETON),
    ISCSINetworkPortal,
    ISCSINetworkPortalGroup,
    ISCSINetworkPortalGroups(SubType.SINGLETON),
    ISCSINode("OID"),
    ISCSINodeMap,
    ISCSINodeMaps(SubType.SINGLETON),
    ISCSINodes(SubType.SINGLETON),
    ISCSISecurityInfo,
    ISCSISecurityInfos(SubType.SINGLETON),
    ISCSISession("OID"),
    ISCSISessions(SubType.SINGLETON),
    IVRPhysicalFabric("IVRChassisWWNs"),
    IVRZone("IVRZoneName"),
    IVRZoneMember("WWN"),
    IVRZoneSet,
    LogicalSwitch("WWN"),
    LunReference,
    Maps(SubType.SINGLETON),
    Masks(SubType.SINGLETON),
    Members(SubType.SINGLETON),
    NetworkPipe("SourceId", "TargetId"),
    NetworkPipePortWwn,
    NetworkPipes(SubType.SINGLETON),
    Originator(SubType.SKIP),
    OriginatorType(SubType.SKIP),
    Parameter("Name"),
    Port("WWN"),
    ProtocolEndPoint,
    ProtocolEndPointRef,
    ProtocolEndPoints(SubType.SINGLETON),
    Qtree("QtreeId"),
    Qtrees,
    QtreeStorageSynchronization,
    QtreeStorageSynchronizations(SubType.SINGLETON),
    Quota("QuotaId"),
    Quotas(SubType.SINGLETON),
    /**
     * Matches an element literally named "root", so such a document root passes getType.
     */
    root,
    Share("Name", "Protocol"),
    ShareInitiator("Initiator"),
    ShareInitiators,
    ShareReference,
    Shares,
    /**
     * Reached only when getType appends CLOUD_SUFFIX to a Storage element whose parent is
     * Storages; Storage_Foundation covers every other parent.
     */
    Storage_Cloud("UUID"),
    Storage_Foundation("IP"),
    StorageEfficiencies(SubType.SINGLETON),
    StorageEfficiency("Technology"),
    StorageNode("UUID"),
    StorageNodeInternalVolumeRef,
    StorageNodeInternalVolumeRefs(SubType.SINGLETON),
    StorageNodePortRef,
    StorageNodePortRefs(SubType.SINGLETON),
    StorageNodes(SubType.SINGLETON),
    StorageNodeStoragePoolRef,
    StorageNodeStoragePoolRefs(SubType.SINGLETON),
    StorageNodeVolumeRef,
    StorageNodeVolumeRefs(SubType.SINGLETON),
    StoragePool("StoragePoolId"),
    StoragePools(SubType.SINGLETON),
    Storages,
    /**
     * Keys are sorted, so the key joins the values of SourceStorageIp, SourceVolume,
     * TargetStorageIp and TargetVolume in that order, not in declaration order.
     */
    StorageSynchronization("SourceVolume", "TargetVolume", "SourceStorageIp", "TargetStorageIp"),
    StorageSynchronizations(SubType.SINGLETON),
    StorageVirtualMachines(SubType.SINGLETON),
    StorageVirtualMachine("GuidKey"),
    StorageVirtualMachineInternalVolumeRef,
    StorageVirtualMachineInternalVolumeRefs(SubType.SINGLETON),
    StorageVirtualMachinePortRef,
    StorageVirtualMachinePortRefs(SubType.SINGLETON),
    StorageVirtualMachineStoragePoolRef,
    StorageVirtualMachineStoragePoolRefs(SubType.SINGLETON),
    StorageVirtualMachineVolumeRef,
    StorageVirtualMachineVolumeRefs(SubType.SINGLETON),
    Switch("WWN"),
    TagKeys(SubType.SINGLETON),
    TagKey("Key"),
    Tags(SubType.SINGLETON),
    Tag("Key"),
    Tape,
    Unknown("WWN"),
    Volume("Name"),
    VolumeIdentifiers(SubType.SINGLETON),
    VolumeMap("StoragePort", "ProtocolController"),
    VolumeMask("StoragePort", "Initiator", "ProtocolController"),
    VolumeMember("Name"),
    VolumeRef,
    Volumes(SubType.SINGLETON),
    WWNAlias("Source", "Alias", "WWN", "ObjectType"),
    WWNRef,
    Zone("ZoneName"),
    ZoneMember,
    ZoningCapabilities;

    /**
     * getType appends one of these two suffixes to "Storage" to choose between the two Storage
     * constants.
     */
    public static final String CLOUD_SUFFIX = "_Cloud";
    public static final String FOUNDATION_SUFFIX = "_Foundation";

    /**
     * The TreeSet iterates alphabetically, which fixes the order of the values inside a key.
     */
    private final Set<String> keyAttributes;
    private final SubType subType;

    OdataElementType(String... keyAttributes) {
        this(SubType.DEFAULT, keyAttributes);
    }

    /**
     * An empty key list becomes an immutable empty set, which extractKeyFromAttributes takes to
     * mean "use all attributes".
     */
    OdataElementType(SubType subType, String... keyAttributes) {
        if (ArrayUtils.isEmpty(keyAttributes)) {
            this.keyAttributes = Collections.emptySet();
        } else {
            this.keyAttributes = new TreeSet<>(Arrays.asList(keyAttributes));
        }
        this.subType = subType;
    }

    public boolean isSkip() {
        return (this.subType == SubType.SKIP);
    }

    public boolean isSingleton() {
        return (this.subType == SubType.SINGLETON);
    }

    /**
     * SKIP stops the comparison, SINGLETON pairs elements by element name only, and DEFAULT pairs
     * them by attribute values.
     */
    @SuppressWarnings("squid:S2160") // no equals() needed as this is an enum
    private enum SubType {
        DEFAULT,
        SKIP,
        SINGLETON
    }

    /**
     * Singletons and elements without attributes use the element name as their key. Otherwise the
     * key joins, with the U+001F unit separator, the values of the declared key attributes, or of
     * all attributes in name order when none are declared. Example: Share with Name="a" and
     * Protocol="nfs" yields "a", U+001F, "nfs".
     */
    public String extractKeyFromAttributes(Element element) {
        if (isSingleton()) {
            return element.getName();
        }
        List<Attribute> attributes = element.getAttributes();
        if (attributes.isEmpty()) {
            return element.getName();
        }
        Set<String> keyNamesToUse;
        if (keyAttributes.isEmpty()) {
            keyNamesToUse = new TreeSet<>();
            for (Attribute attribute : attributes) {
                keyNamesToUse.add(attribute.getName());
            }
        } else {
            keyNamesToUse = keyAttributes;
        }
        StringBuilder key = new StringBuilder();
        String separator = "";
        for (String keyName : keyNamesToUse) {
            key.append(separator);
            // A declared key attribute that is missing from the element has a null value, and
            // StringBuilder appends it as the text "null".
            key.append(element.getAttributeValue(keyName));
            // The separator is set only after the first value, so values are separated but nothing
            // comes before the first one.
            separator = "\u001f";
        }
        return key.toString();
    }
}
