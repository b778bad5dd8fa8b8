/*
 * Binds a model root, a log prefix, a root element name and one root builder factory to
 * RootModelXMLHandler. It returns the stored factory, so parsing of the named root element starts
 * with the builder that factory creates.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

class ModelElementXMLHandler extends RootModelXMLHandler<SymmetrixModelRoot> {
	private final ModelBuilderFactory<SymmetrixModelRoot> rootFactory;

	ModelElementXMLHandler(SymmetrixModelRoot model, String logPrefix, String rootElement, ModelBuilderFactory<SymmetrixModelRoot> rootFactory) {
		super(rootElement, model, logPrefix);
		this.rootFactory = rootFactory;
	}

	@Override
	public ModelBuilderFactory<SymmetrixModelRoot> getRootModelBuilderFactory() {
		return rootFactory;
	}
}
