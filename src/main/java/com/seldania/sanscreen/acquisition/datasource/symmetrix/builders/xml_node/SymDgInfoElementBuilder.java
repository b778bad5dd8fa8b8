/*
 * Reads a device group's "DG_Info" element and copies its name, array id and type onto the parent
 * SymDgElementBuilder. Generic builders collect the three children, and endBuilder hands them over
 * through the parent's setters when the element closes. Because DG_Info is nested inside DG, it
 * closes before the parent's endBuilder, which is where those values are used. The type is passed
 * on as raw text; the parent turns it into a display string.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Handles the device group name, symid and type
 */
class SymDgInfoElementBuilder extends ElementBuilder<SymmetrixDeviceGroupSet> {

   public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
      @Override
      public ModelBuilder<SymmetrixDeviceGroupSet> create(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, final SymmetrixDeviceGroupSet model) {
         return new SymDgInfoElementBuilder(parent, model, builders);
      }
   };

   private static Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> subBuilders = new HashMap<>();

   static {
      subBuilders.put("name", GenericElementBuilder.FACTORY_DG_SET);
      subBuilders.put("symid", GenericElementBuilder.FACTORY_DG_SET);
      subBuilders.put("type", GenericElementBuilder.FACTORY_DG_SET);
   }

   SymDgInfoElementBuilder(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final SymmetrixDeviceGroupSet model, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders) {
      super("DG_Info", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders() {
      return subBuilders;
   }

   @Override
   public void endBuilder(final String builderKey, final String builderText) throws DataSourceErrorException, SchemaException {
      super.endBuilder(builderKey, builderText);
      SymDgElementBuilder parent = (SymDgElementBuilder) getParent();

      // Only the name is read with the second argument true. symid and type omit it and are passed
      // on exactly as returned.
      String name = getElementMap().getElementValue("name", true);
      String symId = getElementMap().getElementValue("symid");
      String typeStr = getElementMap().getElementValue("type");

      parent.setDgName(name);
      parent.setSymId(symId);
      // Raw type text; SymDgElementBuilder later maps it through SymmetrixDeviceGroup.Type.lookup.
      parent.setDgType(typeStr);
   }
}
