/*
 * Callback contract for reporting changes to FC logical paths and violations. Paths are added,
 * updated or removed, and violations are removed or added together with the inventory and
 * transaction context they were found in. Action errors are reported through the same callback.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.server.TransactionContext;
import com.seldania.sanscreen.server.dataobject.historyobject.path.FcLogicalPath;
import com.seldania.sanscreen.server.dataobject.historyobject.path.Violation;
import com.seldania.sanscreen.server.inventory.Inventory;
import com.seldania.sanscreen.task.interfaces.data.ActionError;

public interface ActionPathReport {

    public void addFcPath(FcLogicalPath fcPath);

    public void updateFcPath(FcLogicalPath fcPath);

    public void removeFcPath(FcLogicalPath fcPath);

    public void addViolation(Inventory inventory, Violation violation, TransactionContext conn);

    public void removeViolation(Violation violation);

    public void addActionError(ActionError actionError);
}
