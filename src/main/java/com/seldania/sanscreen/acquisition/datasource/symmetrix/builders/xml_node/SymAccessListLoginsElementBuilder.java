/*
 * Top-level builder for the SymCLI_ML root of a login listing. It records no model data itself and
 * only registers Devmask_Login_Record, so each login record goes to the record builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessListLoginsElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
         new ModelBuilderFactory<SymmetrixModelRoot>()
         {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(
                  ModelBuilder<SymmetrixModelRoot> parent,
                  Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
            {
               return new SymAccessListLoginsElementBuilder(parent, model, builders);
            }
         };

   /**
    * Final static map filled once by the initializer; Devmask_Login_Record is the only child
    * recognised at this level.
    */
   private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
         new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

   static
   {
      subBuilders.put("Devmask_Login_Record", SymAccessListLoginsRecordElementBuilder.FACTORY);
   }

   SymAccessListLoginsElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders)
   {
      // The device-info root builder uses the same SymCLI_ML name; the two differ in the child map
      // each returns.
      super("SymCLI_ML", model, parent, modelBuilders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }
}
