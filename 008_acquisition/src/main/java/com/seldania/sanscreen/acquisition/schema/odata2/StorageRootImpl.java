/*
 * Models the root of an OData2 storage document: it owns the storage, device-group and iSCSI-node
 * collections, each bound to this root, and builds child nodes parented to it. Marshalling writes
 * storages first, then whatever the superclass emits, then device groups and iSCSI nodes, each
 * wrapped in its own element. checkIntegrity walks every storage and checks that each key a
 * storage node references exists in that same storage. It also requires a capacity on each volume
 * and, when Fibre Channel is active, runs WWN and backend-path checks. getSingleStorage serves
 * callers that accept exactly one storage.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * Class holding all information about the contents of an OData2 Root element.
 * Empty information returns empty objects
 */
class StorageRootImpl extends OData2RootXMLNode implements StorageRoot {

    private static final Logger logger = Logger.getLogger( StorageRootImpl.class );

    private final Storages storages;

    private final DeviceGroups deviceGroups;

    private final ISCSINodes nodes;

    /**
     * Starts false and changes only through setDrPackageInstalled.
     */
    private boolean drPackageInstalled = false;
    /**
     * Constructor
     * @param originatorID originator ID
     * @param originatorType originator type
     * @param dataSourceName dataSourceName
     * @throws SchemaException if there was a marshalling error
     */
    StorageRootImpl( long originatorID, String originatorType, String dataSourceName ) throws SchemaException {
        // The superclass must be built first, because each collection below receives this root as
        // its parent.
        super( originatorID, originatorType, dataSourceName );
        this.storages = new Storages( this );
        this.deviceGroups = new DeviceGroups( this );
        this.nodes = new ISCSINodes( this );
    }

    /**
     * @see com.seldania.sanscreen.acquisition.schema.odata2.StorageRoot#getDeviceGroups()
     */
    @Override
    public DeviceGroups getDeviceGroups() {
        return deviceGroups;
    }

    @Override
    public Storages getStorages() {
        return storages;
    }

    @Override
    public Storage createStorage( String ip ) throws SchemaException {
        return new Storage( this, ip );
    }

    @Override
    public WWNAlias createStorageHostAlias( String alias, String wwn ) throws SchemaException {
        // The alias is fixed as a Host-type alias whose source is the storage, so callers only
        // supply the name and WWN.
        return new WWNAlias( this, WWNAlias.Source.Storage, alias, wwn, WWNAlias.ObjectType.Host );
    }

    @Override
    public DeviceGroup createDeviceGroup( String name, String storageManagementID ) throws SchemaException {
        return new DeviceGroup( this, name, storageManagementID );
    }

    @Override
    public ISCSIUnKnownNode createISCSIInitiatorNode( String iSCSINodeName ) throws SchemaException {
        return new ISCSIUnKnownNode( this, iSCSINodeName );
    }

    @Override
    public boolean isDrPackageInstalled() {
        return drPackageInstalled;
    }

    @Override
    public void setDrPackageInstalled( boolean drPackageInstalled ) {
        this.drPackageInstalled = drPackageInstalled;
    }

    @Override
    public ISCSINodes getNodes() {
        return nodes;
    }

    @Override
    protected void doMarshallChildren( Writer writer, int tabs ) throws IOException, SchemaException {
        // The storages are the first 'children'
        addAllChildren( writer, storages.values(), tabs );
        // Superclass children are written between the storages and the grouped collections, so
        // moving this call changes element order in the output.
        super.doMarshallChildren( writer, tabs );
        // An empty collection produces no DeviceGroups or ISCSINodes wrapper element at all.
        if ( deviceGroups.size() > 0 ) {
            addAllChildrenUnderNode( writer, "DeviceGroups", deviceGroups.values(), tabs );
        }
        if ( nodes.size() > 0 ) {
            addAllChildrenUnderNode( writer, "ISCSINodes", nodes.values(), tabs );
        }
    }

    @Override
    public void checkIntegrity() throws IntegrityException {
        // A root without any storage fails before any per-storage check runs.
        if ( getStorages().size() == 0 ) {
            throw new IntegrityException( "No storage devices found" );
        }

        // References are resolved only inside the owning storage, so a node naming a pool or
        // volume of another storage fails.
        for ( Storage storage : getStorages().values() ) {
            for ( StorageNode storageNode : storage.getNodes().values() ) {
                for ( StoragePool.StoragePoolKey storagePoolKey : storageNode.getStoragePoolKeys() ) {
                    if ( !storage.getStoragePools().containsKey( storagePoolKey ) ) {
                        throw new IntegrityException( "StoragePool reference:" + storagePoolKey + " in storage node: "
                                + storageNode.getName() + " does not exist" );
                    }
                }
                for ( BaseVolume.VolumeKey volumeKey : storageNode.getVolumeKeys() ) {
                    if ( !storage.getVolumes().containsKey( volumeKey ) ) {
                        throw new IntegrityException( "Volume reference:" + volumeKey + " in storage node: "
                                + storageNode.getName() + " does not exist" );
                    }
                }
                for ( InternalVolume.InternalVolumeKey internalVolumeKey : storageNode.getInternalVolumeKeys() ) {
                    if ( !storage.getInternalVolumes().containsKey( internalVolumeKey ) ) {
                        throw new IntegrityException( "InternalVolume reference:" + internalVolumeKey
                                + " in storage node: " + storageNode.getName() + " does not exist" );
                    }
                }
                // Ports belong to controllers rather than to the storage, so a port key counts as
                // found if any controller holds it, and the search stops at the first match.
                for ( Port.Key portKey : storageNode.getPortKeys() ) {
                    boolean foundKey = false;
                    for ( Controller controller : storage.getControllers().values() ) {
                        if ( controller.getPorts().containsKey( portKey ) ) {
                            foundKey = true;
                            break;
                        }
                    }
                    if ( !foundKey ) {
                        throw new IntegrityException(
                                "Port reference:" + portKey + " in storage node: " + storageNode.getName() + " does not exist" );
                    }
                }
            }

            // Filled only in the Fibre Channel branch below, where the virtual-storage
            // backend-path check reads it.
            Set<String> storagePortWWNs = new HashSet<>();
            for ( Volume volume : storage.getVolumes().values() ) {
                VolumeCapacity volumeCapacity = volume.getCapacity();
                // Only a missing capacity value is rejected; a zero capacity passes.
                if ( volumeCapacity.getCapacity() == null ) {
                    throw new IntegrityException( "Volume:" + volume.getName() + " in storage:" + storage.getIP() + " has no capacity value" );
                }
            }

            // All WWN, connectivity and backend-path checks are skipped for storages whose Fibre
            // Channel capability is reported as inactive.
            if ( isFcpActive( storage ) ) {
                for ( Controller controller : storage.getControllers().values() ) {

                    checkWWN( controller.getWWN() );

                    for ( StoragePort storagePort : controller.getPorts().values() ) {
                        storagePortWWNs.add( storagePort.getWWN() );
                        checkWWN( storagePort.getWWN() );
                    }
                }

                // A storage with no port WWNs, no iSCSI nodes and no shares only produces a
                // warning, not an IntegrityException.
                if ( storagePortWWNs.size() == 0 && storage.getISCSINodes().size() == 0
                        && !storageHasShares( storage.getFileShares() ) ) {
                    logger.warn( "Storage (" + storage.getIP() + ") has no ports nor iSCSI nodes nor shares/exports" );
                }

                if ( storage.isVirtual() ) {
                    for ( BackEndLun backEndLun : storage.getBackEndLuns().values() ) {
                        for ( BackEndPath backendPath : backEndLun.getBackendPaths().values() ) {
                            // Paths without a local WWN are skipped; a path whose local WWN is X
                            // fails unless some controller port of this storage has WWN X.
                            if ( backendPath.getLocalPortWWN() != null && !storagePortWWNs.contains( backendPath.getLocalPortWWN() ) ) {
                                throw new IntegrityException( "Storage (" + storage.getIP() + ") : Connection " + backendPath.getKey().toString()
                                        + " points to a non existing storage port "
                                        + backendPath.getLocalPortWWN() );
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Returns true at the first file share that holds at least one share, and false when there are
     * no file shares or all of them are empty.
     */
    private boolean storageHasShares( FileShares fileShares ) {
        for ( FileShare fileShare : fileShares.values() ) {
            if ( fileShare.getShares().size() > 0 ) {
                return true;
            }
        }
        return false;
    }

    /**
     * A storage that reports no capabilities at all is treated as Fibre Channel active, so the FC
     * checks still run.
     */
    private boolean isFcpActive( Storage storage ) {
        if ( storage.getCapabilities().isEmpty() ) {
            return true;
        }
        return storage.getCapabilities().get( Storage.SupportedTechnology.FC ).isActive();
    }

    /**
     * Only this exact colon-separated all-zero text is rejected.
     */
    private void checkWWN( String wwn ) throws IntegrityException {
        if ( wwn.equals( "00:00:00:00:00:00:00:00" ) ) {
            throw new IntegrityException( "Bad WWN generated (00:00:00:00:00:00:00:00)" );
        }
    }

    @Override
    public Storage getSingleStorage() throws DataSourceErrorException {
        // The empty case and the several-storages case both raise INTERNAL_ERROR but with
        // different messages.
        if ( getStorages().isEmpty() ) {
            throw new DataSourceErrorException( DataSourceErrorType.INTERNAL_ERROR, "No Storage entry", null );
        }

        if ( ( getStorages().size() ) != 1 ) {
            throw new DataSourceErrorException( DataSourceErrorType.INTERNAL_ERROR,
                    "ODATA containing Multiple Storage entries is not supported by this datasource", null );
        }

        // After the two checks the map holds exactly one entry, so the first entry is the storage.
        return getStorages().entrySet().iterator().next().getValue();
    }
}
