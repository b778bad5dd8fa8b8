/*
 * Builds the SymCLI_ML root of a SAN LUN document. It keeps no state and adds no end handling of
 * its own, and only routes each Symmetrix child to SymSanLunSymmetrixRootElementBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymSanLunRootElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
      {
         return new SymSanLunRootElementBuilder(parent, model, builders);
      }
   };
   
   /**
    * Symmetrix is the only child name mapped here. The map is static and shared by every instance,
    * so it is filled once when the class loads.
    */
   private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
   static
   {
      subBuilders.put("Symmetrix", SymSanLunSymmetrixRootElementBuilder.FACTORY);
   }
   
   SymSanLunRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("SymCLI_ML", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }
}
