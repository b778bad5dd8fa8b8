/*
 * Passes through the DEVS_List element and records nothing itself; its only job is to route each
 * Device child to SymStorageGroupDeviceElementBuilder. Its position matters. The Device builder
 * casts its parent to this class and then casts this builder's parent to the SG element builder,
 * so DEVS_List must sit directly inside that element. If it does not, device keys cannot reach
 * their storage group.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Builder for the Symmetrix DEVS_List record element.
 *
 */
class SymStorageGroupDevsListElementBuilder extends ElementBuilder<SymmetrixModelRoot> {


    /**
     * Factory implementation. Returns an instance of this builder, bound to given contour.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            // A new instance is made for each DEVS_List element. It keeps no state of its own, so
            // instances differ only in their parent.
            return new SymStorageGroupDevsListElementBuilder(parent, model, builders);
        }
    };


    /**
     * Builders for next level contour.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();


    static {
        // Map this builders to create appropriate child elements ...
        subBuilders.put("Device", SymStorageGroupDeviceElementBuilder.FACTORY);
    }


    SymStorageGroupDevsListElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("DEVS_List", model, parent, builders);
    }


    /**
     * The only entry is Device; any other child of DEVS_List has no builder registered here.
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }
}
