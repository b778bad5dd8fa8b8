/*
 * Copies a device's defined label from a Label XML element onto the device held by the enclosing
 * device builder. The generic element builder handles the nested defined_label element. When Label
 * closes, its text is read back from the element map and set on the parent's device, unless it is
 * missing or the placeholder N/A.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDevLabelElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    /**
     * Each create call returns a new builder bound to the given parent, builder stack and model.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot> () {

        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevLabelElementBuilder(parent, model, builders);
        }
    };

    /**
     * Shared by all instances; maps child element names to the factories that build them, here
     * only defined_label.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    static {
        subBuilders.put("defined_label",
                GenericElementBuilder.FACTORY_SYMM_MODEL);
    }


    SymDevLabelElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Label", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // The parent is cast to SymDevElementBuilder, so this builder works only directly beneath
        // a device element; any other parent throws ClassCastException.
        SymmetrixBaseDevice device = ((SymDevElementBuilder)getParent()).getDevice();
        String label = getElementMap().getElementValue("defined_label");
        // A missing label or the literal N/A leaves the device's label unchanged, because setLabel
        // is not called.
        if (label != null && !label.equals("N/A")) {
            device.setLabel(label);
        }

    }

}
