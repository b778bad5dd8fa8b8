/*
 * Root XML handler for the Symmetrix model. Its only added behaviour is to return the builder
 * factory passed to the constructor, so the creator decides which builder handles the root element
 * named by rootElement.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

class ModelAttributeXMLHandler extends RootModelXMLHandler<SymmetrixModelRoot> {

    private final ModelBuilderFactory<SymmetrixModelRoot> rootFactory;

    ModelAttributeXMLHandler(SymmetrixModelRoot model, String logPrefix, String rootElement,
            ModelBuilderFactory<SymmetrixModelRoot> rootFactory) {
        super(rootElement, model, logPrefix);
        this.rootFactory = rootFactory;
    }

    @Override
    public ModelBuilderFactory<SymmetrixModelRoot> getRootModelBuilderFactory() {
        return rootFactory;
    }

}
