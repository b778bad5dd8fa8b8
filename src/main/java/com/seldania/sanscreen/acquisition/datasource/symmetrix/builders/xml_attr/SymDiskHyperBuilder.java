/*
 * Handles a Hyper element inside a Disk element by linking a Symmetrix device to the enclosing
 * disk. It marks the parent builder's disk as having hypers and builds the device name from
 * dev_name and the array's ID. It then looks the device up among the instance's devices, falling
 * back to the meta members. If neither lookup finds one, it creates and registers a device, and
 * finally records the disk's key on that device.
 */
package com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.xml_attr;

import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.BaseModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilder;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.ModelBuilderFactory;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.builders.utils.DeviceUtils;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixBaseDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDevice;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixDisk;
import com.seldania.sanscreen.acquisition.datasource.symmetrix.model.SymmetrixModelRoot;
import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;
import com.seldania.sanscreen.acquisition.schema.SchemaException;

import java.util.HashMap;
import java.util.Map;
import java.util.Stack;

import org.xml.sax.Attributes;

class SymDiskHyperBuilder extends BaseModelBuilder<SymmetrixModelRoot> {

  public final static ModelBuilderFactory<SymmetrixModelRoot> FACTORY
      = new ModelBuilderFactory<SymmetrixModelRoot> () {

    @Override
    public  ModelBuilder<SymmetrixModelRoot> create(ModelBuilder<SymmetrixModelRoot> parent,
        Stack<ModelBuilder<SymmetrixModelRoot>> builders, SymmetrixModelRoot model) {
      return new SymDiskHyperBuilder(parent, model, builders);
    }
  };

  /**
   * Left empty, so Hyper elements get no nested builders.
   */
  private static Map<String, ModelBuilderFactory<SymmetrixModelRoot>> subBuilders
      = new HashMap<> ();

  SymDiskHyperBuilder(ModelBuilder<SymmetrixModelRoot> parent, SymmetrixModelRoot model,
      Stack<ModelBuilder<SymmetrixModelRoot>> builders) {
    super("Hyper", model, parent, builders);
  }

  @Override
  public Map<String, ModelBuilderFactory<SymmetrixModelRoot>> getModelSubBuilders() {
    return subBuilders;
  }

  @Override
  public void startBuilder(String builderKey, Attributes atts)
      throws DataSourceErrorException, SchemaException {
    super.startBuilder(builderKey, atts);

    // The cast relies on Hyper being registered only under SymDiskBuilder, and on that builder
    // having set its disk in its own startBuilder.
    SymDiskBuilder diskBuilder = (SymDiskBuilder) getParent();
    SymmetrixDisk disk = diskBuilder.getDisk();
    disk.setHasHypers(true);

    String devName = DeviceUtils.formatDeviceName(atts.getValue("dev_name"),
        getModel().getSymmetrixInstance().getSymId());

    SymmetrixBaseDevice device = null;

    SymmetrixDevice.SymKey key = new SymmetrixDevice.SymKey(getModel().getSymmetrixInstance().getKey(), devName);
    device = getModel().getSymmetrixInstance().getDevices().get(key);

    // A device found by key but of meta type Head is replaced by the member device of that name.
    // If that lookup finds nothing, device becomes null and the next step creates one.
    if (device == null || device.getMetaType() == SymmetrixBaseDevice.MetaType.Head) {
      device = getModel().getSymmetrixInstance().getMemberDeviceByName(devName);
    }

    // If not found, create new device.
    if (device == null) {
      device = getModel().getSymmetrixInstance().createDevice(devName);
      // Adding the new device to the instance's collection lets the key lookup above find it for
      // later Hyper elements.
      getModel().getSymmetrixInstance().getDevices().add((SymmetrixDevice) device);
    }

    device.addDiskRef(disk.getKey());
  }
}
