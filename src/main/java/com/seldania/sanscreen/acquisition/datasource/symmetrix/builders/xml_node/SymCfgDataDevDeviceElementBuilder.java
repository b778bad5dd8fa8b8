/*
 * Builds each data device of a device pool from a Device element and adds its capacity, raw
 * capacity, pool type flags and disk group links to the owning SymmetrixDevicePool. If a plain
 * SymmetrixDevice with the same formatted name was parsed earlier, its data is copied into the new
 * data device and it is removed from the instance's device map. endBuilder does all the work after
 * the seven child values have been collected. The pool's capacities accumulate across every Device
 * element handled for that pool.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDataDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceConfig;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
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

/**
 * Creates data devices of a device pool, merging in any device already parsed for the same name.
 * <p>
 * *********************************************************************
 * <Device>
 *   <dev_name>00368</dev_name>
 *   <pool_name>Thin_pool_E</pool_name>
 * <pool_type>TH</pool_type>
 *   <dev_config>RAID-1</dev_config>
 *   <total_tracks_mb>102384</total_tracks_mb>
 *   <used_tracks_mb>102384</used_tracks_mb>
 *   <device_state>Enabled</device_state>
 * </Device>
 * *********************************************************************
 */
class SymCfgDataDevDeviceElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymCfgDataDevDeviceElementBuilder(parent, model, builders);
        }
    };

    /**
     * Every child tag of the Device sample is registered with the generic element builder, so its
     * text is available to endBuilder through getElementMap.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("pool_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("pool_type", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("dev_config", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("total_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("used_tracks_mb", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("device_state", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymCfgDataDevDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Device", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        
        // Formats dev_name with the array's sym id. The same string then keys both the instance
        // device map and the pool's data device, so scratch devices and data devices are matched
        // by the same name.
        String deviceName = DeviceUtils.formatDeviceName(getElementMap().getElementValue("dev_name", true),
                getModel().getSymmetrixInstance().getSymId());
        String poolName = getElementMap().getElementValue("pool_name", true);
        String type = getElementMap().getElementValue("pool_type", true); 
        String devConfig = getElementMap().getElementValue("dev_config", true);
        // Long.parseLong throws NumberFormatException on missing or non-numeric text, which ends
        // this element's processing before the pool is touched.
        long totalMB = Long.parseLong(getElementMap().getElementValue("total_tracks_mb", true));
        long usedMB = Long.parseLong(getElementMap().getElementValue("used_tracks_mb", true));
        String deviceState = getElementMap().getElementValue("device_state", false);
        
        // Gets or creates the pool by name. Several Device elements naming the same pool all add
        // to one pool object.
        SymmetrixDevicePool pool = symmetrix.getOrCreateDevicePool(poolName);
        
        SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(symmetrix.getKey(), deviceName);
        // Any device parsed earlier under this key acts as a scratch record; null means there is
        // nothing to merge.
        SymmetrixDevice dataScratchDevice = symmetrix.getDevices().get(deviceKey);
        
        // The data device is obtained before the copy so that copyToDevice fills the pool member
        // itself.
        SymmetrixDataDevice dataDevice = pool.getOrCreateDataDevice(deviceName);
        dataDevice.setDeviceState(deviceState);
        if(dataScratchDevice != null) {
            // Copy everything already parsed in SymmetrixDevice instance and then remove it.
            dataScratchDevice.copyToDevice(dataDevice);
            // Removing the scratch entry after copying leaves the device held only by the pool.
            symmetrix.getDevices().remove(deviceKey);
        }
        
        // Capacities are created from the MB values in Capacity.Unit.MB_1024 and reused below for
        // both the device and the pool totals.
        Capacity dataDeviceTotalCapacity = Capacity.create(totalMB, Capacity.Unit.MB_1024);
        Capacity dataDeviceUsedCapacity = Capacity.create(usedMB, Capacity.Unit.MB_1024);

        dataDevice.setCapacity(dataDeviceTotalCapacity);
        dataDevice.setUsedCapacity(dataDeviceUsedCapacity);

        // "TH" marks the pool as thin. "SN" marks it as thin and also as a snap save pool. Any
        // other type leaves both flags untouched.
        if ("TH".equals(type)) {
            pool.setSupportsThinProvisioning();
        }else if ("SN".equals(type)) {
            pool.setSupportsThinProvisioning();
            pool.setSnapSavePool(true);
        }

        // Disabled devices are not included into pool capacity.
        if(deviceState == null || !deviceState.toLowerCase().startsWith("dis")) {
            // Example: "Disabled" lowercases to "disabled", which starts with "dis", so it is
            // skipped. null or "Enabled" is added. Only total and used capacity are filtered this
            // way; raw capacity below is added for every device.
            pool.getTotalCapacity().add(dataDeviceTotalCapacity);
            pool.getUsedCapacity().add(dataDeviceUsedCapacity);
        }
        
        {
            // Only the text before the first "(" is parsed as the configuration. For example,
            // "RAID-5(3+1)" becomes "RAID-5", while "RAID-1" has no parenthesis and is used whole.
            int parenIndex = devConfig.indexOf("(");
            SymmetrixDeviceConfig dataDevConfig;
            if(parenIndex >=0) {
                String configPart = devConfig.substring(0, parenIndex);
                dataDevConfig = SymmetrixDeviceConfig.fromConfigurationString(configPart);
            } else {
                dataDevConfig = SymmetrixDeviceConfig.fromConfigurationString(devConfig);
            }
            dataDevice.setDeviceConfig(dataDevConfig);
            
            // The disk count is read after the scratch copy, so it reflects whatever disk
            // references copyToDevice transferred.
            int numberOfDeviceDisks = dataDevice.getDiskRefs().size();
            Capacity rawCapacity = dataDevConfig.calculateRawCapacity(dataDeviceTotalCapacity, numberOfDeviceDisks);
            pool.getRawCapacity().add(rawCapacity);
            // The full devConfig string, including any parenthesised part, is recorded as the
            // redundancy text.
            pool.addRedundancyString(devConfig);
        }
        {
            // Combine disk groups and SRPs.
            SymmetrixDiskGroupInfo.SymKey diskGroupRef = dataDevice.getBackEndDiskGroupRef();
            // Data devices without a back end disk group add nothing here and leave the pool's SRP
            // reference unchanged.
            if(diskGroupRef != null) {
                pool.getDiskGroupsRef().add(diskGroupRef);

                SymmetrixStorageResourcePool.SymKey srpRef = symmetrix.getDiskGroupNameToSrpMap()
                        .get(diskGroupRef.getName());
                // Each device with a disk group sets the SRP again, so the last such device
                // decides it. A disk group name missing from the map yields null.
                pool.setSrpRef(srpRef);
            }
        }
    }

}
