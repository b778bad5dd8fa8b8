package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

/**
 * Action for removing a tape device; it only supplies its UI type and the TAPE object type to
 * RemoveDeviceAction.
 */
public class RemoveTapeAction extends RemoveDeviceAction {

  private static final long serialVersionUID = 1L;
  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_TAPE;

  public RemoveTapeAction() {
    super(TYPE, ObjectType.TAPE);
  }

  /**
   * Restores from stored data; no object type is passed here, unlike the no-argument constructor.
   */
  public RemoveTapeAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
  }

}
