/*
 * Handles a Back_End element and routes each Hyper child to SymDevBackEndHyperElementBuilder. It
 * keeps no device of its own. Instead, getDevice forwards to the enclosing SymDevElementBuilder,
 * which gives any code holding this builder access to that builder's device.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

public class SymDevBackEndElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
	{
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
		{
			return new SymDevBackEndElementBuilder(parent, model, builders);
		}
	};
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
	
	static 
	{
		subBuilders.put("Hyper", SymDevBackEndHyperElementBuilder.FACTORY);
	}
	
	SymDevBackEndElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,  Stack<ModelBuilder<SymmetrixModelRoot>> builders)
	{
		super("Back_End", model, parent, builders);	
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
	{
		return subBuilders;
	}
	
	/**
	 * The cast requires the parent to be a SymDevElementBuilder. Under any other parent, this call
	 * throws ClassCastException.
	 */
	public SymmetrixBaseDevice getDevice()
	{
		return ((SymDevElementBuilder) getParent()).getDevice();
	}
}
