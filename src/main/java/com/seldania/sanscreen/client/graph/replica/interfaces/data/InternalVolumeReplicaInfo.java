/*
 * Holds one pairing of a source internal volume on its storage with a target internal volume on
 * its storage, plus a flag set by whoever builds it. Instances are plain mutable values.
 * ReplicaModel collects them in hash sets and reads both storages to gather storage ids. Because
 * equals and hashCode cover all five fields, those two methods decide which records count as
 * duplicates.
 */
package com.seldania.sanscreen.client.graph.replica.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.inventory.InternalVolume;
import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;

import java.io.Serializable;

public class InternalVolumeReplicaInfo implements Serializable {

	private static final long                       serialVersionUID       = 1L;

	private Storage                                 sourceStorage;
	
	private InternalVolume                          sourecInternalVolume;

	private Storage                                 targetStorage;
	
	private InternalVolume                          targetInternalVolume;
	
	/**
	 * The flag is part of equality, so two otherwise identical pairings with different flag values
	 * stay separate records in a set.
	 */
	private boolean 				exist;

	/**
	 * Leaves every reference null and the flag false until the setters fill them. A record left
	 * this way makes ReplicaModel's storage id collection throw NullPointerException.
	 */
	public InternalVolumeReplicaInfo() {
	}

	public InternalVolumeReplicaInfo(Storage sourceStorage, InternalVolume sourecInternalVolume, Storage targetStorage, InternalVolume targetInternalVolume, boolean exist) {
		this.sourceStorage = sourceStorage;
		this.sourecInternalVolume = sourecInternalVolume;
		this.targetStorage = targetStorage;
		this.targetInternalVolume = targetInternalVolume;
		this.exist = exist;
	}

	public Storage getSourceStorage() {
		return sourceStorage;
	}

	public void setSourceStorage(Storage sourceStorage) {
		this.sourceStorage = sourceStorage;
	}

	public InternalVolume getSourecInternalVolume() {
		return sourecInternalVolume;
	}

	public void setSourecInternalVolume(InternalVolume sourecInternalVolume) {
		this.sourecInternalVolume = sourecInternalVolume;
	}

	public Storage getTargetStorage() {
		return targetStorage;
	}

	public void setTargetStorage(Storage targetStorage) {
		this.targetStorage = targetStorage;
	}

	public InternalVolume getTargetInternalVolume() {
		return targetInternalVolume;
	}

	public void setTargetInternalVolume(InternalVolume targetInternalVolume) {
		this.targetInternalVolume = targetInternalVolume;
	}

	public boolean isExist() {
		return exist;
	}

	public void setExist(boolean exist) {
		this.exist = exist;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		// The exact-class test means a subclass instance is never equal to an instance of this
		// class, even when every field matches.
		if (o == null || getClass() != o.getClass()) return false;

		InternalVolumeReplicaInfo that = (InternalVolumeReplicaInfo) o;

		if (exist != that.exist) return false;
		// A null field matches only a null field in the other record; otherwise the field's own
		// equals decides.
		if (sourceStorage != null ? !sourceStorage.equals(that.sourceStorage) : that.sourceStorage != null)
			return false;
		if (sourecInternalVolume != null ? !sourecInternalVolume.equals(that.sourecInternalVolume) : that.sourecInternalVolume != null)
			return false;
		if (targetInternalVolume != null ? !targetInternalVolume.equals(that.targetInternalVolume) : that.targetInternalVolume != null)
			return false;
		if (targetStorage != null ? !targetStorage.equals(that.targetStorage) : that.targetStorage != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Combines the four references in declaration order with the 31 multiplier, counting null
		// as 0, then adds the flag as 1 or 0. For example, all references null and the flag true
		// gives 0, 0, 0, 0, then 31*0+1 = 1.
		int result = sourceStorage != null ? sourceStorage.hashCode() : 0;
		result = 31 * result + (sourecInternalVolume != null ? sourecInternalVolume.hashCode() : 0);
		result = 31 * result + (targetStorage != null ? targetStorage.hashCode() : 0);
		result = 31 * result + (targetInternalVolume != null ? targetInternalVolume.hashCode() : 0);
		result = 31 * result + (exist ? 1 : 0);
		return result;
	}
}
