/*
 * Root builder for a device listing, bound to the "SymCLI_ML" element and a SymmetrixModelRoot
 * model. It has no end handling of its own. Its one job is to send each "Device" child to
 * SymDevElementBuilder's factory, which starts the per-device chain that the RDF builders hang
 * from.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDevRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>() {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(final ModelBuilder<SymmetrixModelRoot> parent, final Stack<ModelBuilder<SymmetrixModelRoot>> builders, final SymmetrixModelRoot model) {
         return new SymDevRootElementBuilder(parent, model, builders);
      }
   };

   /**
    * "Device" is the only child with a registered factory at this level.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();

   static {
      subBuilders.put("Device", SymDevElementBuilder.FACTORY);
   }

   SymDevRootElementBuilder(final ModelBuilder<SymmetrixModelRoot> parent, final SymmetrixModelRoot model, final Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
      // Uses the same root element name as SymDgRootElementBuilder, but this one works on a
      // SymmetrixModelRoot.
      super("SymCLI_ML", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
      return subBuilders;
   }
}
