/*
 * Builds a VDisk model from one parsed configuration record and adds it to the default local
 * cluster's VDisk collection. handleObject delegates to the static buildVdisk. buildVdisk first
 * chooses where to read the pool ids, type and IO group, based on whether a FlashSystem is being
 * read from a recording without the backup command. It then creates the VDisk and fills optional
 * attributes: space-efficient copy, capacities, overallocation, easy tier, per-tier capacities and
 * encryption. Records with no id, or with no pool id other than "many", return null and are not
 * added.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDiskTier;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcVDisks;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.util.Capacity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

/**
 * Converts ConfigurationObject representing a VDisk to model object,
 * Stored as a collection of IbmSvcVDisk in the Cluster
 */
public class IbmSvcVDiskHandler implements ConfigurationObjectHandler {
    private static final Logger logger = Logger.getLogger(IbmSvcVDiskHandler.class);

    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        buildVdisk(obj, modelRoot);
    }

    /**
     * Returns null for a skipped record; otherwise returns the VDisk, which is already in the
     * cluster's collection.
     */
    public static IbmSvcVDisk buildVdisk(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        // The record's own type is stored later through setType. It is separate from the "type"
        // property, which becomes vdiskType.
        String type = obj.getType();
        String vdiskName = obj.getPropertyOnlyValue("name");
        String vdiskId = obj.getPropertyOnlyValue("id");

        // Only a null id skips the record; an empty id is accepted.
        if (vdiskId == null) {
            logger.warn("VDISK ID is null, skipping");
            return null;
        }

        String capacityString = obj.getPropertyOnlyValue("capacity");
        // Capacity must be a plain byte count; a missing or non-numeric value throws
        // NumberFormatException.
        Capacity capacity = Capacity.create(Long.parseLong(capacityString), Capacity.Unit.BYTE);
        List<String> mdiskGroupIds;
        String vdiskType;
        String ioGroupId;
        String ioGroupName;

        // All three conditions are needed. For example, a FlashSystem with the backup command
        // enabled takes the standard branch.
        if (ibmSvcCluster.isFlashSystem() &&
            !modelRoot.isSvcBackupCommandEnabled() &&
            !StringUtils.isEmpty(modelRoot.getRecordingVersion()))
        {
            // In this branch the pool ids come from parent_mdisk_grp_id, the type is an empty
            // string, and both IO group fields stay null.
            mdiskGroupIds = obj.getPropertyValues("parent_mdisk_grp_id");
            vdiskType = "";
            ioGroupId = null;
            ioGroupName = null;
        } else {
            mdiskGroupIds = obj.getPropertyValues("mdisk_grp_id");
            List<String> vdiskTypes = obj.getPropertyValues("type");
            // Only the first "type" value is used; an empty list throws IndexOutOfBoundsException.
            vdiskType = vdiskTypes.get(0);
            ioGroupId = obj.getPropertyOnlyValue("IO_group_id");
            ioGroupName = obj.getPropertyOnlyValue("IO_group_name");
        }

        // the list mdiskGroupIds can contain the word 'many' as first element.
        mdiskGroupIds.remove("many");
        // remove drops only the first "many". For example, ["many","0","1"] leaves primary "0",
        // while ["many"] alone leaves nothing and the record is skipped.
        if (mdiskGroupIds.size() == 0) {
            logger.error(" the vDisk " + vdiskId + " : " + vdiskName + "does not have a mdiskGroupId");
            return null;
        }
        // Only the first remaining pool id is passed on; later ids are not stored here.
        String primaryMdiskGroupId = mdiskGroupIds.get(0);

        IbmSvcVDisk.Status status = IbmSvcVDisk.getStatus(obj.getPropertyValues("status").get(0));

        IbmSvcVDisks ibmSvcVDisks = ibmSvcCluster.getIbmSvcVDisks();
        IbmSvcVDisk ibmSvcVDisk = ibmSvcCluster.createIbmSvcVDisk(
                vdiskName, vdiskId, primaryMdiskGroupId, capacity, vdiskType, ioGroupName, status
        );
        // The disk is added before the remaining setters run, so an exception below leaves a
        // partly filled disk in the collection.
        ibmSvcVDisks.add(ibmSvcVDisk);

        String vdiskUID = obj.getPropertyOnlyValue("vdisk_UID");
        ibmSvcVDisk.setUID(vdiskUID);
        ibmSvcVDisk.setIoGroupId(ioGroupId);
        ibmSvcVDisk.setType( type );
        
        List<String> seCopies = obj.getPropertyValues("se_copy");
        if (seCopies != null && !seCopies.isEmpty()) {
            // A first value of "yes" gives true and any other value gives false; an absent list
            // leaves the default.
            ibmSvcVDisk.setSpaceEfficientCopy("yes".equals(seCopies.get(0)));
        }

        List<String> realCapacities = obj.getPropertyValues("real_capacity");
        List<String> usedCapacities = obj.getPropertyValues("used_capacity");
        List<String> freeCapacities = obj.getPropertyValues("free_capacity");
        List<String> overallocations = obj.getPropertyValues("overallocation");

        // The check skips blank first values instead of parsing them, but a non-blank, non-numeric
        // value still throws.
        if (containsValidValue(realCapacities)) {
            Capacity realCapacity = Capacity.create(Long.parseLong(realCapacities.get(0)), Capacity.Unit.BYTE);
            ibmSvcVDisk.setRealCapacity(realCapacity);
        }
        if (containsValidValue(usedCapacities)) {
            Capacity usedCapacity = Capacity.create(Long.parseLong(usedCapacities.get(0)), Capacity.Unit.BYTE);
            ibmSvcVDisk.setUsedCapacity(usedCapacity);
        }
        if (containsValidValue(freeCapacities)) {
            Capacity freeCapacity = Capacity.create(Long.parseLong(freeCapacities.get(0)), Capacity.Unit.BYTE);
            ibmSvcVDisk.setFreeCapacity(freeCapacity);
        }
        if (containsValidValue(overallocations)) {
            ibmSvcVDisk.setOverallocation(Integer.parseInt(overallocations.get(0)));
        }

        // Easy tier settings are copied as their first value only when present.
        List<String> easyTierList = obj.getPropertyValues("easy_tier");
        if (easyTierList != null && !easyTierList.isEmpty()) {
            ibmSvcVDisk.setEasyTier(easyTierList.get(0));
        }

        List<String> easyTierStatusList = obj.getPropertyValues("easy_tier_status");
        if (easyTierStatusList != null && !easyTierStatusList.isEmpty()) {
            ibmSvcVDisk.setEasyTierStatus(easyTierStatusList.get(0));
        }

        List<String> tierNames = obj.getPropertyValues("tier");
        // Tier names and tier capacities are stored on device as parallel lists,
        // so both lists are expected to have the same length.
        if (tierNames != null) {
            // The lists must have equal length, for example tiers ["a","b"] need exactly two
            // tier_capacity values. Otherwise the error is thrown before any tier is created.
            int expectedTierCount = tierNames.size();
            List<String> tierTotalCapacityList = obj.getPropertyValues("tier_capacity");
            if (tierTotalCapacityList == null || tierTotalCapacityList.size() != expectedTierCount) {
                String msg = "number of vdisk properties 'tier_capacity' differs from the expected value of: " + expectedTierCount;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }
            for (int i = 0; i < tierNames.size(); i++) {
                String tierName = tierNames.get(i);
                IbmSvcVDiskTier tier = ibmSvcVDisk.createIbmSvcVDiskTier(tierName);
                ibmSvcVDisk.getIbmSvcVDiskTiers().add(tier);
                String tierCapacityString = tierTotalCapacityList.get(i).trim();
                // A value that is blank after trimming still adds the tier, but leaves it without
                // a capacity.
                if (!tierCapacityString.isEmpty()) {
                    Capacity totalCapacity = Capacity.create(Long.parseLong(tierCapacityString), Capacity.Unit.BYTE);
                    tier.setCapacity(totalCapacity);
                }
            }
        }

        String encrypt = null;
        try {
            encrypt = obj.getPropertyOnlyValue("encrypt");
        }
        catch (IllegalArgumentException e) {
            List<String> encryptList = obj.getPropertyValues("encrypt");
            encrypt = encryptList.get(0);
        }
        ibmSvcVDisk.setEncrypt(encrypt);
        return ibmSvcVDisk;
    }

    /**
     * Checks that the given list is not empty and its first element is not blank.
     */
    private static boolean containsValidValue(List<String> values) {
        // isNotBlank also treats a whitespace-only first value as missing.
        return values != null && !values.isEmpty() && StringUtils.isNotBlank(values.get(0));
    }

    @Override
    public String toString() {
        return IbmSvcVDiskHandler.class.getSimpleName();
    }
}
