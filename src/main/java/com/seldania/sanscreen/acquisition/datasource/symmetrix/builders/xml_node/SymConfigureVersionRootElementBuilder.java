/*
 * Root builder for the SymCLI_ML document of the version listing and the first link of a
 * three-level chain. Symmetrix children go to SymConfigureVersionSymmetrixElementBuilder, whose
 * Configuration_Server child reaches the builder that records the version. No other child name is
 * registered, and this class writes nothing to the model itself.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymConfigureVersionRootElementBuilder extends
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
			// Reorders the factory's (parent, builders, model) arguments into the constructor's
			// model-first order.
			return new SymConfigureVersionRootElementBuilder(
					model, parent, builders);
		}
	};

	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
	static
	{
		subBuilders.put("Symmetrix",
				SymConfigureVersionSymmetrixElementBuilder.FACTORY);
	}

	SymConfigureVersionRootElementBuilder(SymmetrixModelRoot model,
			ModelBuilder<SymmetrixModelRoot> parent,
			Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders)
	{
		super("SymCLI_ML", model, parent, modelBuilders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

}
