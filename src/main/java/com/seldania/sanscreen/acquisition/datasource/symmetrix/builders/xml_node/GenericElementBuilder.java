/*
 * Copies the text of a simple value element into the element map of its parent builder. The three
 * static factories are the same except for their model type, one each for the Symmetrix set, the
 * model root and the device group set. Each factory accepts only an ElementBuilder parent and
 * throws a RuntimeException for any other parent. The builder declares no sub-builders. Its only
 * work is in endBuilder: when text is present, it is stored under the builder key in the parent's
 * ElementValueMap, and the parent's own builder later reads it back from there.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.Map;
import java.util.Stack;

/**
 * Node builder for Symmetrix xml discovery parsing.
 * This builder stores the text of a value element in the
 * element map of its parent ElementBuilder.
 *
 */
class GenericElementBuilder<T extends BaseModelRoot> extends BaseModelBuilder<T> {
	/**
	 * Each factory checks the parent type up front, so a misconfigured sub-builder map fails when
	 * the builder is created rather than later at the cast in getAttributeMap.
	 */
	public static final ModelBuilderFactory<SymmetrixSet> FACTORY_SYMM_SET = new ModelBuilderFactory<SymmetrixSet>() {
		@Override
		public ModelBuilder<SymmetrixSet> create(ModelBuilder<SymmetrixSet> parent, Stack<ModelBuilder<SymmetrixSet>> builders, SymmetrixSet model) {
			if (!(parent instanceof ElementBuilder)) {
				throw new RuntimeException("Generic Element Builders can only be used with ElementBasedBuilder parents. Parent: " + parent.getClass().getName());
			}
			return new GenericElementBuilder<SymmetrixSet>(parent, model, builders);
		}
	};

	public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY_SYMM_MODEL = new ModelBuilderFactory<SymmetrixModelRoot>() {
		@Override
		public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
			if (!(parent instanceof ElementBuilder)) {
				throw new RuntimeException("Generic Element Builders can only be used with ElementBasedBuilders parents. Parent: " + parent.getClass().getName());
			}

			return new GenericElementBuilder<SymmetrixModelRoot>(parent, model, builders);
		}
	};

	public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY_DG_SET = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
		@Override
		public ModelBuilder<SymmetrixDeviceGroupSet> create(ModelBuilder<SymmetrixDeviceGroupSet> parent, Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, SymmetrixDeviceGroupSet model) {
			if (!(parent instanceof ElementBuilder)) {
				throw new RuntimeException("Generic Element Builders can only be used with ElementBasedBuilder parents. Parent: " + parent.getClass().getName());
			}
			return new GenericElementBuilder<SymmetrixDeviceGroupSet>(parent, model, builders);
		}
	};


	/**
	 * The fixed expected-element key passed to the base class is shared by every instance. The
	 * element name that endBuilder stores comes from the builderKey argument instead.
	 */
	GenericElementBuilder(ModelBuilder<T> parent, T model, Stack<ModelBuilder<T>> builders) {
		super("GenericSymBuidlerKey", model, parent, builders);
	}



	/**
	 * Element map of the parent ElementBuilder.
	 */
	private ElementValueMap getAttributeMap() {
		// The cast relies on the parent check made in the factories. A builder constructed
		// directly with another parent type would fail here with a ClassCastException.
		return ((ElementBuilder) this.getParent()).getElementMap();
	}

	@Override
	public Map<String, ModelBuilderFactory<T>> getModelSubBuilders() {
		// Returning null means this builder hands no nested elements to further builders.
		return null;
	}

	@Override
	public void endBuilder(String builderKey, String parsingText) throws DataSourceErrorException, SchemaException {
		// Null text is skipped, so an earlier value stored under the same key stays in the
		// parent's map.
		if (parsingText != null) {
			this.getAttributeMap().putElementValue(builderKey, parsingText);
		}
	}
}
