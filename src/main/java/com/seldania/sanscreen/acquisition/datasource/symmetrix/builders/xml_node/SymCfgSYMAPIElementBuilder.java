/*
 * Captures the version and edit of the SYMAPI element and stores them on the model's
 * SymmetrixInstance when the element closes. The two child tags are handled by the generic element
 * factory. endBuilder reads their values back from the element map by the same tag names, so a key
 * renamed in the static table must also be renamed in endBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymCfgSYMAPIElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model) {
            return new SymCfgSYMAPIElementBuilder(parent, model, builders);
        }
    };
    /**
     * Shared by all instances. The static block runs during class initialisation, after this field
     * is assigned, so the table is complete before any builder can be created.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    SymCfgSYMAPIElementBuilder(
        ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SYMAPI", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException {
        // The inherited end handling runs before the values are read and stored.
        super.endBuilder(builderKey, builderText);

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        symmetrix.setSymapiVersion(getElementMap().getElementValue("version"));
        symmetrix.setSymapiEdit(getElementMap().getElementValue("edit"));
    }

    static {
        subBuilders.put("version", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("edit", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }
}
