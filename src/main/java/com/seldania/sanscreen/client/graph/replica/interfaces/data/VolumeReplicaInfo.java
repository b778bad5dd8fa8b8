/*
 * Pairs a source volume on its storage with a target volume on its storage, plus a flag, as one
 * mutable serializable record. ReplicaModel keeps these in its volume replica collection and reads
 * both storages when collecting storage ids. Source and target storages therefore must be set
 * before that call.
 */
package com.seldania.sanscreen.client.graph.replica.interfaces.data;

import com.seldania.sanscreen.server.interfaces.data.inventory.Storage;
import com.seldania.sanscreen.server.interfaces.data.inventory.Volume;

import java.io.Serializable;

public class VolumeReplicaInfo implements Serializable {

	private static final long                       serialVersionUID       = 1L;

	private Storage                                 sourceStorage;
	
	private Volume                          		sourceVolume;

	private Storage                                 targetStorage;
	
	private Volume                          		targetVolume;
	
	/**
	 * Included in equality, so the same source and target pair with opposite flag values forms two
	 * distinct records.
	 */
	private boolean 								exist;

	/**
	 * Leaves every reference null and the flag false. A record left this way makes ReplicaModel's
	 * storage id collection throw NullPointerException.
	 */
	public VolumeReplicaInfo() {
	
	}

	public VolumeReplicaInfo(Storage sourceStorage, Volume sourceVolume, Storage targetStorage, Volume targetVolume, boolean exist) {
		this.sourceStorage = sourceStorage;
		this.sourceVolume = sourceVolume;
		this.targetStorage = targetStorage;
		this.targetVolume = targetVolume;
		this.exist = exist;
	}

	public Storage getSourceStorage() {
		return sourceStorage;
	}

	public void setSourceStorage(Storage sourceStorage) {
		this.sourceStorage = sourceStorage;
	}

	public Volume getSourceVolume() {
		return sourceVolume;
	}

	public void setSourceVolume(Volume sourceVolume) {
		this.sourceVolume = sourceVolume;
	}

	public Storage getTargetStorage() {
		return targetStorage;
	}

	public void setTargetStorage(Storage targetStorage) {
		this.targetStorage = targetStorage;
	}

	public Volume getTargetVolume() {
		return targetVolume;
	}

	public void setTargetVolume(Volume targetVolume) {
		this.targetVolume = targetVolume;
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
		// Only the exact same class can compare equal; subclass instances never do.
		if (o == null || getClass() != o.getClass()) return false;

		VolumeReplicaInfo that = (VolumeReplicaInfo) o;

		if (exist != that.exist) return false;
		// Each reference must match, where null matches only null.
		if (sourceStorage != null ? !sourceStorage.equals(that.sourceStorage) : that.sourceStorage != null)
			return false;
		if (sourceVolume != null ? !sourceVolume.equals(that.sourceVolume) : that.sourceVolume != null)
			return false;
		if (targetStorage != null ? !targetStorage.equals(that.targetStorage) : that.targetStorage != null)
			return false;
		if (targetVolume != null ? !targetVolume.equals(that.targetVolume) : that.targetVolume != null)
			return false;

		return true;
	}

	@Override
	public int hashCode() {
		// Each step multiplies by 31 and adds the next field's hash, counting null as 0. With all
		// references null the result is 0 when the flag is false and 1 when it is true.
		int result = sourceStorage != null ? sourceStorage.hashCode() : 0;
		result = 31 * result + (sourceVolume != null ? sourceVolume.hashCode() : 0);
		result = 31 * result + (targetStorage != null ? targetStorage.hashCode() : 0);
		result = 31 * result + (targetVolume != null ? targetVolume.hashCode() : 0);
		result = 31 * result + (exist ? 1 : 0);
		return result;
	}
}
