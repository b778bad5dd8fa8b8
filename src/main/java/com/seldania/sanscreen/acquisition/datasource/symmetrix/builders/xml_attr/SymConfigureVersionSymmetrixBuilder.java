package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * ModelBuilder for a symmetrix element while parsing the Symmetrix version from
 * symcfg configure xml output
 * 
 */
class SymConfigureVersionSymmetrixBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    /**
     * map of child element builders
     */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        // Configuration_Server is the only child handled here. This chain exists only to reach its
        // version attribute.
        subBuilders.put("Configuration_Server", SymConfigureVersionConfigServerBuilder.FACTORY);
    }

    /**
     * static factory
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        /**
         * {@inheritDoc}
         */
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            // The model is passed before the parent, to match the constructor.
            return new SymConfigureVersionSymmetrixBuilder(model, parent, builders);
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
    SymConfigureVersionSymmetrixBuilder(SymmetrixModelRoot model, ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
        // This element name is the same one SymCfgSymmetrixBuilder uses, but this builder reads no
        // attributes of its own.
        super("Symmetrix", model, parent, modelBuilders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // The shared static map is returned.
        return subBuilders;
    }
}
