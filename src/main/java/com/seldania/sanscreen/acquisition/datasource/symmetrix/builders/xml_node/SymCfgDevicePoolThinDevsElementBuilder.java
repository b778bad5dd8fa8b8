/*
 * Handles the ThinDevs element inside a device pool and only delegates its Totals child to the
 * totals builder, which writes the subscription percentage onto the pool. It stores no state and
 * has no end-of-element logic of its own. It keeps the element nesting intact: the totals builder
 * reaches the pool builder through two parent links, and this builder is the middle link.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.apache.log4j.Logger;

/**
 * Parses the "ThinDevs" element of a device pool via
 * {@link  com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder} pattern.
 */
class SymCfgDevicePoolThinDevsElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
    private static final Logger logger = Logger.getLogger(SymCfgDevicePoolThinDevsElementBuilder.class);

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
        @Override
        public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, 
											   Stack<ModelBuilder<SymmetrixModelRoot>> builders,
											   SymmetrixModelRoot model) {
        	return new SymCfgDevicePoolThinDevsElementBuilder(parent, model, builders);
        }
    };
    
    private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
    
    static {
    	// Totals is the only child handled here; its builder casts its grandparent to the device
    	// pool builder, so it depends on being created from this table.
    	subBuilders.put("Totals", SymCfgDevicePoolThinDevsTotalsElementBuilder.FACTORY);
    }
	
	public SymCfgDevicePoolThinDevsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("ThinDevs", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
}
