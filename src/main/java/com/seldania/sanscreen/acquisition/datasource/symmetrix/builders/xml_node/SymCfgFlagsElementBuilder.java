/*
 * Reads the device_masking_configuration child of a Flags element and stores it on the model's
 * SymmetrixInstance when the element ends. A generic sub-builder captures the child value,
 * endBuilder copies it to the instance, and at debug level it logs whether the instance then
 * reports masking as enabled.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Reads the device masking configuration flag of the storage.
 */
class SymCfgFlagsElementBuilder  extends ElementBuilder<SymmetrixModelRoot> {

    private static final Logger logger = Logger.getLogger( SymCfgFlagsElementBuilder.class );

    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                       Stack<ModelBuilder<SymmetrixModelRoot>> builders,
                                                       SymmetrixModelRoot model ) {
            return new SymCfgFlagsElementBuilder( parent, model, builders );
        }
    };

    /**
     * Static map shared by every instance; only device_masking_configuration is read from the
     * Flags element.
     */
    private static Map<String,ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
    static {
        subBuilders.put("device_masking_configuration", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymCfgFlagsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
                              SymmetrixModelRoot model,
                              Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        super( "Flags", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        // The parent endBuilder runs first, then the element map is read.
        super.endBuilder(builderKey, builderText);
        // Stores the raw string; whether masking is enabled is then derived by the instance
        // through getMaskingEnabledForStorage, which the debug log below reports.
        getModel().getSymmetrixInstance().setDeviceMaskingConfiguration(getElementMap().getElementValue("device_masking_configuration", false));
        // The guard skips building the log message, including the sym id and masking lookups,
        // unless debug is enabled.
        if( logger.isDebugEnabled() )
            logger.debug(getModel().getLogPrefix() + " - Storage " + getModel().getSymmetrixInstance().getSymId() + " is " + (getModel().getSymmetrixInstance().getMaskingEnabledForStorage() ? "enabled" : "disabled") + " for masking" );

    }
}
