/*
 * Handles the SymCLI_ML root of a masking-database document. SymMaskDbDevMaskElementBuilder builds
 * each Devmask_Database_Record child. When the root closes, its text is checked for two known
 * failure messages, and a match is raised as a DataSourceErrorException.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorType;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymMaskDbRootElementBuilder extends BaseModelBuilder<SymmetrixModelRoot>
{
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
      {
         return new SymMaskDbRootElementBuilder(parent, model, builders);
      }
   };
   
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
   static
   {
      subBuilders.put("Devmask_Database_Record", SymMaskDbDevMaskElementBuilder.FACTORY);
   }

   SymMaskDbRootElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model,
         Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("SymCLI_ML", model, parent, builders);
   }   
   
   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }
   
   @Override
   public void endBuilder(String builderKey, String builderText)
                                                                throws DataSourceErrorException,
                                                                SchemaException
   {
      // The text is matched as fixed substrings. If both messages appear, the lock message wins
      // because it is checked first. When neither appears, the method returns without doing
      // anything else.
      String error = null;
      if (builderText.indexOf("The operation failed because another process has an exclusive lock on the local Symmetrix") >= 0)
      {
         // The message names the sym id of the current instance so the locked array can be
         // identified.
         error = "Could not read masking information for [" + getModel().getSymmetrixInstance().getSymId() + "].  Another process is locking the information for symmaskdb.";
      }
      else if (builderText.indexOf("An internal error occurred during a SYMAPI operation.") >= 0)
      {
         // Like the lock case, this message carries the instance's sym id.
         error = "An internal EMC error occurred for while retrieving symmaskdb results for sym id [" + getModel().getSymmetrixInstance().getSymId() + "]. ";
      }
      if (error != null)
      {
         // The same text is passed as both message arguments. The error is typed as a failure to
         // retrieve data from the device.
         throw new DataSourceErrorException(DataSourceErrorType.RETRIEVE_DATA_FROM_DEVICE, error, error, null);
      }
   }

}
