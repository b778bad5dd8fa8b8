/*
 * Ties the SymCLI_ML root element of a listing document to a SymmetrixSet: the set and log prefix
 * go to the base handler, and SymListRootElementBuilder's factory builds the root element.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.RootModelXMLHandler;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;

class SymListXMLElementHandler extends RootModelXMLHandler<SymmetrixSet>
{
   SymListXMLElementHandler(SymmetrixSet set, String logPrefix)
   {
      super("SymCLI_ML", set, logPrefix);
   }

   @Override
   public ModelBuilderFactory<SymmetrixSet> getRootModelBuilderFactory()
   {
      return SymListRootElementBuilder.FACTORY;
   }
}
