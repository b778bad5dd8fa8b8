/*
 * Handles the SymCLI_ML root of the data device listing output and hands each Device child to
 * SymCfgDataDevDeviceElementBuilder. It extends BaseModelBuilder rather than ElementBuilder and
 * has no end step of its own; all model changes happen in the Device builders it dispatches to.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * *********************************************************************
 * <SymCLI_ML>
 *   <Device>
 *     ...
 *   </Device>
 * </SymCLI_ML>
 * *********************************************************************
 */
class SymCfgDataDevRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymCfgDataDevRootElementBuilder(parent, model, builders);
        }
    };
    
    /**
     * The single entry routes every Device child to the data device builder. Other child tags get
     * no builder from this map.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        subBuilders.put("Device", SymCfgDataDevDeviceElementBuilder.FACTORY);
    }

    SymCfgDataDevRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // "SymCLI_ML" is the element name this builder is created for.
        super("SymCLI_ML", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }
}
