/*
 * Action for removing a VSAN, holding the VSAN in a FabricParam flagged as a VSAN and the involved
 * switches in an array of DeviceParams. Switches can be set from existing params or from inventory
 * devices, and both are converted into params of this action. On restore, setActionParameters
 * reads the fabric and switches back and hands the switches to the VSAN param. getDescription adds
 * a formatted switch list and the fabric's description entries only while the base description is
 * built.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.task.interfaces.data.params.FabricParam;

import java.util.Map;
import java.util.ResourceBundle;

public class RemoveVsanAction extends Action {

  private static final long serialVersionUID = 1L;

  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_VSAN;

  // For description of the action or create label message.
  private static final transient String SWITCHES = "SWITCHES";
  /**
   * Resource key "action." + TYPE + ".SWITCHES"; the same SWITCHES string also serves as the
   * temporary parameter key.
   */
  public static final transient String RESOURCE_SWITCHES = "action." + TYPE + "." + SWITCHES;

  /**
   * Starts as an empty array, so no SWITCHES entry is added until switches are set.
   */
  private DeviceParam switchParams[] = new DeviceParam[0];

  private FabricParam vsanParam = new FabricParam("");

  public RemoveVsanAction() {
    super(TYPE);
    // Only a new action is flagged as a VSAN here; a restored action gets its FabricParam from the
    // stored parameters instead.
    vsanParam.setVsan(this, true);
  }

  public RemoveVsanAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
    setActionParameters();
  }

  public DeviceParam[] getSwitches() {
    return switchParams;
  }

  public void setSwitches(DeviceParam[] vsans) {
    switchParams = DeviceParam.toActionParams(this, vsans);
  }

  public void setSwitches(Device[] switches) {
    switchParams = DeviceParam.toActionParams(this, switches);
  }

  /**
   * Copies the given param's values into the existing vsanParam instead of replacing the field.
   */
  public void setVsanParam(FabricParam vsan) {
    vsanParam.setFabricParam(this, vsan);
  }

  public FabricParam getVsanParam() {
    return vsanParam;
  }

  // For description of the action or create label message.
  @Override
  public String getDescription(ResourceBundle resourceBundle) {
    if (resourceBundle != null) {
      if (getSwitches() != null && getSwitches().length > 0) {
        getActionParameters().put(SWITCHES,
            DeviceParam.getDescription(switchParams, resourceBundle, RESOURCE_SWITCHES));
      }
      // FabricParam adds its own description entries, which cleanDescription removes after the
      // base call.
      FabricParam.fillDescription(this, resourceBundle, vsanParam);
    }

    final String description = super.getDescription(resourceBundle);

    if (resourceBundle != null) {
      getActionParameters().remove(SWITCHES);
      FabricParam.cleanDescription(this);
    }
    return description;
  }

  @Override
  public void setActionParameters() {
    vsanParam = FabricParam.getFabricParam(this, "");
    switchParams = DeviceParam.getDeviceParamArray(this);
    // Connect the vsanParam to the switches of this action.
    vsanParam.setAddVsanChassis(switchParams);
  }

  @Override
  public boolean updateParams(Map paramsMap) {
    // Both updates run before the results are combined. Using || on the calls themselves would
    // skip the fabric update whenever the switches reported true.
    final boolean res1 = Consistency.updateDeviceParam(this, paramsMap, switchParams);
    final boolean res2 = Consistency.updateFabricParam(this, paramsMap, vsanParam);
    return res1 || res2;
  }
}
