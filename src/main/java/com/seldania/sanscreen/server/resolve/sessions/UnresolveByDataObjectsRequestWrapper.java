/*
 * Carries the unresolveByDataObjects arguments (a DataObject subclass, a set of Long ids and the
 * commit flag) as the single request object that the HTTP client posts.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.seldania.sanscreen.server.interfaces.data.DataObject;

import java.util.Set;

class UnresolveByDataObjectsRequestWrapper {
    Class<? extends DataObject> dataObjectType;
    Set<Long> ids;
    boolean commit;

    public UnresolveByDataObjectsRequestWrapper() {
    }

    UnresolveByDataObjectsRequestWrapper(final Class<? extends DataObject> dataObjectType, final Set<Long> ids, final boolean commit) {
        this.dataObjectType = dataObjectType;
        this.ids = ids;
        this.commit = commit;
    }
}
