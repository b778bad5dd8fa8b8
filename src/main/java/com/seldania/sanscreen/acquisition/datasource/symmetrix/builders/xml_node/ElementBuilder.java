package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.schema.BaseModelRoot;

import java.util.Stack;

/**
 * Node builder for Symmetrix xml discovery parsing.
 * This builder handles the population of data from specific nodes
 * of the Symmetrix xml schema for parsing.  This class will also track
 * data from the elements for use by value nodes.
 *
 */
abstract class ElementBuilder<T extends BaseModelRoot> extends BaseModelBuilder<T> {
	/**
	 * This builder owns the map. Generic child builders write element text into it, and this
	 * builder reads it back.
	 */
	private final ElementValueMap attributeMap;

	protected ElementBuilder(String expectedElement, T model, ModelBuilder<T> parent, Stack<ModelBuilder<T>> builders) {
		super(expectedElement, model, parent, builders);
		// The map is labelled with the concrete class name so that missing-element errors name the
		// builder.
		attributeMap = new ElementValueMap(this.getClass().getName());
	}

	public ElementValueMap getElementMap() {
		return attributeMap;
	}
}
