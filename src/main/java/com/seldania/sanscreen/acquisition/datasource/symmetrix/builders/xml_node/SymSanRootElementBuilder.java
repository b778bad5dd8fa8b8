package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for top-level Symmetrix SAN port data
 *
 */
class SymSanRootElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymSanRootElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("port_record", SymSanPortRecordElementBuilder.FACTORY);
    }


    SymSanRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // Bound to the SymCLI_ML element. Its port_record children become SAN ports on the model's
        // Symmetrix instance.
        super("SymCLI_ML", model, parent, builders);
    }


    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // Only port_record has a dedicated builder at this level.
        return subBuilders;
    }
}
