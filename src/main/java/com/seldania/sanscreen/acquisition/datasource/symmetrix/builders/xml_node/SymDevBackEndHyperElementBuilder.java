/*
 * Handles a device's Hyper back-end element and connects its Disk child to the device being built.
 * Disk is the only tag in its sub-builder map, and that factory creates the builder that later
 * calls getDevice here. This builder keeps no device of its own and passes the request up to its
 * parent back-end builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/** 
 * Build "Hyper" back end element for device.
 * 
 */
public class SymDevBackEndHyperElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
    /**
     * Each call returns a new Hyper builder bound to the given parent, model and shared builder
     * stack.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
        {
            return new SymDevBackEndHyperElementBuilder(parent, model, builders);
        }

    };

    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static
    {
        // Check the Disk element for details like the disk group it's associated with.
        subBuilders.put("Disk",     SymDevBackEndHyperDiskElementBuilder.FACTORY);    // <Disk>
    }

    SymDevBackEndHyperElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders)
    {
        super("Hyper", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
    {
        return subBuilders;
    }

    /**
     * Returns whatever device the parent back-end builder holds, and the Disk builder checks that
     * value for null; the parent must be a SymDevBackEndElementBuilder or the cast fails.
     */
    public SymmetrixBaseDevice getDevice()
    {
        SymDevBackEndElementBuilder hyperBuilder = (SymDevBackEndElementBuilder) getParent();
        return hyperBuilder.getDevice();
    }

}
