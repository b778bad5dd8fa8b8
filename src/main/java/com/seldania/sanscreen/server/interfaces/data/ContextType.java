package com.seldania.sanscreen.server.interfaces.data;

/**
 * Types of Contexts
 */
public enum ContextType {
    /**
     * Context.getTime supports CURRENT and TIME and throws for TASK; a new constant needs handling
     * there.
     */
    CURRENT, TASK, TIME
}
