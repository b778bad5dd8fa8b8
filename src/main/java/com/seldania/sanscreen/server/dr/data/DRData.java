/*
 * Holds the volume replicas that are valid at one point in time, keyed by id, and derives from
 * them the set of volume ids that take part in cross-storage replication. It can be filled from a
 * history repository for a given time, or copied from another instance either deeply or by sharing
 * the replica objects. The add, update and remove methods hand the caller's replicas and the id
 * map to inherited helpers, which change the repository and the map together. The remote id set is
 * computed on first request and then reused.
 */
package com.seldania.sanscreen.server.dr.data;

import com.soltevo.oci.platform.common.InternalServerException;
import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.util.CopyOnWriteMap;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.repository.HistoryObjectDataContainer;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.server.dr.dataobject.VolumeReplica;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class DRData extends HistoryObjectDataContainer {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Replica id to replica; every lookup, the remote id computation and both copy modes read this
	 * map.
	 */
	private Map<Long, VolumeReplica> idToReplica = new HashMap<Long, VolumeReplica>();
	/**
	 * Filled on the first call to getRemoteReplicaVolumeIds and returned as is afterwards; no
	 * method here clears it, and the copy constructors leave it null so a copy computes its own.
	 */
	private Set<Long> remoteReplicaVolumeIds;

	public DRData() {
	}
	
	public DRData(DRData drData) {
		this(drData, false);
	}
	/**
	 * With hardclone each replica is rebuilt through its copy constructor, so the copy can be
	 * changed without touching the source; otherwise a copy-on-write map shares the same replica
	 * objects.
	 */
	public DRData(DRData drData, boolean hardclone) {
		if(hardclone) {
			for(VolumeReplica volumeReplica : drData.idToReplica.values()) {
				idToReplica.put(volumeReplica.getId(), new VolumeReplica(volumeReplica));
			}
		}
		else {
			idToReplica = CopyOnWriteMap.newHashMap(drData.idToReplica);
		}
		time = drData.time;
	}
	/**
	 * Loads every VolumeReplica the repository returns for this time, and wraps a TableException
	 * in a DRDataException.
	 */
	public DRData(HistoryRepositoryInterface hro, long time) throws DRDataException {
		try {
			this.time = time;
			addHistoryObjectToMap(idToReplica, hro.getAllByTime(VolumeReplica.class, time));
		} catch (TableException e) {
			throw new DRDataException("Failed to ", e);
		}
	}
	
	/**
	 * Returns the map's values view directly rather than a copy.
	 */
	public Collection<VolumeReplica> getVolumeReplicas() {
		return idToReplica.values();
	}
	public void addVolumeReplicas(HistoryRepositoryInterface hro, Collection<VolumeReplica> volumeReplicas) throws InternalServerException {
		addHistoryObjectsToRepositoryAndMap(hro, volumeReplicas, idToReplica);
	}
	public void updateVolumeReplicas(HistoryRepositoryInterface hro, Collection<VolumeReplica> volumeReplicas) throws InternalServerException {
		updateHistoryObjectsInRepositoryAndMap(hro, volumeReplicas, idToReplica);
	}
	public void removeVolumeReplicas(HistoryRepositoryInterface hro, Collection<VolumeReplica> volumeReplicas) throws InternalServerException {
		removeHistoryObjectsFromRepositoryAndMap(hro, volumeReplicas, idToReplica);
	}
	
	private VolumeReplica findVolumeReplca(Long id) throws InternalServerException {
		return idToReplica.get(id);
	}
	
	/**
	 * Unlike findVolumeReplca, which yields null for an unknown id, this throws DRDataException.
	 */
	public VolumeReplica getVolumeReplca(Long id) throws InternalServerException {
		VolumeReplica volumeReplica = findVolumeReplca(id);
		if( volumeReplica == null ) {
			throw new DRDataException("Failed to find volume replica by id:"+id);
		}
		return volumeReplica;
	}
	
	/**
	 * Collects the target volume ids of non-local replicas, then adds the target volume of each
	 * local replica whose source is one of those ids; for example, a non-local replica targeting
	 * volume 10 and a local replica from 10 to 20 give {10, 20}.
	 */
	public Set<Long> getRemoteReplicaVolumeIds() {
		if(remoteReplicaVolumeIds != null) {
			return remoteReplicaVolumeIds;
		}
		
		Set<Long> masterReplicaIds = new HashSet<Long>();
		for(VolumeReplica currentReplica : getVolumeReplicas()) {
			if(!currentReplica.isLocal()) {
				masterReplicaIds.add(currentReplica.getTargetVolumeId());
			}
		}
		
		Set<Long> replicaVolumeIds = new HashSet<Long>();
		for(VolumeReplica currentReplica : getVolumeReplicas()) {
			if(currentReplica.isLocal() && masterReplicaIds.contains(currentReplica.getSourceVolumeId())) {
				replicaVolumeIds.add(currentReplica.getTargetVolumeId());
			}
		}
		
		remoteReplicaVolumeIds = new HashSet<Long>(replicaVolumeIds);
		remoteReplicaVolumeIds.addAll(masterReplicaIds);
		return remoteReplicaVolumeIds;
	}
		
	/**
	 * Stores each object under its id, so when two objects share an id the one iterated later is
	 * kept.
	 */
	private <T extends HistoryObject> void addHistoryObjectToMap(Map<Long, T> idToObject, Collection<T> objects) {
		for(T historyObject : objects) {
			idToObject.put(historyObject.getId(), historyObject);
		}
	}
}
