/*
 * Starts parsing a symcfg XML device pool listing at its SymCLI_ML root element and routes every
 * DevicePool child to the device pool element builder, which does the actual model building. The
 * root builder records nothing itself; it only supplies the child lookup table and a factory so
 * that a parent can create it with the shared builder stack and model.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Root builder of the 'symcfg -output xml' device pool list; hands each "DevicePool"
 * element to {@link SymCfgDevicePoolElementBuilder}.
 */
class SymCfgDevicePoolRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	
	/**
	 * Maps child element names to the factories that create their builders; DevicePool is the only
	 * name registered in this table.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
	
	static {
		subBuilders.put("DevicePool", SymCfgDevicePoolElementBuilder.FACTORY);
	}

    /**
     * Each call creates a new builder bound to the given parent, stack and model.
     */
    public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
        new ModelBuilderFactory<SymmetrixModelRoot>() {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                           Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
                return new SymCfgDevicePoolRootElementBuilder(parent, model, builders);
            }};
	
	SymCfgDevicePoolRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
}
