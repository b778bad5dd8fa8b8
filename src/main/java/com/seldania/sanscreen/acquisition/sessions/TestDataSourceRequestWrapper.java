/*
 * Package-private holder that pairs a data source configuration with a timeout; the default
 * constructor leaves the configuration null and the timeout zero.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration;

class TestDataSourceRequestWrapper {
    DataSourceConfiguration dataSource;
    long timeout;

    public TestDataSourceRequestWrapper() {
    }

    public TestDataSourceRequestWrapper(DataSourceConfiguration dataSource, long timeout) {
        this.dataSource = dataSource;
        this.timeout = timeout;
    }
}
