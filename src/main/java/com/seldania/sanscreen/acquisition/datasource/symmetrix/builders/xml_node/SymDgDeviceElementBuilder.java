/*
 * Handles one "Device" entry inside a device group. It formats the entry's "dev_name" and adds it
 * to the parent SymDgElementBuilder's set of device names. The name is collected by a generic
 * builder and read when the element closes. The set belongs to the parent and is a TreeSet, so
 * repeated names are kept once and the names end up in string order. This "Device" belongs to the
 * device-group tree; the device listing's "Device" goes to SymDevElementBuilder.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * Handles the device group device information
 */
class SymDgDeviceElementBuilder extends ElementBuilder<SymmetrixDeviceGroupSet> {

   public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
      @Override
      public ModelBuilder<SymmetrixDeviceGroupSet> create(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, final SymmetrixDeviceGroupSet model) {
         return new SymDgDeviceElementBuilder(parent, model, builders);
      }
   };

   private static Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> subBuilders = new HashMap<>();

   static {
      // dev_name is the only child read here.
      subBuilders.put("dev_name", GenericElementBuilder.FACTORY_DG_SET);
   }

   SymDgDeviceElementBuilder(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final SymmetrixDeviceGroupSet model, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders) {
      super("Device", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders() {
      return subBuilders;
   }

   @Override
   public void endBuilder(final String builderKey, final String builderText) throws DataSourceErrorException, SchemaException {
      super.endBuilder(builderKey, builderText);
      SymDgElementBuilder parent = (SymDgElementBuilder) getParent();
      // Uses the one-argument formatDeviceName, with no array id, unlike the two-argument call
      // that formats RDF remote names.
      String devName = DeviceUtils.formatDeviceName(getElementMap().getElementValue("dev_name", true));
      // Adds straight into the parent's live set. getDevNames returns the field itself, so the
      // name is ready when the parent's endBuilder builds the group.
      parent.getDevNames().add(devName);
   }
}
