/*
 * Collects the fields of a Symm_Info element and hands them up to the enclosing Symmetrix builder.
 * Generic builders read each mapped child element into this builder's element map. When Symm_Info
 * closes, endBuilder reads symid, attachment, microcode version and cache size from that map and
 * turns the cache size into a Capacity. It then stores all four on the parent. Symm_Info closes
 * inside its Symmetrix element, so these setters run before the parent's own endBuilder reads the
 * fields.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;
import com.seldania.util.Capacity;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymListSymInfoElementBuilder extends ElementBuilder<SymmetrixSet>
{
   public static final ModelBuilderFactory<SymmetrixSet> FACTORY = new ModelBuilderFactory<SymmetrixSet>()
   {
      @Override
      public ModelBuilder<SymmetrixSet> create(
            ModelBuilder<SymmetrixSet> parent,
            Stack<ModelBuilder<SymmetrixSet>> builders, SymmetrixSet model)
      {
         return new SymListSymInfoElementBuilder(parent, model, builders);
      }
   };
   
   /**
    * Only these four child names are mapped, and each uses the generic builder. endBuilder later
    * reads the values back by the same names. The map is static, so every instance shares it.
    */
   private static final Map<String, ModelBuilderFactory<SymmetrixSet>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixSet>>();
   static
   {
      subBuilders.put("symid", GenericElementBuilder.FACTORY_SYMM_SET);
      subBuilders.put("microcode_version", GenericElementBuilder.FACTORY_SYMM_SET);
      subBuilders.put("attachment", GenericElementBuilder.FACTORY_SYMM_SET);
      subBuilders.put("cache_megabytes", GenericElementBuilder.FACTORY_SYMM_SET);
   }
   
   SymListSymInfoElementBuilder(ModelBuilder<SymmetrixSet> parent,
         SymmetrixSet model, Stack<ModelBuilder<SymmetrixSet>> builders)
   {
      super("Symm_Info", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixSet>> getModelSubBuilders()
   {
      return subBuilders;
   }
   
   @Override
   public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException,
                                                                SchemaException
   {
      super.endBuilder(builderKey, builderText);
      String symId = getElementMap().getElementValue("symid", true);
      String attachment = getElementMap().getElementValue("attachment", true);
      Integer microcode = getElementMap().getElementValueAsInt("microcode_version");
      // For example, a cache_megabytes of 16384 becomes a Capacity of 16384 in the MB_1024 unit.
      // An absent value becomes a zero capacity rather than a null one.
      Long cacheMegabytes = getElementMap().getElementValueAsLong("cache_megabytes");
      
      // Can't NPE the create call below, so default a missing cache size to zero
      Capacity cacheCapacity = Capacity.create((cacheMegabytes == null) ? 0l : cacheMegabytes.longValue(),
                                               Capacity.Unit.MB_1024);
      
      // The cast holds because SymListSymmetrixElementBuilder maps Symm_Info to this builder's
      // FACTORY, so the parent is that builder.
      SymListSymmetrixElementBuilder parent = (SymListSymmetrixElementBuilder) getParent();
      parent.setSymId(symId);
      parent.setAttachment(attachment);
      parent.setMicrocode(microcode);
      parent.setCacheMegabytes(cacheCapacity);
   }
}
