/*
 * Callback that records the ActionStateType of an action identified by its numeric id.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.task.interfaces.data.ActionStateType;

public interface ActionStateReport {
    public void setActionState(long id, ActionStateType state);
}
