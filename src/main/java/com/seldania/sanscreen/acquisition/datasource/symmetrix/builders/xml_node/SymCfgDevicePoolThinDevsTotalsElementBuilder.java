/*
 * Reads the Totals element under ThinDevs and, when the element closes, copies its
 * total_subs_percent value onto the device pool currently being built. A generic child builder
 * collects the value into this builder's element map. endBuilder then reads it back and hands it
 * to the pool it finds through the grandparent device pool builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevicePool;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Parses the "ThinDevs/Totals" element of a device pool via
 * {@link  com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder} pattern.
 */
class SymCfgDevicePoolThinDevsTotalsElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    private static final Logger logger = Logger.getLogger(SymCfgDevicePoolThinDevsTotalsElementBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, 
											   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
											   SymmetrixModelRoot model) {
        	return new SymCfgDevicePoolThinDevsTotalsElementBuilder(parent, model, builders);
        }
    };
    
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
    
    static {
    	// This is the only child collected; its text is what endBuilder later reads back from the
    	// element map.
    	subBuilders.put("total_subs_percent", GenericElementBuilder.FACTORY_SYMM_MODEL);
    }
	
	public SymCfgDevicePoolThinDevsTotalsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Totals", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
	
	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);
		// The parent is ThinDevs and the grandparent must be the device pool builder; any other
		// nesting fails with a ClassCastException here.
		SymCfgDevicePoolElementBuilder parent = (SymCfgDevicePoolElementBuilder)getParent().getParent();
		SymmetrixDevicePool pool = parent.getCurrentDevicePool();
		// A percentage already set on the pool is kept, so the first non-null value wins, and with
		// no current pool nothing is written; for example, a pool already holding 80 ignores a
		// later Totals value of 95.
		if (pool != null && pool.getCurrentSubsPercent() == null) {
			String totalSubsPercent = this.getElementMap().getElementValue("total_subs_percent", false);
			pool.setCurrentSubsPercent(totalSubsPercent);
		}
	}
}
