/*
 * Action for removing a storage device; it adds only its UI type and passes the STORAGE object
 * type to RemoveDeviceAction, which holds all the logic.
 */
package com.seldania.sanscreen.task.interfaces.data.actions;

import com.seldania.sanscreen.server.dataobject.task.ActionData;
import com.seldania.sanscreen.task.interfaces.data.ActionUIType;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;

public class RemoveStorageAction extends RemoveDeviceAction {

  private static final long serialVersionUID = 1L;
  public static final transient ActionUIType TYPE = ActionUIType.REMOVE_STORAGE;

  public RemoveStorageAction() {
    super(TYPE, ObjectType.STORAGE);
  }

  /**
   * Restores from stored data; no object type is passed here, unlike the no-argument constructor.
   */
  public RemoveStorageAction(final ActionData other, final Map actionParameters) {
    super(other, actionParameters);
  }

}
