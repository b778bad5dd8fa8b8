/*
 * Records one Disk_Group_Info element of a storage resource pool. Its child values are collected
 * through the generic element factory. When the element closes, a SymmetrixDiskGroupInfo is added
 * to the pool held by the parent SRP builder, and the disk group name is mapped to the pool's key
 * in the SymmetrixInstance so the pool can be found by group name. A missing pool or missing name
 * only logs a warning and leaves the model unchanged.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.BuilderUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDiskGroupInfo;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageResourcePool;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * <Disk_Group_Info>
 * <disk_group_number>512</disk_group_number>
 * <disk_group_name>DG1</disk_group_name>
 * <technology>FLASH</technology>
 * <speed>N/A</speed>
 * <disk_group_status>ON</disk_group_status>
 * <usable_capacity_gigabytes>100199</usable_capacity_gigabytes>
 * </Disk_Group_Info>
 */

public class SymCfgSrpDiskGroupInfoElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    /**
     * Used only for the two warnings in endBuilder.
     */
    private static final Logger logger =
        Logger.getLogger(SymCfgSrpDiskGroupInfoElementBuilder.class);
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model) {
            return new SymCfgSrpDiskGroupInfoElementBuilder(parent, model, builders);
        }
    };
    /**
     * disk_group_status is read in endBuilder and is listed in this table.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("disk_group_number", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("disk_group_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("technology", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("speed", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("disk_group_status", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("usable_capacity_gigabytes", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymCfgSrpDiskGroupInfoElementBuilder(
        ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Disk_Group_Info", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        // The cast assumes this builder is only created under SymCfgSrpInfoElementBuilder. Any
        // other parent throws ClassCastException here, before anything is written.
        SymCfgSrpInfoElementBuilder parent = (SymCfgSrpInfoElementBuilder) getParent();
        SymmetrixStorageResourcePool srp = parent.getSrp();
        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

        // The name is read before the pool check because the warning for a missing pool also uses
        // it. With the sample element it is DG1.
        String diskGroupName = getElementMap().getElementValue("disk_group_name", true);

        if (srp != null) {
            String diskGroupNumber = getElementMap().getElementValue("disk_group_number", true);
            String technology = getElementMap().getElementValue("technology", true);
            String speed = getElementMap().getElementValue("speed", true);
            String usableCapacityGB = getElementMap()
                .getElementValue("usable_capacity_gigabytes", true);
            // Status is read with the single-argument form, unlike the other fields, which pass
            // true.
            String status = getElementMap().getElementValue("disk_group_status");

            if (diskGroupName != null) {
                // Only the name is required. Number and capacity are applied only when present,
                // while technology, speed and status are set even when null.
                SymmetrixDiskGroupInfo diskGroupInfo = srp.createAndAddDiskGroupInfo(diskGroupName);

                if (diskGroupNumber != null) {
                    // With the sample element, 512 becomes group number 512. A non-numeric value
                    // makes parseInt throw NumberFormatException out of endBuilder, after the disk
                    // group has already been added to the pool.
                    diskGroupInfo.setGroupNumber(Integer.parseInt(diskGroupNumber));
                }

                diskGroupInfo.setTechnology(technology);
                diskGroupInfo.setSpeed(speed);
                diskGroupInfo.setStatus(status);

                if (usableCapacityGB != null) {
                    // The gigabyte string, for example 100199, is converted to bytes by
                    // BuilderUtils.convertGBStringToByte. The result is added to the group's total
                    // capacity rather than replacing it.
                    diskGroupInfo.getTotalCapacity()
                        .add(Capacity.create(BuilderUtils.convertGBStringToByte(usableCapacityGB),
                            Capacity.Unit.BYTE));
                }

                // For the sample element this maps DG1 to the key of the enclosing pool.
                symmetrix.getDiskGroupNameToSrpMap().put(diskGroupName, srp.getKey());
            } else {
                logger.warn("The device returned empty device name");
            }
        } else {
            logger.warn("Storage resource pool is not found for disk group " + diskGroupName);
        }
    }
}
