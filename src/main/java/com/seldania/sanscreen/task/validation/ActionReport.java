package com.seldania.sanscreen.task.validation;

/**
 * Used as callback to implement by objects which will store updates of validation and create actions.
 */
public interface ActionReport extends ActionStateReport, ActionErrorReport {
    /**
     * Besides state and error reporting, implementations expose these two runner triggers.
     */
    public void runRuleRunner();

    public void runLogicalRunner();
}
