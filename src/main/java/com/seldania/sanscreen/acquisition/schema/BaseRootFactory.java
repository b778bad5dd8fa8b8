/*
 * Holds a data source name and the set of originator IDs for which roots were created. addRoot
 * rejects a second registration of the same ID.
 */
package com.seldania.sanscreen.acquisition.schema;

import java.util.HashSet;
import java.util.Set;

public abstract class BaseRootFactory {
    
    private final String dataSourceName;
    protected final Set<Long> roots = new HashSet<>();
    
    
    public BaseRootFactory(String dataSourceName) {
        this.dataSourceName = dataSourceName;
    }
    
    
    public final String getDataSourceName() {
        return dataSourceName;
    }
    
    protected void addRoot(long originatorID) throws SchemaException {
        // Set.add returns false for a duplicate; for example registering 7 twice throws on the
        // second call.
        if (!roots.add(originatorID)) {
            throw new SchemaException("Root with originator ID " + originatorID + " already created");
        }
    }
}
