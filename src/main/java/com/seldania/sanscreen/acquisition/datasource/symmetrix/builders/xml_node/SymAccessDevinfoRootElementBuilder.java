/*
 * Top-level builder for the SymCLI_ML root of the symaccess device-info output. It does no model
 * work itself and only registers Group_Info, whose builder resolves a group and then handles the
 * initiators and devices inside it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <pre>{@code
 * <SymCLI_ML>
 * <Group_Info>
 * }</pre>
 */
class SymAccessDevinfoRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
   /**
    * Each create call returns a new root builder, which holds no state of its own.
    */
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
      {
         return new SymAccessDevinfoRootElementBuilder(parent, model, builders);
      }
   };

   /**
    * Only Group_Info is registered at this level; the static map is filled once and returned by
    * every instance.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders = new HashMap<>();
   static
   {
      subBuilders.put("Group_Info", SymAccessDevinfoGroupInfoElementBuilder.FACTORY);
   }

   SymAccessDevinfoRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
         Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("SymCLI_ML", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }
}
