package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.server.validation.ValidationData;
import com.seldania.sanscreen.task.TaskException;
import com.seldania.sanscreen.task.TaskInventory;
import com.seldania.sanscreen.task.TaskValidationData;
import com.seldania.sanscreen.task.interfaces.data.Action;

/**
 * Take an action as input. It will validate the action and return a validation status. It will track the actions to set
 * the state correctly.
 */
public interface ActionTracker<T extends Action> {

    /**
     * Apply to the current task inventory
     */
    boolean apply(T action, TaskInventory taskInventory, TaskValidationData taskValidationData, ActionReport report) throws TaskException;

    /**
     * Apply to the inventory used as part of validation setup.
     */
    public void track(T action, Inventory inventory, ValidationData validationData, ActionReport report) throws TaskException;
}
