package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

/**
 * Handles the Symmetrix element of configuration XML: it stores the product model and hands its
 * six known child elements to their own builders.
 */
class SymCfgSymmetrixBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
    /**
     * static factory used to pass to parent element so it can instantiate this
     * builder as needed
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        // Each Symmetrix element gets a fresh builder from this factory.
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymCfgSymmetrixBuilder(parent, model, builders);
        }
    };

    /** map of child element builders */
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        // The map is static and filled once at class load, so it is shared by every instance. Keys
        // are exact, case-sensitive element names.
        subBuilders.put("SYMAPI", SymCfgSymapiBuilder.FACTORY);
        subBuilders.put("SYMAPI_Server", SymCfgSymapiServerBuilder.FACTORY);
        subBuilders.put("Flags", SymCfgFlagsBuilder.FACTORY);
        subBuilders.put("Microcode", SymCfgMicrocodeBuilder.FACTORY);
        subBuilders.put("SYMCLI", SymCfgSYMCLIBuilder.FACTORY);
        subBuilders.put("Director", SymCfgDirectorBuilder.FACTORY);
    }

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
    SymCfgSymmetrixBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super("Symmetrix", model, parent, builders);
    }

    /**
     * {@inheritDoc}
     */
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        // The shared static map is returned, so changing it affects all instances.
        return subBuilders;
    }

    /**
     * {@inheritDoc}
     */
    public void startBuilder(String builderKey, Attributes atts) throws DataSourceErrorException, SchemaException {
        super.startBuilder(builderKey, atts);

        // The symId read from this same instance is passed to the VMAX check, and that check runs
        // after the model has been stored.
        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();

        // This uses the namespace form of lookup with an empty URI, unlike the plain name lookups
        // elsewhere. It yields null when the attribute is absent.
        String model = atts.getValue("", "product_model");
        // set Product Model Info
        symmetrix.setModel(model);

        // check if model is VMAX
        CommonUtils.checkVMAXProductModel(symmetrix.getSymId(), model);
    }
}
