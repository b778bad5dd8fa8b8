/*
 * Entry point for parsing a device-group document. It ties the "SymCLI_ML" root element and the
 * target SymmetrixDeviceGroupSet to SymDgRootElementBuilder's factory. That factory starts the DG
 * builder chain, and DG in turn handles the DG_Info and Device children.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;

class SymDgXMLElementHandler extends RootModelXMLHandler<SymmetrixDeviceGroupSet> {

   SymDgXMLElementHandler(final SymmetrixDeviceGroupSet dgSet, final String logPrefix) {
      super("SymCLI_ML", dgSet, logPrefix);
   }

   @Override
   public ModelBuilderFactory<SymmetrixDeviceGroupSet> getRootModelBuilderFactory() {
      return SymDgRootElementBuilder.FACTORY;
   }
}
