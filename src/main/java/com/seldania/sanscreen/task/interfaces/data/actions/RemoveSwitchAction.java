/*
 * Action for removing a switch, holding the switch's WWN and alias in one DeviceParam whose
 * identifier is the WWN. A new action tags that parameter with the SWITCH object type. A restored
 * action replaces it with one read back from the action's parameters, and updateParams hands that
 * same parameter to Consistency.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.Action;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.task.interfaces.data.Consistency;
import com.seldania.sanscreen.task.interfaces.data.inventory.Device;
import com.seldania.sanscreen.task.interfaces.data.params.DeviceParam;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class RemoveSwitchAction extends Action {

  private static final long serialVersionUID = 1L;
  /**
   * Built with an empty prefix and replaced outright by setActionParameters on restore, so a
   * reference taken before a restore goes stale.
   */
  DeviceParam swithcParam = new DeviceParam("");

  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_SWITCH;

  public RemoveSwitchAction() {
    super(TYPE);
    swithcParam.setObjectType(this, ObjectType.SWITCH);
  }

  public RemoveSwitchAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
    setActionParameters();
  }

  public String getWWN() {
    return swithcParam.getIdentifier();
  }

  public void setWWN(String WWN) {
    swithcParam.setIdentifier(this, WWN);
  }

  public String getAlias() {
    return swithcParam.getAlias();
  }

  public void setAlias(final String alias) {
    swithcParam.setAlias(this, alias);
  }

  /**
   * A null device clears both the alias and the WWN, so the action names no switch.
   */
  public void setSwitch(Device swich) {
    if (swich != null) {
      setWWN(swich.getWwn());
      setAlias(swich.getAlias());
    } else {
      setAlias(null);
      setWWN(null);
    }
  }

  @Override
  public void setActionParameters() {
    swithcParam = DeviceParam.getDeviceParam(this, "");
  }

  @Override
  public boolean updateParams(Map paramsMap) {
    return Consistency.updateDeviceParam(this, paramsMap, swithcParam);
  }
}
