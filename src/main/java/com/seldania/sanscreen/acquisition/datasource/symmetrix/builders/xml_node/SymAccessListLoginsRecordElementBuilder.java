/*
 * Handles one Devmask_Login_Record element by registering its children. director, port, port_wwn
 * and iscsi_name go to the generic element builder, and each Login entry goes to its own builder.
 * It does not override endBuilder, so the code here creates no model object from the record
 * itself.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymAccessListLoginsRecordElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   /**
    * Package-private, unlike the other factories, so only builders in this package can register
    * it; the login list root does so.
    */
   final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
         new ModelBuilderFactory<SymmetrixModelRoot>()
         {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(
                  ModelBuilder<SymmetrixModelRoot> parent,
                  Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
            {
               return new SymAccessListLoginsRecordElementBuilder(parent, model, builders);
            }
         };

   /**
    * Four plain-value children share the generic builder, while Login has a dedicated builder.
    */
   private static final Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
         new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

   static
   {
      subBuilders.put("director", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("port", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("Login", SymAccessListLoginsRecordLoginElementBuilder.FACTORY);
      subBuilders.put("port_wwn", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("iscsi_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
   }

   SymAccessListLoginsRecordElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> modelBuilders)
   {
      super("Devmask_Login_Record", model, parent, modelBuilders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }
}
