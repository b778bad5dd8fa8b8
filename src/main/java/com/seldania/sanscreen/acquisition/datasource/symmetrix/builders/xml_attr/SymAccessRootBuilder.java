/*
 * Builder for the "SymCLI_ML" root element of symaccess XML output. It does no work of its own and
 * only routes nested "Masking_View" elements to SymAccessMaskingViewBuilder through a static map
 * from element name to factory. FACTORY creates instances with the parent, model and builder stack
 * supplied by the caller.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessRootBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymAccessRootBuilder(parent, model, builders);
        }
    };

    /**
     * One map is shared by every instance and is filled once in the static block.
     * getModelSubBuilders returns this same map, so a change to it affects all root builders.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    static {
        subBuilders.put ("Masking_View", SymAccessMaskingViewBuilder.FACTORY);
    }

    SymAccessRootBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SymCLI_ML", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

}
