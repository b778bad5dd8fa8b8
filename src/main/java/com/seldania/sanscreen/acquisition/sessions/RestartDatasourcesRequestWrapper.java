/*
 * Package-private holder that pairs an acquisition unit id with a set of data source ids; the
 * default constructor leaves both null.
 */
package com.seldania.sanscreen.acquisition.sessions;

import java.util.Set;

class RestartDatasourcesRequestWrapper {
    Long auId;
    Set<Long> datasources;

    public RestartDatasourcesRequestWrapper() {
    }

    public RestartDatasourcesRequestWrapper(Long auId, Set<Long> datasources) {
        this.auId = auId;
        this.datasources = datasources;
    }

}
