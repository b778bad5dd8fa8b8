/*
 * Middle link of the version chain. It maps the Configuration_Server child of a Symmetrix element
 * to SymConfigureVersionConfigServerElementBuilder, which stores the version. It holds no state of
 * its own and writes nothing to the model; its only role is routing that child.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymConfigureVersionSymmetrixElementBuilder extends
		BaseModelBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{

		@Override
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model)
		{
			return new SymConfigureVersionSymmetrixElementBuilder(
					model, parent, builders);
		}
	};

	/**
	 * Built once in the static block and shared by every instance, with Configuration_Server as
	 * its single entry.
	 */
	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
	static
	{
		subBuilders.put("Configuration_Server",
				SymConfigureVersionConfigServerElementBuilder.FACTORY);
	}

	SymConfigureVersionSymmetrixElementBuilder(SymmetrixModelRoot model,
			ModelBuilder<SymmetrixModelRoot> parent,
			Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders)
	{
		// The element name given to the base class is Symmetrix, the same key under which the
		// version root builder registers this factory.
		super("Symmetrix", model, parent, modelBuilders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

}
