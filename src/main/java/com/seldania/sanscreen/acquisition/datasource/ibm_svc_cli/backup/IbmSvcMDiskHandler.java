/*
 * Turns one parsed mdisk configuration object into an IbmSvcMDisk on the root's default local
 * cluster and, when the object names a group, links the mdisk to that group. WWPN and controller
 * WWNN strings are normalized through WwnUtil.formatWWN, and a malformed one aborts the object
 * with DataSourceErrorException. handleObject only delegates to the static buildMdisk.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.common.WwnUtil;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDiskGroup;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDisks;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.util.Capacity;

public class IbmSvcMDiskHandler implements ConfigurationObjectHandler {

    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        buildMdisk(obj, modelRoot);
    }

    public static void buildMdisk(ConfigurationObject obj, IbmSvcRoot modelRoot)
            throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        String mdiskId = obj.getPropertyOnlyValue("id");
        String mdiskName = obj.getPropertyOnlyValue("name");
        String mdiskGroupId = obj.getPropertyOnlyValue("mdisk_grp_id");
        String mdiskGroupName = obj.getPropertyOnlyValue("mdisk_grp_name");
        String rawWWPN = obj.getPropertyOnlyValue("active_WWPN");
        String rawLun = obj.getPropertyOnlyValue("ctrl_LUN_#");
        String rawStatus = obj.getPropertyOnlyValue("status");
        String rawMode = obj.getPropertyOnlyValue("mode");
        String raidStatus = obj.getPropertyOnlyValue("raid_status");
        String raidLevel = obj.getPropertyOnlyValue("raid_level");
        String capacityString = obj.getPropertyOnlyValue("capacity");
        String tier = obj.getPropertyOnlyValue("tier");
        String wwpn;
        String controllerWWNN;
        try {
            // An active_WWPN of "many", matched ignoring case, is kept verbatim instead of
            // formatted, so "MANY" stays "MANY". Any other non-empty value must be a valid WWN,
            // and null or empty gives a null WWPN.
            if ("many".equalsIgnoreCase(rawWWPN)) {
                wwpn = rawWWPN;
            } else if ((rawWWPN != null) && (rawWWPN.length() > 0)) {
                wwpn = WwnUtil.formatWWN(rawWWPN);
            } else {
                wwpn = null;
            }
            String rawControllerWWNN = obj.getPropertyOnlyValue("ctrl_WWNN");
            if ((rawControllerWWNN != null) && (rawControllerWWNN.length() > 0)) {
                controllerWWNN = WwnUtil.formatWWN(rawControllerWWNN);
            } else {
                controllerWWNN = null;
            }
        } catch (WwnUtil.InvalidWWNException ex) {
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, ex.getMessage(),
                    ex.getMessage(), ex);
        }
        // "capacity" must be a decimal byte count; null or non-numeric input throws
        // NumberFormatException, also before the mdisk is created.
        Capacity capacity = Capacity.create(Long.parseLong(capacityString), Capacity.Unit.BYTE);
        String uid = obj.getPropertyOnlyValue("UID");
        IbmSvcMDisks ibmSvcMDisks = ibmSvcCluster.getIbmSvcMDisks();
        IbmSvcMDisk ibmSvcMDisk =
                ibmSvcCluster.createIbmSvcMDisk(mdiskId, mdiskName, wwpn, rawLun, rawStatus, rawMode, capacity);
        ibmSvcMDisks.add(ibmSvcMDisk);
        ibmSvcMDisk.setUid(uid);
        ibmSvcMDisk.setRaidLevel(raidLevel);
        ibmSvcMDisk.setRaidStatus(raidStatus);
        ibmSvcMDisk.setTier(tier);
        ibmSvcMDisk.setControllerWWNN(controllerWWNN);
        // Group membership depends on mdisk_grp_id alone: the group is fetched or created by name
        // and id, the mdisk records the group's key, and its capacity is passed to the group's
        // addRawCapacity. Mdisks without a group id stay ungrouped here, and on a flash system
        // IbmSvcMDiskGroupHandler.buildMdiskGroup may attach them later.
        if (mdiskGroupId != null) {
            IbmSvcMDiskGroup ibmSvcMDiskGroup = ibmSvcCluster.getOrCreateAndAddIbmSvcMDiskGroup(mdiskGroupName, mdiskGroupId);
            ibmSvcMDisk.setGroupKey(ibmSvcMDiskGroup.getKey());
            ibmSvcMDiskGroup.addRawCapacity(capacity);
        }
    }

    @Override public String toString() {
        return IbmSvcMDiskHandler.class.getSimpleName();
    }
}
