/*
 * Builds the top level of a device-group listing. For the root element SymCLI_ML it supplies a
 * sub-builder map that sends each DG child to SymDgBuilder, which in turn hands Device children to
 * SymDgDeviceBuilder. It reads no attributes and only passes the SymmetrixDeviceGroupSet model
 * down the chain.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDgRootBuilder
extends BaseModelBuilder<SymmetrixDeviceGroupSet>
{

    /**
     * This factory is the one SymDgXMLHandler returns as its root builder factory.
     */
    public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
        @Override
        public ModelBuilder<SymmetrixDeviceGroupSet> create(ModelBuilder<SymmetrixDeviceGroupSet> parent,
                Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, SymmetrixDeviceGroupSet model) {
            return new SymDgRootBuilder(parent, model, builders);
        }
    };

    /**
     * A shared static map, filled once in the static block and returned to every instance.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("DG", SymDgBuilder.FACTORY);
    }

    SymDgRootBuilder(ModelBuilder<SymmetrixDeviceGroupSet> parent, SymmetrixDeviceGroupSet model,
            Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders){
        super("SymCLI_ML", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders()
    {
        return subBuilders;
    }

}
