/*
 * Builds one shared lookup registry that ties each stored object class to its key class, object
 * type, update type, table class, changes generator, dynamic-attribute tables and handlers looked
 * up by element tag. The private constructor fills every map through the registerObject overloads,
 * handler and dynamicAttributeTable, then derives an immutable class-to-type map that leaves out
 * any class reached from more than one object type. After construction the maps are only read:
 * public getters return unmodifiable views or build fresh table objects for a given JDBC
 * Connection. Tables are created by reflection, using a one-argument or a two-argument constructor
 * depending on whether the table class takes a HistoryTableType.
 */
package com.seldania.sanscreen.server.dataobject;

import com.google.common.collect.ImmutableMap;
import com.soltevo.oci.platform.common.table.Table;
import com.soltevo.oci.server.hostcollection.dataobject.ComputeResource;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToShare;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToVirtualDisk;
import com.soltevo.oci.server.hostcollection.dataobject.FileSystemToVolume;
import com.soltevo.oci.server.hostcollection.dataobject.FsHost;
import com.soltevo.oci.server.hostcollection.dataobject.FsStorageResourceReference;
import com.soltevo.oci.server.hostcollection.dataobject.FsStorageResourceReferenceRef;
import com.soltevo.oci.server.hostcollection.table.ComputeResourceTable;
import com.soltevo.oci.server.hostcollection.table.FileSystemToShareTable;
import com.soltevo.oci.server.hostcollection.table.FileSystemToVirtualDiskTable;
import com.soltevo.oci.server.hostcollection.table.FileSystemToVolumeTable;
import com.soltevo.oci.server.hostcollection.table.FsHostTable;
import com.soltevo.oci.server.hostcollection.table.FsStorageResourceReferenceRefTable;
import com.soltevo.oci.server.hostcollection.table.FsStorageResourceReferenceTable;
import com.soltevo.oci.server.hostcollection.table.da.FsHostDynamicAttributesTable;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.policy.data.GlobalBlockedGenericPolicy;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.policy.data.GlobalBlockedGenericPolicyKey;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.policy.table.GlobalBlockedGenericPolicyTable;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.violation.data.BlockedGenericViolation;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.violation.data.BlockedGenericViolationKey;
import com.soltevo.sanscreen.server.product.generic.serviceassurance.blockedgeneric.violation.table.BlockedGenericViolationTable;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.policy.data.GlobalBlockedHostPolicy;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.policy.data.GlobalBlockedHostPolicyKey;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.policy.table.GlobalBlockedHostPolicyTable;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.violation.data.BlockedHostViolation;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.violation.data.BlockedHostViolationKey;
import com.soltevo.sanscreen.server.product.host.serviceassurance.blockedhost.violation.table.BlockedHostViolationTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data.GlobalHighFanOutPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data.GlobalHighFanOutPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data.StorageHighFanOutPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.data.StorageHighFanOutPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.table.GlobalHighFanOutPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.policy.table.StorageHighFanOutPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.violation.data.HighFanOutViolation;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.violation.data.HighFanOutViolationKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.highfanout.violation.table.HighFanOutViolationTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.GlobalStoragePoolCapacityAssurancePolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.GlobalStoragePoolCapacityAssurancePolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.GlobalStoragePoolCapacityPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.GlobalStoragePoolCapacityPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.GlobalStoragePoolOverCommitPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.GlobalStoragePoolOverCommitPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.LeafStoragePoolCapacityAssurancePolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.LeafStoragePoolCapacityAssurancePolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.LeafStoragePoolCapacityPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.LeafStoragePoolCapacityPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.LeafStoragePoolOverCommitPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.LeafStoragePoolOverCommitPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.StorageLevelStoragePoolCapacityAssurancePolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.StorageLevelStoragePoolCapacityAssurancePolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.StorageLevelStoragePoolCapacityPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.StorageLevelStoragePoolCapacityPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.StorageLevelStoragePoolOverCommitPolicy;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.data.StorageLevelStoragePoolOverCommitPolicyKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.GlobalStoragePoolCapacityAssurancePolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.GlobalStoragePoolCapacityPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.GlobalStoragePoolOverCommitPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.LeafStoragePoolCapacityAssurancePolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.LeafStoragePoolCapacityPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.LeafStoragePoolOverCommitPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.StorageLevelStoragePoolCapacityAssurancePolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.StorageLevelStoragePoolCapacityPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.policy.table.StorageLevelStoragePoolOverCommitPolicyTable;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data.StoragePoolOverCommitViolation;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.data.StoragePoolOverCommitViolationKey;
import com.soltevo.sanscreen.server.product.storage.serviceassurance.thinprovisioning.violation.table.StoragePoolOverCommitViolationTable;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.GlobalHostPortBalancePolicy;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.GlobalHostPortBalancePolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.GlobalStoragePortBalancePolicy;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.GlobalStoragePortBalancePolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.GlobalTapePortBalancePolicy;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.GlobalTapePortBalancePolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.LeafHostPortBalancePolicy;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.LeafHostPortBalancePolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.LeafStoragePortBalancePolicy;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.LeafStoragePortBalancePolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.LeafTapePortBalancePolicy;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.data.LeafTapePortBalancePolicyKey;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.table.GlobalHostPortBalancePolicyTable;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.table.GlobalStoragePortBalancePolicyTable;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.table.GlobalTapePortBalancePolicyTable;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.table.LeafHostPortBalancePolicyTable;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.table.LeafStoragePortBalancePolicyTable;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.policy.table.LeafTapePortBalancePolicyTable;
import com.seldania.sanscreen.server.backendvirtualization.dataobject.BackendPath;
import com.seldania.sanscreen.server.backendvirtualization.dataobject.VirtualDiskToBackendVolume;
import com.seldania.sanscreen.server.backendvirtualization.tables.BackendPathTable;
import com.seldania.sanscreen.server.backendvirtualization.tables.VirtualDiskToBackendVolumeTable;
import com.seldania.sanscreen.server.changes.generators.AttributeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.ChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.ConnectivityChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.DeviceChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.DiskChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.GenericLogicalPathChangeGenerator;
import com.seldania.sanscreen.server.changes.generators.IVRZoneChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.IVRZoneMemberChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.InternalVolumeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.NasPathChangeGenerator;
import com.seldania.sanscreen.server.changes.generators.NasQuotaChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.NasShareChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.NetworkPipeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.NetworkPipePortWwnChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.PortChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.ProtocolEndPointChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.ProtocolEndPointRefChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.QtreeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.StoragePoolChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.VolumeReplicaChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.VolumeStorageSynchronizationChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.ZoneChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.ZoneMemberChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToHostChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToInternalVolumeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToPortChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToQtreeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToShareChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToStorageChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToSwitchChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToVmChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.application.ApplicationToVolumeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.core.ApproveChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.core.FcLogicalPathChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.core.ViolationChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.core.VolumeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.core.VolumeMapChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.core.VolumeMaskChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvApproveChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvDataStoreChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvLunChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvPathChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvServerChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvViolationChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvVirtualMachineChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.hv.HvVirtualMachineToDiskChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiHostPolicyChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiLogicalPathChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiNetworkPortalChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiNodeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiPathPolicyChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiSecurityInfoChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.iscsi.IscsiSessionChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.storageNode.StorageNodeChangesGenerator;
import com.seldania.sanscreen.server.changes.generators.storageNode.StorageNodeToInternalVolumeChangeGenerator;
import com.seldania.sanscreen.server.changes.generators.storageNode.StorageNodeToPortChangeGenerator;
import com.seldania.sanscreen.server.changes.generators.storageNode.StorageNodeToStoragePoolChangeGenerator;
import com.seldania.sanscreen.server.changes.generators.storageNode.StorageNodeToVolumeChangeGenerator;
import com.seldania.sanscreen.server.dataobject.historyobject.AbstractDynamicAttributes;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.application.Application;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToHost;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToPort;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToQtree;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToShare;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToStorage;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToSwitch;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVm;
import com.seldania.sanscreen.server.dataobject.historyobject.application.ApplicationToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ApproveKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.AutoTierPolicyConstraintKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.AutoTierPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ConnectivityKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DeviceKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupToDiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskGroupToStoragePoolKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.DiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FcLogicalPathKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FcNameServerEntryKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FileShareKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.FileSystemKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.GenericLogicalPathKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRPhysicalFabricKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRZoneKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRZoneMemberKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IVRZoneSetKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.InternalVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.InternalVolumeStorageSynchronizationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiCapacityGlobalPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiHostPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiLogicalPathKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiPathPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiStorageGlobalPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.IscsiVolumeTypesGlobalPolicyKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.Key;
import com.seldania.sanscreen.server.dataobject.historyobject.key.NetworkPipeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.NetworkPipePortWwnKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.OriginatorInfoKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.PortKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ProtocolEndPointKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ProtocolEndPointRefKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.QtreeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.QtreeStorageSynchronizationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.QuotaKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ShareKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToInternalVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToPortKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToStoragePoolKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageNodeToVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StoragePoolKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StoragePoolToDiskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineToInternalVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineToStoragePoolKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.StorageVirtualMachineToVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMapKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMaskKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeMemberKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.VolumeStorageSynchronizationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneCapabilitiesKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.ZoneMemberKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToHostKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToInternalVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToPortKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToQtreeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToShareKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToStorageKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToSwitchKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToVmKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.application.ApplicationToVolumeKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.hostvirtualization.HvApproveKey;
import com.seldania.sanscreen.server.dataobject.historyobject.key.hostvirtualization.HvViolationKey;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Attribute;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.AutoTierPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.AutoTierPolicyConstraint;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Connectivity;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DeviceGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DeviceGroupToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Disk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskGroupToDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.DiskGroupToStoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.FcNameServerEntry;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.FileSystem;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRPhysicalFabric;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.IVRZoneSet;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolumeIdentifier;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.InternalVolumeStorageSynchronization;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipe;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.NetworkPipePortWwn;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginObject;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.OriginatorInfo;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Port;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPoint;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ProtocolEndPointRef;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Qtree;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.QtreeStorageSynchronization;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Storage;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageCapability;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageEfficiency;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNode;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToPort;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToStoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageNodeToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StoragePoolToDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachineToInternalVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachineToStoragePool;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.StorageVirtualMachineToVolume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Volume;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeIdentifier;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMap;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMask;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.VolumeStorageSynchronization;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.WwnAlias;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Zone;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneCapabilities;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.ZoneMember;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStore;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvDataStoreToNasShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvHostToNasShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvLun;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvNasShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvPath;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvServer;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualDiskIdentifier;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachine;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.hostvirtualization.HvVirtualMachineToDisk;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNetworkPortal;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNetworkPortalGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNode;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiNodeToNetworkPortalGroup;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSecurityInfo;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.iscsi.IscsiSession;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.FileShare;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Quota;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.Share;
import com.seldania.sanscreen.server.dataobject.historyobject.originobject.nas.ShareInitiator;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Approve;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.GenericLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiCapacityGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiHostPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiPathPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiStorageGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.IscsiVolumeTypesGlobalPolicy;
import com.seldania.sanscreen.server.dataobject.historyobject.path.NasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.PhysicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvApprove;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvFcLogical;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvNasPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvViolation;
import com.seldania.sanscreen.server.dr.dataobject.InternalVolumeReplica;
import com.seldania.sanscreen.server.dr.dataobject.InternalVolumeReplicaKey;
import com.seldania.sanscreen.server.dr.dataobject.QtreeReplica;
import com.seldania.sanscreen.server.dr.dataobject.QtreeReplicaKey;
import com.seldania.sanscreen.server.dr.dataobject.VolumeReplica;
import com.seldania.sanscreen.server.dr.dataobject.VolumeReplicaKey;
import com.seldania.sanscreen.server.dr.tables.InternalVolumeReplicaTable;
import com.seldania.sanscreen.server.dr.tables.QtreeReplicaTable;
import com.seldania.sanscreen.server.dr.tables.VolumeReplicaTable;
import com.seldania.sanscreen.server.hostvirtualization.data.HvLunToVolume;
import com.seldania.sanscreen.server.hostvirtualization.data.HvNasShareToShare;
import com.seldania.sanscreen.server.interfaces.data.update.UpdateType;
import com.seldania.sanscreen.server.originatorupdate.handlers.OriginObjectHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.AdapterHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.AliasMemberHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.AutoTierPolicyConstraintHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.AutoTierPolicyHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.BackendLunHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.BackendPathHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.ControllerHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DeviceGroupHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DeviceGroupToVolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DiskGroupHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DiskGroupToBackendLunHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DiskGroupToDiskHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DiskGroupToStoragePoolHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.DiskHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.ExtendedAttributesHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.FabricHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.FcNameServerEntryHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.FileSystemHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.FsHostHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.FsStorageResourceReferenceHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.FsStorageResourceReferenceRefHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.HostAliasHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.HostHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.IdentifierHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.InternalVolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.IvrPhysicalFabricHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.IvrZoneHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.IvrZoneMemberHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.IvrZoneSetHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.LogicalSwitchHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.OriginatorInfoHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.OriginatorParameterHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.PortHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.QtreeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageCapabilityHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageEfficiencyHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageNodeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageNodeToInternalVolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageNodeToPortHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageNodeToStoragePoolHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageNodeToVolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StoragePoolHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StoragePoolToBackendLunHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StoragePoolToDiskHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageVirtualMachineHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageVirtualMachineToInternalVolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageVirtualMachineToStoragePoolHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.StorageVirtualMachineToVolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.SwitchHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.TapeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.UnknownDeviceHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.VolumeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.VolumeMapHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.VolumeMaskHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.VolumeMemberHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.WwnAliasHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.WwnRefHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.ZoneCapabilitiesHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.ZoneHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.core.ZoneMemberHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.InternalVolumeStorageSynchronizationHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.NetworkPipeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.NetworkPipePortWwnHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.ProtocolEndPointHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.ProtocolEndPointRefHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.QtreeStorageSynchronizationHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.dr.VolumeStorageSynchronizationHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvDataStoreHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvDataStoreToNasShareHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvHostToNasShareHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvLunHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvNasShareHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvPathHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvServerHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvVirtualDiskHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvVirtualMachineHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.hv.HvVirtualMachineToDiskHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.iscsi.IscsiNetworkPortalGroupHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.iscsi.IscsiNetworkPortalHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.iscsi.IscsiNodeHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.iscsi.IscsiNodeToNetworkPortalGroupHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.iscsi.IscsiSecurityInfoHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.iscsi.IscsiSessionHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.nas.FileShareHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.nas.QuotaHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.nas.ShareHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.nas.ShareInitiatorHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.tag.TagHandler;
import com.seldania.sanscreen.server.originatorupdate.handlers.tag.TagKeyHandler;
import com.seldania.sanscreen.server.tables.history.AbstractDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.ApproveTable;
import com.seldania.sanscreen.server.tables.history.FcLogicalPathTable;
import com.seldania.sanscreen.server.tables.history.GenericLogicalPathTable;
import com.seldania.sanscreen.server.tables.history.HistoryTable;
import com.seldania.sanscreen.server.tables.history.HistoryTableType;
import com.seldania.sanscreen.server.tables.history.IscsiLogicalPathTable;
import com.seldania.sanscreen.server.tables.history.NasPathTable;
import com.seldania.sanscreen.server.tables.history.PhysicalPathTable;
import com.seldania.sanscreen.server.tables.history.ViolationTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToHostTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToInternalVolumeTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToPortTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToQtreeTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToShareTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToStorageTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToSwitchTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToVmTable;
import com.seldania.sanscreen.server.tables.history.application.ApplicationToVolumeTable;
import com.seldania.sanscreen.server.tables.history.hostvirtualization.HvApproveTable;
import com.seldania.sanscreen.server.tables.history.hostvirtualization.HvFcLogicalTable;
import com.seldania.sanscreen.server.tables.history.hostvirtualization.HvLunToVolumeTable;
import com.seldania.sanscreen.server.tables.history.hostvirtualization.HvNasPathTable;
import com.seldania.sanscreen.server.tables.history.hostvirtualization.HvNasShareToShareTable;
import com.seldania.sanscreen.server.tables.history.hostvirtualization.HvViolationTable;
import com.seldania.sanscreen.server.tables.history.origin.AttributeTable;
import com.seldania.sanscreen.server.tables.history.origin.AutoTierPolicyConstraintTable;
import com.seldania.sanscreen.server.tables.history.origin.AutoTierPolicyTable;
import com.seldania.sanscreen.server.tables.history.origin.ConnectivityTable;
import com.seldania.sanscreen.server.tables.history.origin.DeviceGroupTable;
import com.seldania.sanscreen.server.tables.history.origin.DeviceGroupToVolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.DeviceTable;
import com.seldania.sanscreen.server.tables.history.origin.DiskGroupTable;
import com.seldania.sanscreen.server.tables.history.origin.DiskGroupToDiskTable;
import com.seldania.sanscreen.server.tables.history.origin.DiskGroupToStoragePoolTable;
import com.seldania.sanscreen.server.tables.history.origin.DiskTable;
import com.seldania.sanscreen.server.tables.history.origin.FcNameServerEntryTable;
import com.seldania.sanscreen.server.tables.history.origin.FileSystemTable;
import com.seldania.sanscreen.server.tables.history.origin.IVRPhysicalFabricTable;
import com.seldania.sanscreen.server.tables.history.origin.IVRZoneMemberTable;
import com.seldania.sanscreen.server.tables.history.origin.IVRZoneSetTable;
import com.seldania.sanscreen.server.tables.history.origin.IVRZoneTable;
import com.seldania.sanscreen.server.tables.history.origin.InternalVolumeIdentifierTable;
import com.seldania.sanscreen.server.tables.history.origin.InternalVolumeStorageSynchronizationTable;
import com.seldania.sanscreen.server.tables.history.origin.InternalVolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.NetworkPipePortWwnTable;
import com.seldania.sanscreen.server.tables.history.origin.NetworkPipeTable;
import com.seldania.sanscreen.server.tables.history.origin.OriginTable;
import com.seldania.sanscreen.server.tables.history.origin.OriginatorInfoTable;
import com.seldania.sanscreen.server.tables.history.origin.PortTable;
import com.seldania.sanscreen.server.tables.history.origin.ProtocolEndPointRefTable;
import com.seldania.sanscreen.server.tables.history.origin.ProtocolEndPointTable;
import com.seldania.sanscreen.server.tables.history.origin.QtreeStorageSynchronizationTable;
import com.seldania.sanscreen.server.tables.history.origin.QtreeTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageCapabilityTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageEfficiencyTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageNodeTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageNodeToInternalVolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageNodeToPortTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageNodeToStoragePoolTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageNodeToVolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.StoragePoolDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.StoragePoolTable;
import com.seldania.sanscreen.server.tables.history.origin.StoragePoolToDiskTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageVirtualMachineTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageVirtualMachineToInternalVolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageVirtualMachineToStoragePoolTable;
import com.seldania.sanscreen.server.tables.history.origin.StorageVirtualMachineToVolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.VolumeIdentifierTable;
import com.seldania.sanscreen.server.tables.history.origin.VolumeMapTable;
import com.seldania.sanscreen.server.tables.history.origin.VolumeMaskTable;
import com.seldania.sanscreen.server.tables.history.origin.VolumeMemberTable;
import com.seldania.sanscreen.server.tables.history.origin.VolumeStorageSynchronizationTable;
import com.seldania.sanscreen.server.tables.history.origin.VolumeTable;
import com.seldania.sanscreen.server.tables.history.origin.WwnAliasTable;
import com.seldania.sanscreen.server.tables.history.origin.ZoneCapabilitiesTable;
import com.seldania.sanscreen.server.tables.history.origin.ZoneMemberTable;
import com.seldania.sanscreen.server.tables.history.origin.ZoneTable;
import com.seldania.sanscreen.server.tables.history.origin.da.DiskDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.DiskGroupCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.FileSystemDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.InternalVolumeCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.InternalVolumeDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.PortDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.QtreeCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.QuotaCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.StorageEfficiencyDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.StoragePoolCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.StorageVirtualMachineCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.VolumeCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.VolumeDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.VolumeMemberCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.da.VolumeStorageSynchronizationDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvDataStoreTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvDataStoreToNasShareTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvHostToNasShareTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvLunTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvNasShareTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvPathTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvServerTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvVirtualDiskIdentifierTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvVirtualDiskTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvVirtualMachineTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.HvVirtualMachineToDiskTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.da.HvDataStoreCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.da.HvVirtualDiskCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.hostvirtualization.da.HvVirtualMachineCapacityDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiNetworkPortalGroupTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiNetworkPortalTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiNodeTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiNodeToPortalGroupTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiSecurityInfoTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiSessionDynamicAttributesTable;
import com.seldania.sanscreen.server.tables.history.origin.iscsi.IscsiSessionTable;
import com.seldania.sanscreen.server.tables.history.origin.nas.FileShareTable;
import com.seldania.sanscreen.server.tables.history.origin.nas.QuotaTable;
import com.seldania.sanscreen.server.tables.history.origin.nas.ShareInitiatorTable;
import com.seldania.sanscreen.server.tables.history.origin.nas.ShareTable;
import com.seldania.sanscreen.server.tables.history.policy.IscsiCapacityGlobalPolicyTable;
import com.seldania.sanscreen.server.tables.history.policy.IscsiHostPolicyTable;
import com.seldania.sanscreen.server.tables.history.policy.IscsiPathPolicyTable;
import com.seldania.sanscreen.server.tables.history.policy.IscsiStorageGlobalPolicyTable;
import com.seldania.sanscreen.server.tables.history.policy.IscsiVolumeTypesGlobalPolicyTable;
import com.seldania.sanscreen.types.ObjectType;
import com.seldania.sanscreen.util.Schema;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Central registry whose lookups are all driven by the registrations made in its constructor;
 * every mutating method is private and is called only from that constructor, so the maps stop
 * changing once INSTANCE exists.
 */
public class Registry {
    /**
     * Created eagerly during class initialization, so all registration runs the first time the
     * class is touched; a reflection or registration failure there surfaces as a class
     * initialization error rather than at a later lookup.
     */
    public static final Registry INSTANCE = new Registry();

    /**
     * Keyed by each handler's getTagName(); getOriginObjectHandler builds its lookup key as schema
     * name, a dot, then the element tag, so a handler is found only if its tag name has exactly
     * that shape. A later handler with the same tag replaces an earlier one.
     */
    private final Map<String, OriginObjectHandler> tagToHandler = new HashMap<>();
    /**
     * Lets callers that hold only a key class find the object class; filled only when
     * registerObject receives a non-null key class, so Attribute, registered with a null key, is
     * absent here.
     */
    private final Map<Class<? extends Key<? extends HistoryObject>>, Class<? extends HistoryObject>> keyClassToObjectClass = new HashMap<>();
    /**
     * One factory per registered object class, created in the base registerObject; every lookup
     * that yields a table object goes through this map, and a missing entry is what the table
     * getters treat as an unknown class.
     */
    private final Map<Class<? extends HistoryObject>, HistoryTableFactory<? extends HistoryObject>> objectClassToTableFactory = new HashMap<>();
    /**
     * Only classes registered with a non-null changes generator appear here, and
     * getChangesHistoryTables walks exactly these entries to decide which history tables feed
     * change generation.
     */
    private final Map<Class<? extends HistoryObject>, ChangesGenerator<? extends HistoryObject>> objectClassToChangesGenerator = new HashMap<>();
    /**
     * Many classes may share one update type, for example every StorageNode relation uses
     * UpdateType.STORAGE_NODE; the map runs from class to type only, so it cannot be inverted
     * without losing classes.
     */
    private final Map<Class<? extends HistoryObject>, UpdateType> objectClassToUpdateType = new HashMap<>();
    /**
     * Collects, per origin object class, the set of dynamic-attribute classes attached to it; a
     * class with two dynamic-attribute registrations, such as InternalVolume, ends up with two
     * entries in its set.
     */
    private final Map<Class<? extends HistoryObject>, Set<Class<? extends AbstractDynamicAttributes>>> objectClassToDAClasses = new HashMap<>();
    /**
     * Keyed by the dynamic-attribute class alone, so if the same dynamic-attribute class were
     * registered for two origin classes, the later factory would replace the earlier one here
     * while both would stay in ooClassToDaTableFactories.
     */
    private final Map<Class<? extends AbstractDynamicAttributes>, DynamicAttributeTableFactory<? extends AbstractDynamicAttributes>> daClassToDaTableFactory = new HashMap<>();
    /**
     * Keeps factories in registration order per origin class, which fixes the order of tables
     * returned by getDynamicAttributeTablesByOriginObject; for Volume that is the
     * DynamicAttributes table first, then the CapacityDynamicAttributes table.
     */
    private final Map<Class<? extends OriginObject>, List<DynamicAttributeTableFactory<? extends AbstractDynamicAttributes>>> ooClassToDaTableFactories = new HashMap<>();

    /**
     * An EnumMap, so iteration in the constructor's ambiguity pass follows the enum's declaration
     * order; registering a second class under an object type already present silently replaces the
     * first class.
     */
    private final EnumMap<ObjectType, Class<? extends HistoryObject>> objectTypeToObjectClass =
        new EnumMap<>(ObjectType.class);
    /**
     * Built once at the end of the constructor from objectTypeToObjectClass with ambiguous classes
     * removed; it is the only source for getObjectType and therefore for hasGuidKeys.
     */
    private final ImmutableMap<Class<? extends HistoryObject>, ObjectType> objectClassToObjectType;
    /**
     * Holds registered classes that are not OriginObject subtypes; getAllHistoryTables iterates
     * only this set, so origin classes never appear in its result.
     */
    private final Set<Class<? extends HistoryObject>> historyObjectClasses = new HashSet<>();
    /**
     * Holds registered OriginObject subtypes; getAllOriginTables iterates only this set. Being a
     * HashSet, neither set gives a stable iteration order.
     */
    private final Set<Class<? extends OriginObject>> originObjectClasses = new HashSet<>();

    /**
     * Classes whose table class exposes a public (Connection, HistoryTableType) constructor, as
     * detected when the table factory is created in the base registerObject.
     */
    private final Set<Class<? extends HistoryObject>> splitTables = new HashSet<>();

    /**
     * Registration order matters only where a later entry reuses a key already present: tag names
     * in tagToHandler, object types in objectTypeToObjectClass and dynamic-attribute classes in
     * daClassToDaTableFactory all keep the last value put.
     */
    private Registry() {
        // These device-level handlers are registered on their own, without a key, table or object
        // type, because their elements feed objects whose storage is registered separately below.
        handler(new AdapterHandler());
        handler(new ControllerHandler());
        handler(new FabricHandler());
        handler(new HostHandler());
        handler(new LogicalSwitchHandler());
        handler(new StorageCapabilityHandler());
        handler(new StorageHandler());
        handler(new SwitchHandler());
        handler(new TapeHandler());
        // UnknownDeviceHandler closes the device group; all ten handlers here go into tagToHandler
        // only, so none of them contributes a table or an object type.
        handler(new UnknownDeviceHandler());

        // Attaches the Storage.DynamicAttributes table to Device.class before Device itself is
        // registered further down; this order works because dynamicAttributeTable reads none of
        // the maps filled by registerObject.
        dynamicAttributeTable(Device.class, Storage.DynamicAttributes.class, new ReflectionBasedDynamicAttributeTableFactory<>(StorageDynamicAttributesTable.class));

        // Alias-related handlers registered without any table, so they affect only tag lookup in
        // getOriginObjectHandler.
        handler(new AliasMemberHandler());
        handler(new WwnAliasHandler());
        handler(new WwnRefHandler());

        // Backend LUN handlers are registered for tag lookup only; the backend path object that
        // does have a table is registered later with its own handler.
        handler(new BackendLunHandler());
        handler(new StoragePoolToBackendLunHandler());
        handler(new DiskGroupToBackendLunHandler());

        // Identifier, originator parameter and extended attribute handlers also register only a
        // tag, so they add nothing to the object, table or type maps.
        handler(new IdentifierHandler());
        handler(new OriginatorParameterHandler());
        handler(new ExtendedAttributesHandler());


        // Tag handlers register last among the bare handlers; if either reported a tag already
        // used above, it would replace that earlier entry.
        handler(new TagKeyHandler());
        handler(new TagHandler());

        // Application is the only application entry given an ObjectType, so
        // getClass(ObjectType.APPLICATION) resolves to it while the relation classes below are
        // reachable only by class or key.
        registerObject(ApplicationKey.class, Application.class, ObjectType.APPLICATION, UpdateType.APPLICATION, ApplicationTable.class, new ApplicationChangesGenerator());
        // Each application relation uses the six-argument overload with a changes generator and
        // shares UpdateType.OBJECT_TO_APPLICATION, so all of them are included by
        // getChangesHistoryTables and none gets a handler.
        registerObject(ApplicationToHostKey.class, ApplicationToHost.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToHostTable.class, new ApplicationToHostChangesGenerator());
        registerObject(ApplicationToInternalVolumeKey.class, ApplicationToInternalVolume.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToInternalVolumeTable.class, new ApplicationToInternalVolumeChangesGenerator());
        registerObject(ApplicationToPortKey.class, ApplicationToPort.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToPortTable.class, new ApplicationToPortChangesGenerator());
        registerObject(ApplicationToQtreeKey.class, ApplicationToQtree.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToQtreeTable.class, new ApplicationToQtreeChangesGenerator());
        registerObject(ApplicationToShareKey.class, ApplicationToShare.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToShareTable.class, new ApplicationToShareChangesGenerator());
        registerObject(ApplicationToStorageKey.class, ApplicationToStorage.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToStorageTable.class, new ApplicationToStorageChangesGenerator());
        registerObject(ApplicationToSwitchKey.class, ApplicationToSwitch.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToSwitchTable.class, new ApplicationToSwitchChangesGenerator());
        registerObject(ApplicationToVolumeKey.class, ApplicationToVolume.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToVolumeTable.class, new ApplicationToVolumeChangesGenerator());
        registerObject(ApplicationToVmKey.class, ApplicationToVm.class, null, UpdateType.OBJECT_TO_APPLICATION, ApplicationToVmTable.class, new ApplicationToVmChangesGenerator());
        // Approve has an object type but no update type, so it is absent from
        // getObjectClassToUpdateType while still resolvable through getClass and getObjectType.
        registerObject(ApproveKey.class, Approve.class, ObjectType.APL, null, ApproveTable.class, new ApproveChangesGenerator());
        // A null key class skips keyClassToObjectClass, so Attribute can be reached only through
        // its class, and getHistoryTableByKeyClass has no way to find its table.
        registerObject(null, Attribute.class, null, null, AttributeTable.class, new AttributeChangesGenerator());
        // Uses the seven-argument overload with a null generator, so BackendPath gets a table and
        // a handler but takes no part in getChangesHistoryTables.
        registerObject(BackendPath.BackendPathKey.class, BackendPath.class, null, null, BackendPathTable.class,
                null, new BackendPathHandler());
        // Passing a null handler to the seven-argument overload is allowed because handler()
        // ignores null, so the call behaves like the six-argument form.
        registerObject(ConnectivityKey.class, Connectivity.class, null, null, ConnectivityTable.class, new ConnectivityChangesGenerator(), null);
        // Device gets no ObjectType here, so getClass never returns Device; device object types
        // reach its table only through the isDeviceType fallback in getHistoryTable(Connection,
        // ObjectType, HistoryTableType).
        registerObject(DeviceKey.class, Device.class, null, null, DeviceTable.class, new DeviceChangesGenerator(), null);

        // Device groups carry both an object type and an update type but no changes generator, so
        // they are resolvable by type yet excluded from change-table collection.
        registerObject(DeviceGroup.DeviceGroupKey.class, DeviceGroup.class, ObjectType.DEVICE_GROUP, UpdateType.DEVICE_GROUP, DeviceGroupTable.class, null, new DeviceGroupHandler());
        registerObject(DeviceGroupToVolume.DeviceGroupToVolumeKey.class, DeviceGroupToVolume.class,
                null, UpdateType.DEVICE_GROUP_TO_VOLUME,
                DeviceGroupToVolumeTable.class, null, new DeviceGroupToVolumeHandler());

        // Nine-argument overload: registers Disk with its handler, then attaches one
        // dynamic-attribute table; the generic bounds tie DiskDynamicAttributesTable to
        // Disk.DynamicAttributes at compile time.
        registerObject(DiskKey.class, Disk.class, ObjectType.DISK, UpdateType.DISK, DiskTable.class, new DiskChangesGenerator(), new DiskHandler(), Disk.DynamicAttributes.class, DiskDynamicAttributesTable.class);
        registerObject(DiskGroupKey.class, DiskGroup.class, ObjectType.DISK_GROUP, null, DiskGroupTable.class, null, new DiskGroupHandler(), DiskGroup.CapacityDynamicAttributes.class, DiskGroupCapacityDynamicAttributesTable.class);
        registerObject(DiskGroupToDiskKey.class, DiskGroupToDisk.class, null, null, DiskGroupToDiskTable.class, null, new DiskGroupToDiskHandler());
        registerObject(DiskGroupToStoragePoolKey.class, DiskGroupToStoragePool.class, null, null, DiskGroupToStoragePoolTable.class, null, new DiskGroupToStoragePoolHandler());
        // The policy and its constraint share UpdateType.AUTO_TIER_POLICY but have distinct object
        // types, so they stay separate in getClass and getObjectType.
        registerObject(AutoTierPolicyKey.class, AutoTierPolicy.class, ObjectType.DYNAMIC_TIER_POLICY, UpdateType.AUTO_TIER_POLICY, AutoTierPolicyTable.class, null, new AutoTierPolicyHandler());
        registerObject(AutoTierPolicyConstraintKey.class, AutoTierPolicyConstraint.class, ObjectType.DYNAMIC_TIER_POLICY_CONSTRAINT, UpdateType.AUTO_TIER_POLICY, AutoTierPolicyConstraintTable.class, null, new AutoTierPolicyConstraintHandler());

        // FcLogicalPath is registered under ObjectType.PATH, so getTable(connection,
        // ObjectType.PATH) returns the current variant of FcLogicalPathTable if that table is
        // split, or its only table otherwise.
        registerObject(FcLogicalPathKey.class, FcLogicalPath.class, ObjectType.PATH, UpdateType.FC_PATH, FcLogicalPathTable.class, new FcLogicalPathChangesGenerator());
        registerObject(FcNameServerEntryKey.class, FcNameServerEntry.class, ObjectType.FC_NAME_SERVER_ENTRY, UpdateType.FC_NAME_SERVER_ENTRY, FcNameServerEntryTable.class, null, new FcNameServerEntryHandler());
        registerObject(FileShareKey.class, FileShare.class, ObjectType.FILE_SHARE, UpdateType.FILE_SHARE, FileShareTable.class, null, new FileShareHandler());
        registerObject(FileSystemKey.class, FileSystem.class, ObjectType.FILE_SYSTEM, UpdateType.FILE_SYSTEM, FileSystemTable.class, null, new FileSystemHandler(), FileSystem.DynamicAttributes.class, FileSystemDynamicAttributesTable.class);

        // Global policies pass null for object type, update type and generator, so they contribute
        // only their key, their table factory and their membership in one of the class sets.
        registerObject(GlobalHostPortBalancePolicyKey.class, GlobalHostPortBalancePolicy.class, null, null, GlobalHostPortBalancePolicyTable.class, null);
        registerObject(GlobalStoragePoolCapacityAssurancePolicyKey.class, GlobalStoragePoolCapacityAssurancePolicy.class, null, null, GlobalStoragePoolCapacityAssurancePolicyTable.class, null);
        registerObject(GlobalStoragePoolCapacityPolicyKey.class, GlobalStoragePoolCapacityPolicy.class, null, null, GlobalStoragePoolCapacityPolicyTable.class, null);
        registerObject(GlobalStoragePoolOverCommitPolicyKey.class, GlobalStoragePoolOverCommitPolicy.class, null, null, GlobalStoragePoolOverCommitPolicyTable.class, null);
        registerObject(GlobalStoragePortBalancePolicyKey.class, GlobalStoragePortBalancePolicy.class, null, null, GlobalStoragePortBalancePolicyTable.class, null);
        registerObject(GlobalTapePortBalancePolicyKey.class, GlobalTapePortBalancePolicy.class, null, null, GlobalTapePortBalancePolicyTable.class, null);

        // HvApprove has an update type and a generator but no object type, so it is found by class
        // or key and included in change-table collection.
        registerObject(HvApproveKey.class, HvApprove.class, null, UpdateType.HV_POLICY, HvApproveTable.class, new HvApproveChangesGenerator());
        // Registers HvDataStore with generator, handler and one capacity dynamic-attribute table
        // through the nine-argument overload.
        registerObject(HvDataStore.HvDataStoreKey.class, HvDataStore.class, ObjectType.HV_DATA_STORE, UpdateType.HV_DATA_STORE, HvDataStoreTable.class, new HvDataStoreChangesGenerator(), new HvDataStoreHandler(), HvDataStore.CapacityDynamicAttributes.class, HvDataStoreCapacityDynamicAttributesTable.class);
        registerObject(HvFcLogical.HvFcLogicalKey.class, HvFcLogical.class, null, null, HvFcLogicalTable.class, null);
        registerObject(HvHostToNasShare.HvHostToNasShareKey.class, HvHostToNasShare.class, ObjectType.HV_HOST_TO_NAS_SHARE, null, HvHostToNasShareTable.class, null, new HvHostToNasShareHandler());
        registerObject(HvDataStoreToNasShare.HvDataStoreToNasShareKey.class, HvDataStoreToNasShare.class, ObjectType.HV_DATA_STORE_TO_NAS_SHARE, null, HvDataStoreToNasShareTable.class, null, new HvDataStoreToNasShareHandler());
        registerObject(HvLun.HvLunKey.class, HvLun.class, ObjectType.HV_LUN, null, HvLunTable.class, new HvLunChangesGenerator(), new HvLunHandler());
        registerObject(HvLunToVolume.HvLunToVolumeKey.class, HvLunToVolume.class, null, null, HvLunToVolumeTable.class, null);
        registerObject(HvNasPath.HvNasPathKey.class, HvNasPath.class, null, null, HvNasPathTable.class, null);
        registerObject(HvNasShare.HvNasShareKey.class, HvNasShare.class, ObjectType.HV_NAS_SHARE, null, HvNasShareTable.class, null, new HvNasShareHandler());
        registerObject(HvNasShareToShare.HvNasShareToShareKey.class, HvNasShareToShare.class, null, null, HvNasShareToShareTable.class, null);
        registerObject(HvPath.HvPathKey.class, HvPath.class, ObjectType.HV_PATH, null, HvPathTable.class, new HvPathChangesGenerator(), new HvPathHandler());
        registerObject(HvServer.HvServerKey.class, HvServer.class, ObjectType.HV_SERVER, null, HvServerTable.class, new HvServerChangesGenerator(), new HvServerHandler());
        registerObject(HvViolationKey.class, HvViolation.class, null, UpdateType.VIOLATION, HvViolationTable.class, new HvViolationChangesGenerator());
        registerObject(HvVirtualDisk.HvVirtualDiskKey.class, HvVirtualDisk.class, ObjectType.HV_VIRTUAL_DISK, UpdateType.HV_VIRTUAL_DISK, HvVirtualDiskTable.class, null, new HvVirtualDiskHandler(), HvVirtualDisk.CapacityDynamicAttributes.class, HvVirtualDiskCapacityDynamicAttributesTable.class);
        registerObject(HvVirtualDiskIdentifier.HvVirtualDiskIdentifierKey.class, HvVirtualDiskIdentifier.class, ObjectType.HV_VIRTUAL_DISK_IDENTIFIER, null, HvVirtualDiskIdentifierTable.class, null);
        registerObject(HvVirtualMachine.HvVirtualMachineKey.class, HvVirtualMachine.class, ObjectType.HV_VIRTUAL_MACHINE, UpdateType.HV_VIRTUAL_MACHINE, HvVirtualMachineTable.class, new HvVirtualMachineChangesGenerator(), new HvVirtualMachineHandler(), HvVirtualMachine.CapacityDynamicAttributes.class, HvVirtualMachineCapacityDynamicAttributesTable.class);
        registerObject(HvVirtualMachineToDisk.HvVirtualMachineToDiskKey.class, HvVirtualMachineToDisk.class, ObjectType.HV_VIRTUAL_MACHINE_TO_DISK, null, HvVirtualMachineToDiskTable.class, new HvVirtualMachineToDiskChangesGenerator(), new HvVirtualMachineToDiskHandler());

        // Eleven-argument overload: InternalVolume gets two dynamic-attribute tables, added in the
        // order given, so by-origin lookup returns the DynamicAttributes table before the
        // CapacityDynamicAttributes table.
        registerObject(InternalVolumeKey.class, InternalVolume.class, ObjectType.INTERNAL_VOLUME, UpdateType.INTERNAL_VOLUME, InternalVolumeTable.class, new InternalVolumeChangesGenerator(), new InternalVolumeHandler(), InternalVolume.DynamicAttributes.class, InternalVolumeDynamicAttributesTable.class, InternalVolume.CapacityDynamicAttributes.class, InternalVolumeCapacityDynamicAttributesTable.class);
        registerObject(InternalVolumeReplicaKey.class, InternalVolumeReplica.class, null, null, InternalVolumeReplicaTable.class, null);
        registerObject(InternalVolumeStorageSynchronizationKey.class, InternalVolumeStorageSynchronization.class, ObjectType.INTERNAL_VOLUME_STORAGE_SYNCHRONIZATION, null, InternalVolumeStorageSynchronizationTable.class, null, new InternalVolumeStorageSynchronizationHandler());
        registerObject(InternalVolumeIdentifier.IdentifierKey.class, InternalVolumeIdentifier.class, ObjectType.INTERNAL_VOLUME_IDENTIFIER, null, InternalVolumeIdentifierTable.class, null);

        // Iscsi global policies have update types but no object types and no generators; they are
        // reachable by class, key and update type only.
        registerObject(IscsiCapacityGlobalPolicyKey.class, IscsiCapacityGlobalPolicy.class, null, UpdateType.ISCSI_CAPACITY_GLOBAL_POLICY, IscsiCapacityGlobalPolicyTable.class, null);
        registerObject(IscsiHostPolicyKey.class, IscsiHostPolicy.class, null, UpdateType.ISCSI_HOST_POLICY, IscsiHostPolicyTable.class, new IscsiHostPolicyChangesGenerator());
        registerObject(IscsiLogicalPathKey.class, IscsiLogicalPath.class, null, UpdateType.ISCSI_PATH, IscsiLogicalPathTable.class, new IscsiLogicalPathChangesGenerator());
        registerObject(IscsiNetworkPortal.IscsiNetworkPortalKey.class, IscsiNetworkPortal.class, ObjectType.ISCSI_NETWORK_PORTAL, UpdateType.ISCSI_NETWORK_PORTAL, IscsiNetworkPortalTable.class, new IscsiNetworkPortalChangesGenerator(), new IscsiNetworkPortalHandler());
        registerObject(IscsiNetworkPortalGroup.IscsiNetworkPortalGroupKey.class, IscsiNetworkPortalGroup.class, ObjectType.ISCSI_NETWORK_PORTAL_GROUP, UpdateType.ISCSI_NETWORK_PORTAL_GROUP, IscsiNetworkPortalGroupTable.class, null, new IscsiNetworkPortalGroupHandler());
        registerObject(IscsiNode.IscsiNodeKey.class, IscsiNode.class, ObjectType.ISCSI_NODE, UpdateType.ISCSI_NODE, IscsiNodeTable.class, new IscsiNodeChangesGenerator(), new IscsiNodeHandler());
        registerObject(IscsiNodeToNetworkPortalGroup.IscsiNodeToNetworkPortalGroupKey.class, IscsiNodeToNetworkPortalGroup.class, ObjectType.ISCSI_NODE_TO_PORTAL_GROUP, null, IscsiNodeToPortalGroupTable.class, null, new IscsiNodeToNetworkPortalGroupHandler());
        registerObject(IscsiPathPolicyKey.class, IscsiPathPolicy.class, null, UpdateType.ISCSI_PATH_POLICY, IscsiPathPolicyTable.class, new IscsiPathPolicyChangesGenerator());
        registerObject(IscsiSession.IscsiSessionKey.class, IscsiSession.class, ObjectType.ISCSI_SESSION, UpdateType.ISCSI_SESSION, IscsiSessionTable.class, new IscsiSessionChangesGenerator(), new IscsiSessionHandler(), IscsiSession.DynamicAttributes.class, IscsiSessionDynamicAttributesTable.class);
        registerObject(IscsiSecurityInfo.IscsiSecurityInfoKey.class, IscsiSecurityInfo.class, null, UpdateType.ISCSI_SECURITY_INFO, IscsiSecurityInfoTable.class, new IscsiSecurityInfoChangesGenerator(), new IscsiSecurityInfoHandler());
        registerObject(IscsiStorageGlobalPolicyKey.class, IscsiStorageGlobalPolicy.class, null, UpdateType.ISCSI_STORAGE_GLOBAL_POLICY, IscsiStorageGlobalPolicyTable.class, null);
        registerObject(IscsiVolumeTypesGlobalPolicyKey.class, IscsiVolumeTypesGlobalPolicy.class, null, UpdateType.ISCSI_VOLUME_TYPES_GLOBAL_POLICY, IscsiVolumeTypesGlobalPolicyTable.class, null);
        registerObject(GenericLogicalPathKey.class, GenericLogicalPath.class, null, UpdateType.GENERIC_PATH, GenericLogicalPathTable.class, new GenericLogicalPathChangeGenerator());

        // The IVR physical fabric has a handler and object type but no update type, unlike the
        // zone, member and zone set entries that follow.
        registerObject(IVRPhysicalFabricKey.class, IVRPhysicalFabric.class, ObjectType.IVR_PHYSICAL_FABRIC, null, IVRPhysicalFabricTable.class, null, new IvrPhysicalFabricHandler());
        registerObject(IVRZoneKey.class, IVRZone.class, ObjectType.IVR_ZONE, UpdateType.IVR_ZONE, IVRZoneTable.class, new IVRZoneChangesGenerator(), new IvrZoneHandler());
        registerObject(IVRZoneMemberKey.class, IVRZoneMember.class, ObjectType.IVR_ZONE_MEMBER, UpdateType.IVR_ZONE_MEMBER, IVRZoneMemberTable.class, new IVRZoneMemberChangesGenerator(), new IvrZoneMemberHandler());
        registerObject(IVRZoneSetKey.class, IVRZoneSet.class, ObjectType.IVR_ZONE_SET, UpdateType.IVR_ZONE_SET, IVRZoneSetTable.class, null, new IvrZoneSetHandler());

        // Leaf-level policies mirror the global ones above: key and table only, with no type,
        // generator or handler.
        registerObject(LeafHostPortBalancePolicyKey.class, LeafHostPortBalancePolicy.class, null, null, LeafHostPortBalancePolicyTable.class, null);
        registerObject(LeafStoragePoolCapacityAssurancePolicyKey.class, LeafStoragePoolCapacityAssurancePolicy.class, null, null, LeafStoragePoolCapacityAssurancePolicyTable.class, null);
        registerObject(LeafStoragePoolCapacityPolicyKey.class, LeafStoragePoolCapacityPolicy.class, null, null, LeafStoragePoolCapacityPolicyTable.class, null);
        registerObject(LeafStoragePoolOverCommitPolicyKey.class, LeafStoragePoolOverCommitPolicy.class, null, null, LeafStoragePoolOverCommitPolicyTable.class, null);
        registerObject(LeafStoragePortBalancePolicyKey.class, LeafStoragePortBalancePolicy.class, null, null, LeafStoragePortBalancePolicyTable.class, null);
        registerObject(LeafTapePortBalancePolicyKey.class, LeafTapePortBalancePolicy.class, null, null, LeafTapePortBalancePolicyTable.class, null);

        // NasPath uses the nested key class, an update type and a generator, so it appears among
        // change tables while getClass cannot reach it.
        registerObject(NasPath.NasPathKey.class, NasPath.class, null, UpdateType.NAS_PATH, NasPathTable.class, new NasPathChangeGenerator());
        registerObject(NetworkPipeKey.class, NetworkPipe.class, ObjectType.NETWORK_PIPE, null, NetworkPipeTable.class, new NetworkPipeChangesGenerator(), new NetworkPipeHandler());
        registerObject(NetworkPipePortWwnKey.class, NetworkPipePortWwn.class, ObjectType.NETWORK_PIPE_PORT_WWN, null, NetworkPipePortWwnTable.class,
                new NetworkPipePortWwnChangesGenerator(), new NetworkPipePortWwnHandler());

        registerObject(OriginatorInfoKey.class, OriginatorInfo.class, null, null, OriginatorInfoTable.class, null, new OriginatorInfoHandler());
        registerObject(PhysicalPath.PhysicalPathKey.class, PhysicalPath.class, null, null, PhysicalPathTable.class, null);
        // Port carries every kind of registration: key, object type, update type, table,
        // generator, handler and one dynamic-attribute table.
        registerObject(PortKey.class, Port.class, ObjectType.PORT, UpdateType.PORT, PortTable.class, new PortChangesGenerator(), new PortHandler(), Port.DynamicAttributes.class, PortDynamicAttributesTable.class);
        registerObject(ProtocolEndPointKey.class, ProtocolEndPoint.class, ObjectType.PROTOCOL_END_POINT, null, ProtocolEndPointTable.class, new ProtocolEndPointChangesGenerator(), new ProtocolEndPointHandler());
        registerObject(ProtocolEndPointRefKey.class, ProtocolEndPointRef.class, ObjectType.PROTOCOL_END_POINT_REF, null, ProtocolEndPointRefTable.class, new ProtocolEndPointRefChangesGenerator(), new ProtocolEndPointRefHandler());
        // Qtree attaches only a capacity dynamic-attribute table; its generator makes QtreeTable
        // part of getChangesHistoryTables.
        registerObject(QtreeKey.class, Qtree.class, ObjectType.QTREE, UpdateType.QTREE, QtreeTable.class, new QtreeChangesGenerator(), new QtreeHandler(), Qtree.CapacityDynamicAttributes.class, QtreeCapacityDynamicAttributesTable.class);
        registerObject(QtreeReplicaKey.class, QtreeReplica.class, null, null, QtreeReplicaTable.class, null);
        registerObject(QtreeStorageSynchronizationKey.class, QtreeStorageSynchronization.class, ObjectType.QTREE_STORAGE_SYNCHRONIZATION, null, QtreeStorageSynchronizationTable.class, null, new QtreeStorageSynchronizationHandler());
        registerObject(QuotaKey.class, Quota.class, ObjectType.QUOTA, UpdateType.QUOTA, QuotaTable.class, new NasQuotaChangesGenerator(), new QuotaHandler(), Quota.CapacityDynamicAttributes.class, QuotaCapacityDynamicAttributesTable.class);

        registerObject(ShareKey.class, Share.class, ObjectType.SHARE, UpdateType.SHARE, ShareTable.class, null, new ShareHandler());
        // ShareInitiator is paired with NasShareChangesGenerator, while Share above has no
        // generator, so only ShareInitiator's table is collected for changes in this area.
        registerObject(ShareInitiator.ShareInitiatorKey.class, ShareInitiator.class, ObjectType.SHARE_INITIATOR, UpdateType.SHARE_INITIATOR, ShareInitiatorTable.class, new NasShareChangesGenerator(), new ShareInitiatorHandler());

        // StorageEfficiency uses the nine-argument overload with no object or update type, so its
        // dynamic-attribute table is reachable by class while the object itself has no ObjectType.
        registerObject(StorageEfficiency.Key.class, StorageEfficiency.class, null, null, StorageEfficiencyTable.class, null, new StorageEfficiencyHandler(), StorageEfficiency.DynamicAttributes.class, StorageEfficiencyDynamicAttributesTable.class);
        // This passes a second StorageCapabilityHandler instance to handler(); if both instances
        // report the same tag, this one replaces the one registered at the start of the
        // constructor.
        registerObject(StorageCapability.Key.class, StorageCapability.class, null, null, StorageCapabilityTable.class, null, new StorageCapabilityHandler());

        registerObject(StorageLevelStoragePoolCapacityAssurancePolicyKey.class, StorageLevelStoragePoolCapacityAssurancePolicy.class, null, null, StorageLevelStoragePoolCapacityAssurancePolicyTable.class, null);
        registerObject(StorageLevelStoragePoolCapacityPolicyKey.class, StorageLevelStoragePoolCapacityPolicy.class, null, null, StorageLevelStoragePoolCapacityPolicyTable.class, null);
        registerObject(StorageLevelStoragePoolOverCommitPolicyKey.class, StorageLevelStoragePoolOverCommitPolicy.class, null, null, StorageLevelStoragePoolOverCommitPolicyTable.class, null);

        /** Storage Node Manager Tables**/

        registerObject(StorageNodeKey.class, StorageNode.class, ObjectType.STORAGE_NODE, UpdateType.STORAGE_NODE, StorageNodeTable.class,
                new StorageNodeChangesGenerator(), new StorageNodeHandler());
        // Every StorageNode relation shares UpdateType.STORAGE_NODE with the node itself but has
        // its own object type, generator and handler.
        registerObject(StorageNodeToInternalVolumeKey.class, StorageNodeToInternalVolume.class,
                ObjectType.STORAGE_NODE_TO_INTERNAL_VOLUME, UpdateType.STORAGE_NODE, StorageNodeToInternalVolumeTable.class,
                new StorageNodeToInternalVolumeChangeGenerator(), new StorageNodeToInternalVolumeHandler());
        registerObject(StorageNodeToPortKey.class, StorageNodeToPort.class, ObjectType.STORAGE_NODE_TO_PORT, UpdateType.STORAGE_NODE,
                StorageNodeToPortTable.class, new StorageNodeToPortChangeGenerator(),
                new StorageNodeToPortHandler());
        registerObject(StorageNodeToStoragePoolKey.class, StorageNodeToStoragePool.class,
                ObjectType.STORAGE_NODE_TO_STORAGE_POOL, UpdateType.STORAGE_NODE, StorageNodeToStoragePoolTable.class,
                new StorageNodeToStoragePoolChangeGenerator(), new StorageNodeToStoragePoolHandler());
        registerObject(StorageNodeToVolumeKey.class, StorageNodeToVolume.class, ObjectType.STORAGE_NODE_TO_VOLUME, UpdateType.STORAGE_NODE,
                StorageNodeToVolumeTable.class, new StorageNodeToVolumeChangeGenerator(),
                new StorageNodeToVolumeHandler());

        /** Virtual Storage Manager**/
        registerObject(StorageVirtualMachineKey.class, StorageVirtualMachine.class, ObjectType.STORAGE_VIRTUAL_MACHINE, UpdateType.STORAGE_VIRTUAL_MACHINE, StorageVirtualMachineTable.class, null, new StorageVirtualMachineHandler(), StorageVirtualMachine.CapacityDynamicAttributes.class, StorageVirtualMachineCapacityDynamicAttributesTable.class);
        // Storage virtual machine relations share UpdateType.STORAGE_VIRTUAL_MACHINE and have no
        // generators, so they never appear in getChangesHistoryTables.
        registerObject(StorageVirtualMachineToInternalVolumeKey.class, StorageVirtualMachineToInternalVolume.class, ObjectType.STORAGE_VIRTUAL_MACHINE_TO_INTERNAL_VOLUME, UpdateType.STORAGE_VIRTUAL_MACHINE, StorageVirtualMachineToInternalVolumeTable.class, null, new StorageVirtualMachineToInternalVolumeHandler());
        registerObject(StorageVirtualMachineToStoragePoolKey.class, StorageVirtualMachineToStoragePool.class, ObjectType.STORAGE_VIRTUAL_MACHINE_TO_STORAGE_POOL, UpdateType.STORAGE_VIRTUAL_MACHINE, StorageVirtualMachineToStoragePoolTable.class, null, new StorageVirtualMachineToStoragePoolHandler());
        registerObject(StorageVirtualMachineToVolumeKey.class, StorageVirtualMachineToVolume.class, ObjectType.STORAGE_VIRTUAL_MACHINE_TO_VOLUME, UpdateType.STORAGE_VIRTUAL_MACHINE, StorageVirtualMachineToVolumeTable.class, null, new StorageVirtualMachineToVolumeHandler());

        /** Storage Pool Manager Tables**/

        registerObject(StoragePoolKey.class, StoragePool.class, ObjectType.STORAGE_POOL, UpdateType.STORAGE_POOL, StoragePoolTable.class,
                new StoragePoolChangesGenerator(), new StoragePoolHandler(), StoragePool.CapacityDynamicAttributes.class, StoragePoolCapacityDynamicAttributesTable.class, StoragePool.DynamicAttributes.class, StoragePoolDynamicAttributesTable.class);
        // StoragePoolToDisk has an update type but no object type, so getClass cannot reach it
        // despite its handler.
        registerObject(StoragePoolToDiskKey.class, StoragePoolToDisk.class, null, UpdateType.STORAGE_POOL_TO_DISK, StoragePoolToDiskTable.class, null, new StoragePoolToDiskHandler());

        // The overcommit violation is table-only: no object type, update type, generator or
        // handler.
        registerObject(StoragePoolOverCommitViolationKey.class, StoragePoolOverCommitViolation.class, null, null, StoragePoolOverCommitViolationTable.class, null);

        /** Path Manager Tables**/
        registerObject(ViolationKey.class, Violation.class, ObjectType.VIOLATION, UpdateType.VIOLATION, ViolationTable.class, new ViolationChangesGenerator());

        /** Backend Virtualization Tables**/
        registerObject(VirtualDiskToBackendVolume.VirtualDiskToBackendVolumeKey.class, VirtualDiskToBackendVolume.class, null, null, VirtualDiskToBackendVolumeTable.class, null);

        /** Volume Manager Tables**/
        registerObject(VolumeKey.class, Volume.class, ObjectType.VOLUME, UpdateType.VOLUME, VolumeTable.class, new VolumeChangesGenerator(), new VolumeHandler(), Volume.DynamicAttributes.class, VolumeDynamicAttributesTable.class, Volume.CapacityDynamicAttributes.class, VolumeCapacityDynamicAttributesTable.class);
        // VolumeMap and VolumeMask each carry their own object type, update type, generator and
        // handler.
        registerObject(VolumeMapKey.class, VolumeMap.class, ObjectType.VOLUME_MAP, UpdateType.VOLUME_MAP, VolumeMapTable.class, new VolumeMapChangesGenerator(), new VolumeMapHandler());
        registerObject(VolumeMaskKey.class, VolumeMask.class, ObjectType.VOLUME_MASK, UpdateType.VOLUME_MASK, VolumeMaskTable.class, new VolumeMaskChangesGenerator(), new VolumeMaskHandler());
        registerObject(VolumeMemberKey.class, VolumeMember.class, ObjectType.VOLUME_MEMBER, UpdateType.VOLUME_MEMBER, VolumeMemberTable.class, null, new VolumeMemberHandler(), VolumeMember.CapacityDynamicAttributes.class, VolumeMemberCapacityDynamicAttributesTable.class);
        registerObject(VolumeIdentifier.VolumeIdentifierKey.class, VolumeIdentifier.class, ObjectType.VOLUME_IDENTIFIER, null, VolumeIdentifierTable.class, null);
        // VolumeReplica has a generator and update type but no object type or handler, so it
        // appears in change tables yet is reachable only by class or key.
        registerObject(VolumeReplicaKey.class, VolumeReplica.class, null, UpdateType.VOLUME_REPLICATION, VolumeReplicaTable.class, new VolumeReplicaChangesGenerator());
        // VolumeStorageSynchronization has no update type but does carry a generator, a handler
        // and one dynamic-attribute table.
        registerObject(VolumeStorageSynchronizationKey.class, VolumeStorageSynchronization.class, ObjectType.VOLUME_STORAGE_SYNCHRONIZATION, null, VolumeStorageSynchronizationTable.class, new VolumeStorageSynchronizationChangesGenerator(), new VolumeStorageSynchronizationHandler(), VolumeStorageSynchronization.DynamicAttributes.class, VolumeStorageSynchronizationDynamicAttributesTable.class);

        /** Host aliases **/
        registerObject(WwnAlias.WwnAliasKey.class, WwnAlias.class, ObjectType.WWN_ALIAS, UpdateType.WWN_ALIAS, WwnAliasTable.class, null, new HostAliasHandler());

        /** Zoning Tables**/
        registerObject(ZoneKey.class, Zone.class, ObjectType.ZONE, UpdateType.ZONE, ZoneTable.class, new ZoneChangesGenerator(), new ZoneHandler());
        // ZoneCapabilities is mapped to UpdateType.ZONE_SET, shared with nothing else registered
        // here, while its object type is ZONING_CAPABILITIES.
        registerObject(ZoneCapabilitiesKey.class, ZoneCapabilities.class, ObjectType.ZONING_CAPABILITIES, UpdateType.ZONE_SET, ZoneCapabilitiesTable.class, null, new ZoneCapabilitiesHandler());
        registerObject(ZoneMemberKey.class, ZoneMember.class, ObjectType.ZONE_MEMBER, UpdateType.ZONE_MEMBER, ZoneMemberTable.class, new ZoneMemberChangesGenerator(), new ZoneMemberHandler());

        // Blocked-host, blocked-generic and high-fan-out policies and violations are table-only
        // registrations, like the other policy entries.
        registerObject(GlobalBlockedHostPolicyKey.class, GlobalBlockedHostPolicy.class, null, null, GlobalBlockedHostPolicyTable.class, null);
        registerObject(BlockedHostViolationKey.class, BlockedHostViolation.class, null, null, BlockedHostViolationTable.class, null);
        registerObject(GlobalBlockedGenericPolicyKey.class, GlobalBlockedGenericPolicy.class, null, null, GlobalBlockedGenericPolicyTable.class, null);
        registerObject(BlockedGenericViolationKey.class, BlockedGenericViolation.class, null, null, BlockedGenericViolationTable.class, null);
        registerObject(GlobalHighFanOutPolicyKey.class, GlobalHighFanOutPolicy.class, null, null, GlobalHighFanOutPolicyTable.class, null);
        registerObject(StorageHighFanOutPolicyKey.class, StorageHighFanOutPolicy.class, null, null, StorageHighFanOutPolicyTable.class, null);
        registerObject(HighFanOutViolationKey.class, HighFanOutViolation.class, null, null, HighFanOutViolationTable.class, null);

        // FsHost attaches FsHostDynamicAttributesTable as its single dynamic-attribute table,
        // alongside its handler and object type.
        registerObject(FsHost.FsHostKey.class, FsHost.class, ObjectType.FSHOST, null, FsHostTable.class, null, new FsHostHandler(), FsHost.DynamicAttributes.class, FsHostDynamicAttributesTable.class);
        registerObject(ComputeResource.ComputeResourceKey.class, ComputeResource.class, null, null, ComputeResourceTable.class, null);
        registerObject(FsStorageResourceReference.FsStorageResourceReferenceKey.class, FsStorageResourceReference.class, ObjectType.FS_STORAGE_RESOURCE_REFERENCE, null, FsStorageResourceReferenceTable.class, null, new FsStorageResourceReferenceHandler());
        registerObject(FsStorageResourceReferenceRef.FsStorageResourceReferenceRefKey.class, FsStorageResourceReferenceRef.class, ObjectType.FS_STORAGE_RESOURCE_REFERENCE_REF, null, FsStorageResourceReferenceRefTable.class, null, new FsStorageResourceReferenceRefHandler());

        // File-system relation objects are table-only; they have no key-free access path beyond
        // their nested key classes.
        registerObject(FileSystemToVolume.FileSystemToVolumeKey.class, FileSystemToVolume.class, null, null, FileSystemToVolumeTable.class, null);
        registerObject(FileSystemToVirtualDisk.FileSystemToVirtualDiskKey.class, FileSystemToVirtualDisk.class, null, null, FileSystemToVirtualDiskTable.class, null);
        registerObject(FileSystemToShare.FileSystemToShareKey.class, FileSystemToShare.class, null, null, FileSystemToShareTable.class, null);

        // it is used to figure out whether or not a class is mapped from more than one object type.
        Map<Class<?>, Boolean> ambiguousClasses = new HashMap<>();
        // For a class mapped from types A and B, the first merge stores false and the second runs
        // the remapping function, turning the value to true; a class seen once keeps false.
        for (Class<?> c : objectTypeToObjectClass.values()) {
            ambiguousClasses.merge(c, false, (v1, v2) -> true); // set value to true if the class is seen again.
        }
        // Guava's ImmutableMap.Builder throws on a duplicate key at build time, so putting an
        // ambiguous class twice would fail construction; skipping such classes avoids that and
        // makes getObjectType return null for them.
        ImmutableMap.Builder<Class<? extends HistoryObject>, ObjectType> mapBuilder = new ImmutableMap.Builder<>();
        for (Map.Entry<ObjectType, Class<? extends HistoryObject>> entry : objectTypeToObjectClass.entrySet()) {
            if (!ambiguousClasses.get(entry.getValue())) { // don't include ambiguous class
                mapBuilder.put(entry.getValue(), entry.getKey());
            }
        }
        // After this, getObjectType and getClass are not exact inverses: getClass uses the full
        // EnumMap, getObjectType the filtered one.
        objectClassToObjectType = mapBuilder.build();
    }

    /**
     * The result comes from the tag map alone, keyed by the schema's name, a dot, then the element
     * tag; an unmatched key yields null. The returned handler is typed by the caller's T through
     * an unchecked conversion, so the caller must pass the class matching that tag.
     */
    public <T extends OriginObject> OriginObjectHandler<T> getOriginObjectHandler(Schema schema, String elementTagName, Class<T> clss) {
        return tagToHandler.get(schema.name() + "." + elementTagName);
    }

    /**
     * Read-only view over the origin class set; since registration ends in the constructor, the
     * view's contents do not change afterward, and its iteration order is the HashSet's.
     */
    public Set<Class<? extends OriginObject>> getOriginObjects() {
        return Collections.unmodifiableSet(originObjectClasses);
    }

    /**
     * Read-only view of registered classes that are not OriginObject subtypes, in HashSet order.
     */
    public Set<Class<? extends HistoryObject>> getHistoryObjects() {
        return Collections.unmodifiableSet(historyObjectClasses);
    }

    /**
     * Returns a read-only view of every class whose table factory was found to be split at
     * registration.
     */
    @Deprecated
    public Set<Class<? extends HistoryObject>> getSplitTables() {
        return Collections.unmodifiableSet(splitTables);
    }

    /**
     * Membership test against the same set; true exactly when the class's table class has a public
     * (Connection, HistoryTableType) constructor.
     */
    public boolean isSplitTable(Class<? extends HistoryObject> hoClass) {
        return splitTables.contains(hoClass);
    }

    /**
     * An unregistered key class yields a null object class, which getHistoryTable then reports
     * with an IllegalArgumentException naming class [null].
     */
    public <T extends HistoryObject, K extends Key<T>> HistoryTable<T> getHistoryTableByKeyClass(Connection connection, Class<K> keyClass) {
        @SuppressWarnings("unchecked")
        Class<T> hoClass = (Class<T>) keyClassToObjectClass.get(keyClass);
        return getHistoryTable(connection, hoClass);
    }

    /**
     * Defaults to HistoryTableType.HISTORY; for a non-split table the type is ignored and the
     * single table is returned.
     */
    public <T extends HistoryObject> HistoryTable<T> getHistoryTable(Connection connection, Class<T> hoClass) {
        return getHistoryTable(connection, hoClass, HistoryTableType.HISTORY);
    }

    /**
     * Throws for an unknown class instead of returning null, unlike the ObjectType-based overload
     * below.
     */
    @SuppressWarnings("unchecked")
    public <T extends HistoryObject> HistoryTable<T> getHistoryTable(Connection connection, Class<T> hoClass,
            HistoryTableType type) {
        HistoryTableFactory<T> tableFactory = (HistoryTableFactory<T>) objectClassToTableFactory.get(hoClass);
        // Only a class never passed to registerObject reaches this branch, since every
        // registration stores a factory.
        if (tableFactory == null) {
            throw new IllegalArgumentException("Failed to create table for history object class [" + hoClass +
                    "], reason: unknown history object class.");
        }
        // Split factories get the requested type passed to the two-argument constructor; non-split
        // factories ignore it.
        if (tableFactory.isSplit()) {
            return tableFactory.getTable(connection, type);
        } else {
            return tableFactory.getTable(connection);
        }
    }

    /**
     * Resolves a table by object type; for example a device object type with no class of its own
     * resolves to Device's table, while an unknown non-device type returns null.
     */
    public HistoryTable<? extends HistoryObject> getHistoryTable(Connection connection, ObjectType objectType, HistoryTableType tableType) {
        Class<? extends HistoryObject> hoClass = objectTypeToObjectClass.get(objectType);

        HistoryTableFactory<? extends HistoryObject> tableFactory;
        // The Device fallback applies only when no class is registered for the type, so a type
        // mapped to its own class never reaches Device's table.
        if (hoClass == null && ObjectType.isDeviceType(objectType)) {
            tableFactory = objectClassToTableFactory.get(Device.class);
        } else {
            tableFactory = objectClassToTableFactory.get(hoClass);
        }
        // A null hoClass looks up a null key in the HashMap and gets null, because no factory is
        // ever stored under null; the caller then receives null rather than an exception.
        if (tableFactory == null) {
            return null;
        }
        if (tableFactory.isSplit()) {
            return tableFactory.getTable(connection, tableType);
        } else {
            return tableFactory.getTable(connection);
        }
    }

    /**
     * Exposes the generator map as a read-only view; callers cannot add or remove generators.
     */
    public Map<Class<? extends HistoryObject>, ChangesGenerator<? extends HistoryObject>> getObjectToChangesGenerater() {
        return Collections.unmodifiableMap(objectClassToChangesGenerator);
    }

    /**
     * Presized to the generator count; each class with a generator contributes exactly one table,
     * the HISTORY variant when split, otherwise its only table.
     */
    public List<? extends HistoryTable<? extends HistoryObject>> getChangesHistoryTables(Connection connection) {

        List<HistoryTable<? extends HistoryObject>> historyTables = new ArrayList<>(objectClassToChangesGenerator.size());
        for (Map.Entry<Class<? extends HistoryObject>, ChangesGenerator<? extends HistoryObject>> entry : objectClassToChangesGenerator.entrySet()) {
            Class<? extends HistoryObject> hoClass = entry.getKey();
            HistoryTableFactory<? extends HistoryObject> tableFactory = objectClassToTableFactory.get(hoClass);
            // A class with a generator but no factory would be skipped, keeping the result to
            // tables that could be built.
            if (tableFactory != null) {
                if (tableFactory.isSplit()) {
                    HistoryTable<? extends HistoryObject> historyTable = tableFactory.getTable(connection, HistoryTableType.HISTORY);
                    historyTables.add(historyTable);
                } else {
                    HistoryTable<? extends HistoryObject> historyTable = tableFactory.getTable(connection);
                    historyTables.add(historyTable);
                }
            }
        }
        return historyTables;
    }

    /**
     * Delegates to the ObjectType overload with CURRENT, so it shares that method's device
     * fallback and returns null for unknown types.
     */
    public Table<? extends HistoryObject> getTable(Connection connection, ObjectType objectType) {
        return getHistoryTable(connection, objectType, HistoryTableType.CURRENT);
    }

    /**
     * Returns null for classes registered without an object type and for classes mapped from more
     * than one object type.
     */
    public ObjectType getObjectType(Class<? extends HistoryObject> objectClass) {
        return objectClassToObjectType.get(objectClass);
    }

    /**
     * Passes getObjectType's result straight to ObjectType.hasGuidKeys, so a class without a
     * single object type hands it null.
     */
    public boolean hasGuidKeys(Class<? extends HistoryObject> objectClass) {
        return ObjectType.hasGuidKeys(getObjectType(objectClass));
    }

    /**
     * Reads the unfiltered EnumMap, so it answers even for a class that getObjectType would report
     * as null; device types without their own class return null here.
     */
    public Class<? extends HistoryObject> getClass(ObjectType objectType) {
        return objectTypeToObjectClass.get(objectType);
    }

    /**
     * Each table is cast to OriginTable, so a table class registered for an origin object must be
     * an OriginTable subtype or the cast throws ClassCastException.
     */
    public List<OriginTable<? extends OriginObject>> getAllOriginTables(Connection connection) {
        List<OriginTable<? extends OriginObject>> originTables = new ArrayList<>();
        for (Class<? extends OriginObject> o : originObjectClasses) {
            HistoryTableFactory<? extends HistoryObject> tableFactory = objectClassToTableFactory.get(o);
            if (tableFactory != null) {
                // A split origin table yields three objects, CURRENT, HISTORY and ORIGINATOR, each
                // built by a separate reflective construction; a non-split one yields a single
                // table.
                if (tableFactory.isSplit()) {
                    originTables.add((OriginTable<? extends OriginObject>) tableFactory
                        .getTable(connection, HistoryTableType.CURRENT));
                    originTables.add((OriginTable<? extends OriginObject>) tableFactory
                        .getTable(connection, HistoryTableType.HISTORY));
                    originTables.add((OriginTable<? extends OriginObject>) tableFactory
                        .getTable(connection, HistoryTableType.ORIGINATOR));
                } else {
                    originTables.add((OriginTable<? extends OriginObject>) tableFactory.getTable(connection));
                }
            }
        }
        return originTables;
    }

    /**
     * Covers only non-origin history classes; split ones yield CURRENT and HISTORY variants but no
     * ORIGINATOR variant.
     */
    public Collection<HistoryTable<? extends HistoryObject>> getAllHistoryTables(Connection connection) {
        Collection<HistoryTable<? extends HistoryObject>> historyTables = new ArrayList<>();
        for (Class<? extends HistoryObject> o : historyObjectClasses) {
            HistoryTableFactory<? extends HistoryObject> tableFactory = objectClassToTableFactory.get(o);
            if (tableFactory != null) {
                // The HISTORY variant is added after CURRENT, so split classes contribute adjacent
                // pairs in that order.
                if (tableFactory.isSplit()) {
                    historyTables.add((HistoryTable<? extends HistoryObject>) tableFactory
                        .getTable(connection, HistoryTableType.CURRENT));
                    historyTables.add((HistoryTable<? extends HistoryObject>) tableFactory
                        .getTable(connection, HistoryTableType.HISTORY));
                } else {
                    historyTables.add((HistoryTable<? extends HistoryObject>) tableFactory.getTable(connection));
                }
            }
        }
        return historyTables;
    }

    /**
     * The factory lookup has no null check, so the dynamic-attribute class must have been
     * registered; an unknown class leads to a NullPointerException on the getTable call.
     */
    @SuppressWarnings("resource")
    public <D extends AbstractDynamicAttributes> AbstractDynamicAttributesTable<D> getDynamicAttributesTable(Connection connection, Class<D> dynamicAttributesClassName, HistoryTableType historyTableType) {
        DynamicAttributeTableFactory<D> factory = (DynamicAttributeTableFactory<D>) daClassToDaTableFactory.get(dynamicAttributesClassName);
        return factory.getTable(connection, historyTableType);
    }

    /**
     * Same lookup as above without a typed result; it shares the requirement that daClass was
     * registered.
     */
    @SuppressWarnings("resource")
    public AbstractDynamicAttributesTable<? extends AbstractDynamicAttributes> getAbstractDynamicAttributesTable(Connection connection, Class<? extends AbstractDynamicAttributes> daClass, HistoryTableType historyTableType) {
        return daClassToDaTableFactory.get(daClass).getTable(connection, historyTableType);
    }

    /**
     * Builds one table per registered dynamic-attribute class for the given type, presized to the
     * factory count; order follows the HashMap's values.
     */
    @SuppressWarnings("resource")
    public Collection<AbstractDynamicAttributesTable<? extends AbstractDynamicAttributes>> getDynamicAttributesTables(Connection connection, HistoryTableType historyTableType) {
        List<AbstractDynamicAttributesTable<? extends AbstractDynamicAttributes>> daTables = new ArrayList<>(daClassToDaTableFactory.size());
        for (DynamicAttributeTableFactory<? extends AbstractDynamicAttributes> tableFactory : daClassToDaTableFactory.values()) {
            daTables.add(tableFactory.getTable(connection, historyTableType));
        }
        return daTables;
    }

    /**
     * Returns the tables in the order their factories were registered for the class, so
     * StoragePool yields its capacity table before its other dynamic-attribute table.
     */
    @SuppressWarnings("resource")
    public List<AbstractDynamicAttributesTable<AbstractDynamicAttributes>> getDynamicAttributeTablesByOriginObject(Connection connection, Class<OriginObject> ooClass, HistoryTableType historyTableType) {
        ArrayList<AbstractDynamicAttributesTable<AbstractDynamicAttributes>> tables = new ArrayList<>();

        List<DynamicAttributeTableFactory<? extends AbstractDynamicAttributes>> factories = ooClassToDaTableFactories.get(ooClass);
        // Origin classes with no dynamic-attribute registration get an immutable empty list rather
        // than a new ArrayList, so callers must not add to it.
        if (factories == null) {
            return Collections.emptyList();
        }
        for (DynamicAttributeTableFactory<? extends AbstractDynamicAttributes> factory : factories) {
            @SuppressWarnings("unchecked")
            AbstractDynamicAttributesTable<AbstractDynamicAttributes> table =
                (AbstractDynamicAttributesTable<AbstractDynamicAttributes>) factory.getTable(connection, historyTableType);
            tables.add(table);
        }
        return tables;
    }

    /**
     * Read-only view of class-to-update-type entries; classes registered with a null update type
     * are absent.
     */
    public Map<Class<? extends HistoryObject>, UpdateType> getObjectClassToUpdateType() {
        return Collections.unmodifiableMap(objectClassToUpdateType);
    }

    /**
     * Read-only view of key-to-class entries; entries registered with a null key class are absent.
     */
    public Map<Class<? extends Key<? extends HistoryObject>>, Class<? extends HistoryObject>> getKeyClassToObjectClass() {
        return Collections.unmodifiableMap(keyClassToObjectClass);
    }

    /**
     * Nine-argument form: performs the seven-argument registration, then attaches one
     * dynamic-attribute table built by reflection from daTableClass; the T bound restricts it to
     * origin objects.
     */
    private <T extends OriginObject, K extends Key<T>, H extends HistoryTable<T>, D extends AbstractDynamicAttributes,
        A extends AbstractDynamicAttributesTable<D>> void
        registerObject(Class<K> keyClass,
                       Class<T> oClass,
                       ObjectType objectType,
                       UpdateType updateType,
                       Class<H> tableClass,
                       ChangesGenerator<T> changesGenerator,
                       OriginObjectHandler<T> handler,
                       Class<D> daClass,
                       Class<A> daTableClass)
    {
        registerObject(keyClass, oClass, objectType, updateType, tableClass, changesGenerator, handler);
        dynamicAttributeTable(oClass, daClass, new ReflectionBasedDynamicAttributeTableFactory<>(daTableClass));
    }

    /**
     * Eleven-argument form: after the seven-argument registration it attaches two
     * dynamic-attribute tables in argument order, which fixes their order in by-origin lookups.
     */
    private <T extends OriginObject, K extends Key<T>, H extends HistoryTable<T>, D extends AbstractDynamicAttributes, D2 extends AbstractDynamicAttributes,
        A extends AbstractDynamicAttributesTable<D>, A2 extends AbstractDynamicAttributesTable<D2>> void
    registerObject(Class<K> keyClass,
                   Class<T> oClass,
                   ObjectType objectType,
                   UpdateType updateType,
                   Class<H> tableClass,
                   ChangesGenerator<T> changesGenerator,
                   OriginObjectHandler<T> handler,
                   Class<D> daClass1,
                   Class<A> daTableClass,
                   Class<D2> daClass2,
                   Class<A2> daTableClass2)
    {
        registerObject(keyClass, oClass, objectType, updateType, tableClass, changesGenerator, handler);
        dynamicAttributeTable(oClass, daClass1, new ReflectionBasedDynamicAttributeTableFactory<>(daTableClass));
        dynamicAttributeTable(oClass, daClass2, new ReflectionBasedDynamicAttributeTableFactory<>(daTableClass2));
    }

    /**
     * Seven-argument form: the T bound requires an OriginObject, so any class registered with a
     * handler or dynamic-attribute table is necessarily an origin object; a null handler is
     * ignored.
     */
    private <T extends OriginObject, K extends Key<T>, H extends HistoryTable<T>> void
        registerObject(Class<K> keyClass,
                       Class<T> oClass,
                       ObjectType objectType,
                       UpdateType updateType,
                       Class<H> tableClass,
                       ChangesGenerator<T> changesGenerator,
                       OriginObjectHandler<T> handler)
    {
        registerObject(keyClass, oClass, objectType, updateType, tableClass, changesGenerator);
        handler(handler);
    }

    /**
     * Base registration shared by every overload; each nullable argument only skips its own map,
     * while the table factory is always created.
     */
    @SuppressWarnings("unchecked")
    private <T extends HistoryObject, K extends Key<T>, H extends HistoryTable<T>> void
        registerObject(Class<K> keyClass,
                       Class<T> oClass,
                       ObjectType objectType,
                       UpdateType updateType,
                       Class<H> tableClass,
                       ChangesGenerator<T> changesGenerator)
    {
        // Given the HistoryObject bound on T, the second test holds for any class failing the
        // first, so each class lands in exactly one of the two sets.
        if (OriginObject.class.isAssignableFrom(oClass)) {
            originObjectClasses.add((Class<? extends OriginObject>) oClass);
        } else if (HistoryObject.class.isAssignableFrom(oClass)) {
            historyObjectClasses.add((Class<? extends HistoryObject>) oClass);
        }
        // A null key class simply omits the key mapping; a repeated key class would replace the
        // earlier object class.
        if (keyClass != null) {
            keyClassToObjectClass.put(keyClass, oClass);
        }
        // Put into the EnumMap; the ambiguity pass at the end of the constructor works from these
        // entries.
        if (objectType != null) {
            objectTypeToObjectClass.put(objectType, oClass);
        }
        if (updateType != null) {
            objectClassToUpdateType.put(oClass, updateType);
        }
        // Constructing the factory runs the reflective split check immediately, so splitTables is
        // correct as soon as this call returns.
        HistoryTableFactory<T> tableFactory = new ReflectionBasedHistoryTableFactory<>(tableClass);
        objectClassToTableFactory.put(oClass, tableFactory);
        if (tableFactory.isSplit()) {
            splitTables.add(oClass);
        }
        // Only non-null generators are stored, which is what excludes table-only entries from
        // getChangesHistoryTables.
        if (changesGenerator != null) {
            objectClassToChangesGenerator.put(oClass, changesGenerator);
        }
    }

    /**
     * Raw OriginObjectHandler parameter; null is skipped so seven-argument callers may pass no
     * handler, and each non-null handler is stored under its own tag, replacing any previous
     * holder of that tag.
     */
    private void handler(OriginObjectHandler handler) {
        if (handler != null) {
            tagToHandler.put(handler.getTagName(), handler);
        }
    }

    /**
     * Links a dynamic-attribute class to its owning origin class in three places: the per-class
     * set, the class-to-factory map and the per-class ordered factory list.
     */
    private <T extends OriginObject, D extends AbstractDynamicAttributes, A extends DynamicAttributeTableFactory<D>> void dynamicAttributeTable(Class<T> oClass, Class<D> daClass,
            A daTableFactory) {
        Set<Class<? extends AbstractDynamicAttributes>> daClasses;
        // Creates the set on first use for this origin class, then adds to it; a repeated
        // dynamic-attribute class is absorbed by the set.
        if (objectClassToDAClasses.containsKey(oClass)) {
            daClasses = objectClassToDAClasses.get(oClass);
        } else {
            objectClassToDAClasses.put(oClass, new HashSet<>());
            daClasses = objectClassToDAClasses.get(oClass);
        }
        daClasses.add(daClass);
        // Keyed only by dynamic-attribute class, so a later registration of the same class
        // replaces the factory used by getDynamicAttributesTable.
        daClassToDaTableFactory.put(daClass, daTableFactory);

        // Appends to the existing list or starts a new one; the list, unlike the set, keeps
        // duplicates and registration order.
        if (ooClassToDaTableFactories.containsKey(oClass)) {
            ooClassToDaTableFactories.get(oClass).add(daTableFactory);
        } else {
            List<DynamicAttributeTableFactory<? extends AbstractDynamicAttributes>> factories = new ArrayList<>();
            factories.add(daTableFactory);
            ooClassToDaTableFactories.put(oClass, factories);
        }
    }

    /**
     * Base for table factories: isSplit is fixed at construction and tells callers which getTable
     * overload applies.
     */
    private static abstract class HistoryTableFactory<T extends HistoryObject> {
        private final boolean isSplit;

        protected HistoryTableFactory(boolean isSplit) {
            this.isSplit = isSplit;
        }

        public boolean isSplit() {
            return isSplit;
        }

        protected abstract HistoryTable<T> getTable(Connection connection);

        protected abstract HistoryTable<T> getTable(Connection connection, HistoryTableType type);
    }

    /**
     * Creates tables by reflection from the stored class; the split flag comes from the
     * constructor check at registration, while failures to find or invoke the chosen constructor
     * show up only when a table is requested.
     */
    private static class ReflectionBasedHistoryTableFactory<H extends HistoryTable<T>, T extends HistoryObject>
        extends HistoryTableFactory<T>
    {
        private final Class<H> tableClass;

        private ReflectionBasedHistoryTableFactory(Class<H> tableClass) {
            super(isSplit(tableClass));
            this.tableClass = tableClass;
        }

        /**
         * getConstructor finds only public constructors, so a two-argument constructor that is not
         * public leaves the table treated as non-split.
         */
        private static boolean isSplit(Class<? extends HistoryTable> tableClass) {
            try {
                tableClass.getConstructor(Connection.class, HistoryTableType.class);
                return true;
            } catch (NoSuchMethodException ex) {
                return false;
            }
        }

        /**
         * Requires a public constructor taking a Connection; any reflection or construction
         * failure is rethrown as IllegalStateException naming the table class.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected HistoryTable<T> getTable(Connection connection) {
            try {
                return (HistoryTable<T>) tableClass.getConstructor(Connection.class).newInstance(connection);
            } catch (Exception ex) {
                throw new IllegalStateException("Failed to construct table for class " + tableClass);
            }
        }

        /**
         * Used for split tables; passes the Connection and requested HistoryTableType to the
         * two-argument constructor, with the same IllegalStateException on failure.
         */
        @SuppressWarnings("unchecked")
        @Override
        protected HistoryTable<T> getTable(Connection connection, HistoryTableType type) {
            try {
                return (HistoryTable<T>) tableClass.getConstructor(Connection.class, HistoryTableType.class).newInstance(connection, type);
            } catch (Exception ex) {
                throw new IllegalStateException("Failed to construct table for class " + tableClass);
            }
        }
    }

    /**
     * Non-static inner class, so each factory holds the Registry that created it; it assumes every
     * dynamic-attribute table has a public (Connection, HistoryTableType) constructor, and this is
     * checked only when a table is requested.
     */
    private class ReflectionBasedDynamicAttributeTableFactory<A extends AbstractDynamicAttributesTable<T>, T extends AbstractDynamicAttributes> implements DynamicAttributeTableFactory<T> {
        private Class<A> tableClass;

        private ReflectionBasedDynamicAttributeTableFactory(Class<A> tableClass) {
            this.tableClass = tableClass;
        }

        /**
         * Always uses the two-argument constructor, so dynamic-attribute tables are always built
         * for a specific HistoryTableType.
         */
        @Override
        public A getTable(Connection connection, HistoryTableType type) {
            try {
                return tableClass.getConstructor(Connection.class, HistoryTableType.class).newInstance(connection, type);
            } catch (Exception ex) {
                throw new IllegalStateException("Failed to construct table for class " + tableClass);
            }

        }
    }

    /**
     * The single method lets both registration and lookup treat every dynamic-attribute table
     * factory alike, whatever table class it wraps.
     */
    private interface DynamicAttributeTableFactory<T extends AbstractDynamicAttributes> {
        AbstractDynamicAttributesTable<T> getTable(Connection connection, HistoryTableType type);
    }

}
