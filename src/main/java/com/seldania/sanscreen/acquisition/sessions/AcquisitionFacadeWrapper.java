/*
 * Holds request bodies for client-session endpoints. TestDataSource bundles a data-source
 * configuration and a timeout into the single object that testDataSource sends.
 */
package com.seldania.sanscreen.acquisition.sessions;

import com.seldania.sanscreen.server.dataobject.acquisition.DataSourceConfiguration;

public class AcquisitionFacadeWrapper {

    /**
     * REST request for AcquisitionFacadeForClientSession.testDataSource endpoint.
     * Used in deserialization to provide parameters
     */
    public static class TestDataSource {
        DataSourceConfiguration dataSource;
        long timeout;

        /**
         * The no-argument constructor lets a deserializer create the object before setting its two
         * fields.
         */
        public TestDataSource() {}

        public TestDataSource(DataSourceConfiguration dataSource, long timeout) {
            this.dataSource = dataSource;
            this.timeout = timeout;
        }
    }
}
