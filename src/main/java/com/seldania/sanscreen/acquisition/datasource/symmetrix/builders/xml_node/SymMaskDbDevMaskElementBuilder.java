/*
 * Applies one device-masking record to the devices of the current Symmetrix instance. While the
 * Devmask_Database_Record element is open, generic builders capture its director and port values,
 * and each nested Db_Record builder adds a MaskDBEntry to maskDBEntries. When the element closes,
 * endBuilder resolves the director and parses the port. It then gives every device named in every
 * entry a mask entry for that director, port and originator WWN. Deferring this work to the end
 * means the director and port are read only after the whole element and all its records have been
 * parsed.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymDirectorKey;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDirector;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import org.apache.log4j.Logger;

class SymMaskDbDevMaskElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   
   private static final Logger logger = Logger.getLogger(SymMaskDbDevMaskElementBuilder.class);
   
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
      {
         return new SymMaskDbDevMaskElementBuilder(parent, model, builders);
      }
   };
   
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
   static
   {
      subBuilders.put("director", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("port", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("Db_Record", SymMaskDbRecordElementBuilder.FACTORY);
   }
   
   /**
    * Filled by child SymMaskDbRecordElementBuilder instances through getMaskDBEntries. MaskDBEntry
    * does not override equals or hashCode, so two records with the same WWN stay as two separate
    * entries.
    */
   private Set<MaskDBEntry> maskDBEntries = new HashSet<MaskDBEntry>();

   SymMaskDbDevMaskElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model,
         Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("Devmask_Database_Record", model, parent, builders);
   }   
   
   public Set<MaskDBEntry> getMaskDBEntries()
   {
      return maskDBEntries;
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
      super.endBuilder(builderKey, builderText);
      
      String unformattedDirectorId = getElementMap().getElementValue("director", true);
      // The raw director id is turned into a key scoped to this instance's key. The director is
      // then fetched through getOrCreateDirector with that key.
      SymDirectorKey directorKey = SymDirectorKey.createReferenceKeyFromRawId(getModel().getSymmetrixInstance().getKey(), unformattedDirectorId);
      SymmetrixDirector director = getModel().getSymmetrixInstance().getOrCreateDirector(directorKey);
      
      // The port is given in hexadecimal, so for example "0a" parses to 10 and "1f" to 31.
      int port = Integer.parseInt(getElementMap().getElementValue("port", true), 16);
      
      // Now that we're done parsing, let's pass this information along to the correct devices
      for (MaskDBEntry entry : maskDBEntries)
      {
         for (String symDevName : entry.getDeviceList())
         {
            SymmetrixDevice.SymKey deviceKey = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(),
                                                                          symDevName);
            SymmetrixDevice device = getModel().getSymmetrixInstance().getDevices().get(deviceKey);
            // Devices named in the mask data but absent from the instance's device map are skipped
            // rather than created.
            if (device == null)
            {
               continue;
            }
            // Each device gets a mask entry keyed on the resolved director key, the parsed port
            // and the record's formatted originator WWN.
            device.getOrCreateMaskDBEntry(director.getKey(), port, entry.getOriginiatorWWN(), null);
         }
      }
   }

   /**
    * Pairs one originator WWN with the device names of one Fibre Db_Record. deviceList is the
    * record builder's own name set, which setDeviceList assigns directly.
    */
   static class MaskDBEntry
   {
      private String originiatorWWN;
      private Set<String> deviceList = new HashSet<String>();

      public String getOriginiatorWWN()
      {
         return originiatorWWN;
      }

      public void setOriginiatorWWN(String originiatorWWN)
      {
         this.originiatorWWN = originiatorWWN;
      }

      public Set<String> getDeviceList()
      {
         return deviceList;
      }

      public void setDeviceList(Set<String> deviceList)
      {
         this.deviceList = deviceList;
      }
   }
   
}
