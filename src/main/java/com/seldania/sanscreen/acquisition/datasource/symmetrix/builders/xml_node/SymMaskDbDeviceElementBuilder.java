/*
 * Expands the start_dev to end_dev range of one Device element into individual device names. It
 * adds them to the enclosing Db_Record builder's name set, which that record later hands to its
 * MaskDBEntry.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

class SymMaskDbDeviceElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY = new ModelBuilderFactory<SymmetrixModelRoot>()
   {
      @Override
      public ModelBuilder<SymmetrixModelRoot> create(
            ModelBuilder<SymmetrixModelRoot> parent, Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
      {
         return new SymMaskDbDeviceElementBuilder(parent, model, builders);
      }
   };
   
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
      new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();
   static
   {
      subBuilders.put("start_dev", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("end_dev", GenericElementBuilder.FACTORY_SYMM_MODEL);
   }

   SymMaskDbDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model,
         Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("Device", model, parent, builders);
   }
   
   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }
   
   @Override
   public void endBuilder(String builderKey, String builderText)
      throws DataSourceErrorException, SchemaException
   {
      super.endBuilder(builderKey, builderText);
      String startDevString = getElementMap().getElementValue("start_dev");
      String endDevString = getElementMap().getElementValue("end_dev");
      // A Device element missing either bound contributes no names.
      if ((startDevString == null) || (endDevString == null))
      {
         return;
      }

      // Both bounds are hexadecimal device numbers and the range is inclusive. For example, start
      // 01A and end 01C give 26, 27 and 28, which become "1a", "1b" and "1c" before formatting. If
      // the end is below the start, the loop adds nothing.
      int startDev = Integer.parseInt(startDevString.trim(), 16);
      int endDev = Integer.parseInt(endDevString.trim(), 16);
      
      // SymMaskDbRecordElementBuilder maps Device to this factory, so the parent is that builder.
      // This element ends before its record, so the names are in place when the record builds its
      // entry.
      Set<String> deviceSet = ((SymMaskDbRecordElementBuilder) getParent()).getSymDevNames();
      
      for (int i = startDev; i <= endDev; i++)
      {
         // Integer.toString gives lowercase hex with no leading zeros.
         // DeviceUtils.formatDeviceName combines it with the array's symId into the name that
         // SymMaskDbDevMaskElementBuilder uses for the device key. The set is a HashSet, so
         // overlapping ranges add each name only once.
         deviceSet.add(DeviceUtils.formatDeviceName(Integer.toString(i, 16), getModel().getSymmetrixInstance().getSymId()));
      }
   }
}
