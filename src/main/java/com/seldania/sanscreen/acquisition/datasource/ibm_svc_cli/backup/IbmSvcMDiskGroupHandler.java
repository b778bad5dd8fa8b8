/*
 * Turns one parsed mdisk-group configuration object into an IbmSvcMDiskGroup on the root's default
 * local cluster. It looks the group up by name and id, or creates it, then copies its status,
 * capacities, compression, Easy Tier and per-tier figures onto it. handleObject only delegates to
 * the static buildMdiskGroup, and capacity strings are parsed as byte counts into Capacity values.
 * On a cluster flagged as a flash system, the group also takes every mdisk that has no group yet,
 * so that flag and the mdisk collection must already be filled when this runs.
 */
package com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.backup;

import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcCluster;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDisk;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDiskGroup;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcMDiskGroupTier;
import com.seldania.sanscreen.acquisition.datasource.ibm_svc_cli.model.IbmSvcRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.util.Capacity;

import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class IbmSvcMDiskGroupHandler implements ConfigurationObjectHandler {

    @Override
    public void handleObject(ConfigurationObject obj, IbmSvcRoot modelRoot) throws DataSourceErrorException {
        buildMdiskGroup(obj, modelRoot);
    }

    /**
     * Fills in the group in place and returns nothing. IbmSvcMDiskHandler.buildMdisk looks groups
     * up by the same name and id, so the group may already exist from there, and the values set
     * here land on that shared instance. The method itself raises DataSourceErrorException only
     * for mismatched tier lists; malformed numbers surface as NumberFormatException instead.
     */
    public static void buildMdiskGroup(ConfigurationObject obj, IbmSvcRoot modelRoot)
            throws DataSourceErrorException {
        IbmSvcCluster ibmSvcCluster = modelRoot.getDefaultLocalCluster();
        String groupName = obj.getPropertyOnlyValue("name");
        String groupId = obj.getPropertyOnlyValue("id");
        // "capacity" is mandatory: a missing or non-numeric value makes Long.parseLong throw
        // NumberFormatException before the group is even looked up, so nothing is added to the
        // cluster.
        String capacityString = obj.getPropertyOnlyValue("capacity");
        Capacity capacity = Capacity.create(Long.parseLong(capacityString), Capacity.Unit.BYTE);
        String statusString = obj.getPropertyOnlyValue("status");
        IbmSvcMDiskGroup.MDiskGroupStatus status = IbmSvcMDiskGroup.getMDiskGroupStatus(statusString);
        IbmSvcMDiskGroup ibmSvcMDiskGroup = ibmSvcCluster.getOrCreateAndAddIbmSvcMDiskGroup(groupName, groupId);
        ibmSvcMDiskGroup.setCapacity(capacity);
        ibmSvcMDiskGroup.setStatus(status);
        ibmSvcMDiskGroup.setType(obj.getPropertyOnlyValue("type"));
        ibmSvcMDiskGroup.setParentMDiskGroupId(obj.getPropertyOnlyValue("parent_mdisk_grp_id"));
        ibmSvcMDiskGroup.setMDiskCount(obj.getPropertyOnlyValue("mdisk_count"));

        ibmSvcMDiskGroup.setEncrypt(obj.getPropertyOnlyValue("encrypt"));
        ibmSvcMDiskGroup.setDataReduction(obj.getPropertyOnlyValue("data_reduction"));

        String realCapacityString = obj.getPropertyOnlyValue("real_capacity");
        // Each optional capacity below is stored only when its property is present, so an absent
        // property leaves the group's earlier value untouched. Here only null or empty is skipped,
        // while the used and physical-free checks below also skip whitespace-only values.
        if (!StringUtils.isEmpty(realCapacityString)) {
            Capacity realCapacity = Capacity.create(Long.parseLong(realCapacityString), Capacity.Unit.BYTE);
            ibmSvcMDiskGroup.setRealCapacity(realCapacity);
        }

        String usedCapacityString = obj.getPropertyOnlyValue("used_capacity");
        if (StringUtils.isNotBlank(usedCapacityString)) {
            Capacity usedCapacity = Capacity.create(Long.parseLong(usedCapacityString), Capacity.Unit.BYTE);
            ibmSvcMDiskGroup.setUsedCapacity(usedCapacity);
        }

        String physicalFreeCapacityString = obj.getPropertyOnlyValue("physical_free_capacity");
        if (StringUtils.isNotBlank(physicalFreeCapacityString)) {
            Capacity usedCapacity = Capacity.create(Long.parseLong(physicalFreeCapacityString), Capacity.Unit.BYTE);
            ibmSvcMDiskGroup.setPhysicalFreeCapacity(usedCapacity);
        }

        String freeCapacityString = obj.getPropertyOnlyValue("free_capacity");
        if (!StringUtils.isEmpty(freeCapacityString)) {
            Capacity freeCapacity = Capacity.create(Long.parseLong(freeCapacityString), Capacity.Unit.BYTE);
            ibmSvcMDiskGroup.setFreeCapacity(freeCapacity);
        }

        String virtualCapacityString = obj.getPropertyOnlyValue("virtual_capacity");
        if (!StringUtils.isEmpty(virtualCapacityString)) {
            Capacity virtualCapacity = Capacity.create(Long.parseLong(virtualCapacityString), Capacity.Unit.BYTE);
            ibmSvcMDiskGroup.setVirtualCapacity(virtualCapacity);
        }

        String overallocationString = obj.getPropertyOnlyValue("overallocation");
        if (!StringUtils.isEmpty(overallocationString)) {
            // Parsed as a whole number, so a decimal value would throw NumberFormatException.
            int overallocation = Integer.parseInt(overallocationString);
            ibmSvcMDiskGroup.setOverallocation(overallocation);
        }

        String compressionActiveString = obj.getPropertyOnlyValue("compression_active");
        // compression_active is stored as given whenever it is non-empty. The compressed and
        // uncompressed capacities are read only when it equals exactly "yes" (case-sensitive), and
        // they are kept as raw strings rather than Capacity values.
        if(StringUtils.isNotEmpty(compressionActiveString)){
            ibmSvcMDiskGroup.setCompressionActive(compressionActiveString);
            if(compressionActiveString.equals("yes")){
                String compressionCompressedCapacityString = obj.getPropertyOnlyValue("compression_compressed_capacity");
                if(StringUtils.isNotEmpty(compressionCompressedCapacityString)){
                    ibmSvcMDiskGroup.setCompressionCompressedCapacity(compressionCompressedCapacityString);
                }
                String compressionUncompressedCapacityString = obj.getPropertyOnlyValue("compression_uncompressed_capacity");
                if(StringUtils.isNotEmpty(compressionUncompressedCapacityString)){
                    ibmSvcMDiskGroup.setCompressionUncompressedCapacity(compressionUncompressedCapacityString);
                }
            }
        }
        ibmSvcMDiskGroup.setEasyTier(obj.getPropertyOnlyValue("easy_tier"));
        ibmSvcMDiskGroup.setEasyTierStatus(obj.getPropertyOnlyValue("easy_tier_status"));

        // "tier" is multi-valued, and its count fixes how many entries tier_mdisk_count,
        // tier_capacity and tier_free_capacity must each have. If tier is absent, the whole block
        // is skipped even when the other lists are present.
        List<String> tierNames = obj.getPropertyValues("tier");
        if (tierNames != null) {
            int expectedTierCount = tierNames.size();

            // tier_mdisk_count
            List<String> tierMdiskCountList = obj.getPropertyValues("tier_mdisk_count");
            // All three lists are validated before the loop, so a mismatch raises
            // UNEXPECTED_DATA_FROM_DEVICE before any tier is added. For example, with tiers [a, b,
            // c] and tier_mdisk_count [4, 2], the size 2 differs from 3 and this throws.
            if ((tierMdiskCountList == null) || (tierMdiskCountList.size() != expectedTierCount)) {
                String msg = "number of mdisk_grp properties 'tier_mdisk_count' differs from the expected value of: "
                        + expectedTierCount;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }

            // tier_capacity
            List<String> tierTotalCapacityList = obj.getPropertyValues("tier_capacity");
            if ((tierTotalCapacityList == null) || (tierTotalCapacityList.size() != expectedTierCount)) {
                String msg = "number of mdisk_grp properties 'tier_capacity' differs from the expected value of: "
                        + expectedTierCount;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }

            // tier_free_capacity
            List<String> tierFreeCapacityList = obj.getPropertyValues("tier_free_capacity");
            if ((tierFreeCapacityList == null) || (tierFreeCapacityList.size() != expectedTierCount)) {
                String msg = "number of mdisk_grp properties 'tier_free_capacity' differs from the expected value of: "
                        + expectedTierCount;
                throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, msg, msg);
            }

            // Values are matched by position, so the second tier name pairs with entry 1 of
            // tier_mdisk_count, tier_capacity and tier_free_capacity. A non-numeric entry throws
            // NumberFormatException partway through the loop, after earlier tiers were already
            // added.
            for (int i = 0; i < tierNames.size(); i++) {
                String tierName = tierNames.get(i);
                IbmSvcMDiskGroupTier tier = ibmSvcMDiskGroup.createIbmSvcMDiskGroupTier(tierName);
                ibmSvcMDiskGroup.getIbmSvcMDiskGroupTiers().add(tier);

                tier.setTierMDiskCount(Integer.parseInt(tierMdiskCountList.get(i)));

                Capacity totalCapacity = Capacity.create(Long.parseLong(tierTotalCapacityList.get(i)), Capacity.Unit.BYTE);
                tier.setCapacity(totalCapacity);

                Capacity freeCapacity = Capacity.create(Long.parseLong(tierFreeCapacityList.get(i)), Capacity.Unit.BYTE);
                tier.setFreeCapacity(freeCapacity);
            }
        }

        // On a flash system, every mdisk in the cluster collection that still lacks a group key is
        // attached to this group and its capacity is passed to addRawCapacity. Mdisks already in a
        // group are left alone. IbmSvcNodeHandler.buildNode sets the flag from product_mtm.
        if(ibmSvcCluster.isFlashSystem()){
            for(IbmSvcMDisk ibmSvcMDisk: ibmSvcCluster.getIbmSvcMDisks().values()){
                if(ibmSvcMDisk.getMDiskGroupKey() == null){
                    ibmSvcMDisk.setGroupKey(ibmSvcMDiskGroup.getKey());
                    ibmSvcMDiskGroup.addRawCapacity(ibmSvcMDisk.getCapacity());
                }
            }
        }

        String physicalCapacityInBytes = obj.getPropertyOnlyValue("physical_capacity");
        // This checks only for null, so an empty physical_capacity value reaches Long.parseLong
        // and throws NumberFormatException.
        if(physicalCapacityInBytes != null){
            ibmSvcMDiskGroup.setPhysicalCapacity(Capacity.create(Long.parseLong(physicalCapacityInBytes), Capacity.Unit.BYTE));
        }
    }

    @Override public String toString() {
        return IbmSvcMDiskGroupHandler.class.getSimpleName();
    }
}
