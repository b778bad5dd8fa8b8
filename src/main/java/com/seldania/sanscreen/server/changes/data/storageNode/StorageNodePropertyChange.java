/*
 * Tags a Change as a change to one of seven fixed storage node properties.
 */
package com.seldania.sanscreen.server.changes.data.storageNode;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.data.PropertyChange;

public class StorageNodePropertyChange extends PropertyChange
{
    private static final long serialVersionUID = -3386308710226060754L;

    /**
     * The superclass receives each constant's name() text, such as MEMORY_SIZE_MB, so renaming a
     * constant changes the stored property name.
     */
    public enum Property{
        MODEL,
        MEMORY_SIZE_MB,
        STATE,
        NUMBER_OF_PROCESSORS,
        SERIAL_NUMBER,
        CACHE_SIZE_MB,
        VERSION
    }

    private StorageNodePropertyChange() {}

    public StorageNodePropertyChange(final Property name, final Change storageNodeChange)
    {
        super(name.name(), storageNodeChange);
    }
}
