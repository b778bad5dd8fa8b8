/*
 * Turns one Device element of a Group_Info block into a device entry of the enclosing initiator
 * group. Generic child builders take the five child values, and endBuilder reads them back from
 * the element map. The device name, formatted with the array's Symmetrix ID, selects the group's
 * device, and the director, port, LUN and view name are then copied onto it.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_node;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroup;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroupDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixInitiatorGroupInitiator;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

/**
 * <pre>{@code
 * <Device>
 *      <dev_name>0082</dev_name>
 *      <director>FA-8H</director>
 *      <port> 0</port>
 *      <host_lun> 0002</host_lun>
 *      <view_name></view_name>
 * </Device>
 * }</pre>
 */
class SymAccessDevinfoDeviceElementBuilder extends ElementBuilder<SymmetrixModelRoot>
{
   private SymmetrixInitiatorGroupInitiator initiator = null;
   public static final ModelBuilderFactory<SymmetrixModelRoot> FACTORY =
         new ModelBuilderFactory<SymmetrixModelRoot>()
         {
            @Override
            public ModelBuilder<SymmetrixModelRoot> create(
                  ModelBuilder<SymmetrixModelRoot> parent,
                  Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model)
            {
               return new SymAccessDevinfoDeviceElementBuilder(parent, model, builders);
            }
         };

   /**
    * All five children share the generic builder; endBuilder reads their values back from the
    * element map.
    */
   private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders =
         new HashMap<String, ModelBuilderFactory<SymmetrixModelRoot>>();

   static
   {
      subBuilders.put("dev_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("director", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("port", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("host_lun", GenericElementBuilder.FACTORY_SYMM_MODEL);
      subBuilders.put("view_name", GenericElementBuilder.FACTORY_SYMM_MODEL);
   }

   SymAccessDevinfoDeviceElementBuilder(ModelBuilder<SymmetrixModelRoot> parent,
         SymmetrixModelRoot model, Stack<ModelBuilder<SymmetrixModelRoot>> builders)
   {
      super("Device", model, parent, builders);
   }

   public SymmetrixInitiatorGroupInitiator getInitiator()
   {
      return initiator;
   }

   public void setInitiator(SymmetrixInitiatorGroupInitiator initiator)
   {
      this.initiator = initiator;
   }

   @Override
   public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders()
   {
      return subBuilders;
   }

   @Override
   public void endBuilder(String builderKey, String builderText) throws DataSourceErrorException,
         SchemaException
   {
      super.endBuilder(builderKey, builderText);

      // All values are read in one pass. dev_name, director and view_name keep their raw text,
      // while port and host_lun are trimmed because the sample output pads them, e.g. " 0" and "
      // 0002".
      String devName = getElementMap().getElementValue("dev_name", true);
      String director =  getElementMap().getElementValue("director", true);
      // Worked example: " 0" trims to "0" and parses to port 0. An empty or non-numeric port makes
      // Integer.parseInt throw NumberFormatException.
      int port = Integer.parseInt(getElementMap().getElementValue("port", true).trim());
      String hostLun = getElementMap().getElementValue("host_lun", true).trim();
      String viewName =  getElementMap().getElementValue("view_name", true);

      // Unlike the initiator children, Device sits directly under Group_Info, so the group comes
      // from the immediate parent. It is null unless group_name ended earlier.
      SymmetrixInitiatorGroup group =
            ((SymAccessDevinfoGroupInfoElementBuilder) getParent()).getGroup();

      // The raw dev_name is combined with the array's Symmetrix ID through
      // DeviceUtils.formatDeviceName to form the key for the group's device lookup.
      SymmetrixInitiatorGroupDevice device = group.getOrCreateDevice(DeviceUtils
            .formatDeviceName(devName, getModel().getSymmetrixInstance().getSymId()));
      device.setDirector(director);
      device.setPort(port);
      device.setLun(hostLun);
      device.setViewName(viewName);
   }
}
