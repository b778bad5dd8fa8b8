package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcFlashCopies;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcFlashCopy;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

/**
 * Configuration file object handler class to handle IBM SVC flashcopy maps.
 */
public class IbmSvcFlashCopyMapHandler
implements ConfigurationObjectHandler
{
    /**
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    @Override
    public void handleObject(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        buildFcMap(obj, modelRoot);
    }

    /**
     * Builds a flash copy from the configuration object and adds it to the
     * default local cluster.
     *
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    public static void buildFcMap(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        // Flash copy maps always go into the default local cluster.
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();

        String sourceVDiskID = obj.getPropertyOnlyValue(
            "source_vdisk_id");
        String targetVDiskID = obj.getPropertyOnlyValue(
            "target_vdisk_id");
        String name = obj.getPropertyOnlyValue(
            "name");
        String status = obj.getPropertyOnlyValue(
            "status");

        IbmSvcFlashCopies flashCopies = ibmSvcCluster.getIbmSvcFlashCopies();

        // Create a flash copy for this configuration object, and add it to the
        // local flash copy list
        IbmSvcFlashCopy flashCopy =
            ibmSvcCluster.createIbmSvcFlashCopy(
                ibmSvcCluster, sourceVDiskID, targetVDiskID);

        // Name and status are set before the map joins the collection, so it is never in the list
        // half filled.
        flashCopy.setName(name);
        flashCopy.setStatus(status);

        flashCopies.add(flashCopy);
    }

    @Override
    public String toString()
    {
        return IbmSvcFlashCopyMapHandler.class.getSimpleName();
    }
}
