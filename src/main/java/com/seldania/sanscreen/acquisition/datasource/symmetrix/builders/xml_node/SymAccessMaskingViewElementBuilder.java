/*
 * Records the masking view names found in View_Info elements. The view_name child is collected by
 * the generic element builder. When View_Info closes, its value is passed to the instance's
 * get-or-create call for access views. Nothing else from the element is kept.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessMaskingViewElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	/**
	 * Registered by SymAccessRootElementBuilder for View_Info elements.
	 */
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymAccessMaskingViewElementBuilder(parent, model, builders);
		}		
	};
	
	/**
	 * Only view_name is collected; other children of View_Info are not mapped here.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();	
	static {
		subBuilders.put("view_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}
		
	SymAccessMaskingViewElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("View_Info", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException
	{
		// Runs before the map is read; the view_name child has already closed by the time its
		// parent View_Info ends.
		super.endBuilder(builderKey, builderText);
		
		// Record the masking view:
		String maskingViewName = getElementMap().getElementValue("view_name");
		// A View_Info element without a view_name records nothing.
		if (maskingViewName != null) {
			getModel().getSymmetrixInstance().getOrCreateSymAccessView(maskingViewName);
		}
	}
}
