/*
 * Reads the Configuration_Server element of the version listing and stores its version text on the
 * Symmetrix instance. The generic builder registered for version collects the child's text while
 * the element is read. When the element closes, endBuilder reads that text back from the element
 * map and passes it to setFullVersion. This builder sits under
 * SymConfigureVersionSymmetrixElementBuilder in the chain that starts at the version root builder.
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

class SymConfigureVersionConfigServerElementBuilder extends
		ElementBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{

		@Override
		public ModelBuilder<SymmetrixModelRoot> create(
				ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders,
				SymmetrixModelRoot model)
		{
			// The factory receives (parent, builders, model), but this constructor takes the model
			// first, so the arguments are reordered here.
			return new SymConfigureVersionConfigServerElementBuilder(
					model, parent, builders);
		}
	};

	/**
	 * This one constant both registers the sub-builder and reads the value back, so the two names
	 * cannot drift apart.
	 */
	private static final String VERSION_ELEMENT = "version";

	private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
	static
	{
		subBuilders.put(VERSION_ELEMENT,
				GenericElementBuilder.FACTORY_SYMM_MODEL);
	}

	SymConfigureVersionConfigServerElementBuilder(SymmetrixModelRoot model,
			ModelBuilder<SymmetrixModelRoot> parent,
			Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders)
	{
		super("Configuration_Server", model, parent, modelBuilders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText)
			throws DataSourceErrorException, SchemaException
	{
		super.endBuilder(builderKey, builderText);
		final SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		symmetrix.setFullVersion(getElementMap().getElementValue(
				VERSION_ELEMENT, true));
	}
}
