/*
 * Turns one Db_Record element into a host alias and a pending mask entry. Generic builders capture
 * its type, originator WWN and user node and port names, while nested Device builders add device
 * names to symDevNames. When the record closes, endBuilder handles Fibre records only. It names
 * the host alias for the formatted WWN when the node name is meaningful, then adds a MaskDBEntry
 * with that WWN and the device names to the parent devmask builder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.CommonUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixHostAlias;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

class SymMaskDbRecordElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent,
            Stack<ModelBuilder<SymmetrixModelRoot>> builders,
            SymmetrixModelRoot model)
      {
         return new SymMaskDbRecordElementBuilder(parent, model, builders);
      }
   };
   
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
   static
   {
      subBuilders.put("type", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("originator_port_wwn", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("user_node_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("user_port_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("Device", SymMaskDbDeviceElementBuilder.FACTORY);
   }
   
   /**
    * Child Device builders fill this set before the record ends, and the same set object then goes
    * to the MaskDBEntry.
    */
   private Set<String> symDevNames = new HashSet<String>();

   SymMaskDbRecordElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model,
         Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("Db_Record", model, parent, builders);
   }   
   
   public Set<String> getSymDevNames()
   {
      return symDevNames;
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
      String type = getElementMap().getElementValue("type");
      // A record with no type element is treated as Fibre. The comparison is case-sensitive, so
      // any other string, such as "fibre" in lower case, gets neither an alias nor a mask entry.
      if (type == null)
      {
         type = "Fibre";
      }
      if (type.equals("Fibre"))
      {
         // The WWN goes through CommonUtils.formatWWN once, so the alias lookup and the mask entry
         // use the same value.
         String originatorPortWWN = CommonUtils.formatWWN(getElementMap().getElementValue("originator_port_wwn"));
         String hostName = getElementMap().getElementValue("user_node_name");
         if (DeviceUtils.isHostNameMeaningful(hostName))
         {
            // The alias name joins the node and port names with a space: for example, "hostA" and
            // "fcs0" give "hostA fcs0". It is set on the alias returned by getOrCreateHostAlias
            // for the WWN.
            String normalizeHostName = hostName + " " + getElementMap().getElementValue("user_port_name");
            SymmetrixHostAlias alias = getModel().getSymmetrixInstance().getOrCreateHostAlias(originatorPortWWN);
            alias.setHostName(normalizeHostName);
         }
         // Hand the record's devices to the enclosing devmask record, which applies them once it ends
         Set<SymMaskDbDevMaskElementBuilder.MaskDBEntry> maskEntries =
            ((SymMaskDbDevMaskElementBuilder) getParent()).getMaskDBEntries();
         SymMaskDbDevMaskElementBuilder.MaskDBEntry entry = new SymMaskDbDevMaskElementBuilder.MaskDBEntry();
         entry.setDeviceList(getSymDevNames());
         entry.setOriginiatorWWN(originatorPortWWN);
         maskEntries.add(entry);
      }
   }
   
}
