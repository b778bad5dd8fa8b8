/*
 * Sets a device's UUID from the wwn child of a Product element. The generic element builder
 * gathers the wwn text; when Product closes, the value is read from the element map and stored on
 * the device held by the enclosing device builder.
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

/*<Product>
 * <!-- This element is present only for luns. Represents lun information -->
   <wwn></wwn> - lun wwn or uuuid
   </Product>
   */
class SymDevProductElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    /**
     * Shared by all instances; wwn is the only child element given a builder.
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
    static {
        subBuilders.put("wwn",
                GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    /**
     * Each create call returns a new builder bound to the caller's parent, stack and model.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot> () {

        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymDevProductElementBuilder(parent, model, builders);
        }
    };

    SymDevProductElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
        super("Product", model, parent, modelBuilders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }


    @Override
    public void endBuilder(String builderKey, String builderText)
            throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);
        // The cast requires a device element as the direct parent.
        SymmetrixBaseDevice device = ((SymDevElementBuilder)getParent()).getDevice();
        // Unlike the label builder, there is no null or N/A check; whatever getElementValue
        // returns for wwn goes straight to setUuid.
        device.setUuid(getElementMap().getElementValue("wwn"));
    }


}
