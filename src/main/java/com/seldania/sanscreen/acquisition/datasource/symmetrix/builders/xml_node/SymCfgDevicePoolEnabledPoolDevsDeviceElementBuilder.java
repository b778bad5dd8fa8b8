/*
 * Rebuilds a device pool's total and used capacity from the Device entries under EnabledPoolDevs,
 * but only when the pool has a compression ratio other than null, "N/A" or "1.0:1". For such a
 * pool, the first device to end clears both pool totals and sets a recalculating flag. That device
 * and each later one then replace their data device's capacities with the listed values and add
 * them back to the pool. Data devices must already exist in the pool, which means the data device
 * listing has to be processed first.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDataDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/***
*********************************************************************
 *<Device>
 *  <dev_name>00086</dev_name>
 *  <total_tracks_mb>31740</total_tracks_mb>
 *  <used_tracks_mb>31740</used_tracks_mb>
 * </Device>  
 *  *********************************************************************
 */
class SymCfgDevicePoolEnabledPoolDevsDeviceElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    private static final Logger logger = Logger.getLogger(SymCfgDevicePoolEnabledPoolDevsDeviceElementBuilder.class);
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymCfgDevicePoolEnabledPoolDevsDeviceElementBuilder(
            parent, model, builders);

    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("total_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("used_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }
    
    public SymCfgDevicePoolEnabledPoolDevsDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Device", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        
        // Walks up two levels, Device to EnabledPoolDevs to DevicePool, and casts the result. This
        // builder therefore works only inside that nesting.
        SymCfgDevicePoolElementBuilder parent = (SymCfgDevicePoolElementBuilder) getParent().getParent();
        SymmetrixDevicePool pool = parent.getCurrentDevicePool();
        if(pool == null) {
            return;
        }

        String compressionRatio = pool.getCompressionRatio();

        // The check reads the ratio already stored on the pool. If compression_ratio has not ended
        // by the time this Device ends, the device is skipped.
        if(compressionRatio == null || compressionRatio.equals("N/A") || compressionRatio.equals("1.0:1")) {
            return;
        }

        // The flag lives on the pool, so only the first qualifying device clears the totals. Each
        // later device then adds onto the cleared values instead of clearing them again.
        if(!pool.isRecalculatingCapacity()) {
            if(logger.isDebugEnabled()) {
                logger.debug("Recalculating pool total and used capacity for pool " + pool.getName());
            }

            pool.setRecalculatingCapacity(true);
            long totalCapacityBytes = pool.getTotalCapacity().value(Capacity.Unit.BYTE);
            // Both totals are read in bytes and added back negated, which returns them to zero
            // before the listed devices are summed. For example, a pool total built from earlier
            // data devices is cleared, and then 31740 MB from the sample device is added.
            long usedCapacityBytes = pool.getUsedCapacity().value(Capacity.Unit.BYTE);

            // Reset capacity for all DataDevices..
            pool.getTotalCapacity().add(-totalCapacityBytes);
            pool.getUsedCapacity().add(-usedCapacityBytes);
        }


        // The name is formatted with the same sym id rule as in the data device builder, so the
        // key below matches the data device created there.
        String deviceName = DeviceUtils.formatDeviceName(getElementMap().getElementValue("dev_name", true), getModel().getSymmetrixInstance().getSymId());
        long totalMB = Long.parseLong(getElementMap().getElementValue("total_tracks_mb", true));
        long usedMB = Long.parseLong(getElementMap().getElementValue("used_tracks_mb", true));

        SymmetrixDataDevice.SymKey dataDeviceKey = new SymmetrixDataDevice.SymKey(pool.getKey(), deviceName);
        SymmetrixDataDevice dataDevice = pool.getDataDevices().get(dataDeviceKey);
        // Only total and used capacity are replaced. The pool's raw capacity, which the data
        // device builder also accumulates, is left as it was.
        if (dataDevice != null) {
            Capacity dataDeviceTotalCapacity = Capacity.create(totalMB, Capacity.Unit.MB_1024);
            Capacity dataDeviceUsedCapacity = Capacity.create(usedMB, Capacity.Unit.MB_1024);
            dataDevice.setCapacity(dataDeviceTotalCapacity);
            dataDevice.setUsedCapacity(dataDeviceUsedCapacity);
            
            pool.getTotalCapacity().add(dataDeviceTotalCapacity);
            pool.getUsedCapacity().add(dataDeviceUsedCapacity);
        } else {
            // A device that is not in the pool is logged and adds nothing. After the reset, the
            // pool's totals count only matched devices.
            logger.warn("Could not find DataDevice " + deviceName + " from the existing devices of pool " + pool.getName());
        }


    }
}
