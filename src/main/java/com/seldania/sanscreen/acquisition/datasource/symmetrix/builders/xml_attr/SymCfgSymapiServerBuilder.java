package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;
import org.xml.sax.Attributes;

/**
 * ModelBuilder implementation to process a SYMAPI_Server element
 * found while parsing Configuration XML
 */
class SymCfgSymapiServerBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

    /** class logger */
    private static Logger logger = Logger.getLogger(SymCfgSymapiServerBuilder.class);

    /**
     * static factory used to pass to parent element so it can instantiate this
     * builder as needed
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        // Each SYMAPI_Server element gets its own builder instance from this factory.
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymCfgSymapiServerBuilder(parent, model, builders);
        }
    };

    /**
     * constructor for this builder
     * 
     * @param parent
     *            Model builder instance that instantiated this builder
     * @param model
     *            the root model object
     * @param builders
     *            the stack of active builder instances
     */
    SymCfgSymapiServerBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // This name must match, case included, the "SYMAPI_Server" key used in
        // SymCfgSymmetrixBuilder's sub-builder map.
        super("SYMAPI_Server", model, parent, builders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // SYMAPI_Server is a leaf: there are no child element builders.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);
        // These are kept apart from the SYMAPI version and edit set by SymCfgSymapiBuilder. Absent
        // attributes are stored as null.
        getModel().getSymmetrixInstance().setSymapiServerVersion(atts.getValue("version"));
        getModel().getSymmetrixInstance().setSymapiServerEdit(atts.getValue("edit"));
    }
}
