/*
 * Handles the Microcode element of the configuration XML. Its two child tags, version_number and
 * registered_build, are routed to the generic element factory. When the element closes, their text
 * is copied onto the SymmetrixInstance held by the model root. Instances are made through FACTORY,
 * which the root builder registers under the Microcode tag, and all instances share one static
 * child table.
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

class SymCfgMicrocodeElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    /**
     * The factory receives (parent, builders, model), but the constructor takes (parent, model,
     * builders), so the lambda reorders them.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = (parent, builders, model) -> new SymCfgMicrocodeElementBuilder(
        parent, model, builders);
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

    SymCfgMicrocodeElementBuilder(
        final ModelBuilder<SymmetrixModelRoot> parent,
        final SymmetrixModelRoot model,
        final Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Microcode", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText)
        throws DataSourceErrorException, SchemaException {
        super.endBuilder(builderKey, builderText);

        // Both reads pass false as the second argument, unlike the single-argument reads in the
        // SYMAPI builders. The values are stored as read, with no parsing.
        String versionNumber = getElementMap().getElementValue("version_number", false);
        String registeredBuild = getElementMap().getElementValue("registered_build", false);

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        symmetrix.setVersionNumber(versionNumber);
        symmetrix.setRegisteredBuild(registeredBuild);
    }

    static {
        subBuilders.put("version_number", GenericElementBuilder.FACTORY_SYMM_MODEL);
        subBuilders.put("registered_build", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }
}
