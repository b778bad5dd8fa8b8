/*
 * Records one VDisk-to-host mapping. It reads the vdisk id, host id and SCSI id, builds the
 * mapping through the default local cluster, and appends it to the cluster's host-map collection.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskHostMap;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskHostMaps;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Converts ConfigurationObject representing a VDisk and Host map to model object,
 * Stored as a collection of IbmSvcVDiskHostMap in the Cluster
 */
class IbmSvcVDiskHostMapHandler implements ConfigurationObjectHandler {
    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        IbmSvcVDiskHostMaps ibmSvcVDiskHostMaps = ibmSvcCluster.getIbmSvcVDiskHostMaps();

        String vDiskID = obj.getPropertyOnlyValue("vdisk_id");
        String hostID = obj.getPropertyOnlyValue("host_id");
        String scsiIDString = obj.getPropertyOnlyValue("SCSI_id");
        // SCSI_id must be a decimal integer; a missing or non-numeric value throws
        // NumberFormatException before anything is added.
        int scsiID = Integer.parseInt(scsiIDString);

        IbmSvcVDiskHostMap ibmSvcVDiskHostMap = ibmSvcCluster.createIbmSvcVDiskHostMap(
                ibmSvcCluster, vDiskID, hostID, scsiID
        );
        // Appended without any duplicate check here.
        ibmSvcVDiskHostMaps.add(ibmSvcVDiskHostMap);
    }

    @Override
    public String toString() {
        // Returns the simple class name, "IbmSvcVDiskHostMapHandler".
        return IbmSvcVDiskHostMapHandler.class.getSimpleName();
    }
}
