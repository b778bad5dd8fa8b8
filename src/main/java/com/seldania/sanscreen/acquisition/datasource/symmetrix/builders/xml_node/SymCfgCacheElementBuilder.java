/*
 * Copies the cache element's system_wp_slots_max value from the Symmetrix configuration XML onto
 * the model's SymmetrixInstance. The FACTORY creates one builder per cache element.
 * getModelSubBuilders names the child tags that get their own builders. endBuilder then reads the
 * collected child values and writes the result to the instance.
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
 * ********************************************************************
 * <cache>
 *    <percent_updated>0.000000</percent_updated>
 *    <cache_affinity_enabled>Enabled</cache_affinity_enabled>
 *    <system_wp_slots_max>0</system_wp_slots_max>
 * </cache>
 * *********************************************************************
 */
class SymCfgCacheElementBuilder extends ElementBuilder<SymmetrixModelRoot> {

    /**
     * Stateless factory that the parent builder's sub-builder map uses to create one builder for
     * each cache element it meets.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
            return new SymCfgCacheElementBuilder(parent, model, builders);
        }
    };

    /**
     * Only system_wp_slots_max is registered, so percent_updated and cache_affinity_enabled from
     * the sample get no sub-builder here. The map is static, so every instance of this builder
     * shares it.
     */
    private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

    static {
        subBuilders.put("system_wp_slots_max", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }

    SymCfgCacheElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
        // "Cache" is the element name handed to ElementBuilder for this builder.
        super("Cache", model, parent, builders);
    }

    @Override
    public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
        return subBuilders;
    }

    @Override
    public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
        // The superclass end step runs before anything is read from the element map, so this
        // class's work always comes after it.
        super.endBuilder(builderKey, builderText);
        
        // The flag is false here, where sibling builders pass true for the values they treat as
        // essential. The result is a boxed Long, so the setter below can receive null.
        Long systemWpSlotsMax = getElementMap().getElementValueAsLong("system_wp_slots_max", false);
        
        SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
        // Overwrites whatever value the instance held, so if more than one cache element ends, the
        // last one wins.
        symmetrix.setSystemWpSlotsMax(systemWpSlotsMax);
    }

}
