/*
 * Records one VDisk access entry. It reads the vdisk and IO group ids and names from the parsed
 * object, builds an access through the default local cluster, and appends it to the cluster's
 * access collection. No lookup, validation or duplicate check happens here.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskAccess;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskAccesses;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Converts ConfigurationObject representing a VDisk access to model object,
 * Stored as a collection of IbmSvcVDiskAccess in the Cluster
 */
class IbmSvcVDiskAccessHandler implements ConfigurationObjectHandler {
    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        IbmSvcVDiskAccesses ibmSvcVDiskAccesses = ibmSvcCluster.getIbmSvcVDiskAccesses();

        String vDiskId = obj.getPropertyOnlyValue("vdisk_id");
        String vDiskName = obj.getPropertyOnlyValue("vdisk_name");
        String ioGroupId = obj.getPropertyOnlyValue("IO_group_id");
        String ioGroupName = obj.getPropertyOnlyValue("IO_group_name");

        // The ids are passed on as the raw strings read above, without numeric parsing.
        IbmSvcVDiskAccess ibmSvcVDiskAccess = ibmSvcCluster.createIbmSvcVDiskAccess(
                ibmSvcCluster, vDiskId, vDiskName, ioGroupId, ioGroupName
        );
        // Each call appends, so handling the same record twice adds two entries unless the
        // collection itself rejects them.
        ibmSvcVDiskAccesses.add(ibmSvcVDiskAccess);
    }
}
