/*
 * Handles the SymCLI_ML root element. It overrides only getModelSubBuilders, which routes
 * Symmetrix child elements to SymCfgSymmetrixBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/* <SymCLI_ML> */
class SymCfgRootBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
                                                   Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymCfgRootBuilder(parent, model, builders);
		}
	};

	/**
	 * Filled once by the static block and shared by every instance; Symmetrix is the only child
	 * element mapped for the root.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>>	subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static
	{
    subBuilders.put("Symmetrix", SymCfgSymmetrixBuilder.FACTORY);
	}

	SymCfgRootBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		// The key passed to the base class is the element name SymCLI_ML.
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}
}
