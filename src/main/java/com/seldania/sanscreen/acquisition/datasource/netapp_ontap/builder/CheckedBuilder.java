/*
 * A two-argument callback, like BiConsumer, whose accept may throw DataSourceErrorException; both
 * type parameters are free type variables.
 */
package com.seldania.sanscreen.acquisition.datasource.netapp_ontap.builder;

import com.seldania.sanscreen.acquisition.framework.datasource.DataSourceErrorException;

@FunctionalInterface
public interface CheckedBuilder<ZapiClusterRoot, ZapiClient> {
	void accept(ZapiClusterRoot clusterRoot, ZapiClient client) throws DataSourceErrorException;
}
