/*
 * Root node that owns three child maps, each created in the constructor with this root as its
 * parent. doMarshallChildren writes the storages first, then the superclass's children, then
 * wrapped device groups and iSCSI nodes. checkIntegrity walks every storage and stops at the first
 * broken cross-reference. getSingleStorage serves data sources that report exactly one storage.
 */
package com.seldania.sanscreen.acquisition.schema.odata2;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

class StorageRootImpl extends OData2RootXMLNode implements StorageRoot {

	private static final Logger logger = Logger.getLogger(StorageRootImpl.class);

	private final Storages storages;
	private final DeviceGroups deviceGroups;
	private final ISCSINodes nodes;

	/**
	 * Starts false and changes only through setDrPackageInstalled.
	 */
	private boolean drPackageInstalled = false;

	StorageRootImpl(long originatorID, String originatorType, String dataSourceName) throws SchemaException {
		super(originatorID, originatorType, dataSourceName);

		// The maps are built after super(...) and get this root as parent; they are final, so the
		// getters always hand out the same live maps.
		storages = new Storages(this);
		deviceGroups = new DeviceGroups(this);
		nodes = new ISCSINodes(this);
	}

	@Override
	public DeviceGroups getDeviceGroups() {
		return deviceGroups;
	}

	@Override
	public Storages getStorages() {
		return storages;
	}

	@Override
	public Storage createStorage(String ip) throws SchemaException {
		// Returns a new Storage bound to this root; this method does not itself put it into
		// storages.
		return new Storage(this, ip);
	}

	@Override
	public WWNAlias createStorageHostAlias(String alias, String wwn) throws SchemaException {
		// The alias source is fixed to Storage and the object type to Host; only the alias text
		// and WWN vary.
		return new WWNAlias(this, WWNAlias.Source.Storage, alias, wwn, WWNAlias.ObjectType.Host);
	}

	@Override
	public DeviceGroup createDeviceGroup(String name, String storageManagementID) throws SchemaException {
		return new DeviceGroup(this, name, storageManagementID);
	}

	@Override
	public ISCSIUnKnownNode createISCSIInitiatorNode(String iscsiNodeName) throws SchemaException {
		return new ISCSIUnKnownNode(this, iscsiNodeName);
	}

	@Override
	public boolean isDrPackageInstalled() {
		return drPackageInstalled;
	}

	@Override
	public void setDrPackageInstalled(boolean drPackageInstalled) {
		this.drPackageInstalled = drPackageInstalled;
	}

	@Override
	public ISCSINodes getNodes() {
		return nodes;
	}

	@Override
	protected void doMarshallChildren(Writer writer, int tabs) throws IOException, SchemaException {
		// Storage elements go straight under the root with no wrapper, before the superclass's
		// children. The two wrapped groups follow, and each is left out entirely when its map is
		// empty.
		addAllChildren(writer, storages.values(), tabs);

		super.doMarshallChildren(writer, tabs);

		if (deviceGroups.size() > 0)
			addAllChildrenUnderNode(writer, "DeviceGroups", deviceGroups.values(), tabs);

		if (nodes.size() > 0)
			addAllChildrenUnderNode(writer, "ISCSINodes", nodes.values(), tabs);

	}

	@Override
	public void checkIntegrity() throws IntegrityException {

		// check storage based objects integrity
		if (getStorages().size() == 0)
			throw new IntegrityException("No storage devices found");

		// For each storage node, every pool, volume and internal-volume key must exist in the same
		// storage's maps, and a port key only has to appear on one of that storage's controllers.
		for (Storage storage : getStorages().values()) {
			for (StorageNode storageNode : storage.getNodes().values()) {

				for (StoragePool.StoragePoolKey storagePoolKey : storageNode.getStoragePoolKeys()) {
					if (!storage.getStoragePools().containsKey(storagePoolKey))
						throw new IntegrityException("StoragePool reference:" + storagePoolKey + " in storage node: " + storageNode.getName()
								+ " does not exist");
				}
				for (BaseVolume.VolumeKey volumeKey : storageNode.getVolumeKeys()) {
					if (!storage.getVolumes().containsKey(volumeKey))
						throw new IntegrityException("Volume reference:" + volumeKey + " in storage node: " + storageNode.getName()
								+ " does not exist");
				}
				for (InternalVolume.InternalVolumeKey internalVolumeKey : storageNode.getInternalVolumeKeys()) {
					if (!storage.getInternalVolumes().containsKey(internalVolumeKey))
						throw new IntegrityException("InternalVolume reference:" + internalVolumeKey + " in storage node: "
								+ storageNode.getName() + " does not exist");
				}
				for (Port.Key portKey : storageNode.getPortKeys()) {
					boolean foundKey = false;
					// Linear scan: with two controllers, a key present only on the second still
					// passes, and the break stops at the first hit.
					for (Controller controller : storage.getControllers().values())
						if (controller.getPorts().containsKey(portKey)) {
							foundKey = true;
							break;
						}

					if (!foundKey)
						throw new IntegrityException("Port reference:" + portKey + " in storage node: " + storageNode.getName()
								+ " does not exist");
				}
			}

			// Initiator names come from the root-level iSCSI nodes, reached through the storage's
			// parent, and the list is rebuilt for every storage; each session's initiator name
			// must appear in it.
			List<String> iscsiNodeNames = new ArrayList<>();
			for (ISCSIUnKnownNode iscsiUnKnownNode : storage.getParent().getNodes()) {
				iscsiNodeNames.add(iscsiUnKnownNode.getIscsiNodeName());
			}
			for (ISCSINode iscsiNode : storage.getISCSINodes()) {
				for (ISCSISession iscsiSession : iscsiNode.getISCSISessions()) {
					if (!iscsiNodeNames.contains(iscsiSession.getInitiatorNodeName()))
						throw new IntegrityException("ISCSI Session: " + iscsiSession.getKey()
								+ " has initiator/client iscsi node connection: " + iscsiSession.getInitiatorNodeName()
								+ " which does not exist in client ISCSINodes.");
				}
			}

			// Filled only in the FC branch below and starts empty for each storage, so the
			// virtual-storage path check sees only this storage's port WWNs.
			Set<String> storagePortWWNs = new HashSet<>();
			// Runs whether or not FC is active: any volume whose capacity value is null fails the
			// whole check.
			for (Volume volume : storage.getVolumes().values()) {
				VolumeCapacity volumeCapacity = volume.getCapacity();
				if (volumeCapacity.getCapacity() == null)
					throw new IntegrityException("Volume:" + volume.getName() + " in storage:" + storage.getIP() + " has no capacity value");

			}

			// FC checks run when the storage lists no capabilities at all, or when its FC
			// capability reports active.
			if (isFcpActive(storage)) {
				for (Controller controller : storage.getControllers().values()) {
					checkWWN(controller.getWWN());
					for (StoragePort storagePort : controller.getPorts().values()) {
						storagePortWWNs.add(storagePort.getWWN());
						checkWWN(storagePort.getWWN());
					}
				}

				// Only a warning: a storage with no port WWNs, no iSCSI nodes and no non-empty
				// shares still passes.
				if (storagePortWWNs.size() == 0 && (storage.getISCSINodes().size() == 0) && !storageHasShares(storage.getFileShares()))
					logger.warn("Storage (" + storage.getIP() + ") has no ports nor iSCSI nodes nor shares/exports");

				if (storage.isVirtual()) {
					// in virtual storage the backend paths and storage ports
					// list should match
					for (BackEndLun backEndLun : storage.getBackEndLuns().values()) {
						for (BackEndPath backendPath : backEndLun.getBackendPaths().values()) {
							// Paths with a null local WWN are skipped; any other local WWN must be
							// one of the port WWNs collected above.
							if ((backendPath.getLocalPortWWN() != null) && (!storagePortWWNs.contains(backendPath.getLocalPortWWN())))
								throw new IntegrityException("Storage (" + storage.getIP() + ") : Connection " + backendPath.getKey().toString()
										+ " points to a non existing storage port " + backendPath.getLocalPortWWN());
						}
					}
				}

			}

		}

	}

	/**
	 * Returns true at the first file share holding at least one share; an empty map or all-empty
	 * shares give false.
	 */
	private boolean storageHasShares(FileShares fileShares) {
		for (FileShare fileShare : fileShares.values()) {
			if (fileShare.getShares().size() > 0)
				return true;
		}
		return false;
	}

	/**
	 * An empty capabilities map is treated as FC being active.
	 */
	private boolean isFcpActive(Storage storage) {
		if (storage.getCapabilities().isEmpty())
			return true;

		return storage.getCapabilities().get(Storage.SupportedTechnology.FC).isActive();
	}

	// Only rejects the all-zero WWN
	private void checkWWN(String wwn) throws IntegrityException {
		// Exact string match: "00:00:00:00:00:00:00:00" is rejected, but the same zeros written
		// without colons would pass.
		if (wwn.equals("00:00:00:00:00:00:00:00"))
			throw new IntegrityException("Bad WWN generated (00:00:00:00:00:00:00:00)");
	}

	@Override
	public Storage getSingleStorage() throws DataSourceErrorException {

		// Zero storages and more than one are both INTERNAL_ERROR with different messages. After
		// both checks the size is exactly 1, so next() on the iterator always has an element.
		if (getStorages().isEmpty())
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "No Storage entry", null);

		if (getStorages().size() != 1)
			throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR,
					"ODATA containing Multiple Storage entries is not supported by this datasource", null);

		return getStorages().entrySet().iterator().next().getValue();
	}
}
