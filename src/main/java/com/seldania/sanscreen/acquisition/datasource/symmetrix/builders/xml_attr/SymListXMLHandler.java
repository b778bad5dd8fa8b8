/*
 * Entry point for parsing a Symmetrix list: it expects a SymCLI_ML root element, fills the given
 * SymmetrixSet, and starts the builder chain with SymListRootBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;

class SymListXMLHandler extends RootModelXMLHandler<SymmetrixSet> {

  SymListXMLHandler(SymmetrixSet set, String logPrefix) {
    super("SymCLI_ML", set, logPrefix);
  }

  @Override
  public ModelBuilderFactory<SymmetrixSet> getRootModelBuilderFactory() {
    return SymListRootBuilder.FACTORY;
  }
}
