/*
 * Converts a collected array model rooted at SymmetrixModelRoot into an odata2 StorageRoot holding
 * a single Storage. doTransform fills that Storage in a fixed order: controllers and ports,
 * protocol end points, iSCSI sessions, disks, pools, volumes with their synchronizations, maps and
 * masks, then device groups, aliases, auto-tiering data, optional efficiencies and last the
 * storage nodes. Later steps find objects made by earlier ones, either through the Storage
 * collections or through three instance maps that tie pool names and protocol end point IDs to the
 * created odata2 objects. Arrays that report isVmax3OrPowerMax take a resource-pool and
 * service-level path, and other arrays take a device-pool and FASTVP path. The instance maps are
 * cleared at the end of a completed doTransform, so one instance should run one transform at a
 * time.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.transform;

import com.seldania.acqutil.Pair;
import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.Utils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DirectorUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.config.SymCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency.RAIDEfficiency;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency.ReplicationEfficiency;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency.SpareEfficiency;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.efficiency.ThinProvisioningEfficiency;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymLinkSnapshotStateType;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessView;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixAccessViewEntry;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceConfig;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceFrontEndMap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceMaskDBEntry;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePoolRef;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDiskGroupInfo;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPPolicy;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixFASTVPTier;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixHostAlias;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroupDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroupInitiator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixIscsiLogin;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixLinkSnap;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMemberDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixMetaDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixPort;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFConnection;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRDFPair;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixRemoteLun;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.foundation.datasource.config.FoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.PackageContext;
import com.seldania.sanscreen.acquisition.schema.Key;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicy;
import com.seldania.sanscreen.acquisition.schema.odata2.AutoTierPolicyConstraint;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndLun;
import com.seldania.sanscreen.acquisition.schema.odata2.BackEndPath;
import com.seldania.sanscreen.acquisition.schema.odata2.BaseVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.Controller;
import com.seldania.sanscreen.acquisition.schema.odata2.DeviceGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.Disk;
import com.seldania.sanscreen.acquisition.schema.odata2.DiskGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINetworkPortal;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINetworkPortalGroup;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSINode;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSIPortalGroupMap;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSISession;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSITargetNode;
import com.seldania.sanscreen.acquisition.schema.odata2.ISCSIUnKnownNode;
import com.seldania.sanscreen.acquisition.schema.odata2.LocalStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.Maps;
import com.seldania.sanscreen.acquisition.schema.odata2.Masks;
import com.seldania.sanscreen.acquisition.schema.odata2.Members;
import com.seldania.sanscreen.acquisition.schema.odata2.MetaVolume;
import com.seldania.sanscreen.acquisition.schema.odata2.NetworkPipe;
import com.seldania.sanscreen.acquisition.schema.odata2.NetworkPipePortWwn;
import com.seldania.sanscreen.acquisition.schema.odata2.Port;
import com.seldania.sanscreen.acquisition.schema.odata2.ProtocolEndPoint;
import com.seldania.sanscreen.acquisition.schema.odata2.ProtocolEndPointRef;
import com.seldania.sanscreen.acquisition.schema.odata2.RemoteStorageSynchronization;
import com.seldania.sanscreen.acquisition.schema.odata2.RootFactory;
import com.seldania.sanscreen.acquisition.schema.odata2.Storage;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageNode;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePool;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePoolCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.StoragePort;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationMode;
import com.seldania.sanscreen.acquisition.schema.odata2.StorageSynchronizationState;
import com.seldania.sanscreen.acquisition.schema.odata2.Volume;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeCapacity;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeIdentifier;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMap;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMask;
import com.seldania.sanscreen.acquisition.schema.odata2.VolumeMember;
import com.seldania.sanscreen.acquisition.schema.odata2.WWNAlias;
import com.seldania.sanscreen.acquisition.util.common.ParseUtils;
import com.seldania.util.Capacity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * This class is used to transform grabbed SymmetrixModelRoot to odata2 StorageRoot model.  The root method for the
 * transformation is {@link #doTransform(SymmetrixModelRoot, String, long)}.
 */
public class SymmetrixTransformer {

    /**
     * These two constants fill both the server and the client name and description slots of the
     * communication method in doTransform, paired with the server and client API versions read
     * from the instance.
     */
    private static final String API_NAME = "SYMCLI";
    private static final String API_DESC = "Solutions Enabler";
    private static final Logger logger = Logger.getLogger(SymmetrixTransformer.class);

    /**
     * Selects between the two branches inside createVolumes, createVolume and
     * createStorageSynchronization; doTransform passes VMAX3 whenever the instance reports
     * isVmax3OrPowerMax and OTHER for every other array.
     */
    private enum SymmetrixModel {
        /** Symmetrix VMAX3  */
        VMAX3,
        /** Any other Symmetrix model */
        OTHER;

        public boolean isVmax3() { return this == VMAX3; }
        public boolean isNonVmax3() { return this != VMAX3; }
    }

    /**
     * Maps a device pool or resource pool name to the odata2 pool created for it.
     * createStoragePools and createStoragePoolsForVMAX3 fill it, and findStoragePoolForDevice,
     * findStoragePoolForDeviceForVMAX3 and the meta member case in createVolume read it. A later
     * pool with the same name replaces the earlier entry.
     */
    private final Map<String, StoragePool> devicePoolStoragePoolsByName = new HashMap<>();
    /**
     * Maps a device name to the RAID pool that createStoragePoolForDevice made for a device
     * without a pool reference; findStoragePoolForDevice reads it for non-head devices that have
     * no pool reference.
     */
    private final Map<String, StoragePool> deviceStoragePoolsByName = new HashMap<>();
    /**
     * Maps a protocol end point ID to the end point already added to the storage, so
     * createProtocolEndPoints adds each local or remote RA group end point once even when several
     * connections name it.
     */
    private final Map<String, ProtocolEndPoint> protocolEndPointsByPepId = new HashMap<>();

    /**
     * Transform the root Symmetrix model to odata2 {@link StorageRoot}.
     * @param model the root Symmetrix model
     * @param dataSourceName the data source name
     * @param originatorId the originator id
     * @return transformed {@link StorageRoot} model object.
     * @throws SchemaException thrown when transformer fails to transform data to odata2 {@link StorageRoot} model.
     * @throws DataSourceErrorException thrown when transformer encounters unexpected data from storage device.
     */
    public StorageRoot doTransform(SymmetrixModelRoot model, String dataSourceName, long originatorId) throws SchemaException, DataSourceErrorException {
        // create a new StorageRoot
        RootFactory rootFactory = new RootFactory(dataSourceName);
        // The root takes the originator ID passed in, while its originator key is the array's own
        // ID, which createStorage also stores as the Storage serial number.
        StorageRoot root = rootFactory.createStorageRoot(originatorId, "EMC");
        root.setDrPackageInstalled(true);
        SymmetrixInstance symmetrix = model.getSymmetrixInstance();
        String symId = symmetrix.getSymId();
        root.setOriginatorKey(symId);
        // Create root model info
        createRootInfo(root, model);
        // Transform data which is specific to a symmetrix instance
        Storage storage = createStorage(root, symmetrix);
        String serverApiVersion = symmetrix.getSymapiServerVersion();
        String clientApiVersion = symmetrix.getSymapiVersion();
        root.getInfo().setCommunicationMethod(API_NAME, serverApiVersion, API_DESC, API_NAME, clientApiVersion, API_DESC);
        // Controllers and ports must exist before the volumes, because the dynamic LUN addressing
        // path in createSymAccessMaskingAndMapping builds its port WWN lookup from
        // storage.getControllers().
        createControllersAndPorts(storage, symmetrix);
        // Protocol end points come before the volumes; createStorageSynchronization later adds end
        // point refs whose IDs are built with the same Utils.formatPepID call from the local RA
        // group, so they match the IDs stored here.
        createProtocolEndPoints(storage, symmetrix);
        createIscsiSession(storage, symmetrix);
        // The returned map ties each valid disk's key to its odata2 Disk or BackEndLun key, which
        // the pool and disk group steps use to add disk and back-end LUN references.
        Map<SymmetrixDisk.SymKey, Key> diskNameToKeyMap = createDisks(storage, symmetrix);
        // This fills both pool maps that createVolume reads; device pools linked to a resource
        // pool are skipped here and handled by the resource-pool steps below.
        createStoragePools(storage, symmetrix, diskNameToKeyMap);
        // The pool in SRP must be created before the volume as there are pool/disk reference in volume object.
        if (symmetrix.isVmax3OrPowerMax()) {
            // findStoragePoolForDeviceForVMAX3 finds these pools by name through
            // devicePoolStoragePoolsByName, and the disk groups created next point at them by a
            // THIN_PROVISIONING pool key.
            createStoragePoolsForVMAX3(storage, symmetrix, diskNameToKeyMap);
            createDiskGroupsForVMAX3(storage, symmetrix, diskNameToKeyMap);
            createVolumes(storage, symmetrix, SymmetrixModel.VMAX3);
            // Linked snapshots look up both the source and the linked volume, so this runs after
            // createVolumes; a missing volume only skips that snapshot with a warning.
            createStorageSynchronizationLinkSnapShots(storage, symmetrix);
        } else {
            createVolumes(storage, symmetrix, SymmetrixModel.OTHER);
        }
        // Device groups, aliases and auto-tiering refer to volumes by name or key, so they run
        // once every volume exists; auto-tiering also reads pool flags set on the odata2 pools.
        createDeviceGroups(storage, symmetrix);
        createWWNAliases(storage, symmetrix);
        createAutoTiering(storage, symmetrix);
        // The same configuration flag also gates the Clone replication efficiency added inside
        // createStorageSynchronization.
        if (((FoundationConfiguration) PackageContext.getPackage().getConfiguration()).isEfficiencyEnabled()) {
            // Efficiencies depend on the objects created above
            calculateEfficiencies(storage, model);
        }
        // Depends on the volume maps created above
        createNodesAndRefs(storage, symmetrix);

        // Clear memory
        clearStateData();

        return root;
    }

    /**
     * Copies the name and version stored on the model root into the root's communication method
     * fields.
     */
    private void createRootInfo(StorageRoot root, SymmetrixModelRoot symmetrixModelRoot) {
        root.getInfo().setCommunicationMethodName(symmetrixModelRoot.getSeName());
        root.getInfo().setCommunicationMethodVersion(symmetrixModelRoot.getSeVersion());
    }

    /**
     * Builds the iSCSI view of the array, treating SCSI, ESCON and GIG_E directors as iSCSI, the
     * same test used by createVolumeMapWithProtocolController and createVolumeMap. Each such port
     * with login records gets a portal group named after the port's iSCSI name, one target portal
     * at the port IP, and a target node linked to that group; each logged-in initiator then adds
     * one session and one initiator node.
     */
    private void createIscsiSession(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        for (SymmetrixDirector symmetrixDirector : symmetrix.getDirectors().values()) {
            if (symmetrixDirector.getTypeEnum() == SymmetrixDirector.Type.SCSI || symmetrixDirector.getTypeEnum() == SymmetrixDirector.Type.ESCON || symmetrixDirector.getTypeEnum() == SymmetrixDirector.Type.GIG_E ) {
                for(SymmetrixPort symmetrixPort : symmetrixDirector.getPorts().values()) {
                    // A port with no login records gets no portal group or target node, while a
                    // port whose records are all logged out still gets its group and node but no
                    // sessions.
                    if(symmetrixPort.getSymmetrixIscsiLogins().isEmpty()) {
                        continue;
                    }
                    String iscsiTargetName = symmetrixPort.getIscsiName();
                    ISCSINetworkPortalGroup iscsiNetworkPortalGroup = storage.createISCSIPortalGroup(iscsiTargetName, iscsiTargetName);
                    storage.getISCSIPortalGroups().add(iscsiNetworkPortalGroup);
                    // The portal uses the port's iSCSI IP with the fixed port number 3260, and the
                    // portal's NIC field is then set to the port WWN.
                    ISCSINetworkPortal iscsiNetworkPortal = iscsiNetworkPortalGroup.createTargetPortal(symmetrixPort.getIscsiIpAddress(), 3260);
                    iscsiNetworkPortalGroup.getIscsiPortals().add(iscsiNetworkPortal);
                    iscsiNetworkPortal.setNIC(symmetrixPort.getPortWWN());
                    ISCSITargetNode iscsiNode = storage.createISCSITargetNode(iscsiTargetName);
                    storage.getISCSINodes().add(iscsiNode);
                    iscsiNode.setType(ISCSINode.ISCSINodeType.Target);
                    ISCSIPortalGroupMap iscsiPortalGroupMap = iscsiNode.createISCSIPortalGroupMap(iscsiNetworkPortalGroup.getKey(), iscsiTargetName);
                    iscsiNode.getISCSIPortalGroupMaps().add(iscsiPortalGroupMap);
                    for (SymmetrixIscsiLogin symmetrixIscsiLogin : symmetrixPort.getSymmetrixIscsiLogins().values()) {
                        // Entries that are not logged in create neither a session nor an initiator
                        // node.
                        if(!symmetrixIscsiLogin.isLoggedIn()) {
                            continue;
                        }
                        String initiatorName = symmetrixIscsiLogin.getKey().getIscsiName();
                        ISCSISession iscsiSession = iscsiNode.createISCSISession(initiatorName, iscsiTargetName, iscsiNetworkPortalGroup.getKey());
                        iscsiNode.getISCSISessions().add(iscsiSession);
                        iscsiSession.getIPs().add(symmetrixIscsiLogin.getIpAddress());
                        // Each login yields a session with exactly one connection and the single
                        // IP reported for that login.
                        iscsiSession.setNumberOfConnections(1);
                        // The initiator node goes on the root's node list rather than on the
                        // storage, and is typed Initiator while the node above is typed Target.
                        ISCSIUnKnownNode iscsiUnKnownNode = storage.getParent().createISCSIInitiatorNode(initiatorName);
                        storage.getParent().getNodes().add(iscsiUnKnownNode);
                        iscsiUnKnownNode.setType(ISCSINode.ISCSINodeType.Initiator);
                    }
                }
            }
        }
    }

    /**
     * Empties the three lookup maps at the end of doTransform so a later call on the same instance
     * starts without pools or end points from the earlier array.
     */
    private void clearStateData() {
        devicePoolStoragePoolsByName.clear();
        deviceStoragePoolsByName.clear();
        protocolEndPointsByPepId.clear();
    }

    /**
     * Creates and registers the Storage, named by Utils.formatStorageIP applied to the array ID,
     * and fills its identity, family, model and microcode version from the instance.
     */
    private Storage createStorage(StorageRoot storageRoot, SymmetrixInstance symmetrix ) throws SchemaException {
        String symId = symmetrix.getSymId();
        // Storage Metadata
        String symName = Utils.formatStorageIP(symId);
        Storage storage = storageRoot.createStorage(symName);
        storageRoot.getStorages().add(storage);

        storage.setSerialNumber(symId);
        storage.setName(symName);
        storage.setManufacturer("EMC");
        String deviceModel = symmetrix.getModel();
        // Strip leading "Symmetrix" word
        if (deviceModel != null && deviceModel.toUpperCase().startsWith("SYMMETRIX")) {
            // substring(9) removes exactly the nine letters matched by the upper-cased prefix
            // test, and trim drops the following space; for example "symmetrix X100" becomes
            // "X100" while the rest of the text keeps its case.
            deviceModel = deviceModel.substring(9).trim();
        }
        String family;
        // The family comes from a substring match on the stripped model, tested in this order, so
        // a model containing both markers gets the first family; a null model gets the plain
        // family name.
        if (deviceModel != null && deviceModel.contains("VMAX")) {
            family = "Symmetrix VMAX";
        } else if (deviceModel != null && deviceModel.contains("DMX")) {
            family = "Symmetrix DMX";
        } else {
            family = "Symmetrix";
        }
        storage.setFamily(family);
        storage.setModel(deviceModel);
        storage.setSerialNumber(symId);
        // The version shown is whichever of patch level, full version and numeric version is
        // longest after trimming; for example "5977.1125", "5977.1125.1125" and "5977" yield
        // "5977.1125.1125".
        String version = getLongestVersion(symmetrix.getPatchLevel(), symmetrix.getFullVersion(), String.valueOf(symmetrix.getVersion()));
        // registered build is not always available; when it is, it is appended to the version
        if (StringUtils.isEmpty(symmetrix.getRegisteredBuild())) {
            // The version number is appended in parentheses in both branches, and the registered
            // build only when it is not empty, for example "5977.1125.1125(5977) build 42".
            storage.setMicrocodeVersion(version + '(' + symmetrix.getVersionNumber() + ')');
        } else {
            storage.setMicrocodeVersion(version + '(' + symmetrix.getVersionNumber() + ')' + " build " + symmetrix.getRegisteredBuild());
        }
        storage.setDisplayIP("");

        // Return storage
        return storage;
    }

    /**
     * Returns the longest non-null argument after trimming, or null when every argument is null.
     * Ties keep the earlier argument because the test is strictly greater, so among equal lengths
     * the patch level wins over the full version.
     */
    private String getLongestVersion(String... versions) {
        String version = null;
        for (String v : versions) {
            if (v != null) {
                v = v.trim();
                if (version == null || v.length() > version.length()) {
                    version = v;
                }
            }
        }
        return version;
    }

    /**
     * Creates controllers and storage ports for the front-end directors and then for the RDF
     * directors. A local map keyed by node WWN puts all ports reporting the same node WWN under
     * one controller, and addControllerAndPort ignores a port WWN already present under that
     * controller.
     */
    private void createControllersAndPorts(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        Map<Controller.ControllerKey, Controller> controllerKeyToObj = new HashMap<>();
        // create controllers for director/RDF directors and ports for ports
        for (SymmetrixDirector director : symmetrix.getDirectors().values()) {
            for (SymmetrixPort port : director.getPorts().values()) {
                String nodeWWN = port.getNodeWWN();
                addControllerAndPort(storage, controllerKeyToObj, director, port, nodeWWN);
            }
        }
        for (SymmetrixRDFDirector director : symmetrix.getRDFDirectors().values()) {
            String directorNodeWWN = director.getWWNNodeName(); // optional
            for (SymmetrixPort port : director.getPorts().values()) {
                // An RDF director's own node WWN, when reported, is used for all its ports so they
                // share one controller; otherwise each port falls back to its own node WWN.
                String wwn = directorNodeWWN != null ? directorNodeWWN : port.getNodeWWN();
                addControllerAndPort(storage, controllerKeyToObj, director, port, wwn);
            }
        }
    }

    /**
     * Finds or creates the controller for the given WWN and adds the port under it. The controller
     * is registered even when the port turns out to be a repeat, and a repeated port keeps the
     * director ID, name and number of its first occurrence.
     */
    private void addControllerAndPort(Storage storage, Map<Controller.ControllerKey, Controller> controllerKeyToObj,
                                         SymmetrixDirector director, SymmetrixPort port, String controllerWWN) throws SchemaException {
        // The local map is keyed by storage key plus controller WWN and lives only for one
        // createControllersAndPorts pass.
        Controller.ControllerKey ckey = new Controller.ControllerKey(storage.getKey(), controllerWWN);
        Controller controller;
        if (controllerKeyToObj.containsKey(ckey)) {
            controller = controllerKeyToObj.get(ckey);
        } else {
            controller = storage.createController(controllerWWN);
            storage.getControllers().add(controller);
            controllerKeyToObj.put(ckey, controller);
        }
        // A port with the same WWN may be reported more than once; only the first one is kept.
        StoragePort odataPort = controller.createPort(port.getPortWWN());
        // The port key is checked before adding, so for a repeated port WWN the new port object is
        // dropped and the stored port's fields are not overwritten.
        if (controller.getPorts().containsKey(odataPort.getKey())) {
            return;
        }
        controller.getPorts().add(odataPort);
        // The port's controller field holds the director's actual ID; the dynamic LUN addressing
        // path joins this field and the port number as "controller:portNumber" to find a port WWN.
        odataPort.setController(director.getActualId());
        odataPort.setName(port.getName());
        odataPort.setPortNumber(port.getPortNumber());
    }

    /**
     * Adds one storage node per Fibre Channel director holding its port WWN keys, then links each
     * volume to the nodes of the directors its maps point to. It runs last in doTransform because
     * it reads the maps built during createVolumes.
     */
    private void createNodesAndRefs(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        for (SymmetrixDirector dir : symmetrix.getDirectors().values()) {
            if (dir.getTypeEnum() != SymmetrixDirector.Type.FIBRE_CHANNEL) {
                continue;
            }
            StorageNode storageNode = storage.createNode(dir.getKey().toString(), dir.getActualId());
            storage.getNodes().add(storageNode);

            for (SymmetrixPort symmetrixPort : dir.getPorts().values()) {
                storageNode.getPortKeys().add(new Port.Key(symmetrixPort.getPortWWN()));
            }
        }
        // Only the top-level volumes in storage.getVolumes() are scanned; a map's director is
        // found by port WWN for FC maps and by iSCSI name otherwise, using names registered
        // through addDirectorByIscsiName while the maps were built.
        for (Volume volume : storage.getVolumes().values()) {
            for (VolumeMap volumeMap : volume.getMaps().values()) {
                SymmetrixDirector dir = null;
                if(volumeMap.getType() == Volume.MapMaskType.FC) {
                    dir = symmetrix.getDirectorByPortWWN(volumeMap.getStoragePortWWN());
                } else {
                    dir = symmetrix.getDirectorByIscsiName(volumeMap.getStoragePortWWN());
                }
                // Maps whose director is unknown or not Fibre Channel add nothing, so only Fibre
                // Channel directors gain volume keys, and their nodes exist because the first loop
                // made one for every Fibre Channel director.
                if (dir == null || dir.getTypeEnum() != SymmetrixDirector.Type.FIBRE_CHANNEL) {
                    continue;
                }
                // The node key is rebuilt from the director key string, which was also the node
                // name given above, plus the storage key.
                StorageNode storageNode = storage.getNodes().get(new StorageNode.StorageNodeKey(dir.getKey().toString(), storage.getKey()));
                storageNode.getVolumeKeys().add(volume.getKey());
            }
        }
    }

    /**
     * Turns each valid disk into a BackEndLun for an external disk or a Disk otherwise, adding
     * raw, spare and failed capacity to the storage totals, and returns the disk key to odata2 key
     * map. Invalid disks are logged and left out of the map, so pool references to them later log
     * warnings instead of resolving.
     */
    private Map<SymmetrixDisk.SymKey, Key> createDisks(Storage storage, SymmetrixInstance symmetrix) throws SchemaException, DataSourceErrorException {
        Map<SymmetrixDisk.SymKey, Key> diskNameToKeyMap = new HashMap<>();

        for (SymmetrixDisk disk : symmetrix.getDisks().values()) {
            if (disk.isInvalid()) {
                logger.info("Skipped invalid disk " + disk.getKey());
                continue;
            }
            if (disk.isExternal()) {
                // It is an external disk
                BackEndLun backEndLun = storage.createBackEndLun(disk.getName());
                storage.getBackEndLuns().add(backEndLun);
                diskNameToKeyMap.put(disk.getKey(), backEndLun.getKey());
                // Any external disk marks the whole storage as virtual, even if its remote LUN is
                // not found below.
                storage.setVirtual(true);
                backEndLun.setGroup(disk.getGroup());
                SymmetrixRemoteLun remoteLun = null;
                String externalWwn = disk.getExternalWwn();
                // The remote LUN is looked up first by the upper-cased external WWN, then by the
                // external device name when no WWN is reported or that lookup finds nothing.
                if (externalWwn != null) {
                    remoteLun = symmetrix.getRemoteLunByLunWwn(externalWwn.toUpperCase());
                }
                if (remoteLun == null) {
                    // no luck, look it up by device name
                    remoteLun = symmetrix.getRemoteLunByDeviceName(disk.getExternalDeviceName());
                }
                // Without a remote LUN the back end paths cannot be configured; skip the disk rather than fail.
                if (remoteLun == null) {
                    logger.warn(PackageContext.getLogPrefix() + " Cannot find remote LUN for external disk with spindle ID " +
                        disk.getSpindleId() + " with either external WWN " + externalWwn + " or external device name " +
                        disk.getExternalDeviceName());
                    // The BackEndLun and its map entry were already created above, so a disk
                    // skipped here stays in storage with no back-end path.
                    continue;
                }
                // The remote LUN key carries the local director's symbolic ID and the local port
                // number as text; the port number is parsed as decimal, while the LUN number below
                // is parsed as hexadecimal.
                SymmetrixDirector director = DirectorUtils.lookupDirectorBySymbolicId(symmetrix, remoteLun.getKey().getLocalDirector());
                String remotePortWwn = remoteLun.getKey().getRemotePortWwn();
                int directorPortNumber = Integer.parseInt(remoteLun.getKey().getLocalPort());
                if (director != null) {
                    SymmetrixPort directorPort = director.getPortByNumber(directorPortNumber);
                    String formattedRemotePortWwn;
                    try {
                        formattedRemotePortWwn = WwnUtil.formatWWN(remotePortWwn);
                    } catch (WwnUtil.InvalidWWNException e) {
                        // A remote port WWN that WwnUtil cannot format aborts the whole transform
                        // as an unchecked exception rather than skipping the disk.
                        throw new RuntimeException(e.getMessage(), e);
                    }
                    // The LUN number is hexadecimal, so "1A" gives 26 and "0010" gives 16.
                    int lunNumber = Integer.parseInt(remoteLun.getLunNumber(), 16);

                    // The back-end path joins the local director port's WWN, the formatted remote
                    // port WWN and the LUN number.
                    BackEndPath backEndPath = backEndLun.createBackEndPath(directorPort.getPortWWN(), formattedRemotePortWwn, lunNumber);
                    backEndLun.getBackendPaths().add(backEndPath);
                } else {
                    String error = "Cannot find director by symbolic ID " + remoteLun.getKey().getLocalDirector();
                    // Unlike a missing remote LUN, a missing local director stops the transform
                    // with an internal error.
                    throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, error, error);
                }
            } else {
                // Regular disks
                storage.getCapacity().getRawCapacity().add(disk.getCapacity());
                // The disk key is built from the upper-cased name plus the original name;
                // createStoragePoolForDevice rebuilds the same pair to find the disk again.
                Disk odataDisk = storage.createDisk(disk.getName().toUpperCase(), disk.getName());
                odataDisk.setModel(disk.getModel());
                storage.getDisks().add(odataDisk);
                diskNameToKeyMap.put(disk.getKey(), odataDisk.getKey());
                odataDisk.setCapacity(disk.getCapacity());
                if (disk.getVendor() != null) {
                    odataDisk.setVendor(disk.getVendor());
                }
                if (disk.getGroup() != null) {
                    odataDisk.setGroup(disk.getGroup());
                }
                String sn = disk.getSerialNumber();
                if (sn != null && !sn.isEmpty()) {
                    odataDisk.setSerialNumber(sn);
                }
                // Resource-pool arrays decide spare role from the hot-spare and spare flags, while
                // other arrays treat a disk with no hyper volumes as a spare. Spare disks add
                // their capacity to the storage spare raw total.
                if (symmetrix.isVmax3OrPowerMax()) {
                    // VMAX3 uses the hot spare and spare disk flags
                    if (disk.isHotSpare() || disk.isSpareDisk()) {
                        odataDisk.setDiskRoleEnum(Disk.DiskRole.SPARE);
                        storage.getCapacity().getSpareRaw().add(disk.getCapacity());
                    } else {
                        odataDisk.setDiskRoleEnum(Disk.DiskRole.DATA);
                    }
                } else {
                    // non-vmax3
                    if (disk.getHasHypers()) {
                        odataDisk.setDiskRoleEnum(Disk.DiskRole.DATA);
                    } else {
                        odataDisk.setDiskRoleEnum(Disk.DiskRole.SPARE);
                        storage.getCapacity().getSpareRaw().add(disk.getCapacity());
                    }
                }
                // Status starts as NORMAL and is overwritten below for failed disks, whose role
                // becomes FAULTY; a failed spare stays counted in the spare total and is also
                // added to the failed total.
                odataDisk.setStatusEnum(Disk.DiskStatus.NORMAL);
                odataDisk.setStatus(Disk.DiskStatus.NORMAL.name());
                if (disk.getFailed() != null && disk.getFailed() == Boolean.TRUE) {
                    odataDisk.setDiskRoleEnum(Disk.DiskRole.FAULTY);
                    odataDisk.setStatusEnum(Disk.DiskStatus.FAILED);
                    odataDisk.setStatus(Disk.DiskStatus.FAILED.name());
                    if (disk.getCapacity() != null) {
                        storage.getCapacity().getFailedRaw().add(disk.getCapacity());
                    }
                }
            }
        }
        return diskNameToKeyMap;
    }

    /**
     * Create StoragePool for disks, data devices and External devices.
     */
    private void createStoragePools(Storage storage, SymmetrixInstance symmetrix, Map<SymmetrixDisk.SymKey, Key> diskNameToKeyMap) throws SchemaException {
        // Create pools for disks
        for (SymmetrixDevicePool pool : symmetrix.getDevicePools().values()) {
            // System pools and pools tied to a resource pool are skipped; on resource-pool arrays
            // the latter are covered by createStoragePoolsForVMAX3 and createDiskGroupsForVMAX3.
            if (pool.isSystemPool() || pool.getSrpRef() != null) {
                continue;
            }

            // A pool needs at least one data device and at least one disk or external disk;
            // otherwise it is logged and gets no odata2 pool or name entry, so devices referencing
            // it find no pool later.
            if (pool.getDataDevices().isEmpty()) {
                logger.warn("Pool " + pool.getKey() + " does not have any data devices");
                continue;
            }

            if (pool.getDiskRefs().isEmpty() && pool.getExternalDiskRefs().isEmpty()) {
                logger.warn("Pool " + pool.getKey() + " has neither disks nor external disks");
                continue;
            }

            // The pool type depends on thin provisioning support, snap save usage and external disks
            StoragePool odataPool;
            // Thin pools with external disks become snap pools when snap-save and backend pools
            // counted in DWH capacity otherwise; thin pools without external disks become snap or
            // thin-provisioned pools. Thick pools become backend pools with external disks and
            // RAID pools without. Any pool with external disks marks the storage virtual.
            if (pool.getSupportsThinProvisioning()) {
                if (pool.getExternalDiskRefs().size() > 0) {
                    if (pool.isSnapSavePool()) {
                        odataPool = storage.createSnapStoragePool(pool.getName());
                    } else {
                        odataPool = storage.createBackendStoragePool(pool.getName());
                        odataPool.setIncludeInDwhCapacity(true);
                    }
                    odataPool.setThinProvisioningSupported(Boolean.TRUE);
                    storage.setVirtual(true);
                } else if (pool.isSnapSavePool()) {
                    odataPool = storage.createSnapStoragePool(pool.getName());
                    odataPool.setThinProvisioningSupported(Boolean.TRUE);
                } else {
                    odataPool = storage.createThinProvisionedStoragePool(pool.getName());
                }
            } else {
                if (pool.getExternalDiskRefs().size() > 0) {
                    odataPool = storage.createBackendStoragePool(pool.getName());
                    storage.setVirtual(true);
                } else {
                    odataPool = storage.createRAID(pool.getName());
                }

            }
            storage.getStoragePools().add(odataPool);
            // The name entry lets findStoragePoolForDevice and the meta member case in
            // createVolume reach this pool from a device's pool reference.
            devicePoolStoragePoolsByName.put(pool.getName(), odataPool);

            // Set pool's capacity
            StoragePoolCapacity spc = odataPool.getCapacity();
            // Total and data allocated both take the pool total, and total and data used both take
            // the pool used capacity.
            spc.setRawToUsableRatio(pool.getRawToUsableRatio());
            spc.setTotalAllocated(pool.getTotalCapacity());
            spc.setDataAllocated(pool.getTotalCapacity());
            spc.setTotalUsed(pool.getUsedCapacity());
            spc.setDataUsed(pool.getUsedCapacity());
            spc.setRedundancy(pool.getRedundancyAsStr());
            // The soft limit is set only when a usable maximum subscription percent is reported,
            // as setPoolSoftLimit shows.
            setPoolSoftLimit(spc, pool);

            // Each disk reference resolved through diskNameToKeyMap is cast to a Disk key and its
            // capacity summed; the sum is stored only when the pool also has external disks.
            if (pool.getDiskRefs().isEmpty() == false) {
                // Calculate the physical disk capacity
                Capacity physicalDiskCapacity = Capacity.create();

                for (SymmetrixDisk.SymKey diskRef : pool.getDiskRefs()) {
                    if (diskNameToKeyMap.containsKey(diskRef)) {
                        Disk.DiskKey diskKey = (Disk.DiskKey)diskNameToKeyMap.get(diskRef);
                        odataPool.getDiskRefs().add(diskKey);
                        Disk disk = storage.getDisks().get(diskKey);
                        physicalDiskCapacity.add(disk.getCapacity());
                    } else {
                        logger.warn("SymmetrixDevicePool references to an invalid disk: " + diskRef);
                    }
                }

                // Physical disk capacity is only needed for external pool
                if (pool.getExternalDiskRefs().isEmpty() == false) {
                    spc.setPhysicalDiskCapacity(physicalDiskCapacity);
                }
            }

            // External disk references resolve to the BackEndLun keys made in createDisks;
            // references missing from the map, such as invalid disks, are logged and skipped.
            for (SymmetrixDisk.SymKey externalDiskRef : pool.getExternalDiskRefs()) {
                if (diskNameToKeyMap.containsKey(externalDiskRef)) {
                    odataPool.getBackendLunRefs().add((BackEndLun.BackEndLunKey)diskNameToKeyMap.get(externalDiskRef));
                } else {
                    logger.warn("SymmetrixDevicePool references to an invalid backend lun: " + externalDiskRef);
                }
            }
        }

        // Create storage pools for device with no pool references
        for (SymmetrixBaseDevice device : symmetrix.getDevices().values()) {
            // The instanceof test means the deletion and resource-pool checks apply only to
            // SymmetrixDevice entries; any device that passes gets its own RAID pool through
            // createStoragePoolForDevice.
            if (device.getPoolRef() != null || (device instanceof SymmetrixDevice && (((SymmetrixDevice)device).isDeviceBeingDeleted() || (((SymmetrixDevice)device).getSrpPoolRef() != null)))) {
                // Skip devices with a pool, devices being deleted and devices in an SRP
                continue;
            }

            // A meta head never gets its own pool; each member gets one instead, which keeps the
            // precondition in createStoragePoolForDevice that rejects head devices.
            if (device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
                // The storage pools will be created for each members instead of this head device
                for (SymmetrixMemberDevice member : ((SymmetrixMetaDevice)device).getMemberDevices().values()) {
                    createStoragePoolForDevice(storage, member);
                }
                continue;
            }

            createStoragePoolForDevice(storage, device);
        }
    }

    /**
     * Stores a soft limit equal to total capacity times the maximum subscription percent. Null,
     * "None", "N/A" and zero leave it unset; for example a 1,024,000 MiB pool at "150" gives
     * 1,024,000 × 150 / 100 = 1,536,000 MiB. Any other non-numeric text makes parseInt throw
     * NumberFormatException.
     */
    private void setPoolSoftLimit(StoragePoolCapacity spc, SymmetrixDevicePool pool) {
        String maxSubsPercent = pool.getMaxSubsPercent();
        if (maxSubsPercent == null || "None".equals(maxSubsPercent) || "N/A".equals(maxSubsPercent) || Integer.parseInt(maxSubsPercent) == 0) {
            return;
        }
        Capacity totalCapacity = pool.getTotalCapacity();
        int maxSubsPercentInt = Integer.parseInt(maxSubsPercent);
        // The product is formed in long MiB before dividing by 100, so only the final division
        // truncates.
        long softLimit = totalCapacity.value(Capacity.Unit.MB_1024) * maxSubsPercentInt / 100;
        spc.setSoftLimit(Capacity.create(softLimit, Capacity.Unit.MB_1024));
    }

    /**
     * Creates one thin-provisioned pool per resource pool, registers it by name for
     * findStoragePoolForDeviceForVMAX3, and fills its capacity and its disk and back-end LUN
     * references from the pool's disk groups.
     */
    private void createStoragePoolsForVMAX3(Storage storage, SymmetrixInstance symmetrix, Map<SymmetrixDisk.SymKey, Key> diskNameToKeyMap) throws SchemaException {
        for (SymmetrixStorageResourcePool srpPool : symmetrix.getSrps().values()) {
            StoragePool odataPool = storage.createThinProvisionedStoragePool(srpPool.getName());
            storage.getStoragePools().add(odataPool);
            devicePoolStoragePoolsByName.put(srpPool.getName(), odataPool);

            StoragePoolCapacity spc = odataPool.getCapacity();
            spc.setRawToUsableRatio(srpPool.getRawToUsableRatio());
            spc.setTotalAllocated(srpPool.getTotalCapacity());
            spc.setDataAllocated(srpPool.getTotalCapacity());

            // The pool's used capacity includes snapshot data while its data capacity does not. The used capacity is
            // taken when compression is enabled or linked snapshots exist, the data capacity otherwise.
            Capacity dataUsedCapacity;

            // With compression on, the pool's used capacity is taken and savings come from the
            // compression ratio, falling back to the blended ratio when the first gives null,
            // infinity or NaN.
            if (srpPool.isCompressionEnabled()) {
                dataUsedCapacity = srpPool.getUsedCapacity();
                odataPool.setCompressionEnabled(Boolean.TRUE);

                // If compression is enabled for Pool, set the savings
                Float savings = calcCompressionSavings(srpPool.getCompressionRatio());
                if (savings == null || savings.isInfinite() || savings.isNaN()) {
                    savings = calcCompressionSavings(srpPool.getBlendedRatio());
                }

                odataPool.setCompressionSavings(savings);
            } else {
                // This pairs with createVolume: when the array has no linked snapshots, data
                // capacity without snapshot data is taken here and createVolume then adds each
                // device's snapshot capacity to this pool's total used and snapshot used.
                if (!symmetrix.getLinkSnaps().isEmpty()) {
                    // Linked snapshot data is in the pool, so use the total used capacity
                    dataUsedCapacity = srpPool.getUsedCapacity();
                } else {
                    // There is no linked snap data on this array
                    dataUsedCapacity = srpPool.getDataCapacity();
                }
            }
            // Total Used
            spc.setDataUsed(dataUsedCapacity);
            // Total used ends as the chosen used capacity plus the other-used capacity, for
            // example 800 GiB + 50 GiB = 850 GiB.
            spc.setTotalUsed(dataUsedCapacity);
            spc.getTotalUsed().add(srpPool.getOtherUsedCapacity()); // NOTE:  otherUsed is NOT a subset of used
            // Mark how much is used on other data
            spc.setOtherUsedCapacity(srpPool.getOtherUsedCapacity());

            // Add disks ref
            Capacity physicalDiskCapacity = Capacity.create();
            // References from every disk group are resolved: Disk keys add a disk reference and
            // its capacity, BackEndLun keys add a back-end LUN reference, and other key types or
            // unknown references are only logged.
            for (SymmetrixDiskGroupInfo groupInfo : srpPool.getDiskGroupInfos().values()) {
                for (SymmetrixDisk.SymKey diskRef : groupInfo.getSymmetrixDisksRef()) {
                    if (diskNameToKeyMap.containsKey(diskRef)) {
                        Key diskKey = diskNameToKeyMap.get(diskRef);
                        if (diskKey instanceof Disk.DiskKey) {
                            odataPool.getDiskRefs().add((Disk.DiskKey)diskKey);
                            Disk disk = storage.getDisks().get(diskKey);
                            physicalDiskCapacity.add(disk.getCapacity());
                        } else if (diskKey instanceof BackEndLun.BackEndLunKey) {
                            odataPool.getBackendLunRefs().add((BackEndLun.BackEndLunKey)diskKey);
                        } else {
                            logger.warn("Disk key " + diskKey + " is not Disk.DiskKey class but " + diskKey.getClass().getSimpleName());
                        }
                    } else {
                        logger.warn("SymmetrixStorageResourcePool references to an invalid disk: " + diskRef);
                    }
                }
            }

            // Physical disk capacity is only needed for external pool
            if (odataPool.getDiskRefs().isEmpty() == false && odataPool.getBackendLunRefs().isEmpty() == false) {
                // The test requires both kinds of reference, so a pool made only of back-end LUNs
                // or only of disks gets no physical disk capacity.
                spc.setPhysicalDiskCapacity(physicalDiskCapacity);
            }
        }
    }

    /**
     * Turns a ratio written as "N:1" into the fraction of space saved, 1 − 1/N; "2.5:1" gives 1 −
     * 0.4 = 0.6 and "1:1" gives 0. A null string, text without the ":1" suffix, a non-numeric N,
     * or N zero or below all return null.
     */
    static Float calcCompressionSavings(String compressionRatio) {
        if (StringUtils.endsWith(compressionRatio, ":1")) {
            try {
                // The last two characters, the ":1" suffix, are cut off before parsing.
                double compressedRatio = Double.parseDouble(compressionRatio.substring(0, compressionRatio.length() - 2));
                if (compressedRatio > 0) {
                    return (float)(1.0 - (1.0 / compressedRatio));
                }
                return null;
            } catch (NumberFormatException e) {
                return null;
            }
        }
        return null;
    }

    /**
     * Creates an odata2 disk group for each device pool that references exactly one disk group,
     * taking technology, status and raw disk capacity from that group inside the pool's resource
     * pool, and redundancy and capacity figures from the device pool.
     */
    private void createDiskGroupsForVMAX3(Storage storage, SymmetrixInstance symmetrix, Map<SymmetrixDisk.SymKey, Key> diskNameToKeyMap) throws SchemaException {
        for (SymmetrixDevicePool devicePool: symmetrix.getDevicePools().values()) {
            // only data pools has disk group reference
            if (devicePool.getDiskGroupsRef().isEmpty()) {
                continue;
            }

            // Each data pool can only has one reference to disk group
            if (devicePool.getDiskGroupsRef().size() != 1) {
                // Pools with several disk group references are logged as errors and produce no
                // disk group.
                logger.error("Skip the data pool " + devicePool.getName() +
                        ".  It has more than one disk group reference " +
                        Arrays.toString(devicePool.getDiskGroupsRef().toArray()));
                continue;
            }

            SymmetrixDiskGroupInfo.SymKey diskGroupKey =  devicePool.getDiskGroupsRef().iterator().next();
            SymmetrixStorageResourcePool.SymKey srpKey =  devicePool.getSrpRef();
            SymmetrixStorageResourcePool srp = symmetrix.getSrps().get(srpKey);

            // A pool whose resource pool is not in the instance is skipped without a log entry.
            if (srp != null) {
                SymmetrixDiskGroupInfo diskGroup = srp.getDiskGroupInfos().get(diskGroupKey);
                DiskGroup odataDiskGroup = storage.createDiskGroup(devicePool.getName());
                odataDiskGroup.setVendorDiskGroupType(diskGroup.getTechnology());
                odataDiskGroup.setStatus(diskGroup.getStatus());
                odataDiskGroup.setRedundancy(devicePool.getRedundancyAsStr());
                odataDiskGroup.setCapacity(devicePool.getTotalCapacity());
                odataDiskGroup.setPhysicalDiskCapacity(diskGroup.getTotalRawDiskCapacity());
                odataDiskGroup.setUsedCapacity(devicePool.getUsedCapacity());

                // Create pool reference
                StoragePool.StoragePoolKey odataPoolKey =
                        new StoragePool.StoragePoolKey(srpKey.getName(), StoragePool.StoragePoolType.THIN_PROVISIONING, storage.getKey());
                // The pool reference points at the resource pool's odata2 pool by its name and
                // THIN_PROVISIONING type, within this storage.
                odataDiskGroup.getStoragePoolRefs().add(odataPoolKey);

                // Add disks to disk group
                storage.getDiskGroups().add(odataDiskGroup);
                // Only references resolving to Disk keys are added, each also adding its disk's
                // type to the group; other key types are logged.
                for (SymmetrixDisk.SymKey diskRef : diskGroup.getSymmetrixDisksRef()) {
                    if (diskNameToKeyMap.containsKey(diskRef)) {
                        Key diskKey = diskNameToKeyMap.get(diskRef);
                        if (diskKey instanceof Disk.DiskKey) {
                            Disk disk = storage.getDisks().get(diskKey);
                            odataDiskGroup.getDiskRefs().add(disk.getKey());
                            odataDiskGroup.addDiskType(disk.getType());
                        } else {
                            logger.warn("Disk key " + diskKey + " is not Disk.DiskKey class but " + diskKey.getClass().getSimpleName());
                        }
                    } else {
                        logger.warn("SymmetrixDevicePool references to an invalid disk: " + diskRef);
                    }
                }
            }
        }
    }

    /**
     * Creates a RAID pool for one device, named after it and registered in
     * deviceStoragePoolsByName. Head meta devices and devices with a pool reference throw, which
     * matches createStoragePools calling this only for members and pool-less devices.
     */
    private void createStoragePoolForDevice(Storage storage, SymmetrixBaseDevice device) throws SchemaException {
        if (device.getMetaType() == SymmetrixBaseDevice.MetaType.Head || device.getPoolRef() != null) {
            throw new RuntimeException("Cannot create storage pools for head meta devices or devices with explicit pool references.");
        }

        String poolName = device.getName();
        StoragePool odataPool = storage.createRAID(poolName);
        storage.getStoragePools().add(odataPool);
        deviceStoragePoolsByName.put(device.getName(), odataPool);

        StoragePoolCapacity spc = odataPool.getCapacity();

        // A missing capacity becomes an empty one, and a missing used capacity falls back to the
        // device capacity, so a device with capacity but no used figure counts as fully used.
        Capacity deviceCapacity = device.getCapacity() != null ? device.getCapacity() : Capacity.create();
        Capacity deviceUsedCapacity = device.getUsedCapacity() != null ? device.getUsedCapacity() : deviceCapacity;

        spc.setTotalUsed(deviceUsedCapacity);
        spc.setTotalAllocated(deviceCapacity);
        spc.setDataAllocated(deviceCapacity);
        spc.setDataUsed(deviceUsedCapacity);
        spc.setRedundancy(device.getDeviceConfig().formatRedundancy(device.getNumberOfDisks()));
        // The raw-to-usable ratio comes from calculateDeviceRawToUsable on the device
        // configuration and disk count; DLDEV and VDEV devices override it to 1 below.
        spc.setRawToUsableRatio(calculateDeviceRawToUsable(device.getDeviceConfig(), deviceCapacity, device.getNumberOfDisks()));

        // DLDEV and VDEV pools have their allocated and used figures zeroed, and only DLDEV pools
        // are kept out of the DWH capacity.
        if (device.getDeviceConfig().isDLDEV() || device.getDeviceConfig().isVDEV()) {
            spc.setRawToUsableRatio(1F);
            spc.setTotalAllocated(Capacity.create());
            spc.setTotalUsed(Capacity.create());
            spc.setTotalUsed(Capacity.create());
            spc.setDataUsed(Capacity.create());
            spc.setDataAllocated(Capacity.create());
            if (device.getDeviceConfig().isDLDEV()) {
                odataPool.setIncludeInDwhCapacity(Boolean.FALSE);
            }
        }
        if (device.getDeviceConfig().isVDEV()) {
            // VDEV pools report no used capacity
            spc.setTotalUsed(Capacity.create());
            spc.setDataUsed(Capacity.create());
        }

        // Each disk is found by rebuilding the key createDisks passed to createDisk, so every
        // reference must name a disk that createDisks turned into a Disk.
        for (SymmetrixDisk.SymKey diskRef : device.getDiskRefs()) {
            Disk.DiskKey odataDiskKey = new Disk.DiskKey(diskRef.getName().toUpperCase(), diskRef.getName());
            Disk odataDisk = storage.getDisks().get(odataDiskKey);
            odataPool.getDiskRefs().add(odataDisk.getKey());
        }
    }

    /**
     * Creates volumes and synchronizations device by device, then the symaccess maps and masks,
     * then on non-resource-pool arrays the maps for ports with access control disabled.
     */
    private void createVolumes(Storage storage, SymmetrixInstance symmetrix, SymmetrixModel model) throws SchemaException, DataSourceErrorException {
        // Create volumes and their storage synchronizations, then the maps and masks
        for (SymmetrixDevice device : symmetrix.getDevices().values()) {

            if (device.isDeviceBeingDeleted()) {
                // This means the device is in 'device deleted pending', do not show it
                continue;
            }

            // We skip VMAX3 FAST VP device (SYMAPI_INT_TDEV)
            if (model.isVmax3() && device.getDeviceConfig() == SymmetrixDeviceConfig.SYMAPI_INT_TDEV) {
                continue;
            }

            // createVolume recurses into meta members, while createStorageSynchronization handles
            // only the top-level device in this loop.
            createVolume(storage, symmetrix, device, model);
            createStorageSynchronization(storage, symmetrix, device, model);
        }

        // This runs once every volume exists because access view entries find their volume by
        // name; entries whose volume was skipped are ignored.
        createSymAccessMaskingAndMapping(storage, symmetrix);

        // These maps only go to volumes still without maps after the access-view pass.
        if (model.isNonVmax3()) {
            createVolumeMappingWithoutMasking(storage, symmetrix);
        }
    }

    /**
     * Gives volumes that have no maps an FC map, with masking not required and the device's LUN,
     * for each front-end mapping on a Fibre Channel port whose ACLX state is exactly "Disabled".
     */
    private void createVolumeMappingWithoutMasking(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        // Devices are indexed by name because volumes carry only the device name; two devices with
        // the same name would leave the later one.
        Map<String, SymmetrixDevice> deviceByNameMap = new HashMap<>();
        for (SymmetrixDevice device : symmetrix.getDevices().values()) {
            deviceByNameMap.put(device.getName(), device);
        }

        for (Volume volume : storage.getVolumes().values()) {
            if (volume.getMaps().isEmpty() == false) {
                continue;
            }

            String name = volume.getName();
            SymmetrixDevice device = deviceByNameMap.get(name);
            for (SymmetrixDeviceFrontEndMap frontEndMap : device.getMaps().values()) {
                SymmetrixDirector director = symmetrix.getDirectors().get(frontEndMap.getDirectorRef());
                if( director.getTypeEnum() != SymmetrixDirector.Type.FIBRE_CHANNEL) {
                    continue;
                }
                SymmetrixPort port = director.getPortByNumber(frontEndMap.getPort());
                // Ports that are missing, have no ACLX state, or have any state other than
                // "Disabled" are skipped.
                if (port == null || port.getAclxState() == null || !"Disabled".equals(port.getAclxState())) {
                    continue;
                }
                VolumeMap volumeMap = volume.createVolumeMap(port.getPortWWN(), "");
                volumeMap.setType(Volume.MapMaskType.FC);
                volume.getMaps().add(volumeMap);
                // Masking is marked not required and no masks are created for these ports.
                volumeMap.setMaskingRequired(false);
                volumeMap.getLUNs().add((long)frontEndMap.getLun());
            }
        }
    }

    /**
     * Create Volume for SymmetrixDevice and SymmetrixMetaDevice recursively.
     */
    private void createVolume(Storage storage, SymmetrixInstance symmetrix, SymmetrixBaseDevice device, SymmetrixModel model) throws DataSourceErrorException, SchemaException {
        // Builds the volume for one device, recursing into meta members, then sets capacity,
        // flags, disk summaries and identifiers and finally the per-device maps and masks. Its
        // pool comes from the maps filled by the pool steps, so those must run first.
        if (model.isNonVmax3() && device.isOnSystemDevicePool()) {
            // Skip system devices, such as fba+2+2+2 devices (on the system storage pool)
            return;
        }

        BaseVolume volume;
        VolumeCapacity volumeCapacity;
        StoragePool odataPool;

        // On resource-pool arrays each non-encapsulated device becomes a plain volume in its
        // resource pool whatever its meta type; encapsulated devices there, and all devices
        // elsewhere, go through the meta type switch.
        if (model.isVmax3() && !device.isEncapsulated()) {
            odataPool = findStoragePoolForDeviceForVMAX3(device);
            volume = storage.createVolume(device.getName(), odataPool);
            storage.getVolumes().add((Volume) volume);
            volumeCapacity = ((Volume) volume).getCapacity();
        } else {
            odataPool = findStoragePoolForDevice(device);
            switch (device.getMetaType()) {
                case None:
                    volume = storage.createVolume(device.getName(), odataPool);
                    storage.getVolumes().add((Volume) volume);
                    volumeCapacity = ((Volume) volume).getCapacity();
                    break;
                case Head:
                    volume = storage.createMetaVolume(device.getName());
                    storage.getVolumes().add((MetaVolume) volume);
                    volumeCapacity = ((MetaVolume) volume).getCapacity();
                    // create volume for members
                    for (SymmetrixMemberDevice member : ((SymmetrixMetaDevice) device).getMemberDevices().values()) {
                        // Members are built while the head is already in storage.getVolumes(),
                        // which the Member case needs to find its parent by name; their disk
                        // figures are later summed into the head.
                        createVolume(storage, symmetrix, member, model);
                    }
                    break;
                case Member:
                    // find the parent volume
                    SymmetrixMetaDevice parentDevice = ((SymmetrixMemberDevice) device).getMetaDevice();
                    // The parent is located by the meta device's name, and the member joins the
                    // parent's member list rather than the storage volumes.
                    MetaVolume parentVolume = (MetaVolume) storage.getVolumes().findByName(parentDevice.getName());
                    if (parentDevice.getPoolRef() != null) {
                        // A parent pool reference overrides the pool findStoragePoolForDevice
                        // returned for the member.
                        odataPool = devicePoolStoragePoolsByName.get(parentDevice.getPoolRef().getName());
                    }
                    volume = parentVolume.createVolumeMember(device.getName(), ((SymmetrixMemberDevice) device).getRank(), odataPool);
                    parentVolume.getMembers().add((VolumeMember) volume);
                    volumeCapacity = ((VolumeMember) volume).getCapacity();
                    ((VolumeMember) volume).setCylinders(device.getCylinders());
                    break;
                default:
                    // Any meta type other than the three handled stops the transform with a
                    // SchemaException naming the device.
                    throw new SchemaException("Unknown device meta type while transforming to volume.  Device: " + device.getName() + " type: " + device.getMetaType());
            }
        }

        // Capacity
        if (device.getCapacity() != null) {
            volumeCapacity.setCapacity(device.getCapacity());
        }
        Capacity usedCapacity = null;
        if (device instanceof SymmetrixDevice) {
            SymmetrixDevice symDev = (SymmetrixDevice)device;
            // For a device on multiple pools, the used capacity is the sum of the capacity allocated in each pool
            Boolean multiPool = symDev.isMultiPool();
            // Multi-pool devices get used capacity summed from their pool references, e.g. 30 GiB
            // and 20 GiB give 50 GiB, which then goes through the same overrun check below.
            if (Boolean.TRUE.equals(multiPool)) {
                usedCapacity = Capacity.create();
                for (SymmetrixDevicePoolRef poolRef : symDev.getPoolRefs().values()) {
                    usedCapacity.add(poolRef.getAllocated());
                }
                volumeCapacity.setUsedCapacity(usedCapacity);
            }
            // On VMAX3 without linked snapshots, the snapshot capacity is added to the pool's used capacity
            if (model.isVmax3() && odataPool != null) {
                // Snapshot capacity reaches the pool only on the VMAX3 branch, with a pool, and
                // when the array has no linked snapshots.
                if (symDev.getSnapCapacity() != null) {
                    if (symmetrix.getLinkSnaps().isEmpty()) {
                        odataPool.getCapacity().getTotalUsed().add(symDev.getSnapCapacity());
                        // The first device's snapshot capacity becomes the pool's snapshot used,
                        // and later devices add to it.
                        if (odataPool.getCapacity().getSnapshotUsed() == null) {
                            odataPool.getCapacity().setSnapshotUsed(symDev.getSnapCapacity());
                        } else {
                            odataPool.getCapacity().getSnapshotUsed().add(symDev.getSnapCapacity());
                        }
                    }
                }
            }
        }

        // Devices without a multi-pool sum fall back to their own used capacity.
        if (usedCapacity == null) {
            usedCapacity = device.getUsedCapacity();
        }
        // Used is compared to capacity in bytes only when both exist; any overrun first clamps
        // used to the device capacity.
        if (usedCapacity != null && device.getCapacity() != null) {
            long volumeUsedCapacity = usedCapacity.value(Capacity.Unit.BYTE);
            long deviceCapacity = device.getCapacity().value(Capacity.Unit.BYTE);
            if (volumeUsedCapacity > deviceCapacity) {
                usedCapacity = device.getCapacity();

                // If used capacity is nearly two times the device capacity, ignore it
                if (volumeUsedCapacity > 1.9 * deviceCapacity) {
                    String message = "Volume used capacity (" + usedCapacity.value(Capacity.Unit.MB_1024) + " MiB) is nearly two times larger than device capacity (" + device.getCapacity().value(Capacity.Unit.MB_1024) + " MiB)";
                    logger.warn(message);
                    // Used above 1.9 times capacity, e.g. 200 GiB on a 100 GiB device, is treated
                    // as bad data: after the warning the used capacity becomes empty instead of
                    // clamped.
                    usedCapacity = Capacity.create();
                } else {
                    // A small overrun of the device capacity is tolerated; thin-provisioned volumes get a larger allowance.
                    boolean hasViolated = false;
                    // An overrun below 1.9 times either keeps the clamped value or, when clearly
                    // too large, stops the transform; thin and thick volumes use different
                    // margins.
                    if(device.getThinProvisioned()) {
                        // A thin volume fails only when used minus 5 MiB exceeds 105% of capacity
                        // and the excess is over 7 MiB; on a 104,857,600-byte device, 110 MiB used
                        // minus 5 MiB is exactly 110,100,480 bytes, equal to 105%, so it passes
                        // and is clamped.
                        if((volumeUsedCapacity - 5 * 1024 * 1024L) > deviceCapacity * 1.05 && (volumeUsedCapacity - deviceCapacity) > 7 * 1024 * 1024L) {
                            hasViolated = true;
                        }
                    }
                    else {
                        // A thick volume fails when used exceeds 105% and the excess is over 2
                        // MiB; on a 100 MiB device 104 MiB is within 110,100,480 bytes and is
                        // clamped, while 110 MiB (115,343,360 bytes) fails.
                        if(volumeUsedCapacity > deviceCapacity * 1.05 && (volumeUsedCapacity - deviceCapacity) > 2 * 1024 * 1024L ) {
                            hasViolated = true;
                        }
                    }

                    // A clear overrun stops the whole transform with UNEXPECTED_DATA_FROM_DEVICE
                    // rather than skipping the volume.
                    if (hasViolated) {
                        // volume used capacity is clearly larger than the device capacity
                        String message = "Volume used capacity (" + usedCapacity.value(Capacity.Unit.MB_1024) + " MiB) is larger than device capacity (" + device.getCapacity().value(Capacity.Unit.MB_1024) + " MiB)";
                        throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, message, message);
                    }
                }
            }

            // The clamped or emptied used capacity is stored, replacing any multi-pool sum stored
            // earlier.
            volumeCapacity.setUsedCapacity(usedCapacity);
        }
        if (device.getWrittenCapacity() != null) {
            volumeCapacity.setWrittenCapacity(device.getWrittenCapacity());
        }
        if (device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
            // Meta head volume has no redundancy of its own
            volumeCapacity.setRedundancy(null);
        } else if (device.getNumberOfDisks() != null) {
            // Redundancy is formatted by the device configuration from the disk count and left
            // unset when that count is null.
            volumeCapacity.setRedundancy(device.getDeviceConfig().formatRedundancy(device.getNumberOfDisks()));
        }

        volume.setMainframe(device.isMainframe());
        volume.setType(device.getType());
        volume.setLabel(device.getLabel());
        volume.setThinProvisioned(device.getThinProvisioned());

        Boolean virtual;
        // A volume is virtual only when its pool is virtual and of BACKEND_GROUP type; a volume
        // without a pool is never virtual.
        if (odataPool == null) {
            virtual = Boolean.FALSE;
        } else {
            virtual = odataPool.isVirtual() && odataPool.getType() == StoragePool.StoragePoolType.BACKEND_GROUP;
        }
        volume.setVirtual(virtual);
        // Snapshot, replica source and replica target come from the configuration's BCV, R1 and R2
        // flags; linked snapshot processing may set them again later.
        volume.setSnapshot(device.getDeviceConfig().isBcv());
        volume.setReplicaSource(device.getDeviceConfig().isR1());
        volume.setReplicaTarget(device.getDeviceConfig().isR2());

        if (device.getDeviceConfig().isVDEV()) {
            // VDEV has no used capacity and its raw capacity is in an external pool; it is marked as a snapshot
            volumeCapacity.setUsedCapacity(Capacity.create());
            volumeCapacity.setRawCapacityInExternalPool();
            volume.setSnapshot(Boolean.TRUE);
        }

        // DLDEV volumes report no capacity and no used capacity, matching the zeroed pool from
        // createStoragePoolForDevice.
        if (device.getDeviceConfig().isDLDEV()) {
            volumeCapacity.setUsedCapacity(Capacity.create());
            volumeCapacity.setCapacity(Capacity.create());
        }

        // Disk types, speeds and sizes are gathered in sorted sets, so repeats collapse and types
        // come out in alphabetical order.
        SortedSet<Integer> diskSpeeds = new TreeSet<>();
        SortedSet<Integer> diskSizes = new TreeSet<>();
        SortedSet<String> diskTypes = new TreeSet<>();
        if (odataPool != null) {
            // Each disk referenced by the pool is read from storage.getDisks(); sizes are stored
            // as whole GiB, truncated.
            for (Disk.DiskKey diskRef : odataPool.getDiskRefs()) {
                Disk odataDisk = storage.getDisks().get(diskRef);
                Disk.DiskType diskType = odataDisk.getDiskTypeEnum();
                String diskTypeString = odataDisk.getType();
                if (diskType != null) {
                    addDiskType(diskTypes, diskType, diskTypeString);
                }

                Integer diskSpeed = odataDisk.getSpeed();
                if (diskSpeed != null) {
                    diskSpeeds.add(diskSpeed);
                }

                Capacity diskCapacity = odataDisk.getCapacity();
                if (diskCapacity != null) {
                    diskSizes.add((int) diskCapacity.value(Capacity.Unit.GB_1024));
                }
            }
        } else {
            // Only meta heads without a pool on non-resource-pool arrays take summaries from their
            // members, filled by the recursive calls above; member types arrive as comma-joined
            // text and are split again.
            if (model.isNonVmax3() && device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
                // For meta volume, the information is on each member instead of header
                MetaVolume meta = (MetaVolume)volume;
                for (VolumeMember member : meta.getMembers().values()) {
                    String[] memberDiskTypes = member.getDiskType() != null ? member.getDiskType().split(",") : ArrayUtils.EMPTY_STRING_ARRAY;
                    for (String memberDiskType : memberDiskTypes) {
                        addDiskType(diskTypes, null, memberDiskType);
                    }
                    diskSpeeds.addAll(member.getDiskSpeeds());
                    diskSizes.addAll(member.getDiskSizes());
                }
            }
        }
        volume.getDiskSizes().addAll(diskSizes);
        volume.getDiskSpeeds().addAll(diskSpeeds);
        if (diskTypes.size() > 0) {
            // A single type is stored as is, and several are handed to
            // ParseUtils.toSeparatedString with a comma separator.
            volume.setDiskType(diskTypes.size() == 1 ? diskTypes.first() : ParseUtils.toSeparatedString(diskTypes, ','));
        }

        // Set Unique ID for odata2 volume object
        volume.setUuid(device.getUuid());

        // Identifiers are added only when the created object is a Volume.
        if (volume instanceof Volume) {
            Volume odata2Volume = (Volume) volume;
            // Create volume identifier for windows lun serial number
            String windowsLunSerialNum = getWindowsLunSerialNum(symmetrix, device);
            // The SerialNumber identifier is always added from getWindowsLunSerialNum, the device
            // ID identifier only when the UUID is not empty.
            VolumeIdentifier volumeSerialNumberId = odata2Volume.createVolumeIdentifier("SerialNumber", windowsLunSerialNum);
            odata2Volume.getIdentifiers().add(volumeSerialNumberId);
            // Create volume identifier for EMC Symmetrix ID
            String volumeUuid = volume.getUuid();
            if (StringUtils.isNotEmpty(volumeUuid)) {
                VolumeIdentifier volumeDeviceIdentifierId = odata2Volume.createVolumeIdentifier("EmcSymmetrixID", volumeUuid);
                odata2Volume.getIdentifiers().add(volumeDeviceIdentifierId);
            }
        }

        // Per-device maps and masks come last; createMappingAndMaskingForDevice returns at once
        // under dynamic LUN addressing or symaccess, whose maps createSymAccessMaskingAndMapping
        // builds.
        createMappingAndMaskingForDevice(volume, device, symmetrix);
    }

    /**
     * Constructs the Windows LUN serial number (uppercase): the array serial number without its first 6 chars,
     * followed by the device name without its first char, followed by "000".
     */
    private String getWindowsLunSerialNum(SymmetrixInstance symmetrix, SymmetrixBaseDevice device) {

        // For example an ID "000197800123" gives "800123" and a device name "01A2B" gives "1A2B",
        // so the result is "8001231A2B000". An ID shorter than six characters or an empty device
        // name makes substring throw.
        String symmSerialSuffix = symmetrix.getSymId().substring(6);
        String volumeNameSuffix = device.getName().substring(1);

        return (symmSerialSuffix + volumeNameSuffix + "000").toUpperCase();
    }


    /**
     * Adds the enum name of a known disk type, or the raw type text when the enum is null or
     * OTHER; a null result adds nothing.
     */
    private void addDiskType(SortedSet<String> volumeDiskTypes, Disk.DiskType diskTypeEnum, String diskTypeStr) {
        String typeToAdd;
        if (diskTypeEnum != null && diskTypeEnum != Disk.DiskType.OTHER) {
            typeToAdd = diskTypeEnum.name();
        } else {
            typeToAdd = diskTypeStr;
        }
        if (typeToAdd != null) {
            volumeDiskTypes.add(typeToAdd);
        }
    }

    /**
     * Calculate Efficiencies for the storage
     * @throws DataSourceErrorException
     */
    private void calculateEfficiencies(Storage storage, SymmetrixModelRoot model) throws DataSourceErrorException, SchemaException {
        // With a null model nothing is computed; otherwise RAID efficiency updates the storage
        // from the model, and thin-provisioning and spare efficiencies are computed from the
        // storage built so far and passed to update.
        if (model == null)
            return;

        new RAIDEfficiency().update(storage, model);
        storage.getStorageEfficiencies().update(new ThinProvisioningEfficiency().getEfficiency(storage));
        storage.getStorageEfficiencies().update(new SpareEfficiency().getEfficiency(storage));
    }

    /**
     * Turns each linked snapshot into a COPY local synchronization from source to link device,
     * marks the source as replica source and the link as a snapshot replica target, and sets a
     * state from the failed flag or copy state.
     */
    private void createStorageSynchronizationLinkSnapShots(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        // Linked snapshots are added as local storage synchronizations between the source and the linked device

        for (SymmetrixLinkSnap linkSnap : symmetrix.getLinkSnaps().values()) {

            // Must lookup volumes
            Volume.VolumeKey sourceVolumeKey = new Volume.VolumeKey(storage.getKey(), linkSnap.getSourceDeviceName());
            // Volumes are found by storage key plus device name, so snapshots naming devices that
            // got no volume are dropped with a warning.
            Volume.VolumeKey linkVolumeKey = new Volume.VolumeKey(storage.getKey(), linkSnap.getLinkDeviceName());

            Volume sourceVolume = storage.getVolumes().get(sourceVolumeKey);
            Volume destinationVolume = storage.getVolumes().get(linkVolumeKey);

            if (sourceVolume == null) {
                logger.warn("Skipping SnapLink synchronization from volume " + linkSnap.getSnapshotName() + " because it does not exist");
                continue;
            }

            if (destinationVolume == null) {
                logger.warn("Skipping SnapLink synchronization to volume " + linkSnap.getSnapshotName() + " because it does not exist");
                continue;
            }

            // set the source and destination volumes as local replicas
            sourceVolume.setReplicaSource(true);
            destinationVolume.setReplicaTarget(true);
            destinationVolume.setSnapshot(true);

            // The type gains "Linked Snapshot" after a comma when it already has a value, e.g.
            // "TDEV" becomes "TDEV,Linked Snapshot".
            if (destinationVolume.getType() == null) {
                destinationVolume.setType("Linked Snapshot");
            } else {
                destinationVolume.setType(destinationVolume.getType() + ",Linked Snapshot");
            }

            // create the sync
            LocalStorageSynchronization storageSynchronization = storage.createLocalStorageSynchronization(linkSnap.getSourceDeviceName(),
                    linkSnap.getLinkDeviceName());

            storage.getLocalStorageSynchronizations().add(storageSynchronization);

            storageSynchronization.setModeEnum(StorageSynchronizationMode.COPY);
            storageSynchronization.setTechnology("Linked Snapshot");

            // A failed flag of "Yes", in any case, wins over the copy state.
            if ("Yes".equalsIgnoreCase(linkSnap.getFailed())) {
                storageSynchronization.setState("Failed");
                storageSynchronization.setStateEnum(StorageSynchronizationState.FAILED);
            } else {

                // The copy text maps through SymLinkSnapshotStateType.reverseLookup; the state
                // stays UNKNOWN unless the result is a copy in progress, giving
                // IN_PROGRESS_SYNCHRONIZING, or one of the four done or no-copy values, giving
                // SPLIT.
                SymLinkSnapshotStateType linkType = SymLinkSnapshotStateType.reverseLookup(linkSnap.getCopy());

                storageSynchronization.setStateEnum(StorageSynchronizationState.UNKNOWN);
                switch (linkType) {
                    case COPY_IN_PROGRESS:
                        storageSynchronization.setStateEnum(StorageSynchronizationState.IN_PROGRESS_SYNCHRONIZING);
                        break;
                    case DESTAGED:
                    case COPIED:
                    case COPY:
                    case NOCOPY:
                        // no copy in progress, the link is split
                        storageSynchronization.setStateEnum(StorageSynchronizationState.SPLIT);
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Adds BCV and clone local synchronizations whose target is this device, then one remote
     * synchronization per RDF pair with the mode mapped from the RDF type and an end point ref for
     * the local RA group.
     */
    private void createStorageSynchronization(Storage storage, SymmetrixInstance symmetrix, SymmetrixDevice device, SymmetrixModel model) throws SchemaException {
        if (model.isNonVmax3() && device.isOnSystemDevicePool()) {
            // Skip system devices, such as fba+2+2+2 devices (on the system storage pool)
            return;
        }

        // BCV Storage Synchronization
        if (device.getBcvSourceDevName() != null) {
            SymmetrixBaseDevice sourceBCV;
            // A member device's source is looked up among member devices by name; any other
            // device's source by a device key built from the instance key and the source name.
            if (device.getMetaType() != SymmetrixBaseDevice.MetaType.Member) {
                SymmetrixDevice.SymKey devKey = new SymmetrixDevice.SymKey(symmetrix.getKey(), device.getBcvSourceDevName());
                sourceBCV = symmetrix.getDevices().get(devKey);

            } else {
                sourceBCV = symmetrix.getMemberDeviceByName(device.getBcvSourceDevName());
            }

            // If the source device is not exposed or does not exist, no local storage synchronization is created.
            if (sourceBCV != null) {
                // if source device is on system storage pool, don't initialize
                if (!sourceBCV.isOnSystemDevicePool()) {
                    // The synchronization runs from the source to this device in SYNCHRONOUS mode;
                    // a source on the system pool gets none.
                    LocalStorageSynchronization storageSynchronization = storage.createLocalStorageSynchronization(sourceBCV.getName(), device.getName());
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
                    storage.getLocalStorageSynchronizations().add(storageSynchronization);
                }

            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(symmetrix.getParent().getLogPrefix() + " SymID: " + symmetrix.getSymId() + " device " + device.getName() +
                        " has a source BCV that is not exposed or does not exist: " + device.getBcvSourceDevName());
                }
            }
        }

        // Clone Storage Synchronization
        if (device.getCloneSourceDevName() != null) {
            SymmetrixBaseDevice clone;
            if (device.getMetaType() != SymmetrixBaseDevice.MetaType.Member) {
                SymmetrixDevice.SymKey devKey = new SymmetrixDevice.SymKey(symmetrix.getKey(), device.getCloneSourceDevName());
                clone = symmetrix.getDevices().get(devKey);
            } else {
                clone = symmetrix.getMemberDeviceByName(device.getCloneSourceDevName());
            }

            if (clone != null) {
                // if source device is on system storage pool, don't initialize
                if (!clone.isOnSystemDevicePool()) {
                    LocalStorageSynchronization storageSynchronization = storage.createLocalStorageSynchronization(clone.getName(), device.getName());
                    storageSynchronization.setModeEnum(StorageSynchronizationMode.SYNCHRONOUS);
                    storage.getLocalStorageSynchronizations().add(storageSynchronization);

                    if (((FoundationConfiguration) PackageContext.getPackage().getConfiguration()).isEfficiencyEnabled()) {
                        // Each clone pair also feeds a Clone replication efficiency sized by this
                        // device's capacity when efficiencies are enabled.
                        storage.getStorageEfficiencies().update(new ReplicationEfficiency().getEfficiency(storage, device.getCapacity(), "Clone"));
                    }
                }

            } else {
                if (logger.isDebugEnabled()) {
                    logger.debug(symmetrix.getParent().getLogPrefix() + " SymID: " + symmetrix.getSymId() + " device " + device.getName() +
                        " has a source clone that is not exposed or does not exist: " + device.getCloneSourceDevName());
                }
            }
        }

        // RDF Storage Synchronization
        for (SymmetrixRDFPair rdf : device.getRDFPairs().values()) {
            StorageSynchronizationMode mode;

            // ADAPTIVE_COPY maps to COPY, and the other three handled types map to the mode of the
            // same name.
            switch (rdf.getSynchronizationType()) {
                case SYNCHRONOUS:
                    mode = StorageSynchronizationMode.SYNCHRONOUS;
                    break;
                case ASYNCHRONOUS:
                    mode = StorageSynchronizationMode.ASYNCHRONOUS;
                    break;
                case SEMI_SYNCHRONOUS:
                    mode = StorageSynchronizationMode.SEMI_SYNCHRONOUS;
                    break;
                case ADAPTIVE_COPY:
                    mode = StorageSynchronizationMode.COPY;
                    break;
                default:
                    // unknown mode, stop processing the RDF pairs of this device
                    return;
            }
            String sourceSymId = null;
            String targetSymId = null;
            String sourceVolume = null;
            String targetVolume = null;
            // The local device is the source when its role is R1 and the target for any other
            // role. The remote side's storage name uses the same formatStorageIP as createStorage,
            // and the remote device name is normalized.
            if (rdf.getLocalDeviceRole() == SymmetrixRDFPair.RDFRole.R1) {
                sourceSymId = storage.getIP();
                targetSymId = Utils.formatStorageIP(rdf.getRemoteSymId());
                sourceVolume = device.getName();
                targetVolume = normalizeRemoteVolumeName(rdf.getRemoteSymId(), rdf.getRemoteDeviceName());
            } else {
                sourceSymId = Utils.formatStorageIP(rdf.getRemoteSymId());
                targetSymId = storage.getIP();
                sourceVolume = normalizeRemoteVolumeName(rdf.getRemoteSymId(), rdf.getRemoteDeviceName());
                targetVolume = device.getName();
            }

            RemoteStorageSynchronization storageSynchronization = storage.createRemoteStorageSynchronization(sourceSymId, sourceVolume, targetSymId, targetVolume);
            storageSynchronization.setModeEnum(mode);
            // Both the display text and the state enum come from the pair's synchronization state.
            storageSynchronization.setState(rdf.getSynchronizationState().getDisplayStr());
            storageSynchronization.setStateEnum(rdf.getSynchronizationState().getSANscreenSyncSyncState());
            storage.getRemoteStorageSynchronizations().add(storageSynchronization);

            // Create protocol end points on this synchronization object
            String pepId = Utils.formatPepID(symmetrix.getSymId(), rdf.getLocalRaGroup());
            // The ref ID is built by formatPepID from this array's ID and local RA group, the same
            // way createProtocolEndPoints built the local end point IDs.
            ProtocolEndPointRef protocolEndPointRef = storageSynchronization.createProtocolEndPointRef(pepId);
            storageSynchronization.getProtocolEndPointRefs().add(protocolEndPointRef);
        }
    }

    /**
     * Normalize remote volume names: on a VMAX3 remote array a 4-char name gets a leading "0", otherwise the
     * first char of a 5-char name is dropped.
     */
    private String normalizeRemoteVolumeName(String remoteSymId, String remoteDeviceName) {
        // For example "1A2B" becomes "01A2B" in the first case and "01A2B" becomes "1A2B" in the
        // second; names of any other length pass through unchanged.
        if (Utils.isVmax3SerialNumber(Utils.getSymId(remoteSymId))) {
            if (remoteDeviceName.length() == 4) {
                return "0" + remoteDeviceName;
            }
        } else {
            if (remoteDeviceName.length() == 5) {
                return remoteDeviceName.substring(1);
            }
        }

        return remoteDeviceName;
    }

    /**
     * Builds maps from the device's front-end mappings and masks from its mask database entries,
     * only for a SymmetrixDevice turned into a Volume. It does nothing under dynamic LUN
     * addressing or when the array uses symaccess.
     */
    private void createMappingAndMaskingForDevice(BaseVolume baseVolume, SymmetrixBaseDevice baseDevice, SymmetrixInstance symmetrix) throws SchemaException {
        // Dynamic lun addressing will create maps and masks, don't need to do it here
        if( ((SymCliFoundationConfiguration)PackageContext.getPackage().getConfiguration()).isDynamicLunAddressingEnabled())
            return;

        // When symaccess is used, maps and masks are created from the access views. Should not create 2 times.
        if (baseDevice.getParent().getUsingSymAccess()) {
            return;
        }
        // A name mismatch between volume and device aborts with a RuntimeException, guarding the
        // pairing made in createVolume.
        if (!baseVolume.getName().equals(baseDevice.getName())) {
            throw new RuntimeException(
                "Cannot create mapping and masking for device of name " + baseDevice.getName() + " on volume of name " + baseVolume.getName());
        }

        if (baseVolume instanceof Volume && baseDevice instanceof SymmetrixDevice) {
            SymmetrixDevice device = (SymmetrixDevice) baseDevice;
            Volume volume = (Volume) baseVolume;

            Maps maps = volume.getMaps();
            Masks masks = volume.getMasks();

            for (SymmetrixDeviceFrontEndMap mapping : device.getMaps().values()) {
                SymmetrixDirector director = symmetrix.getDirectors().get(mapping.getDirectorRef());
                // Mappings on a director whose status is exactly "Dead" are logged and get no map.
                if ("Dead".equals(director.getStatus())) {
                    logger.warn("Director " + director.getKey() + " is dead");
                    continue;
                }
                SymmetrixPort port = director.getPortByNumber(mapping.getPort());

                // These maps are created with a null protocol controller.
                createVolumeMapWithProtocolController(volume, maps, port, null, mapping, director);
            }

            // Each entry passing the masking checks below gives one mask with the entry's
            // initiator WWN and its mask group as protocol controller.
            for (SymmetrixDeviceMaskDBEntry mask : device.getMaskDBEntries().values()) {
                SymmetrixDirector director = symmetrix.getDirectors().get(mask.getDirectorRef());

                // check if masking is enabled for this director port and storage device
                if (!director.isMaskingEnabledForPort(mask.getPort()) || !symmetrix.getMaskingEnabledForStorage()) {
                    // don't include this mask
                    continue;
                }

                // if it's a symmetrix, then the target is the port WWN
                SymmetrixPort port = director.getPortByNumber(mask.getPort());
                String storageWWN = port.getPortWWN();

                VolumeMask odataMask = volume.createVolumeMask(storageWWN, mask.getInitiatorWWN(), mask.getMaskGroup());
                masks.add(odataMask);
            }
        }
    }

    /**
     * Adds one map for the port with the mapping's TID and LUN, typed FC for Fibre Channel
     * directors or ISCSI for SCSI, ESCON and GIG_E directors and left untyped otherwise, and marks
     * masking not required when the port has masking off.
     */
    private void createVolumeMapWithProtocolController(Volume volume, Maps maps, SymmetrixPort port, String protocolController,
                                                       SymmetrixDeviceFrontEndMap mapping, SymmetrixDirector director) throws SchemaException {
        VolumeMap map = volume.createVolumeMap(port.getPortWWN(), protocolController);
        maps.add(map);
        map.setTID(mapping.getTid());
        map.getLUNs().add((long) mapping.getLun());

        if (director.getTypeEnum() == SymmetrixDirector.Type.FIBRE_CHANNEL) {
            map.setType(Volume.MapMaskType.FC);
        } else if (director.getTypeEnum() == SymmetrixDirector.Type.SCSI || director.getTypeEnum() == SymmetrixDirector.Type.ESCON || director.getTypeEnum() == SymmetrixDirector.Type.GIG_E ) {
            map.setType(Volume.MapMaskType.ISCSI);
        }

        if (!port.getMaskingEnabled()) {
            map.setMaskingRequired(false);
        }
    }

    /**
     * Builds maps and masks for arrays using symaccess. Without dynamic LUN addressing it reads
     * the access views in two passes; with it, it reads initiator groups and their devices
     * instead.
     */
    private void createSymAccessMaskingAndMapping(Storage storage, SymmetrixInstance symmetrix) throws SchemaException, DataSourceErrorException {
        if (!symmetrix.getUsingSymAccess()) {
            return;
        }

        if (!((SymCliFoundationConfiguration) PackageContext.getPackage().getConfiguration()).isDynamicLunAddressingEnabled()) {
            for (SymmetrixAccessView view : symmetrix.getSymAccessViews().values()) {
                for (SymmetrixAccessViewEntry entry : view.getEntries().values()) {
                    String volumeName = entry.getDeviceRef().getName();
                    Volume volume = storage.getVolumes().findByName(volumeName);
                    if (volume == null) {
                        continue;
                    }
                    // The first pass only removes: it builds the map each entry would produce and
                    // drops an existing map with that key, or else any map on the same target
                    // holding just that entry's LUN, so the second pass adds maps without
                    // clashing.
                    VolumeMapData mapData = createVolumeMap(volume, symmetrix, entry);
                    VolumeMap map = mapData.getVolumeMap();
                    if (map == null) {
                        continue;
                    }
                    // Remove existing maps that the access view entries will recreate
                    Maps volumeMaps = volume.getMaps();
                    if (volumeMaps.containsKey(map.getKey())) {
                        volumeMaps.remove(map.getKey());
                        continue;
                    }
                    Iterator<VolumeMap> iter = volumeMaps.values().iterator();
                    while (iter.hasNext()) {
                        VolumeMap volumeMap = iter.next();
                        // A map is removed only when it targets the same port and holds exactly
                        // one LUN equal to the entry's.
                        if (volumeMap.getStoragePortWWN().equals(mapData.getTarget()) && volumeMap.getLUNs().size() == 1
                            && volumeMap.getLUNs().contains((long) entry.getLun())) {
                            iter.remove();
                        }
                    }
                }
            }

            for (SymmetrixAccessView view : symmetrix.getSymAccessViews().values()) {
                for (SymmetrixAccessViewEntry entry : view.getEntries().values()) {
                    String volumeName = entry.getDeviceRef().getName();
                    Volume volume = storage.getVolumes().findByName(volumeName);
                    if (volume == null) {
                        continue;
                    }

                    VolumeMapData mapData = createVolumeMap(volume, symmetrix, entry);
                    VolumeMap map = mapData.getVolumeMap();
                    if (map == null) {
                        continue;
                    }

                    String protocolController = mapData.getProtocolController();
                    String target = mapData.getTarget();
                    SymmetrixPort symmetrixPort = mapData.getSymmetrixPort();

                    // In the second pass every entry with a volume and an FC or iSCSI director
                    // adds its map and the entry's LUN.
                    volume.getMaps().add(map);
                    map.getLUNs().add((long) entry.getLun());

                    // Initiators come from the view's host WWNs for this protocol controller; with
                    // none, the map stays without masks.
                    SortedSet<String> hostWWNs = view.getHostWWNs(protocolController);
                    // Check if no initiators were defined for this protocol controller
                    if (hostWWNs == null || hostWWNs.isEmpty()) {
                        continue;
                    }

                    // Place logged in iSCSI initiators in masks
                    for (String initiator : hostWWNs) {

                        // For iSCSI ports, we check whether symmetrixPort has the initiator logged in and we get iSCSI target name for symmetrix port.
                        // The initiator is ignored if it is not logged in.
                        if (map.getType() == Volume.MapMaskType.ISCSI && symmetrixPort != null) {
                            // For iSCSI maps the target is reset for each initiator: the port's
                            // iSCSI name when the initiator has a login on the port, null
                            // otherwise, so an initiator without a login gets no mask but does not
                            // block the next one.
                            SymmetrixIscsiLogin symmetrixIscsiLogin = symmetrixPort.getSymmetrixIscsiLogins().get(new SymmetrixIscsiLogin.SymmetrixIscsiLoginKey(initiator));
                            if (symmetrixIscsiLogin != null) {
                                target = symmetrixPort.getIscsiName();
                            } else {
                                target = null;
                            }
                        }

                        if (target != null) {
                            VolumeMask mask = volume.createVolumeMask(target, initiator, protocolController);
                            // The mask type follows the map: FC maps give FC masks and any other
                            // map gives ISCSI masks.
                            if (map.getType() == Volume.MapMaskType.FC ) {
                                mask.setType(Volume.MapMaskType.FC);
                            } else {
                                mask.setType(Volume.MapMaskType.ISCSI);
                            }
                            volume.getMasks().add(mask);
                        }
                    }
                }
            }
        } else {
            // The following runs only when dynamic lun addressing is enabled

            Map<String, String> controllerMap = new TreeMap<>();
            // Keys are "controller:portNumber", where controller is the director ID stored on each
            // port by addControllerAndPort, mapped to the port WWN.
            for (Controller controller : storage.getControllers().values()) {
                for (StoragePort storagePort : controller.getPorts().values()) {
                    String key = storagePort.getController() + ':' + storagePort.getPortNumber();
                    controllerMap.put(key, storagePort.getWWN());
                }
            }

            for (SymmetrixInitiatorGroup symmetrixInitiatorGroup : symmetrix.getInitiatorGroups().values()) {
                String groupName = symmetrixInitiatorGroup.getGroupName();
                for (SymmetrixInitiatorGroupDevice igDevice : symmetrixInitiatorGroup.getDevices().values()) {
                    Volume volume = storage.getVolumes().findByName(igDevice.getDeviceName());
                    if (volume == null) {
                        continue;
                    }
                    // The port is first looked up under "FA-<director>:<port>" and paired with a
                    // Fibre Channel director; if absent the device is treated as iSCSI and looked
                    // up under "SE-".
                    String storagePortWWN = controllerMap.get("FA-" + igDevice.getDirector() + ':' + igDevice.getPort());
                    SymmetrixDirector director;
                    Volume.MapMaskType mapType;
                    if (storagePortWWN != null) {
                        director = DirectorUtils.lookupDirectorByTypeAndSymbolic(symmetrix, SymmetrixDirector.Type.FIBRE_CHANNEL, igDevice.getDirector(), true);
                        mapType = Volume.MapMaskType.FC;
                    } else {
                        director = DirectorUtils.lookupDirectorByTypeAndSymbolic(symmetrix, SymmetrixDirector.Type.SCSI, igDevice.getDirector(), true);
                        storagePortWWN = controllerMap.get("SE-" + igDevice.getDirector() + ':' + igDevice.getPort());
                        mapType = Volume.MapMaskType.ISCSI;
                    }

                    String target;
                    if(mapType == Volume.MapMaskType.FC) {
                      target = storagePortWWN;
                    } else {
                        // For iSCSI the target is the port's iSCSI name
                        SymmetrixPort symmetrixPort = director.getPorts().get(new SymmetrixPort.SymKey(director.getKey(), storagePortWWN));
                        // For iSCSI the port is found by the looked-up WWN and its iSCSI name
                        // becomes the target, registered on the instance with the director, where
                        // createNodesAndRefs looks directors up by iSCSI name.
                        target = symmetrixPort.getIscsiName();
                        symmetrix.addDirectorByIscsiName(target, director);
                    }
                    // The initiator group name is the protocol controller of both the map and its
                    // masks.
                    VolumeMap map = volume.createVolumeMap(target, groupName);

                    volume.getMaps().add(map);
                    // The group's LUN is hexadecimal, e.g. "01F" gives 31.
                    map.getLUNs().add(Long.parseLong(igDevice.getLun(), 16));
                    map.setType(mapType);

                    // Every initiator of the group gets a mask on every device of the group, typed
                    // like the map.
                    for (SymmetrixInitiatorGroupInitiator initiator : symmetrixInitiatorGroup.getInitiators().values()) {
                        String initiatorWWN = initiator.getKey().getName();
                        VolumeMask mask = volume.createVolumeMask(target, initiatorWWN, groupName);
                        volume.getMasks().add(mask);

                        if(mapType == Volume.MapMaskType.FC) {
                            mask.setType(Volume.MapMaskType.FC);
                        } else {
                            mask.setType(Volume.MapMaskType.ISCSI);
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds, without adding, the map an access view entry implies: Fibre Channel directors use
     * the entry's port WWN as target; SCSI, GIG_E and ESCON directors use the port's iSCSI name
     * and register the director under it. Other director types give a null map and target, which
     * callers skip.
     */
    private VolumeMapData createVolumeMap(Volume volume, SymmetrixInstance symmetrix, SymmetrixAccessViewEntry saView) throws SchemaException {
        SymmetrixDirector director = symmetrix.getDirectorByPortWWN(saView.getPortWWN());
        String target = null;
        SymmetrixPort symmetrixPort = null;
        // The protocol controller is the entry's initiator group name, or the view name when the
        // entry has none.
        String protocolController = saView.getInitiatorGroupName() != null ? saView.getInitiatorGroupName() : saView.getParent().getViewName();
        VolumeMap map = null;
        if (director.getTypeEnum() == SymmetrixDirector.Type.FIBRE_CHANNEL) {
            target = saView.getPortWWN();
            map = volume.createVolumeMap(target, protocolController);
            map.setType(Volume.MapMaskType.FC);
        } else if (director.getTypeEnum() == SymmetrixDirector.Type.SCSI || director.getTypeEnum() == SymmetrixDirector.Type.GIG_E || director.getTypeEnum() == SymmetrixDirector.Type.ESCON) {
            symmetrixPort = director.getPorts().get(new SymmetrixPort.SymKey(director.getKey(), saView.getPortWWN()));
            target = symmetrixPort.getIscsiName();
            map = volume.createVolumeMap(target, protocolController);
            map.setType(Volume.MapMaskType.ISCSI);
            symmetrix.addDirectorByIscsiName(target, director);
        }
        return new VolumeMapData(map, target, protocolController, symmetrixPort);
    }

    /**
     * Creates one protocol end point per RA group on each side of every RDF connection, reusing
     * existing ones through protocolEndPointsByPepId, attaches port WWNs to them and adds a
     * network pipe when the remote side is known.
     */
    private void createProtocolEndPoints(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        for (SymmetrixRDFDirector rdf : symmetrix.getRDFDirectors().values()) {
            //create source PEP
            for (SymmetrixRDFConnection src : rdf.getRdfConnections().values()) {
                // Local end point IDs come from this array's ID and the local RA group, named
                // "RA-Group <group>" and addressed by storage.getIP().
                String localPepId = Utils.formatPepID(symmetrix.getSymId(), src.getLocalRaGroup());
                ProtocolEndPoint localPep = null;
                if (protocolEndPointsByPepId.containsKey(localPepId)) {
                    localPep = protocolEndPointsByPepId.get(localPepId);
                } else {
                    String pepName = "RA-Group " + src.getLocalRaGroup();
                    localPep = storage.createProtocolEndPoint(localPepId, pepName, storage.getIP());
                    protocolEndPointsByPepId.put(localPepId, localPep);
                    storage.getProtocolEndPoints().add(localPep);
                }

                String localNodeWWN = src.getLocalWWN();
                if (localNodeWWN == null) {
                    // Not reported on the connection, take it from the first port
                    SymmetrixPort port = rdf.getPortByNumber(0);
                    // Without a reported local WWN, the WWN of the director's port number 0 is
                    // used.
                    localNodeWWN = port.getPortWWN();
                }
                // A WWN is added for each connection, so an end point shared by several
                // connections collects one entry per connection.
                NetworkPipePortWwn portRef = localPep.createNetworkPipePortWwn(localNodeWWN);
                localPep.getNetworkPipePortWWNs().add(portRef);

                //create remote PEP
                boolean hasRemoteSide = src.getRemoteSymId() != null
                    && src.getRemoteSymId().length() > 0 && !src.getRemoteSymId().equals("N/A")
                    && src.getRemoteRaGroup() != null && src.getRemoteRa() != null
                    && !src.getRemoteRa().equals("N/A");
                // A remote end point and a pipe are made only when the remote array ID is
                // non-empty and not "N/A", and the remote RA group and remote RA are both present
                // with the RA not "N/A".
                if (hasRemoteSide) {
                    String remotePepId = Utils.formatPepID(src.getRemoteSymId(), src.getRemoteRaGroup());

                    ProtocolEndPoint remotePep = null;
                    if (protocolEndPointsByPepId.containsKey(remotePepId)) {
                        remotePep = protocolEndPointsByPepId.get(remotePepId);
                    } else {
                        String pepName = "RA-Group " + src.getRemoteRaGroup();
                        remotePep = storage.createProtocolEndPoint(remotePepId, pepName, Utils.formatStorageIP(src.getRemoteSymId()));
                        protocolEndPointsByPepId.put(remotePepId, remotePep);
                        storage.getProtocolEndPoints().add(remotePep);
                    }

                    String sourcePEP;
                    String targetPEP;
                    // The pipe runs from the lexicographically greater ID to the smaller, so a
                    // pair gets the same source and target whichever side is processed; equal IDs
                    // make the remote end point the source.
                    if (localPep.getID().compareTo(remotePep.getID()) > 0) {
                        sourcePEP = localPep.getID();
                        targetPEP = remotePep.getID();
                    } else {
                        sourcePEP = remotePep.getID();
                        targetPEP = localPep.getID();
                    }

                    // Add the remote port WWN to the remote PEP
                    String remotePortWWN = src.getRemoteWWN();
                    // The remote WWN is attached only when it is non-null and non-empty.
                    if (remotePortWWN != null && remotePortWWN.isEmpty() == false) {
                        NetworkPipePortWwn remotePortRef = remotePep.createNetworkPipePortWwn(remotePortWWN);
                        remotePep.getNetworkPipePortWWNs().add(remotePortRef);
                    }

                    boolean biDirectional = true;
                    // Each pipe is marked bidirectional, and its operational status is OK only
                    // when the director status is exactly "Online", STOPPED otherwise.
                    NetworkPipe networkPipe = storage.createNetworkPipe(sourcePEP, targetPEP);
                    networkPipe.setAutoRecover(rdf.getPreventAutoRecovery());
                    networkPipe.setBiDirectional(biDirectional);
                    networkPipe.setOperationalStatus(rdf.getStatus().equals("Online") ? NetworkPipe.OperationalStatus.OK : NetworkPipe.OperationalStatus.STOPPED);
                    storage.getNetworkPipes().add(networkPipe);
                }
            }
        }
    }

    /**
     * Creates root-level device groups tagged with the model root's SE name and links member
     * devices by storage IP and device name.
     */
    private void createDeviceGroups(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        for (SymmetrixDeviceGroup dg : symmetrix.getDeviceGroups().values()) {
            DeviceGroup odataDg = storage.getParent().createDeviceGroup(dg.getDeviceGroupName(), symmetrix.getParent().getSeName());
            storage.getParent().getDeviceGroups().add(odataDg);
            odataDg.setType(dg.getDeviceGroupType());
            for (SymmetrixDevice.SymKey deviceRef : dg.getDeviceRefs()) {
                SymmetrixDevice device = symmetrix.getDevices().get(deviceRef);
                // We skip devices on the system device pool as well as devices pending deletion.
                if (device != null && !device.isOnSystemDevicePool() && !device.isDeviceBeingDeleted()) {
                    // Only devices that exist, are not on the system pool and are not pending
                    // deletion are linked.
                    odataDg.getVolumeRefs().add(new Pair<>(storage.getIP(), deviceRef.getName()));
                }
            }
        }
    }

    private void createWWNAliases(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        for (SymmetrixHostAlias alias : symmetrix.getHostAliases().values()) {
            // Each host alias entry adds a root-level alias pairing a host name with a host WWN.
            WWNAlias hostAlias = storage.getParent().createStorageHostAlias(alias.getHostName(), alias.getHostWWN());
            storage.getParent().getWWNAliases().add(hostAlias);
        }
    }

    /**
     * On VMAX3 and PowerMax, creates policies from the storage groups' SLOs and marks their volumes.
     * Otherwise, creates AutoTierPolicy objects from the FASTVP policies, sets tier data on the StoragePools
     * and marks the volumes of the policies' storage groups.
     * Finally, updates the volumes' storage groups.
     */
    private void createAutoTiering(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        if (symmetrix.isVmax3OrPowerMax()) {
            createPoliciesAndUpdateVMAX3VolumesWithPolicyData(storage, symmetrix);
        } else {
            createAutoTierPolicies(storage, symmetrix);
            // updateVolumesWithPolicyData reads the auto-tiering flag that
            // updateStoragePoolsWithTierData sets on the pools, so these two calls must stay in
            // this order.
            updateStoragePoolsWithTierData(storage, symmetrix);
            updateVolumesWithPolicyData(storage, symmetrix);
        }

        // Update volumes' storage groups field
        updateVolumeStorageGroups(storage, symmetrix);
    }

    /**
     * Creates one policy per FASTVP policy and one constraint per tier, limited to the tier's
     * maximum storage group percent.
     */
    private void createAutoTierPolicies(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        for (SymmetrixFASTVPPolicy fastPolicy : symmetrix.getFASTPolicies().values()) {
            String policyName = fastPolicy.getPolicyName();
            AutoTierPolicy policy = storage.createAutoTierPolicy(policyName);
            policy.setName(policyName);
            storage.getAutoTierPolicies().add(policy);

            for (SymmetrixFASTVPPolicy.TierDetails fastTier : fastPolicy.getTiers().values()) {
                String tierName = fastTier.getTierName();
                AutoTierPolicyConstraint constraint = policy.createAutoTierPolicyConstraint(tierName);
                constraint.setLimitPercent(fastTier.getMaxSGPercent());
                policy.getPolicyConstraints().add(constraint);
            }
        }
    }

    /**
     * Marks each non-system pool listed under a tier with that tier's name and auto tiering on.
     * The pool key is rebuilt from name and a type chosen by external disks, so the pool must have
     * been created with that type in createStoragePools.
     */
    private void updateStoragePoolsWithTierData(Storage storage, SymmetrixInstance symmetrix) {
        for (SymmetrixFASTVPTier fastTier : symmetrix.getVPTiers().values()) {
            String tierName = fastTier.getTierName();
            for (SymmetrixDevicePool.SymKey poolKey : fastTier.getPools().keySet()) {
                SymmetrixDevicePool pool = symmetrix.getDevicePools().get(poolKey);
                if (pool.isSystemPool()) {
                    continue;
                }
                // Thin pools with external disks should be BACKEND_GROUP while thin pools without
                // external disks should be THIN_PROVISIONING
                StoragePool.StoragePoolType poolType = pool.getExternalDiskRefs().size() > 0 ?
                        StoragePool.StoragePoolType.BACKEND_GROUP : StoragePool.StoragePoolType.THIN_PROVISIONING;
                StoragePool.StoragePoolKey spKey = new StoragePool.StoragePoolKey(pool.getName(), poolType, storage.getKey());
                StoragePool sp = storage.getStoragePools().get(spKey);
                sp.setVendorTier(tierName);
                sp.setAutoTiering(true);
            }
        }
    }

    private void updateVolumesWithPolicyData(Storage storage, SymmetrixInstance symmetrix) {
        // Maps each storage group to a policy that lists it; a group listed by two policies keeps
        // the one read last.
        Map<SymmetrixStorageGroup.SymKey, SymmetrixFASTVPPolicy.SymKey> sgToPolicyMap = new HashMap<>();
        for (SymmetrixFASTVPPolicy policy : symmetrix.getFASTPolicies().values()) {
            SymmetrixFASTVPPolicy.SymKey policyKey = policy.getKey();
            for (SymmetrixStorageGroup.SymKey sg : policy.getStorageGroups()) {
                sgToPolicyMap.put(sg, policyKey);
            }
        }
        for (SymmetrixStorageGroup sg : symmetrix.getStorageGroups().values()) {
            SymmetrixStorageGroup.SymKey sgKey = sg.getKey();
            for (SymmetrixDevice.SymKey deviceKey : sg.getDevices()) {
                // Storage groups with no policy change nothing.
                SymmetrixFASTVPPolicy.SymKey fastPolicyKey = sgToPolicyMap.get(sgKey);
                if (fastPolicyKey == null) {
                    // no policy for the sg
                    continue;
                }

                SymmetrixDevice device = symmetrix.getDevices().get(deviceKey);
                // Not Ready, system-pool and pending-deletion devices are skipped; every other
                // device is expected to have a volume under its name.
                if (device == null || "Not Ready".equalsIgnoreCase(device.getStatus()) || device.isOnSystemDevicePool() || device.isDeviceBeingDeleted()) {
                    // this won't be found by the volume lookup, so continue.
                    // if device being deleted, also need to continue.
                    continue;
                }

                AutoTierPolicy.AutoTierPolicyKey policyKey = new AutoTierPolicy.AutoTierPolicyKey(fastPolicyKey.getPolicyName(), storage.getKey());
                Volume.VolumeKey volumeKey = new Volume.VolumeKey(storage.getKey(), deviceKey.getName());
                Volume volume = storage.getVolumes().get(volumeKey);
                volume.setAutoTierPolicyKey(policyKey);
                // The policy key is always set; auto tiering turns on for meta volumes and for
                // volumes whose pool has auto tiering TRUE.
                if (volume instanceof MetaVolume || (volume.getStoragePool() != null && volume.getStoragePool().getAutoTiering() == Boolean.TRUE)) {
                    volume.setAutoTiering(true);
                }
            }

        }
        // Meta volumes with a policy and auto tiering enabled pass auto tiering on to the members whose pool
        // has auto tiering enabled.
        for (Volume volume : storage.getVolumes().values()) {
            // A meta volume with a policy and auto tiering on passes auto tiering to each member
            // whose pool has it on.
            if (volume.getAutoTierPolicyKey() != null && volume.getAutoTiering() == Boolean.TRUE && volume instanceof MetaVolume) {
                MetaVolume metaVolume = (MetaVolume) volume;
                Members members = metaVolume.getMembers();
                members.values().stream().filter(member -> member.getStoragePool() != null && member.getStoragePool()
                .getAutoTiering() != null && member.getStoragePool().getAutoTiering()).forEach(member -> member.setAutoTiering(true));
            }
            // Volumes with auto tiering still unset get FALSE when their pool, or for a meta
            // volume any member's pool, has auto tiering TRUE; for a meta volume both that member
            // and the head become FALSE, and otherwise the value stays null.
            if (volume.getAutoTiering() == null) {
                if (volume instanceof MetaVolume) {
                    MetaVolume metaVolume = (MetaVolume) volume;
                    for (VolumeMember member : metaVolume.getMembers().values()) {
                        StoragePool storagePool = member.getStoragePool();
                        if (storagePool.getAutoTiering() == Boolean.TRUE) {
                            // the pool has auto tiering enabled but the member was not set, so fall back to false
                            member.setAutoTiering(Boolean.FALSE);
                            metaVolume.setAutoTiering(Boolean.FALSE);
                        }
                    }
                } else if (volume.getStoragePool().getAutoTiering() == Boolean.TRUE) {
                    // for non-meta volume, if autotiering is null and the storage pool has autoTiering as true, we set the volume to false
                    volume.setAutoTiering(Boolean.FALSE);
                }
            }
        }
    }

    /**
     * Find Storage Pool for Symmetrix device
     */
    private StoragePool findStoragePoolForDevice(SymmetrixBaseDevice device) {
        // A device's own pool reference wins; otherwise a non-head device uses the per-device pool
        // keyed by its name, and a head without a reference gets null.
        StoragePool odataPool;
        if (device.getPoolRef() != null) {
            String poolName = device.getPoolRef().getName();
            odataPool = devicePoolStoragePoolsByName.get(poolName);
        } else if (device.getMetaType() != SymmetrixBaseDevice.MetaType.Head) {
            odataPool = deviceStoragePoolsByName.get(device.getName());
        } else {
            odataPool = null;
        }
        return odataPool;
    }

    /**
     * Find Storage Pool for VMAX3 Symmetrix device
     */
    private StoragePool findStoragePoolForDeviceForVMAX3(SymmetrixBaseDevice device) {
        StoragePool odataPool;
        if (device instanceof SymmetrixDevice) {
            // Only a SymmetrixDevice with a resource pool reference gets a pool, found by that
            // pool's name; members and devices without a reference get null.
            SymmetrixStorageResourcePool.SymKey srpKey = ((SymmetrixDevice) device).getSrpPoolRef();
            if (srpKey != null) {
                String poolName = srpKey.getName();
                odataPool = devicePoolStoragePoolsByName.get(poolName);
            } else {
                odataPool = null;
            }
        } else {
            odataPool = null;
        }
        return odataPool;
    }

    /**
     * Returns raw over logical capacity in bytes, with raw from the device configuration; zero raw
     * gives 1, and 200 GiB raw over 100 GiB logical gives 2.0.
     */
    private float calculateDeviceRawToUsable(SymmetrixDeviceConfig deviceConfig, Capacity logicalCapacity, int numberOfDisks) {
        Capacity rawCapacity = deviceConfig.calculateRawCapacity(logicalCapacity, numberOfDisks);
        if (rawCapacity.value(Capacity.Unit.BYTE) == 0) {
            return 1F;
        } else {
            return (float)rawCapacity.value(Capacity.Unit.BYTE) / (float)logicalCapacity.value(Capacity.Unit.BYTE);
        }
    }

    /**
     * Resets auto tiering to false on each volume in any storage group, then for each non-parent
     * group with a service level other than "none" creates a policy named after it and assigns it,
     * with auto tiering on, to the group's ready devices. A volume in several such groups keeps
     * the policy of the group read last.
     */
    private void createPoliciesAndUpdateVMAX3VolumesWithPolicyData(Storage storage, SymmetrixInstance symmetrix) throws SchemaException {
        // Reset autoTiering value to false
        for (SymmetrixStorageGroup sg : symmetrix.getStorageGroups().values()) {
            for (SymmetrixDevice.SymKey deviceKey : sg.getDevices()) {
                Volume.VolumeKey volumeKey = new Volume.VolumeKey(storage.getKey(), deviceKey.getName());
                Volume volume = storage.getVolumes().get(volumeKey);
                if(volume != null) {
                    volume.setAutoTiering(false);
                }
            }
        }

        // Create the policies and set autoTiering and autoTierPolicy
        for (SymmetrixStorageGroup sg : symmetrix.getStorageGroups().values()) {
            // Skip parent storage group
            if(sg.isParentGroup()) {
                continue;
            }
            // Skip storage group with no slo assigned
            if( (sg.getSloName() == null) || (sg.getSloName().equals("none")) ) {
                continue;
            }

            String policyName = sg.getSloName();
            // A policy is created per qualifying group, so several groups sharing one service
            // level each call createAutoTierPolicy with that name.
            AutoTierPolicy policy = storage.createAutoTierPolicy(policyName);
            policy.setName(policyName);
            storage.getAutoTierPolicies().add(policy);

            for (SymmetrixDevice.SymKey deviceKey : sg.getDevices()) {
                SymmetrixDevice device = symmetrix.getDevices().get(deviceKey);
                if(device == null) {
                    logger.warn("Failed to look up deivce with key " +  deviceKey.toString() );
                    continue;
                }

                // Missing devices are logged, Not Ready and pending-deletion devices are skipped
                // quietly, and volumes not found by key are ignored.
                if ("Not Ready".equalsIgnoreCase(device.getStatus()) || device.isDeviceBeingDeleted()) {
                    // this won't be found by the volume lookup, so continue.
                    // if device being deleted, also need to continue.
                    continue;
                }

                AutoTierPolicy.AutoTierPolicyKey policyKey = new AutoTierPolicy.AutoTierPolicyKey(sg.getSloName(), storage.getKey());
                Volume.VolumeKey volumeKey = new Volume.VolumeKey(storage.getKey(), deviceKey.getName());
                Volume volume = storage.getVolumes().get(volumeKey);
                if(volume != null) {
                    volume.setAutoTierPolicyKey(policyKey);
                    volume.setAutoTiering(true);
                }
            }

        }
    }

    /**
     * Sets each volume's storage groups field to a sorted, comma-joined list of the non-parent
     * groups that list its device. A group with parents appears once per parent as "parent:child",
     * e.g. "P1:C" and "P2:C"; a group without parents appears by its own name.
     */
    private void updateVolumeStorageGroups(Storage storage, SymmetrixInstance symmetrix) {
        Map<Volume.VolumeKey, Set<String>> volumeKeyToStorageGroupNames = new HashMap<>();
        // Every volume starts with an empty sorted set, so each later lookup for a found volume
        // hits and the names come out alphabetically.
        for (Volume volume : storage.getVolumes()) {
            volumeKeyToStorageGroupNames.put(volume.getKey(), new TreeSet<>());
        }

        for (SymmetrixStorageGroup sg : symmetrix.getStorageGroups().values()) {
            if(sg.isParentGroup()) {
                // Parent storage groups are not included; only groups where the devices are direct members are.
                continue;
            }

            if(sg.getDevices().isEmpty()) {
                // Skip storage groups without devices
                continue;
            }

            List<String> normalizedGroupNames = new ArrayList<>();
            if (sg.getParentGroupNames().isEmpty()) {
                normalizedGroupNames.add(sg.getKey().getName());
            } else {
                // If we have multiple parents, capture them all
                for (String parentGroupName : sg.getParentGroupNames()) {
                    normalizedGroupNames.add(parentGroupName + ':' + sg.getKey().getName());
                }
            }

            for (SymmetrixDevice.SymKey deviceKey : sg.getDevices()) {
                Volume.VolumeKey volumeKey = new Volume.VolumeKey(storage.getKey(), deviceKey.getName());
                Volume volume = storage.getVolumes().get(volumeKey);
                if (volume != null) {
                    volumeKeyToStorageGroupNames.get(volumeKey).addAll(normalizedGroupNames);
                }
            }
        }

        // Volumes with no groups keep their storage groups field untouched.
        for (Volume.VolumeKey volumeKey : volumeKeyToStorageGroupNames.keySet()) {
            Set<String> storageGroupNames = volumeKeyToStorageGroupNames.get(volumeKey);
            if (storageGroupNames.isEmpty() == false) {
                storage.getVolumes().get(volumeKey).setStorageGroups(StringUtils.join(storageGroupNames, ','));
            }
        }
    }

    /**
     * Carries what createVolumeMap computed for one access view entry: the unadded map, its
     * target, the protocol controller and, for iSCSI, the port, letting both passes of
     * createSymAccessMaskingAndMapping share that logic.
     */
    private static class VolumeMapData {
        private final VolumeMap volumeMap;
        private final String target;
        private final String protocolController;
        private final SymmetrixPort symmetrixPort;

        private VolumeMapData(VolumeMap volumeMap, String target, String protocolController, SymmetrixPort symmetrixPort) {
            this.volumeMap = volumeMap;
            this.target = target;
            this.protocolController = protocolController;
            this.symmetrixPort = symmetrixPort;
        }

        private VolumeMap getVolumeMap() {
            return volumeMap;
        }

        private String getTarget() {
            return target;
        }

        private String getProtocolController() {
            return protocolController;
        }

        private SymmetrixPort getSymmetrixPort() {
            return symmetrixPort;
        }
    }
}
