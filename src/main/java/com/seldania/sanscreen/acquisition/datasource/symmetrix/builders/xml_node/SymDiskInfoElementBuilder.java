/*
 * Fills in one disk from the fields of a Disk_Info element once the element has ended. It decides
 * from disk_location whether the disk is external and builds the disk name either from the
 * external identifiers or from the hex interface and target id. It then gets or creates that disk
 * and stores it on the parent Disk builder for the Hyper builder. Next it parses capacity and
 * status. When both capacity and product are missing it falls back to an unknown-disk record.
 * Otherwise it sets the descriptive fields and counts the disk into its storage resource pool and
 * disk group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DiskUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDiskGroupInfo;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.commons.lang3.StringUtils;
import org.apache.log4j.Logger;

class SymDiskInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    private static final Logger logger = Logger.getLogger(SymDiskInfoElementBuilder.class);

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, context, model) -> new SymDiskInfoElementBuilder(parent, model, context);

    /**
     * Keys are the child element names that endBuilder later reads back from the element map by
     * the same names.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("da_number", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("interface", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("tid", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("spindle_id", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("product", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("vendor", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("disk_group", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("actual_megabytes", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("ident", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("revision", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("serial", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("failed_disk", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("external_device_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("spindle_id", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("external_wwn", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("external_array_id", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("encapsulated", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("disk_location", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("speed", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("hot_spare", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("spare_disk", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("disk_group_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDiskInfoElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> context){
        super("Disk_Info", model, parent, context);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        ElementValueMap attributeMap = getElementMap();

        SymmetrixDisk disk;

        String diskLocation = attributeMap.getElementValue("disk_location",false);
        // Only the exact, case-sensitive value External selects the external path; a missing
        // disk_location or any other value gives an internal disk.
        boolean external = "External".equals(diskLocation);

        String daNumber = attributeMap.getElementValue("da_number", true );
        if (external) {
            String externalArrayId = attributeMap.getElementValue("external_array_id", false);
            String externalDeviceName = attributeMap.getElementValue("external_device_name", false);
            String externalWwn = attributeMap.getElementValue("external_wwn", false);

            // External disks are named from the external WWN, DA number, external array id and
            // external device name, and are looked up or created with the external flag set.
            String diskName = DiskUtils.formatExternalDiskName(externalWwn, daNumber, externalArrayId,externalDeviceName);
            disk = symmetrix.getOrCreateDisk(diskName, true);

            String directorIdent = attributeMap.getElementValue("ident");
            String speedString = attributeMap.getElementValue("speed", false);
            // A missing speed or the literal N/A leaves the speed unset; any other non-numeric
            // value makes parseInt throw NumberFormatException out of endBuilder.
            if(speedString != null && !speedString.equals("N/A")) {
                disk.setSpeed( Integer.parseInt(speedString) );
            }

            disk.setExternalDeviceName(externalDeviceName);
            disk.setExternalWwn(externalWwn);
            disk.setExternalArrayId(externalArrayId);
            disk.setDaNumber(daNumber);
            disk.setDirectorIdent(directorIdent);

            // If a device on this array is listed under this WWN in the encapsulated-WWN map, the
            // external disk is also referenced from that device. An empty or missing WWN skips the
            // lookup, and a listed key that resolves to no device is ignored.
            if (StringUtils.isNotEmpty(externalWwn) && symmetrix.getDevicesByEncapsulatedWwn().containsKey(externalWwn)) {
                SymmetrixDevice device = symmetrix.getDevices().get(symmetrix.getDevicesByEncapsulatedWwn().get(externalWwn));
                if(device != null) device.addExternalDiskRef(disk.getKey());
            }
        } else {
            // Interface and target id are hexadecimal. For example, interface "C" and tid "1A"
            // parse to 12 and 26, which formatDiskName combines with the DA number into the
            // internal disk name.
            int daInterface = Integer.parseInt(attributeMap.getElementValue("interface", true), 16);
            int diskScsiID = Integer.parseInt(attributeMap.getElementValue("tid", true), 16);
            String diskName = DiskUtils.formatDiskName(daNumber, daInterface, diskScsiID);
            disk = symmetrix.getOrCreateDisk(diskName, false);
        }

        //Save the current disk into the Disk builder (parent) for other sub-builders to work with the underlying disk
        ((SymDiskElementBuilder)getParent()).setDisk(disk);

        String product = attributeMap.getElementValue("product") != null ? attributeMap.getElementValue("product").trim() : null;
        String vendor = attributeMap.getElementValue("vendor");
        String diskGroup = attributeMap.getElementValue("disk_group");
        String diskCapacityStr = attributeMap.getElementValue("actual_megabytes", true);
        String sn = attributeMap.getElementValue("serial");
        String spindleId = attributeMap.getElementValue("spindle_id",false);
        String isFailedDisk = attributeMap.getElementValue("failed_disk");
        String hotSpare = attributeMap.getElementValue("hot_spare");
        String spareDisk = attributeMap.getElementValue("spare_disk");
        String diskGroupName = attributeMap.getElementValue("disk_group_name");

        Long diskCapInMB;
        try {
            // A capacity of zero is turned into null so that it counts as missing. A disk
            // reporting 0 MB with no product becomes an unknown disk, while one with a product
            // still gets a capacity of 0 below.
            diskCapInMB = Long.parseLong(diskCapacityStr);
            if (diskCapInMB == 0){
                diskCapInMB = null;
            }
        } catch (NumberFormatException e) {
            // A non-numeric capacity, or a missing one (Long.parseLong throws
            // NumberFormatException for null), aborts the disk with an error naming it.
            throw new DataSourceErrorException(DataSourceErrorType.UNEXPECTED_DATA_FROM_DEVICE, "Invalid disk's capacity value for DiskId: [" + disk.getName() + "]", null, e);
        }

        // Matching ignores case and surrounding spaces, so " true " marks the disk failed. The
        // flag is only ever set, never cleared, and it is set before the unknown-disk check so it
        // survives that early return.
        if (isFailedDisk != null && "True".equalsIgnoreCase(isFailedDisk.trim())) {
            disk.setFailed(Boolean.TRUE);
        }

        // With no usable capacity and a blank product the disk is treated as unknown and the
        // method returns here. Spindle id, model, capacity, vendor, group, serial, pool accounting
        // and spare flags are all skipped for it.
        if (
                diskCapInMB == null &&
                        (product == null || product.trim().length() == 0)
                ) {
            DiskUtils.populateUnKnownDisk(disk);
            return;
        }

        disk.setSpindleId(spindleId);
        disk.setModel(product);

        // Null capacity reaches this line only when a product is known, and it then becomes 0; the
        // number is taken in the MB_1024 unit.
        Capacity capacity = Capacity.create(diskCapInMB == null ? 0 : diskCapInMB, Capacity.Unit.MB_1024);
        disk.setCapacity(capacity);


        if (vendor !=null) {
            disk.setVendor(vendor.trim());
        }

        if (diskGroup != null) {
            // The parsed value is not kept; the call only makes a group that is not valid
            // hexadecimal, such as "G1", throw NumberFormatException before the group is stored.
            Integer.parseInt(diskGroup, 16);
            disk.setGroup(diskGroup);
        }

        disk.setSerialNumber(sn);


        //get the Symmetrix Resource Group this disk belongs to
        if ( diskGroupName != null ){
            // The lookup goes from disk group name to pool key to pool. The disk's capacity is
            // passed to add on the pool's raw capacity. When the pool holds a disk group info
            // under the pool key and group name, the disk key and capacity go into it too. A name
            // with no pool key is skipped silently, while a key with no pool logs a warning.
            SymmetrixStorageResourcePool.SymKey srpKry = symmetrix.getDiskGroupNameToSrpMap().get(diskGroupName);
            if( srpKry != null ){
                SymmetrixStorageResourcePool srp = symmetrix.getSrps().get(srpKry);
                if ( srp != null ) {
                    //update the total capacity
                    srp.getRawCapacity().add(disk.getCapacity());

                    //find the corresponding disk group and update the total disk capacity
                    SymmetrixDiskGroupInfo.SymKey diskGroupKey = new SymmetrixDiskGroupInfo.SymKey(srpKry,diskGroupName);
                    SymmetrixDiskGroupInfo diskGroupInfo = srp.getDiskGroupInfos().get(diskGroupKey);
                    if( diskGroupInfo != null ){
                        diskGroupInfo.getSymmetrixDisksRef().add(disk.getKey());
                        diskGroupInfo.getTotalRawDiskCapacity().add( disk.getCapacity() );
                    }
                } else {
                    logger.warn("Can not find storage resource group for disk group " + diskGroupName);
                }
            }
        } else {
            // A missing group name is only logged, and the disk keeps every field set above.
            logger.warn("Disk group name is empty for disk " + daNumber );
        }

        //populate hs information
        if (hotSpare != null) {
            // Boolean.valueOf gives true only for "true" in any case, so "True" sets the flag
            // while "yes" or "1" store false; a missing element leaves the flag untouched, and
            // spare_disk below follows the same rule.
            disk.setHotSpare(Boolean.valueOf(hotSpare));
        }
        if (spareDisk != null) {
            disk.setSpareDisk(Boolean.valueOf(spareDisk));
        }
    }
}
