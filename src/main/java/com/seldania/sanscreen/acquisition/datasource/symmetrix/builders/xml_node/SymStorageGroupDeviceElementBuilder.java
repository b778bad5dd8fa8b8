/*
 * Adds each Device element's device key to the storage group currently being built. The dev_name
 * child is collected by a generic builder. When Device ends, endBuilder climbs two parents, first
 * DEVS_List and then the SG element builder, to reach that builder's current storage group. It
 * then records a key made from the group's parent key and a formatted device name. The group is
 * created when SG_Info ends, so SG_Info has to finish before the devices in the list are
 * processed.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixStorageGroup;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for the Symmetrix device record element.
 *
 */
class SymStorageGroupDeviceElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymStorageGroupDeviceElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }


    SymStorageGroupDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Device", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }


    /**
     * At the end of the Device element, add its device key to the current storage group
     */
    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {

        // Call parent method
        super.endBuilder(builderKey, builderText);

        // Get data values as direct children
        String name = this.getElementMap().getElementValue("dev_name", true);

        // Both casts fix the nesting. Device must sit directly in DEVS_List, which must sit
        // directly in the SG element; any other layout throws ClassCastException.
        SymStorageGroupDevsListElementBuilder devListsBuilder = (SymStorageGroupDevsListElementBuilder)getParent();
        SymStorageGroupSGElementBuilder sgBuilder = (SymStorageGroupSGElementBuilder) devListsBuilder.getParent();
        // Every Device in the same list reads the same SG builder, so each of them joins whichever
        // group that builder holds at this moment.
        SymmetrixStorageGroup sg = sgBuilder.getCurrentStorageGroup();
        // The key pairs the key of the group's parent with the device name, formatted by
        // DeviceUtils together with the model's Symmetrix ID.
        SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(sg.getParent().getKey(),DeviceUtils.formatDeviceName(name,getModel().getSymmetrixInstance().getSymId()));
        // Only the key is stored. Nothing here checks that a device with that key exists in the
        // model.
        sg.getDevices().add(deviceKey);

    }


}
