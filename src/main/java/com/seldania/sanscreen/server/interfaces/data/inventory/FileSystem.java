/*
 * Declares a host file system as a history object with no fields beyond the inherited ones.
 */
package com.seldania.sanscreen.server.interfaces.data.inventory;

import com.seldania.sanscreen.server.interfaces.data.HistoryObject;

/**
 * A file system of a host.
 */
public class FileSystem extends HistoryObject {

    private static final long serialVersionUID = 1L;

    public FileSystem() {
    }
}
