/*
 * Root builder for a device-group listing, bound to the "SymCLI_ML" element and a
 * SymmetrixDeviceGroupSet model. It does no work of its own and only sends each "DG" child to
 * SymDgElementBuilder's factory. It shares the root element name with SymDevRootElementBuilder, so
 * the handler that is chosen decides which builder tree and model type apply.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

class SymDgRootElementBuilder extends BaseModelBuilder<SymmetrixDeviceGroupSet> {

   public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
      @Override
      public ModelBuilder<SymmetrixDeviceGroupSet> create(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, final SymmetrixDeviceGroupSet model) {
         return new SymDgRootElementBuilder(parent, model, builders);
      }
   };

   private static Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> subBuilders = new HashMap<>();

   static {
      // "DG" is the only child handled at the root.
      subBuilders.put("DG", SymDgElementBuilder.FACTORY);
   }

   SymDgRootElementBuilder(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final SymmetrixDeviceGroupSet model, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders) {
      super("SymCLI_ML", model, parent, builders);
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders() {
      return subBuilders;
   }
}
