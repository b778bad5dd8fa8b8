package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * ModelBuilder for a Configuration_Server element when parsing the Symmetrix
 * version from symcfg configure xml output
 * 
 */
class SymConfigureVersionConfigServerBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
    /**
     * static factory
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        /**
         * {@inheritDoc}
         */
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            // The constructor takes the model before the parent, which is the reverse of this
            // method's parameter order.
            return new SymConfigureVersionConfigServerBuilder(model, parent, builders);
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
    SymConfigureVersionConfigServerBuilder(SymmetrixModelRoot model, ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders) {
        // This name must match the "Configuration_Server" key in
        // SymConfigureVersionSymmetrixBuilder's map.
        super("Configuration_Server", model, parent, modelBuilders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // Configuration_Server is a leaf: there are no child element builders.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);

        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

        // The version attribute is stored whole, without parsing. It is null if absent, and a
        // later Configuration_Server element overwrites it.
        symmetrix.setFullVersion(atts.getValue("version"));
    }
}
