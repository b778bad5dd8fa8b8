/*
 * Accepts the Device_External_Identity element without reading anything from it. Its child-builder
 * map is empty and it adds no end handling of its own. It exposes the enclosing device through
 * getDevice, which reads the device from the parent Device builder.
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
 * Builder for the &lt;Device_External_Identity&gt; element.
 * 
 * Currently since at the moment there is nothing useful in the Device External
 * Identity that we need to take care of for now, the builder doesn't do much.
 * 
 */
class SymDevExternalIdElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new  ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack, SymmetrixModelRoot model) {
            return new SymDevExternalIdElementBuilder(parent, model, builderStack);
        }
    };
    /**
     * Never filled, so this builder registers no child element builders.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    SymDevExternalIdElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("Device_External_Identity", model, parent,
                builderStack);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * Casts the parent to SymDevElementBuilder, so this builder must be created under a Device
     * element. The result is null if Dev_Info has not yet closed within that element.
     */
    public SymmetrixBaseDevice getDevice() {
        return ((SymDevElementBuilder) this.getParent()).getDevice();
    }
}
