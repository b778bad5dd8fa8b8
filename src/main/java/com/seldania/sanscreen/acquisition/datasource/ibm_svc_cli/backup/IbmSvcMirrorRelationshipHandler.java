/*
 * Turns one parsed mirror relationship object into an IbmSvcMirror on the root's default local
 * cluster. The mirror pairs the master and auxiliary volumes by cluster id, volume id and name,
 * together with the copy type. Its name and status are set before it joins the cluster's mirror
 * collection, and handleObject only delegates to the static buildMirrorRelationship.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMirror;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMirrors;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

public class IbmSvcMirrorRelationshipHandler implements ConfigurationObjectHandler {

    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        buildMirrorRelationship(obj, modelRoot);
    }

    public static void buildMirrorRelationship(ConfigurationObject obj, IbmSvcRoot modelRoot)
            throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        // Nothing here is validated or parsed: each value, including copy_type, is passed to
        // createIbmSvcMirror or the setters exactly as read.
        String masterVDiskClusterID = obj.getPropertyOnlyValue("master_cluster_id");
        String masterVDiskID = obj.getPropertyOnlyValue("master_vdisk_id");
        String masterVDiskName = obj.getPropertyOnlyValue("master_vdisk_name");
        String auxVDiskClusterID = obj.getPropertyOnlyValue("aux_cluster_id");
        String auxiliaryVDiskID = obj.getPropertyOnlyValue("aux_vdisk_id");
        String auxiliaryVDiskName = obj.getPropertyOnlyValue("aux_vdisk_name");
        String mirrorTypeString = obj.getPropertyOnlyValue("copy_type");
        String name = obj.getPropertyOnlyValue("name");
        String status = obj.getPropertyOnlyValue("status");
        IbmSvcMirrors mirrors = ibmSvcCluster.getIbmSvcMirrors();
        IbmSvcMirror mirror = ibmSvcCluster.createIbmSvcMirror(ibmSvcCluster, masterVDiskClusterID, masterVDiskID, masterVDiskName,
                auxVDiskClusterID, auxiliaryVDiskID, auxiliaryVDiskName, mirrorTypeString);
        mirror.setName(name);
        mirror.setStatus(status);
        // Because it is added last, the mirror enters the collection with its name and status
        // already set.
        mirrors.add(mirror);
    }

    @Override public String toString() {
        return IbmSvcMirrorRelationshipHandler.class.getSimpleName();
    }

}
