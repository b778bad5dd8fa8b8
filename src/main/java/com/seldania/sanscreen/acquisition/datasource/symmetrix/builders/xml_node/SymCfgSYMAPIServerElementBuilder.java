/*
 * Mirrors the SYMAPI builder for the SYMAPI_Server element. The version and edit child values are
 * collected through the generic element factory. When the element closes, they are written to the
 * separate server version and edit fields of the model's SymmetrixInstance. The child table is
 * static and shared, and the root builder's table routes the SYMAPI_Server tag to FACTORY.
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

class SymCfgSYMAPIServerElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    /**
     * The factory takes its arguments as (parent, builders, model) and passes them to the
     * constructor in the order (parent, model, builders).
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
        new ModelBuilderFactory<SymmetrixModelRoot>() {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(
                ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                SymmetrixModelRoot model) {
                return new SymCfgSYMAPIServerElementBuilder(parent, model, builders);
            }
        };
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    SymCfgSYMAPIServerElementBuilder(
        ModelBuilder<SymmetrixModelRoot> parent,
        SymmetrixModelRoot model,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("SYMAPI_Server", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        // The child tag names are the same as in SYMAPI, but each element has its own builder and
        // element map, so the values do not mix. Only the setters differ.
        symmetrix.setSymapiServerVersion(getElementMap().getElementValue("version"));
        symmetrix.setSymapiServerEdit(getElementMap().getElementValue("edit"));
    }

    static {
        subBuilders.put("version", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("edit", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }
}
