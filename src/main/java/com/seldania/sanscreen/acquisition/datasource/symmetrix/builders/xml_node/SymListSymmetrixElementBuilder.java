/*
 * Builds one SymmetrixSet entry per Symmetrix element. Child builders for Symm_Info, SYMCLI and
 * Microcode run while the element is open and push their values into this builder through the
 * setters. When the element closes, endBuilder copies the gathered fields into a new
 * SymmetrixSet.Entry keyed by symId and adds it to the shared model set. This happens only for a
 * locally attached array. The fields live on the builder instance, so each Symmetrix element
 * starts from nulls.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymListSymmetrixElementBuilder extends BaseModelBuilder<SymmetrixSet>
{
   public static final ModelBuilderFactory<SymmetrixSet> FACTORY = new ModelBuilderFactory<SymmetrixSet>()
   {
      @Override
      public ModelBuilder<SymmetrixSet> create(ModelBuilder<SymmetrixSet> parent,
                                               Stack<ModelBuilder<SymmetrixSet>> builders,
                                               SymmetrixSet model)
      {
         return new SymListSymmetrixElementBuilder(parent, model, builders);
      }
   };
   
   /**
    * Maps child element names to the builders that fill this builder's fields. Symm_Info is the
    * child that sets symId, attachment, microcode and cache size.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders = 
      new HashMap<String, ModelBuilderFactory<SymmetrixSet>>();
   static
   {
      subBuilders.put("Symm_Info", SymListSymInfoElementBuilder.FACTORY);
      subBuilders.put("SYMCLI", SymListSYMCLIElementBuilder.FACTORY);
      subBuilders.put("Microcode", SymListMicrocodeElementBuilder.FACTORY);
   }
   
   /**
    * Holds values handed up by child builders until endBuilder runs. Any value that is never set
    * stays null and is copied into the entry as null.
    */
   private String symId;
   private String attachment;
   private Integer microcode;
   private String versionNumber;
   private Long symTime;
   private Capacity cacheMegabytes;
   
   SymListSymmetrixElementBuilder(ModelBuilder<SymmetrixSet> parent,
         SymmetrixSet model, Stack<ModelBuilder<SymmetrixSet>> builders)
   {
      super("Symmetrix", model, parent, builders);
   }
   
   public String getSymId()
   {
      return symId;
   }
   
   public void setSymId(String symId)
   {
      this.symId = symId;
   }

   public Integer getMicrocode()
   {
      return microcode;
   }

   public void setMicrocode(Integer microcode)
   {
      this.microcode = microcode;
   }

   public String getVersionNumber()
   {
      return versionNumber;
   }

   public void setVersionNumber(String versionNumber)
   {
      this.versionNumber = versionNumber;
   }

   public Long getSymTime()
   {
      return symTime;
   }

   public void setSymTime(Long symTime)
   {
      this.symTime = symTime;
   }

   public String getAttachment()
   {
      return attachment;
   }

   public void setAttachment(String attachment)
   {
      this.attachment = attachment;
   }
   
   public void setCacheMegabytes(Capacity cacheMegabytes)
   {
      this.cacheMegabytes = cacheMegabytes;
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders()
   {
      return subBuilders;
   }
   
   @Override
   public void endBuilder(String builderKey, String builderText)
      throws DataSourceErrorException, SchemaException
   {
      super.endBuilder(builderKey, builderText);
      
      // Don't mark non-local systems
      if ("local".equalsIgnoreCase(attachment))
      {
         // equalsIgnoreCase also accepts "LOCAL" or "Local". A null attachment fails the test, so
         // a Symmetrix with no attachment element adds nothing to the set.
         SymmetrixSet symmetrixSet = getModel();
         SymmetrixSet.Entry newEntry = new SymmetrixSet.Entry(symId);
         
         newEntry.setVersion(microcode);
         newEntry.setVersionNumber(versionNumber);
         newEntry.setTimestamp(symTime);
         newEntry.setCacheMegabytes(cacheMegabytes);
         
         // The entry is added only after all its fields are set, so this builder never places a
         // partly filled entry in the set.
         symmetrixSet.addSymmetrixEntry(newEntry);
      }
   }
}
