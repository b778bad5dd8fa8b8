/*
 * Groups the Port children of a device's Front_End element, passing each Port to
 * SymDevFrontEndPortElementBuilder. It adds no end handling of its own. It gives those Port
 * builders the device under construction through getDevice, which reads it from the parent Device
 * builder.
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
 * <pre>
 * 
 * &lt;Front_End&gt;
 * - &lt;Port&gt;
 * - - &lt;director_type&gt;&lt;/director_type&gt;
 * - - &lt;director&gt;&lt;/director&gt;
 * - - &lt;port&gt;&lt;/port&gt;
 * - - &lt;lun&gt;&lt;/lun&gt;
 * - - &lt;tid&gt;&lt;/tid&gt;
 * - &lt;/Port&gt;
 * &lt;/Front_End&gt;
 * 
 * </pre>
 * 
 *  
 */
class SymDevFrontEndElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builderStack, SymmetrixModelRoot model) {
            return new SymDevFrontEndElementBuilder(parent, model, builderStack);
        }
    };
    /**
     * Port is the only child name registered, and the map is static and shared by every instance.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("Port", SymDevFrontEndPortElementBuilder.FACTORY);
    }

    SymDevFrontEndElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builderStack) {
        super("Front_End", model, parent, builderStack);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    /**
     * Assumes the parent is a SymDevElementBuilder. It returns whatever device the parent holds at
     * the moment of the call, including any replacement made by Flags earlier in the element.
     */
    public SymmetrixBaseDevice getDevice() {
        return ((SymDevElementBuilder) this.getParent()).getDevice();
    }
}
