/*
 * Links a disk to each device that has a hyper on it. When a Hyper element ends, it takes the disk
 * stored on the parent Disk builder and marks that disk as having hypers. It then resolves the
 * hyper's dev_name to a device on the current Symmetrix, creating and registering one if none is
 * found, and records the disk's key on that device.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDiskHyperElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> context, SymmetrixModelRoot model) {
            return new SymDiskHyperElementBuilder(parent, model, context);
        }
    };

    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymDiskHyperElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> context) {
        super("Hyper", model, parent, context);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // The cast assumes the parent is a SymDiskElementBuilder, and the disk is only there if
        // the sibling Disk_Info element has already ended.
        SymmetrixDisk disk = ((SymDiskElementBuilder) getParent()).getDisk();
        disk.setHasHypers(true);
        // The raw dev_name is formatted together with the array's Sym ID, and that one name is
        // used for the key lookup, the member lookup and the create call below.
        String devName = DeviceUtils.formatDeviceName(getElementMap().getElementValue("dev_name", true), getModel().getSymmetrixInstance().getSymId());
        SymmetrixBaseDevice device = getModel().getSymmetrixInstance().getDevices().get(new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(), devName));
        // A device that is the head of a meta is not used directly; in that case, or when no
        // device has this key, the name is looked up among the member devices instead.
        if (device == null || device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
            device = getModel().getSymmetrixInstance().getMemberDeviceByName(devName);
        }
        // Neither lookup found a device, so one is created from the name and added to the array's
        // device collection.
        if (device == null) {
            device = getModel().getSymmetrixInstance().createDevice(devName);
            getModel().getSymmetrixInstance().getDevices().add((SymmetrixDevice) device);
        }
        // External and internal disks go into separate reference lists on the device, chosen by
        // the disk's external flag.
        if (disk.isExternal()) {
            device.addExternalDiskRef(disk.getKey());
        } else {
            device.addDiskRef(disk.getKey());
        }
    }
}
