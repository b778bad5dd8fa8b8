/*
 * Builds collector service REST paths by appending segments to BASE_COLLECTOR_SERVICE_PATH;
 * arguments are inserted without encoding.
 */
package com.soltevo.ci.sharedclients.collector.v1;

public class Paths {
    public static final String BASE_COLLECTOR_SERVICE_PATH = "/rest/v1/collector";
    public static final String DATA_SOURCE_TYPES_PATH = BASE_COLLECTOR_SERVICE_PATH + "/datasourceTypes";

    public static String ofFeature(String feature) {
        // ofFeature("x") yields "/rest/v1/collector/service/features/x".
        return String.format("%s/service/features/%s", BASE_COLLECTOR_SERVICE_PATH, feature);
    }

    public static String ofLicensedPackages(long vendorModelDsTypeId, long vendorModelId) {
        // %d prints the ids in decimal, so (3, 7) gives
        // "/rest/v1/collector/datasources/licensedPackages/dsType/3/vendorModel/7".
        return String.format("%s/datasources/licensedPackages/dsType/%d/vendorModel/%d",
                BASE_COLLECTOR_SERVICE_PATH, vendorModelDsTypeId, vendorModelId);
    }
}
