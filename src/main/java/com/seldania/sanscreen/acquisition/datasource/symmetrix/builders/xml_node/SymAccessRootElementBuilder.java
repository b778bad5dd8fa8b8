/*
 * Acts as the top-level builder for a SymCLI_ML document. It does no model work of its own and
 * only directs View_Info children to SymAccessMaskingViewElementBuilder. It extends
 * BaseModelBuilder rather than ElementBuilder, so it keeps no element map of its own.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymAccessRootElementBuilder(parent, model, builders);
		}		
	};
	
	/**
	 * The only child mapped is View_Info; other top-level elements have no builder here.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();	
	static {
		subBuilders.put("View_Info", SymAccessMaskingViewElementBuilder.FACTORY);
	}
		
	SymAccessRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("SymCLI_ML", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}
}
