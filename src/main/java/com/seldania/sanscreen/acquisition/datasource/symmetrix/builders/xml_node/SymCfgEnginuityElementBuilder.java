/*
 * Reads the patch_level child of an Enginuity element and stores it on the model's
 * SymmetrixInstance when the element ends. A generic sub-builder registered under patch_level
 * captures the value, and endBuilder copies it from the element map.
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

/**
 * Parse the Enginuity section containing the patch_level value
 */
class SymCfgEnginuityElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot symmetrixModelRoot) {
            return new SymCfgEnginuityElementBuilder(parent, symmetrixModelRoot, builders);
        }
    };

    /**
     * Used both as the sub-builder key and as the lookup key in endBuilder, so one name keeps the
     * two in step.
     */
    private static String PATCH_LEVEL = "patch_level";
    /**
     * Static map shared by every instance; only patch_level is captured, and any other child is
     * not read.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        subBuilders.put( PATCH_LEVEL, GenericElementBuilder.FACTORY_SYMM_MODEL );
    }


    SymCfgEnginuityElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super( "Enginuity", model, parent, builders );
    }

    /**
     * @return the set of child sub builders
     */
    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        // The parent endBuilder runs first, before the element map is read.
        super.endBuilder( builderKey, builderText );
        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        // The value is copied as getElementValue returns it, with no parsing or defaulting here.
        symmetrix.setPatchLevel(getElementMap().getElementValue(PATCH_LEVEL, false));
    }
}
