/*
 * Serializable holder for the kind of task a pending request waits on; it has no fields.
 */
package com.seldania.sanscreen.server.interfaces.data.reservation;

import java.io.Serializable;

/**
 * The kind of task a pending request waits on.
 */
public class TaskType implements Serializable {

    private static final long serialVersionUID = 1L;

    public TaskType() {
    }
}
