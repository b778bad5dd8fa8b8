/*
 * Top of the IBM SVC model: holds every cluster model for one data source address, picks the
 * cluster being talked to, and drives marshalling and integrity checks over them. Clusters are
 * created through createIbmSvcCluster, which records the first non-remote cluster's ID as the
 * default local one. getDefaultLocalCluster later resolves that ID against the clusters map.
 * Logging, crawling state and configuration queries are delegated to the owning foundation
 * package. checkIntegrity walks each cluster's drives, MDisks and MDisk groups and throws at the
 * first broken reference.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.IbmSvcCliFoundationPackage;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.config.IbmSvcCliFoundationConfiguration;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.framework.datasource.IntegrityException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IbmSvcRoot
        extends BaseModelRoot
{
    private final IbmSvcCliFoundationPackage ibmSvcPackage;
    private final IbmSvcClusters clusters = new IbmSvcClusters(this);
    private final String ip;
    /**
     * Set once, by the first created cluster whose location is not REMOTE, and null until then.
     */
    private IbmSvcCluster.Key defaultLocalClusterKey = null;
    private String recordingVersion;

    public IbmSvcCluster createIbmSvcCluster(String clusterID, String clusterName, String microCodeVersion, String displayIP, String managementURL, IbmSvcCluster.ClusterLocation location)
    {
        IbmSvcCluster ibmSvcCluster = new IbmSvcCluster(this, clusterID, clusterName, microCodeVersion, displayIP, managementURL, location);
        // A null location also passes this test. Later local clusters do not replace the first
        // one.
        if (null == defaultLocalClusterKey && IbmSvcCluster.ClusterLocation.REMOTE != location) {
            defaultLocalClusterKey = new IbmSvcCluster.Key(clusterID);
        }
        return ibmSvcCluster;
    }
    
    /**
     * Looks the recorded ID up in the clusters map, so it throws unless a non-remote cluster was
     * created and a cluster with that ID is in the map.
     */
    public IbmSvcCluster getDefaultLocalCluster() throws DataSourceErrorException
    {
        IbmSvcCluster localCluster = null;
        if (null != defaultLocalClusterKey) {
            localCluster = this.clusters.get(defaultLocalClusterKey);
        }
        if (null == localCluster) {
            throw new DataSourceErrorException(DataSourceErrorType.INTERNAL_ERROR, "No model of the Cluster we are talking to", null);
        }
        return localCluster;
    }
    
    public IbmSvcRoot(final IbmSvcCliFoundationPackage ibmSvcPackage, final String ip) throws SchemaException
    {
        this.ibmSvcPackage = ibmSvcPackage;
        this.ip = ip;
    }

    public IbmSvcClusters getIbmSvcClusters()
    {
        return this.clusters;
    }
    
    public String getLogPrefix()
    {
        return this.ibmSvcPackage.getLogPrefix();
    }
    
    public boolean isCrawling()
    {
        return this.ibmSvcPackage.isCrawling();
    }

    public boolean isSvcBackupCommandEnabled()
    {
        return this.ibmSvcPackage.getConfiguration().isSvcBackupCommandEnabled();
    }
    
    public String getRecordingVersion()
    {
        return this.recordingVersion;
    }

    public void setRecordingVersion(String recordingVersion)
    {
        this.recordingVersion = recordingVersion;
    }

    @Override
    public void addAttributesAndChildren() throws SchemaException
    {
        // Adds the clusters as marshalling children in the clusters map's iteration order.
        for (IbmSvcCluster cluster : this.clusters.values()) {
            addMarshalingChild(cluster);
        }
    }

    @Override
    public void checkIntegrity() throws IntegrityException
    {
        for (IbmSvcCluster cluster : this.clusters.values()) {
            // For each cluster, groups drive keys by their MDisk key; drives with no MDisk are
            // grouped under the null key, which HashMap accepts.
            Map<IbmSvcMDisk.Key, Set<IbmSvcDrive.Key>> mDiskMap = new HashMap<>();
            // check that all IBMSVCDrives belong to an existing MDisk
            for (IbmSvcDrive ibmSvcDrive : cluster.getIbmSvcDrives().values()) {
                IbmSvcMDisk.Key mDiskKey = ibmSvcDrive.getMDiskKey();
                if (mDiskKey != null) {
                    IbmSvcMDisk mDisk = cluster.getIbmSvcMDisks().get(mDiskKey);
                    if (mDisk == null) {
                        throw new IntegrityException("drive " + ibmSvcDrive.getId() + " belongs to unknown MDisk: " + mDiskKey.getMDiskID());
                    }
                }
                Set<IbmSvcDrive.Key> diskKeys = mDiskMap.get(mDiskKey);
                if (diskKeys == null) {
                    diskKeys = new HashSet<>();
                    mDiskMap.put(mDiskKey, diskKeys);
                }
                diskKeys.add(ibmSvcDrive.getKey());
            }
            // now check that all the MDisks belong to a MDiskGroup
            for (IbmSvcMDisk ibmSvcMDisk : cluster.getIbmSvcMDisks().values()) {
                IbmSvcMDiskGroup.Key mDiskGroupKey = ibmSvcMDisk.getMDiskGroupKey();

                // An MDisk with no group fails the check, while a drive with no MDisk is allowed
                // by the loop above.
                if (mDiskGroupKey == null) {
                    throw new IntegrityException("MDisk " + ibmSvcMDisk.getKey().getMDiskID() + " does not belong to any MDisk Group");
                }

                IbmSvcMDiskGroup mDiskGroup = cluster.getIbmSvcMDiskGroups().get(mDiskGroupKey);
                if (mDiskGroup == null) {
                    throw new IntegrityException(
                            "MDisk " + ibmSvcMDisk.getKey().getMDiskID() + " belongs to unknown MDisk Group: " + mDiskGroupKey.getId());
                }

                // sums the capacity of the MDisk's drives; the total is not checked
                Capacity diskCapacity = Capacity.create();
                Set<IbmSvcDrive.Key> diskKeys = mDiskMap.get(ibmSvcMDisk.getKey());
                if (diskKeys != null) {
                    for (IbmSvcDrive.Key diskKey : diskKeys) {
                        // Each key came from this cluster's drive map in the first loop, so this
                        // lookup finds a drive.
                        diskCapacity.add(cluster.getIbmSvcDrives().get(diskKey).getCapacity());
                    }
                }
            }
        }
    }

    @Override
    public String getKeyString()
    {
        // The root is identified by the address it was built with.
        return this.ip;
    }
}
