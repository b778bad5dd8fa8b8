/*
 * Single-method callback through which ActionError values are handed to a collector.
 */
package com.seldania.sanscreen.task.validation;

import com.seldania.sanscreen.task.interfaces.data.ActionError;

public interface ActionErrorReport {
    public void addActionError(ActionError actionError);
}
