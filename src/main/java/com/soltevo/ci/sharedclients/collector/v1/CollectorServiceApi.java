/*
 * Contract for the collector service: a feature value by id, data source types, and licensed
 * packages for a data source type and vendor model pair.
 */
package com.soltevo.ci.sharedclients.collector.v1;

import com.soltevo.ci.sharedclients.collector.v1.model.ApiDsType;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiFeatureValue;
import com.soltevo.ci.sharedlibs.http.RequestException;

public interface CollectorServiceApi {

    ApiFeatureValue getFeatureValue(String id) throws RequestException;

    ApiDsType[] getDataSourceTypes() throws RequestException;

    String[] getLicensedPackages(long vendorModelDsTypeId, long vendorModelId) throws RequestException;
}
