/*
 * Links a Device, a storage, a volume and an internal volume, with two boolean flags, as one
 * mutable serializable record. ReplicaModel keeps these in its access collection. There, equals
 * and hashCode over five of the six fields decide which records are duplicates.
 */
package com.seldania.sanscreen.client.graph.replica.interfaces.data;

import com.seldania.sanscreen.server.dataobject.historyobject.originobject.Device;
import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;

import java.io.Serializable;

public class VolumeAccessInfo implements Serializable {

	private static final long                       serialVersionUID       = 1L;

	private Device                                  initator;

	private Storage                                 storage;

	private Volume                                  volume;
		
	private boolean                                 pathExist;
	
	private InternalVolume                          internalVolume;
	
	/**
	 * This flag takes no part in equals or hashCode. Two records differing only here are equal,
	 * and a hash set keeps just the first one added.
	 */
	private boolean                                 remoteHost;

	/**
	 * Leaves all references null and both flags false until the setters fill them.
	 */
	public VolumeAccessInfo() {
		
	}

	public VolumeAccessInfo(Device initator, Storage storage, Volume volume, boolean pathExist,
			InternalVolume internalVolume, boolean remoteHost) {
		this.initator = initator;
		this.storage = storage;
		this.volume = volume;
		this.pathExist = pathExist;
		this.internalVolume = internalVolume;
		this.remoteHost = remoteHost;
	}

	public Device getInitator() {
		return initator;
	}

	public void setInitator(Device initator) {
		this.initator = initator;
	}

	public Storage getStorage() {
		return storage;
	}

	public void setStorage(Storage storage) {
		this.storage = storage;
	}

	public Volume getVolume() {
		return volume;
	}

	public void setVolume(Volume volume) {
		this.volume = volume;
	}

	public boolean isPathExist() {
		return pathExist;
	}

	public void setPathExist(boolean pathExist) {
		this.pathExist = pathExist;
	}

	public InternalVolume getInternalVolume() {
		return internalVolume;
	}

	public void setInternalVolume(InternalVolume internalVolume) {
		this.internalVolume = internalVolume;
	}

	public boolean isRemoteHost() {
		return remoteHost;
	}

	public void setRemoteHost(boolean remoteHost) {
		this.remoteHost = remoteHost;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// Exact-class comparison means a subclass instance never equals an instance of this class.
		if (o == null || getClass() != o.getClass()) return false;

		VolumeAccessInfo that = (VolumeAccessInfo) o;

		// After the flag, each reference is compared, and a null field matches only a null field
		// in the other record.
		if (pathExist != that.pathExist) return false;
		if (initator != null ? !initator.equals(that.initator) : that.initator != null) return false;
		if (internalVolume != null ? !internalVolume.equals(that.internalVolume) : that.internalVolume != null)
			return false;
		if (storage != null ? !storage.equals(that.storage) : that.storage != null) return false;
		if (volume != null ? !volume.equals(that.volume) : that.volume != null) return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Hashes in the order initator, storage, volume, flag, internal volume, which is the same
		// five fields equals uses, so equal records hash alike. With all references null and the
		// flag true this gives 0, 0, 0, 1, then 31*1+0 = 31.
		int result = initator != null ? initator.hashCode() : 0;
		result = 31 * result + (storage != null ? storage.hashCode() : 0);
		result = 31 * result + (volume != null ? volume.hashCode() : 0);
		result = 31 * result + (pathExist ? 1 : 0);
		result = 31 * result + (internalVolume != null ? internalVolume.hashCode() : 0);
		return result;
	}
}
