package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcDrive;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcDrives;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcNode;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.util.Capacity;

import org.apache.commons.lang3.StringUtils;

/**
 * Configuration file object handler class which will turn the raw ibm svc
 * drive details into a fully formed IBM SVC drive entity
 * and add it to the local cluster.
 */
public class IbmSvcDriveHandler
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
        buildDrive(obj, modelRoot);
    }

    /**
     * Builds a drive from the configuration object and adds it to the
     * default local cluster.
     *
     * @param obj the configuration object to be handled
     * @param modelRoot the root of the IBM SVC model
     */
    public static void buildDrive(
        ConfigurationObject obj,
        IbmSvcRoot modelRoot)
        throws DataSourceErrorException
    {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();

        // Get the drive id
        String driveID = obj.getPropertyOnlyValue(
            "id");

        // Get the IbmSvc Drives Entity and add the drive to it
        IbmSvcDrives ibmSvcDrives = ibmSvcCluster.getIbmSvcDrives();

        // Create a drive entity
        IbmSvcDrive ibmSvcDrive =
            ibmSvcCluster.createIbmSvcDrive(driveID);

        // The drive joins the collection before its attributes are set, so a later parse failure
        // leaves a partly filled drive in the cluster.
        ibmSvcDrives.add(ibmSvcDrive);

        ibmSvcDrive.setStatus(obj.getPropertyOnlyValue("status"));
        ibmSvcDrive.setUse(obj.getPropertyOnlyValue("use"));
        ibmSvcDrive.setuID(obj.getPropertyOnlyValue("UID"));
        ibmSvcDrive.setTechType(obj.getPropertyOnlyValue("tech_type"));

        ibmSvcDrive.setVendorId(obj.getPropertyOnlyValue("vendor_id"));
        ibmSvcDrive.setProductId(obj.getPropertyOnlyValue("product_id"));
        ibmSvcDrive.setFruPartNumber(obj.getPropertyOnlyValue("FRU_part_number"));
        ibmSvcDrive.setFruIdentity(obj.getPropertyOnlyValue("FRU_identity"));
        ibmSvcDrive.setFirmwareLevel(obj.getPropertyOnlyValue("firmware_level"));
        ibmSvcDrive.setRpm(obj.getPropertyOnlyValue("RPM"));
        ibmSvcDrive.setEnclosureId(obj.getPropertyOnlyValue("enclosure_id"));
        ibmSvcDrive.setSlotId(obj.getPropertyOnlyValue("slot_id"));

        String nodeId = obj.getPropertyOnlyValue("node_id");
        // Node and mdisk links are set only for non-empty ids; unassigned drives keep no key.
        if (nodeId != null && !nodeId.isEmpty())
        {
            // Node keys are scoped to the local cluster, so the same node id in another cluster is
            // a different key.
            ibmSvcDrive.setNodeKey(
                new IbmSvcNode.Key(ibmSvcCluster.getKey(), nodeId));
        }

        String mDiskId = obj.getPropertyOnlyValue("mdisk_id");
        if (mDiskId != null && !mDiskId.isEmpty())
        {
            ibmSvcDrive.setMDiskKey(
                new IbmSvcMDisk.Key(ibmSvcCluster.getKey(), mDiskId));
        }

        // Capacity must be a plain decimal byte count; for example "600127266816" becomes
        // 600127266816 bytes. A missing or non-numeric value throws NumberFormatException out of
        // the handler.
        String bytes = obj.getPropertyOnlyValue("capacity");
        ibmSvcDrive.setCapacity(Capacity.create(Long.parseLong(bytes), Capacity.Unit.BYTE));


        // Fall back to the flash type when no vendor id is given
        if (StringUtils.isEmpty(ibmSvcDrive.getVendorId()))
        {
            // Runs after vendor_id has been stored, so flash_type is used only when vendor_id was
            // null or empty.
            ibmSvcDrive.setVendorId(obj.getPropertyOnlyValue("flash_type"));
        }

        String physicalCapacityInBytes = obj.getPropertyOnlyValue("physical_capacity");
        // physical_capacity is optional; when absent the drive keeps no physical capacity.
        if (physicalCapacityInBytes != null)
        {
            ibmSvcDrive.setPhysicalCapacity(Capacity.create(Long.parseLong(physicalCapacityInBytes), Capacity.Unit.BYTE));
        }
    }

    @Override
    public String toString()
    {
        return IbmSvcDriveHandler.class.getSimpleName();
    }
}
