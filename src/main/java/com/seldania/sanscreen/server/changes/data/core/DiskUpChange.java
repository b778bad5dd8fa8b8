/*
 * Marks an existing Change as a disk up change; the constructor adds nothing and hands the change
 * to Change.
 */
package com.seldania.sanscreen.server.changes.data.core;

import com.seldania.sanscreen.server.changes.Change;

/**
 * Class for disk up changes.
 * 
 *
 */
public class DiskUpChange extends Change {

    private static final long serialVersionUID = 1L;

    @SuppressWarnings("unused")
    private DiskUpChange() {
        // empty
    }

    public DiskUpChange(Change change) {
        super(change);
    }
}
