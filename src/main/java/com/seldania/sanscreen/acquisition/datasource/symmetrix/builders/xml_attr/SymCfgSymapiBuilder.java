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
 * ModelBuilder implementation to process a SYMAPI element found
 * while parsing Configuration XML
 */
class SymCfgSymapiBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
    /** class logger */
    private static Logger logger = Logger.getLogger(SymCfgSymapiBuilder.class);

    /**
     * static factory used to pass to parent element so it can instantiate this
     * builder as needed
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        // Each SYMAPI element gets its own builder instance from this factory.
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymCfgSymapiBuilder(parent, model, builders);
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
    SymCfgSymapiBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // This name must match the key "SYMAPI" under which SymCfgSymmetrixBuilder registers this
        // factory.
        super("SYMAPI", model, parent, builders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // SYMAPI is a leaf: there are no child element builders.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);
        // Absent attributes come back from SAX as null and are stored unchanged. A later SYMAPI
        // element overwrites both values.
        getModel().getSymmetrixInstance().setSymapiVersion(atts.getValue("version"));
        getModel().getSymmetrixInstance().setSymapiEdit(atts.getValue("edit"));
    }
}
