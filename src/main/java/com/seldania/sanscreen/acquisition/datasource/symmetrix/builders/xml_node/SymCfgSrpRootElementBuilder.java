package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Root builder for the SRP listing. It matches the SymCLI_ML element and handles SRP_Info as its
 * only child.
 */
public class SymCfgSrpRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymCfgSrpRootElementBuilder(parent, model, builders);
		}
	};

	/**
	 * Static and filled once at class load, then shared by every instance. getModelSubBuilders
	 * returns it as is, so it must not change after the static block.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static {
		subBuilders.put("SRP_Info", SymCfgSrpInfoElementBuilder.FACTORY);
	}

	/**
	 * Constructor
	 * 
	 * @param parent
	 *            - The parent builder (used to restore state after this builder
	 *            is complete)
	 * @param model
	 *            - the Symmetrix Model Root
	 * @param builders
	 *            - The stack of builders - we use this to change the builder
	 *            when we complete processing of the XML
	 */
	SymCfgSrpRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
}
