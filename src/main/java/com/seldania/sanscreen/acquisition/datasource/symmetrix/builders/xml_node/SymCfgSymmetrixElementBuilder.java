/*
 * Reads the product_model value from a Symm_Info element and records it on the model's Symmetrix
 * instance. The only child dispatched is product_model, which is handled by the generic builder.
 * endBuilder runs the base handling and stores the model text, using an empty string in place of a
 * missing value. It then passes the Symmetrix ID and that text to
 * CommonUtils.checkVMAXProductModel for validation.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInstance;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymCfgSymmetrixElementBuilder extends ElementBuilder<SymmetrixModelRoot> {
	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
				Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			return new SymCfgSymmetrixElementBuilder(parent, model, builders);
		}
	};

	/**
	 * Only product_model is registered, so it is the only child value endBuilder reads.
	 */
	private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

	static {
		subBuilders.put("product_model", GenericElementBuilder.FACTORY_SYMM_MODEL);
	}

	/**
	 * Constructor - instances are created through {@link #FACTORY}
	 */
	SymCfgSymmetrixElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
			Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
		super("Symm_Info", model, parent, builders);
	}

	@Override
	public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
		return subBuilders;
	}

	@Override
	public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException, SchemaException {
		super.endBuilder(builderKey, builderText);
		// The value is read twice, and a missing product_model becomes an empty string, so neither
		// setModel nor the check receives null.
		String model = getElementMap().getElementValue("product_model", false) != null
				? getElementMap().getElementValue("product_model", false) : "";

		SymmetrixInstance symmetrix = getModel().getSymmetrixInstance();
		// The model is set before the check, so it is already stored on the instance if the check
		// throws.
		symmetrix.setModel(model);

		// Validate the product model of this Symmetrix
		CommonUtils.checkVMAXProductModel(symmetrix.getSymId(), model);

	}
}
