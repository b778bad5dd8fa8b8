package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * ModelBuilder for SymCLI_ML element when parsing the Symmetrix version from
 * symcfg configure xml output
 * 
 */
class SymConfigureVersionRootBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    /**
     * map of child element builders
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        // Symmetrix is the only child handled below SymCLI_ML. The map is declared above this
        // block so it exists when filled.
        subBuilders.put("Symmetrix", SymConfigureVersionSymmetrixBuilder.FACTORY);
    }

    /**
     * static factory
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        /**
         * {@inheritDoc}
         */
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            // The model is passed before the parent, to match this class's constructor order.
            return new SymConfigureVersionRootBuilder(model, parent, builders);
        }
    };

    /**
     * @param model
     *            SymmetrixModelRoot to update
     * @param parent
     *            builder that parsed the parent element and created this
     *            element's builder
     * @param modelBuilders
     *            builder stack active for this parsing operation
     */
    SymConfigureVersionRootBuilder(SymmetrixModelRoot model, ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
        // SymCLI_ML is the root element of the symcfg configure version output.
        super("SymCLI_ML", model, parent, modelBuilders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // The same static map instance is shared by all builders of this class.
        return subBuilders;
    }
}
