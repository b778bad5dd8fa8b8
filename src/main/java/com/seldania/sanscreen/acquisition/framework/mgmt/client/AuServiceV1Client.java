/*
 * Wraps two AU calls, login and certificate signing, as request descriptions handed to the shared
 * communication manager, which runs them and passes the response to one of the private handlers
 * below. The success handlers turn a response into a return value: the JWT from a header, or the
 * signed certificates from the JSON body. The error handlers always throw a RequestException. Each
 * public call times itself and logs the elapsed milliseconds with the component log prefix.
 */
package com.seldania.sanscreen.acquisition.framework.mgmt.client;

import com.google.common.base.Preconditions;
import com.soltevo.ci.sharedclients.au.v1.AuServiceApi;
import com.soltevo.ci.sharedclients.au.v1.Paths;
import com.soltevo.ci.sharedclients.au.v1.model.ApiCert;
import com.soltevo.ci.sharedlibs.http.RequestError;
import com.soltevo.ci.sharedlibs.http.RequestException;
import com.seldania.sanscreen.acquisition.framework.mgmt.CommunicationManager;
import com.seldania.sanscreen.acquisition.framework.mgmt.InstallStateLogger;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestEntity;
import com.seldania.sanscreen.acquisition.framework.mgmt.RequestUtils;
import com.seldania.sanscreen.acquisition.framework.mgmt.ServiceManager;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.SystemUtils;
import org.apache.http.Header;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class AuServiceV1Client implements AuServiceApi {

    private static final Logger logger = LogManager.getLogger();

    /**
     * Resolved when the client is constructed, so if the service manager has no communication
     * manager yet, construction fails here with a NullPointerException rather than on the first
     * request.
     */
    private final CommunicationManager communicationManager = Preconditions.checkNotNull(ServiceManager.getInstance().getCommunicationManager());

    /**
     * Fetches the JWT token that authenticates further requests to AU.
     *
     * @param tenantId The ID of the AU tenant
     * @return A JWT token
     * @throws RequestException In case of failure
     */
    @Override
    public String auLogin(String tenantId) throws RequestException {
        // nanoTime measures elapsed time independent of wall-clock changes; a difference of
        // 1,500,000 ns logs as 1 ms because toMillis truncates.
        final long t0 = System.nanoTime();
        // A 200 status passes the success predicate, and the token is then read from the headers
        // by handleAuLoginResponse; the error handler registered here, handleAuLoginError, always
        // throws.
        final String jwt = communicationManager.executeHttpRequest(RequestEntity.builder(String.class)
                .method(RequestEntity.Method.GET)
                .path(Paths.getAuLoginPath(tenantId))
                .successPredicate(RequestUtils::isStatusCode200)
                .successResponseHandler(this::handleAuLoginResponse)
                .errorResponseHandler(this::handleAuLoginError)
                .auLogin()
                .build());
        final long durationNs = System.nanoTime() - t0;

        logger.info("{} - Performed AU login in {} ms", ClientUtils.getLogPrefix(), TimeUnit.NANOSECONDS.toMillis(durationNs));
        return jwt;
    }

    @Override
    public ApiCert[] signCertificate(ApiCert acqCsr) throws RequestException {
        final long t0 = System.nanoTime();
        // Posts the signing request as JSON with one-time-token authentication; a 200 reply is
        // parsed as an array of certificates, and handleAuCertError is registered for the error
        // path.
        final ApiCert[] certs = communicationManager.executeHttpRequest(RequestEntity.builder(ApiCert[].class)
                .method(RequestEntity.Method.POST)
                .path("/rest/v1/au/cert/")
                .auth(RequestEntity.Auth.ONE_TIME_TOKEN)
                .jsonBody(RequestUtils.toJson(acqCsr))
                .successPredicate(RequestUtils::isStatusCode200)
                .successResponseHandler(this::handleAuCertResponse)
                .errorResponseHandler(this::handleAuCertError)
                .build());
        final long durationNs = System.nanoTime() - t0;

        logger.info("{} - Signed AU certificate in {} ms", ClientUtils.getLogPrefix(), TimeUnit.NANOSECONDS.toMillis(durationNs));
        return certs;
    }

    /**
     * Even after a 200, login fails when the Authorization header is absent or its value is empty;
     * isEmpty covers both null and "", so callers never get a null or empty token back.
     */
    private String handleAuLoginResponse(HttpRequestBase request, CloseableHttpResponse response) throws RequestException {
        final Header header = response.getFirstHeader("Authorization");
        final String jwt = header == null ? null : header.getValue();
        if (StringUtils.isEmpty(jwt)) {
            final RequestError requestError = RequestUtils.createRequestError(request, response);
            throw RequestException.builder()
                    .requestError(requestError)
                    .message("AU login failed: no JWT in Authorization header")
                    .build();
        }
        return jwt;
    }

    /**
     * Always throws, putting the status description in the message so the log shows what AU
     * returned.
     */
    private void handleAuLoginError(HttpRequestBase request, CloseableHttpResponse response) throws RequestException {
        throw RequestException.builder()
                .requestError(RequestUtils.createRequestError(request, response))
                .message("AU login failed with status " + RequestUtils.getStatusDescription(response))
                .build();
    }

    private ApiCert[] handleAuCertResponse(HttpRequestBase request, CloseableHttpResponse response) throws RequestException {
        return RequestUtils.parseJsonBody(request, response, ApiCert[].class);
    }

    private void handleAuCertError(HttpRequestBase request, CloseableHttpResponse response) throws RequestException {
        final RequestError requestError = RequestUtils.createRequestError(request, response);

        // The server's error text is matched exactly and case-sensitively against two known
        // messages; any other text, including null, skips the install state logging. The OS check
        // picks the variant, e.g. an already used one-time token on Linux records KEY_USED_LINUX.
        final String errorMessage = requestError.getErrorMessage();
        if ("One time token is not valid.".equals(errorMessage)) {
            if (SystemUtils.IS_OS_WINDOWS) {
                InstallStateLogger.logErrorState(InstallStateLogger.InstallErrorState.KEY_USED_WINDOWS);
            } else {
                InstallStateLogger.logErrorState(InstallStateLogger.InstallErrorState.KEY_USED_LINUX);
            }
        } else if ("UserDetails not authenticated.".equals(errorMessage)) {
            if (SystemUtils.IS_OS_WINDOWS) {
                InstallStateLogger.logErrorState(InstallStateLogger.InstallErrorState.KEY_INVALID_WINDOWS);
            } else {
                InstallStateLogger.logErrorState(InstallStateLogger.InstallErrorState.KEY_INVALID_LINUX);
            }
        }

        // Reached on every path, including after an install state is logged, so the caller always
        // gets the failure with the request URI and server message.
        throw RequestException.builder()
                .requestError(requestError)
                .message("Sign AU certificate request " + request.getURI() + " failed: " + errorMessage)
                .build();
    }
}
