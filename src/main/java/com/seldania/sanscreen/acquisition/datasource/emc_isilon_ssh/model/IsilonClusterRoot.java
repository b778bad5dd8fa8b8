/*
 * Top of the Isilon model: it holds the address the data was collected from and at most one
 * cluster, which is marshaled as its only child when present. createCluster only builds a cluster
 * bound to this root, and setCluster must still attach it before marshaling or the integrity
 * checks can see it. checkIntegrity runs the cluster, node, disk pool, snapshot, quota and
 * capacity checks in that order. It stops at the first IntegrityException, while some problems are
 * only logged as warnings.
 */
package com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.model;

import com.seldania.sanscreen.acquisition.datasource.emc_isilon_ssh.common.IsilonCommon;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Objects;

import org.apache.log4j.Logger;

public class IsilonClusterRoot extends BaseModelRoot {
	private static final Logger logger = Logger.getLogger(IsilonClusterRoot.class);

	private final String IP;
	private IsilonCluster cluster = null;

	public IsilonClusterRoot(String IP) throws SchemaException {
		this.IP = IP;		
	}

	public String getIP() {
		return IP;
	}

	public IsilonCluster createCluster(String guid) {
		return new IsilonCluster(this, guid);
	}
	
	public void setCluster(IsilonCluster cluster){
		this.cluster = cluster;
	}
	
	public IsilonCluster getCluster(){
		return this.cluster;
	}

	@Override
	public void addAttributesAndChildren() throws SchemaException {
		if (null != cluster) {
			addMarshalingChild(cluster);
		}
	}

	@Override
	public void checkIntegrity() throws IntegrityException {
		// An absent cluster is rejected first because every check below dereferences it.
		if (null == cluster) throw new IntegrityException("Empty model. No cluster.");
		checkClusterIntegrity();
		checkNodeIntegrity();
		checkDiskPoolIntegrity();
		checkSnapshotIntegrity();
		checkQuotaIntegrity();
		checkCapacityIntegrity();
	}

	@Override
	public String getKeyString() {
		// Requires a cluster to have been set; the key comes from the cluster, not from the IP.
		return cluster.getKey().toString();
	}
	
	/*
	 * Checks that all quota thresholds, usage and type are valid.
	 */
	public void checkQuotaIntegrity() throws IntegrityException {
		// Only the parse-failure sentinel is rejected. Objects.equals treats a null threshold or
		// usage as not equal to INVALID_LONG, so missing values pass while unparsable ones fail.
		for (IsilonQuota quota : cluster.getQuotas().values()) {
			if (Objects.equals(IsilonCommon.INVALID_LONG, quota.getHardThresholdBytes())) {
				throw new IntegrityException("Quota [" + quota.getKey().getPath() + "] has invalid hard threshold");
			}
			if (Objects.equals(IsilonCommon.INVALID_LONG, quota.getSoftThresholdBytes())) {
				throw new IntegrityException("Quota [" + quota.getKey().getPath() + "] has invalid soft threshold");
			}
			if (Objects.equals(IsilonCommon.INVALID_LONG, quota.getAdvisoryThresholdBytes())) {
				throw new IntegrityException("Quota [" + quota.getKey().getPath() + "] has invalid advisory threshold");
			}
			if (Objects.equals(IsilonCommon.INVALID_LONG, quota.getUsageBytesWithoutOverhead())) {
				throw new IntegrityException("Quota [" + quota.getKey().getPath() + "] has invalid usage W/O Overhead");
			}
			if (IsilonQuota.IsilonQuotaType.UNMAPPED == quota.getKey().getType()) {
				throw new IntegrityException("Quota [" + quota.getKey().getPath() + "] has invalid type");
			}
		}
	}

	public void checkClusterIntegrity() throws IntegrityException {
		// Check to make sure name, guid, version, and snapshot reserve are set
		if (IsilonCommon.UNKNOWN.equals(cluster.getName())) throw new IntegrityException("Cluster name is not set");
		if (IsilonCommon.UNKNOWN.equals(cluster.getGUID())) throw new IntegrityException("Cluster GUID is not set");
		if (IsilonCommon.UNKNOWN.equals(cluster.getVersion())) throw new IntegrityException("Cluster Version is not set");
		// A null reserve skips both checks. A non-null value is rejected if its truncated int
		// equals INVALID_INT or if it is below zero.
		Float clusterSnapShotReserve = cluster.getSnapshotReserve();
		if (clusterSnapShotReserve != null && IsilonCommon.INVALID_INT.equals((int)clusterSnapShotReserve.floatValue()))
			throw new IntegrityException("Cluster snapshot reserve is not set");
		if (clusterSnapShotReserve != null && clusterSnapShotReserve < 0) throw new IntegrityException("Cluster snapshot reserve is negative");
	}

	private void checkNodeIntegrity() throws IntegrityException {
		IsilonNodes nodes = cluster.getNodes();
		IsilonDiskPools diskPools = cluster.getDiskPools();
		// Iterate through all the nodes in the cluster
		for (IsilonNode node : nodes.values()) {
			// A node may not belong to any disk pool
			IsilonDiskPool.IsilonDiskPoolKey diskPoolKey = node.getDiskPoolKey();
			// A dangling disk-pool reference is only logged. The loop then still checks the node's
			// ID and logical node number, and there the INVALID_INT sentinel does throw.
			if (diskPoolKey != null && !diskPools.containsKey(diskPoolKey)) {
				String warning = "Node [" + node.getNodeID()
						+ "] contains an invalid reference to disk pool [" + diskPoolKey + "]";
				logger.warn(warning);
			}
			if (Objects.equals(IsilonCommon.INVALID_INT, node.getNodeID())) {
				throw new IntegrityException("Failed to find node ID for node [" + node.getIsilonNodeName()
						+ "]");
			}
			if (Objects.equals(IsilonCommon.INVALID_INT, node.getLogicalNodeNum())) {
				throw new IntegrityException("Failed to find node lnn for node [" + node.getIsilonNodeName()
						+ "]");
			}
		}
	}

	/**
	 * For example, a pool reporting 100 bytes total and 120 free gives -20 used and fails the
	 * whole model.
	 */
	private void checkDiskPoolIntegrity() throws IntegrityException {
		// Iterate through all the disk pools in the cluster
		for (IsilonDiskPool diskPool : this.cluster.getDiskPools().values()) {
			// Only disk pools with all capacities are checked
			if (diskPool.hasAllCapacities()) {
				// Used capacity (total - free) must not be negative
				if (0 > (diskPool.getTotalCapacityBytes() - diskPool.getFreeCapacityBytes()))
					throw new IntegrityException("Negative used capacity for diskpool [" + diskPool.getKey() + "]");
			}
		}
	}

	/**
	 * Although it declares IntegrityException, this check never throws: a missing creation date or
	 * path on a non-alias snapshot is only logged.
	 */
	private void checkSnapshotIntegrity() throws IntegrityException {
		// Iterate through all the snapshots on the cluster
		for (IsilonSnapshot snapshot : this.cluster.getSnapshots().values()) {
		    
		    // aliases don't have the same information, so just skip them
		    if(snapshot.getAlias() != null) continue;
		    
			if (null == snapshot.getCreationDate()) logger.warn("Null create date for snapshot [" + snapshot.getKey() + "]");
			if (null == snapshot.getPath()) logger.warn("Null path for snapshot [" + snapshot.getKey() + "]");
		}
	}

	/**
	 * Cluster-level capacities are required only as a fallback. The model fails when any of the
	 * available, virtual hot spare or used capacities is null and the cluster also has no disk
	 * pools and no smart pools. With at least one pool of either kind, null cluster capacities are
	 * accepted.
	 */
	private void checkCapacityIntegrity() throws IntegrityException {
		if ((null == cluster.getAvailableCapacity() || null == cluster.getVhsCapacity() || null == cluster.getUsedCapacity())
				&& cluster.getDiskPools().isEmpty() && cluster.getSmartPools().isEmpty()) {
			throw new IntegrityException("No diskpools/smartpools and Cluster level capacities not valid");
		}
	}
}
