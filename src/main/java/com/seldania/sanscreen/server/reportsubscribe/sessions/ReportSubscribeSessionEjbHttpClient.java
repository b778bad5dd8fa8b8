/*
 * Calls report-subscription operations on a remote server over HTTP. Each public method builds a
 * new RmiHttpClient from the inherited server base URL and tenant id, a path under one fixed
 * prefix, optional parameters or a body, and the stored JWT. It then executes the client with
 * ReportSubscribeException as the declared failure type. The only shared state is the JWT, so
 * setUserJWT must be called before the operations for a token to be passed; until then null is
 * passed.
 */
package com.seldania.sanscreen.server.reportsubscribe.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.reportsubscribe.ReportSubscribeException;
import com.seldania.sanscreen.server.reportsubscribe.UserReportSubscribe;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ReportSubscribeSessionEjbHttpClient extends RmiHttpFacade {
    /**
     * Every endpoint path is this prefix, a slash and the operation name; for example getAll calls
     * /compose/rest/ejb/ReportSubscribeSession/getAll.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ReportSubscribeSession";

    private String jwtAuthData = null;

    public ReportSubscribeSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the call can be chained onto the constructor. The field is read again on
     * every later request, so replacing it affects only calls made afterwards.
     */
    public ReportSubscribeSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    public void testEmail(String address) throws ReportSubscribeException {
        // The address goes as a request parameter rather than a body. The double-brace initializer
        // creates an anonymous HashMap subclass that fills itself when constructed.
        Map<String, String> params = new HashMap<String, String>() {{
            put("address", address);
        }};

        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/testEmail").params(params)
                .withUserJWT(jwtAuthData).build()
                .execute(ReportSubscribeException.class);
    }

    public List<UserReportSubscribe> getAll() throws ReportSubscribeException {
        // The anonymous TypeReference keeps the full generic type List<UserReportSubscribe> at
        // runtime, which a plain List.class could not, so the elements come back as
        // UserReportSubscribe.
        return RmiHttpClient.<List<UserReportSubscribe>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAll")
                .responseType(new TypeReference<List<UserReportSubscribe>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ReportSubscribeException.class);
    }

    public void subscribe(UserReportSubscribe userReportSubscribe) throws ReportSubscribeException {
        // The subscription object is sent as the request body, not as parameters, and nothing is
        // returned.
        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/subscribe").requestObject(userReportSubscribe)
                .withUserJWT(jwtAuthData).build()
                .execute(ReportSubscribeException.class);
    }

    public void unsubscribe(Long reportSubscribeId) throws ReportSubscribeException {
        Map<String, String> params = new HashMap<String, String>() {{
            // String.valueOf turns the Long into text, so 42 becomes "42". A null id becomes the
            // string "null" rather than throwing.
            put("reportSubscribeId", String.valueOf(reportSubscribeId));
        }};

        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/unsubscribe").params(params)
                .withUserJWT(jwtAuthData).build()
                .execute(ReportSubscribeException.class);
    }

    public List<UserReportSubscribe> getByUser(Long userId) throws ReportSubscribeException {
        Map<String, String> params = new HashMap<String, String>() {{
            put("userId", String.valueOf(userId));
        }};

        return RmiHttpClient.<List<UserReportSubscribe>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getByUser").params(params)
                .responseType(new TypeReference<List<UserReportSubscribe>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ReportSubscribeException.class);
    }
}
