/*
 * Container builder for the EnabledPoolDevs element inside a DevicePool. It maps each Device child
 * to SymCfgDevicePoolEnabledPoolDevsDeviceElementBuilder. It takes no action when it ends, but its
 * place in the builder chain is what lets each device builder reach the DevicePool builder as its
 * grandparent.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** 
 *********************************************************************
 *  <EnabledPoolDevs>
 *    <Device>
 *     ...
 *    </Device>
 *  </EnabledPoolDevs>
 * *********************************************************************
 */
class SymCfgDevicePoolEnabledPoolDevsElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymCfgDevicePoolEnabledPoolDevsElementBuilder(
            parent, model, builders);

    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        // Device is the only registered child. Each one triggers the capacity recalculation logic
        // in the enabled device builder.
        subBuilders.put("Device", SymCfgDevicePoolEnabledPoolDevsDeviceElementBuilder.FACTORY);
    }
    
    public SymCfgDevicePoolEnabledPoolDevsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("EnabledPoolDevs", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }
}
