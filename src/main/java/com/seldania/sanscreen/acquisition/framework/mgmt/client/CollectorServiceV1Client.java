/*
 * Reads collector data: a feature's value, the list of data source types, and the licensed
 * packages for a data source type and vendor model. Each method builds a GET request for the
 * shared communication manager, attaching a handler that parses the JSON body into the return
 * type, and then logs the elapsed milliseconds. No success predicate or error handler is set on
 * these requests, so the handling of non-success replies rests on the builder and manager
 * defaults.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.client;

import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.collector.v1.CollectorServiceApi;
import com.soltevo.ci.sharedclients.collector.v1.Paths;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiDsType;
import com.soltevo.ci.sharedclients.collector.v1.model.ApiFeatureValue;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.CommunicationManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestEntity;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestUtils;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class CollectorServiceV1Client
        implements CollectorServiceApi {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Construction fails with a NullPointerException if the service manager has no communication
     * manager.
     */
    private final CommunicationManager communicationManager = Preconditions.checkNotNull(ServiceManager.getInstance().getCommunicationManager());

    @Override
    public ApiFeatureValue getFeatureValue(String featureId) throws RequestException {
        // A null or empty feature ID is rejected with IllegalArgumentException before any request
        // is built, since the request path is derived from it.
        Preconditions.checkArgument(StringUtils.isNotEmpty(featureId), "Undefined feature ID");

        final long t0 = System.nanoTime();
        final ApiFeatureValue value = communicationManager.executeHttpRequest(RequestEntity.builder(ApiFeatureValue.class)
                .method(RequestEntity.Method.GET)
                .path(Paths.ofFeature(featureId))
                .successResponseHandler((request, response) -> RequestUtils.parseJsonBody(request, response, ApiFeatureValue.class))
                .build());
        final long durationNs = System.nanoTime() - t0;

        logger.info("{} - Retrieved value of feature {} in {} ms",
                ClientUtils.getLogPrefix(), featureId, TimeUnit.NANOSECONDS.toMillis(durationNs));
        return value;
    }

    @Override
    public ApiDsType[] getDataSourceTypes() throws RequestException {
        final long t0 = System.nanoTime();
        final ApiDsType[] dsTypes = communicationManager.executeHttpRequest(RequestEntity.builder(ApiDsType[].class)
                .method(RequestEntity.Method.GET)
                .path("/rest/v1/collector/datasourceTypes")
                .successResponseHandler((request, response) -> RequestUtils.parseJsonBody(request, response, ApiDsType[].class))
                .build());
        final long durationNs = System.nanoTime() - t0;

        // Logged at debug rather than info level. The count is the parsed array's length, so five
        // types log as "5 data source type(s)".
        logger.debug("{} - Retrieved {} data source type(s) in {} ms",
                ClientUtils.getLogPrefix(), dsTypes.length, TimeUnit.NANOSECONDS.toMillis(durationNs));
        return dsTypes;
    }

    @Override
    public String[] getLicensedPackages(long dsTypeId, long vendorModelId) throws RequestException {
        final long t0 = System.nanoTime();
        // The path is built from both IDs, and the reply is parsed as a JSON array of strings.
        final String[] licensedPackages = communicationManager.executeHttpRequest(RequestEntity.builder(String[].class)
                .method(RequestEntity.Method.GET)
                .path(Paths.ofLicensedPackages(dsTypeId, vendorModelId))
                .successResponseHandler((request, response) -> (RequestUtils.parseJsonBody(request, response, String[].class)))
                .build());
        final long durationNs = System.nanoTime() - t0;

        logger.debug("{} - Retrieved {} licensed package(s) for data source type {} in {} ms",
                ClientUtils.getLogPrefix(), licensedPackages.length, dsTypeId, TimeUnit.NANOSECONDS.toMillis(durationNs));
        return licensedPackages;
    }
}
