/*
 * Acts as the root builder for symaccess details output, expecting the root element "SymCLI_ML".
 * Its only sub-builder mapping sends each "View_Info" child element to the show-view info builder.
 * The static factory creates a new instance for each root element, while the sub-builder map is
 * static, filled once when the class loads and shared by every instance. Child elements with other
 * names have no entry in the map returned from getModelSubBuilders.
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
 * Root node builder for Symmetrix symaccess details xml parsing.
 * This builder hands "View_Info" nodes to the show view
 * info builder.
 *
 */
class SymAccessDetailsRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {

		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymAccessDetailsRootElementBuilder(parent, model, builders);
		}
	};

	/**
	 * The same map instance is returned from getModelSubBuilders to every builder, so a change to
	 * it affects all of them.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
	static {
		subBuilders.put("View_Info", SymAccessShowViewInfoElementBuilder.FACTORY);
	}


	/**
	 * Constructor for this builder.
	 */
	SymAccessDetailsRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		// The expected element name is fixed to "SymCLI_ML", the same root name that the
		// attribute-based handlers pass.
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
}
