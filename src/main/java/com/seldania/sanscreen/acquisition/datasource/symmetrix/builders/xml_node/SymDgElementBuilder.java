/*
 * Builds one device group from a "DG" element and adds it to the SymmetrixDeviceGroupSet model.
 * The children write into this builder's fields. The "DG_Info" child sets the name, array id and
 * type through the setters, and each "Device" child adds a formatted name to devNames. endBuilder
 * runs when the DG element closes, after its children have closed. It then reads those fields,
 * makes the type readable and creates the SymmetrixDeviceGroup. Each DG gets a new builder from
 * the factory, so groups never share these fields.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDeviceGroupSet;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.SortedSet;
import java.util.Stack;
import java.util.TreeSet;

/**
 * Handles a device group
 */
class SymDgElementBuilder extends BaseModelBuilder<SymmetrixDeviceGroupSet> {

   public static final ModelBuilderFactory<SymmetrixDeviceGroupSet> FACTORY = new ModelBuilderFactory<SymmetrixDeviceGroupSet>() {
      @Override
      public ModelBuilder<SymmetrixDeviceGroupSet> create(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders, final SymmetrixDeviceGroupSet model) {
         return new SymDgElementBuilder(parent, model, builders);
      }
   };

   private static Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> subBuilders = new HashMap<>();

   static {
      subBuilders.put("DG_Info", SymDgInfoElementBuilder.FACTORY);
      subBuilders.put("Device", SymDgDeviceElementBuilder.FACTORY);
   }

   /**
    * These three fields stay null until a DG_Info child sets them; without one, the group is
    * created with null values.
    */
   private String dgName;
   private String dgType;
   private String symId;
   /**
    * A TreeSet drops duplicates and keeps string order. Example: adding "0A1", "00F", "0A1" holds
    * [00F, 0A1].
    */
   private final SortedSet<String> devNames = new TreeSet<>();

   SymDgElementBuilder(final ModelBuilder<SymmetrixDeviceGroupSet> parent, final SymmetrixDeviceGroupSet model, final Stack<ModelBuilder<SymmetrixDeviceGroupSet>> builders) {
      super("DG", model, parent, builders);
   }

   public String getDgName() {
      return dgName;
   }

   public void setDgName(final String dgName) {
      this.dgName = dgName;
   }

   public String getDgType() {
      return dgType;
   }

   public void setDgType(final String dgType) {
      this.dgType = dgType;
   }

   public String getSymId() {
      return symId;
   }

   public void setSymId(final String symId) {
      this.symId = symId;
   }

   /**
    * Returns the field itself so that child builders can add to it directly.
    */
   public SortedSet<String> getDevNames() {
      return devNames;
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixDeviceGroupSet>> getModelSubBuilders() {
      return subBuilders;
   }

   @Override
   public void endBuilder(final String builderKey, final String builderText) throws DataSourceErrorException, SchemaException {
      super.endBuilder(builderKey, builderText);
      /* Create the DG entity and add it to the model */
      SymmetrixDeviceGroup.Type typeEnum = SymmetrixDeviceGroup.Type.lookup(dgType);
      // A known type is replaced by its display string. An unknown one keeps the raw text from the
      // document. Example: a type that lookup maps to UNKNOWN, such as "XYZ", is stored as "XYZ".
      String typeStr = typeEnum != SymmetrixDeviceGroup.Type.UNKNOWN ? typeEnum.getDisplayStr() : dgType;
      SymmetrixDeviceGroup deviceGroup = new SymmetrixDeviceGroup(null, symId, dgName, typeStr);
      // The names are added in the set's sorted order.
      deviceGroup.getDeviceRefNames().addAll(devNames);
      // Called once per DG element, when it closes.
      getModel().addDeviceGroup(deviceGroup);
   }
}
