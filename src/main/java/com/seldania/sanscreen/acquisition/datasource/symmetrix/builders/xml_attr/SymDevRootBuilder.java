/*
 * Builds the top level of the device listing. For the root element named SymCLI_ML it supplies a
 * sub-builder map that sends each Device child to SymDevBuilder. It reads no attributes itself and
 * only passes the SymmetrixModelRoot given by its factory down to its children.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDevRootBuilder
extends BaseModelBuilder<SymmetrixModelRoot>
{

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>(){
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevRootBuilder(parent, model, builders);
        }
    };

    /**
     * Filled once in the static block and returned as-is to every instance, so any change made to
     * it affects all root builders.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
    static {
        subBuilders.put("Device", SymDevBuilder.FACTORY);
    }

    SymDevRootBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SymCLI_ML", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
        return subBuilders;
    }

}
