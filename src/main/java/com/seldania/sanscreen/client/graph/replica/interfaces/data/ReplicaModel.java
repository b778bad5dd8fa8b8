/*
 * Aggregates three groups of replica and access records into one serializable model. The default
 * constructor uses hash sets, so each record's own equality removes duplicates whether records are
 * added one at a time or merged in from another model. The argument constructor keeps whatever
 * collections it is given. getAccessedStroageIds reduces the two replica groups to the set of
 * storage ids they touch.
 */
package com.seldania.sanscreen.client.graph.replica.interfaces.data;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class ReplicaModel implements Serializable {
	
	private static final long                       serialVersionUID       = 1L;
	
	private Collection<VolumeReplicaInfo> volumeReplicaInfos;
	
	private Collection<InternalVolumeReplicaInfo> internalVolumeReplicaInfos;
	
	private Collection<VolumeAccessInfo> volumeAccessInfos;
	
	/**
	 * Stores the given collections by reference without copying, so the caller and the model share
	 * them.
	 */
	public ReplicaModel(Collection<VolumeReplicaInfo> volumeReplicaInfos,
			Collection<InternalVolumeReplicaInfo> internalVolumeReplicaInfos,
			Collection<VolumeAccessInfo> volumeAccessInfos) {
		super();
		this.volumeReplicaInfos = volumeReplicaInfos;
		this.internalVolumeReplicaInfos = internalVolumeReplicaInfos;
		this.volumeAccessInfos = volumeAccessInfos;
	}

	public ReplicaModel() {
		this.volumeReplicaInfos = new HashSet<VolumeReplicaInfo>();
		this.internalVolumeReplicaInfos = new HashSet<InternalVolumeReplicaInfo>();
		this.volumeAccessInfos = new HashSet<VolumeAccessInfo>();
	}

	/**
	 * Adds every record of the other model into this model's collections and leaves the other
	 * model unchanged. With the default hash sets, a record equal to one already held is not added
	 * twice.
	 */
	public void merge(ReplicaModel replicaModel)
	{
		 volumeReplicaInfos.addAll(replicaModel.getVolumeReplicaInfos()); 
		 internalVolumeReplicaInfos.addAll(replicaModel.getInternalVolumeReplicaInfos());
		 volumeAccessInfos.addAll(replicaModel.getVolumeAccessInfos());
	}

	public Collection<VolumeReplicaInfo> getVolumeReplicaInfos() {
		return volumeReplicaInfos;
	}

	public void setVolumeReplicaInfos(Collection<VolumeReplicaInfo> volumeReplicaInfos) {
		this.volumeReplicaInfos = volumeReplicaInfos;
	}

	public Collection<InternalVolumeReplicaInfo> getInternalVolumeReplicaInfos() {
		return internalVolumeReplicaInfos;
	}

	public void setInternalVolumeReplicaInfos(Collection<InternalVolumeReplicaInfo> internalVolumeReplicaInfos) {
		this.internalVolumeReplicaInfos = internalVolumeReplicaInfos;
	}

	public Collection<VolumeAccessInfo> getVolumeAccessInfos() {
		return volumeAccessInfos;
	}

	public void setVolumeAccessInfos(Collection<VolumeAccessInfo> volumeAccessInfos) {
		this.volumeAccessInfos = volumeAccessInfos;
	}
	
	/**
	 * Returns the collection's add result, which for the default hash set is false when an equal
	 * record is already present.
	 */
	public boolean addInternalVolumeReplicaInfo(InternalVolumeReplicaInfo internalVolumeReplicaInfo) 
	{
		return internalVolumeReplicaInfos.add(internalVolumeReplicaInfo);	
	}
	
	public boolean addVolumeReplicaInfo(VolumeReplicaInfo volumeReplicaInfo) 
	{
		return volumeReplicaInfos.add(volumeReplicaInfo);	
	}
	
	public boolean addVolumeAccessInfo(VolumeAccessInfo volumeAccessInfo) 
	{
		return volumeAccessInfos.add(volumeAccessInfo);	
	}
	
	/**
	 * Every record in both replica collections needs non-null source and target storages, or the
	 * id lookup throws NullPointerException. Access records are not read here. For example, an
	 * internal record from storage 5 to 7 and a volume record from 7 to 9 yield {5, 7, 9}.
	 */
	public Set<Long> getAccessedStroageIds()
	{
		Set<Long> storageIds = new HashSet<Long>();
		for(InternalVolumeReplicaInfo internalVolumeReplicaInfo : internalVolumeReplicaInfos)
		{
			storageIds.add(internalVolumeReplicaInfo.getSourceStorage().getId());
			storageIds.add(internalVolumeReplicaInfo.getTargetStorage().getId());
		}
        for(VolumeReplicaInfo volumeReplicaInfo : volumeReplicaInfos )
        {
            storageIds.add(volumeReplicaInfo.getSourceStorage().getId());
			storageIds.add(volumeReplicaInfo.getTargetStorage().getId());

         }
		return storageIds;
	}
}
