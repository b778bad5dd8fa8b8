/*
 * Forwards identification calls over HTTP instead of calling IdentificationSession directly. Each
 * public method builds an RmiHttpClient aimed at the base URL and tenant kept by RmiHttpFacade,
 * posts its arguments to a path under /compose/rest/ejb/IdentificationSession named after the
 * method, and reads the reply back as the declared Java type. Methods with several arguments first
 * pack them into one package-private wrapper, because the builder takes a single request object.
 * The JWT set through setUserJWT is shared by every call on the instance, so it has to be set
 * before the first request that needs it.
 */
package com.seldania.sanscreen.server.resolve.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.ci.ar.audit.HostResolutionAudit;
import com.soltevo.ci.ar.resolve.FcIdentification;
import com.soltevo.ci.ar.resolve.FcIdentificationInfo;
import com.soltevo.ci.ar.resolve.IpIdentification;
import com.soltevo.ci.ar.resolve.IpIdentificationInfo;
import com.soltevo.ci.ar.validator.ValidationInfo;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.DataObject;
import com.seldania.sanscreen.server.resolve.ResolveException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class IdentificationSessionEjbHttpClient extends RmiHttpFacade {
    /**
     * Common prefix of every endpoint path; each method appends "/" plus its own name, giving for
     * example "/compose/rest/ejb/IdentificationSession/getAllValidationInfos".
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/IdentificationSession";

    /**
     * Token handed to every request through withUserJWT. It stays null until setUserJWT is called,
     * and a later call replaces it for all later requests on this instance.
     */
    private String jwtAuthData = null;

    /**
     * Only stores the server URL and tenant in the superclass, which every method reads back
     * through getServerBaseURL and getTenantId; no request is made here.
     */
    public IdentificationSessionEjbHttpClient(final String serverRemoteUrl, final String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this, so a caller can write new IdentificationSessionEjbHttpClient(url,
     * tenant).setUserJWT(token) and call a method on the result in one expression.
     */
    public IdentificationSessionEjbHttpClient setUserJWT(final String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;

        return this;
    }

    /**
     * Reads all FC identifications; sends no request object and keeps the library's default read
     * timeout.
     */
    public Set<FcIdentification> getFcIdentifications() throws ResolveException {
        // The anonymous TypeReference subclass keeps the full generic type Set<FcIdentification>
        // at runtime, so Jackson can build FcIdentification elements rather than untyped maps;
        // every method repeats this pattern for its own return type.
        return RmiHttpClient.<Set<FcIdentification>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getFcIdentifications")
                .responseType(new TypeReference<Set<FcIdentification>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    /**
     * Filtered variant: the WWN set becomes the request body, and the path ends in
     * getFcIdentifications2 so the server can tell it apart from the no-argument overload that
     * shares the Java name.
     */
    public Set<FcIdentification> getFcIdentifications(final Set<String> wwn) throws ResolveException {
        return RmiHttpClient.<Set<FcIdentification>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getFcIdentifications2")
                .requestObject(wwn)
                .responseType(new TypeReference<Set<FcIdentification>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    /**
     * IP counterpart of getFcIdentifications, reading all IP identifications with no request body.
     */
    public Set<IpIdentification> getIpIdentifications() throws ResolveException {
        return RmiHttpClient.<Set<IpIdentification>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getIpIdentifications")
                .responseType(new TypeReference<Set<IpIdentification>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    /**
     * Sends the address set as the body to getIpIdentifications2; the suffix again separates it
     * from the no-argument overload.
     */
    public Set<IpIdentification> getIpIdentifications(final Set<String> addresses) throws ResolveException {
        return RmiHttpClient.<Set<IpIdentification>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getIpIdentifications2")
                .requestObject(addresses)
                .responseType(new TypeReference<Set<IpIdentification>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    /**
     * Posts the WWN set as the body and reads the reply as a String-keyed map of
     * FcIdentificationInfo; getIpIdentificationInfos below is the same apart from its path and
     * value type.
     */
    public Map<String, FcIdentificationInfo> getFcIdentificationInfos(final Set<String> wwns) throws ResolveException {
        return RmiHttpClient.<Map<String, FcIdentificationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getFcIdentificationInfos")
                .requestObject(wwns)
                .responseType(new TypeReference<Map<String, FcIdentificationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    public Map<String, IpIdentificationInfo> getIpIdentificationInfos(final Set<String> ips) throws ResolveException {
        return RmiHttpClient.<Map<String, IpIdentificationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getIpIdentificationInfos")
                .requestObject(ips)
                .responseType(new TypeReference<Map<String, IpIdentificationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }


    /**
     * Packs the three arguments into a ResolveFcRequestWrapper, posts it to resolveFc and returns
     * the String-keyed ValidationInfo map from the reply; resolveMissingIPs is passed on
     * unchanged.
     */
    public Map<String, ValidationInfo> resolveFc(final Set<FcIdentification> identificationAddUpdates, final Set<String> wwnsToRemove, final boolean resolveMissingIPs) throws ResolveException {
        final ResolveFcRequestWrapper reqObj = new ResolveFcRequestWrapper(identificationAddUpdates, wwnsToRemove, resolveMissingIPs);

        // Long-running calls build the client inside try-with-resources, so it is closed when
        // execute returns or throws. They also replace the default read timeout with
        // IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS, which is 600 seconds, or
        // ten minutes of waiting for a reply.
        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/resolveFc")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            // Returning from inside the try block still runs close before the map reaches the
            // caller.
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Same flow as resolveFc, using IP identifications, addresses to remove and the resolveIp
     * path.
     */
    public Map<String, ValidationInfo> resolveIp(final Set<IpIdentification> identificationAddUpdates, final Set<String> addressesToRemove, final boolean resolveMissingIPs) throws ResolveException {
        final ResolveIpRequestWrapper reqObj = new ResolveIpRequestWrapper(identificationAddUpdates, addressesToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/resolveIp")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }


    /**
     * Same shape as resolveFc, but posts a ValidateFcRequestWrapper to validateFc; the wrapper has
     * the same fields, so only the path and the wrapper class differ.
     */
    public Map<String, ValidationInfo> validateFc(final Set<FcIdentification> identificationAddUpdates, final Set<String> wwnsToRemove, final boolean resolveMissingIPs) throws ResolveException {
        final ValidateFcRequestWrapper reqObj = new ValidateFcRequestWrapper(identificationAddUpdates, wwnsToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/validateFc")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * IP version of validateFc, posting a ValidateIpRequestWrapper to validateIp with the same
     * 600-second timeout.
     */
    public Map<String, ValidationInfo> validateIp(final Set<IpIdentification> identificationAddUpdates, final Set<String> addressesToRemove, final boolean resolveMissingIPs) throws ResolveException {
        final ValidateIpRequestWrapper reqObj = new ValidateIpRequestWrapper(identificationAddUpdates, addressesToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/validateIp")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Sends no request object, only tenant, path and JWT, yet still uses the extended timeout and
     * try-with-resources like the other long-running calls.
     */
    public Map<String, ValidationInfo> commitManualIdentifications() throws ResolveException {
        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/commitManualIdentifications")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }


    /**
     * The reply is read as a map keyed by Long, because the TypeReference names Map<Long,
     * ValidationInfo>; Jackson turns the JSON object's keys into Long values.
     */
    public Map<Long, ValidationInfo> unresolveByDataObjects(final Class<? extends DataObject> dataObjectType, final Set<Long> ids, final boolean commit) throws ResolveException {
        // The Class object for the data object type travels in the wrapper together with the ids
        // and the commit flag, which this method passes on without reading.
        final UnresolveByDataObjectsRequestWrapper reqObj = new UnresolveByDataObjectsRequestWrapper(dataObjectType, ids, commit);

        try (RmiHttpClient<Map<Long, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<Long, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/unresolveByDataObjects")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Plain read with no body and the default timeout, returning the same String-keyed
     * ValidationInfo map type as the long-running calls.
     */
    public Map<String, ValidationInfo> getAllValidationInfos() throws ResolveException {
        return RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllValidationInfos")
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    /**
     * Follows validateFc except for the wrapper type and the stageManualFCIdentifications path.
     */
    public Map<String, ValidationInfo> stageManualFCIdentifications(final Set<FcIdentification> identificationAddUpdates, final Set<String> wwnsToRemove, final boolean resolveMissingIPs) throws ResolveException {
        final StageManualFCIdentificationsRequestWrapper reqObj = new StageManualFCIdentificationsRequestWrapper(identificationAddUpdates, wwnsToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/stageManualFCIdentifications")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * IP version of stageManualFCIdentifications, posting a
     * StageManualIPIdentificationsRequestWrapper.
     */
    public Map<String, ValidationInfo> stageManualIPIdentifications(final Set<IpIdentification> identificationAddUpdates, final Set<String> addressesToRemove, final boolean resolveMissingIPs) throws ResolveException {
        final StageManualIPIdentificationsRequestWrapper reqObj = new StageManualIPIdentificationsRequestWrapper(identificationAddUpdates, addressesToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/stageManualIPIdentifications")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData)
                .build();
        ) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Unlike the other methods, this one sends its argument through params as a single "key" entry
     * rather than as a request object, and it reads the reply as a List of HostResolutionAudit.
     */
    public List<HostResolutionAudit> getAuditById(String key) throws ResolveException {
        // Double-brace initialization: an anonymous HashMap subclass whose instance initializer
        // puts the one entry. A null key argument is stored as a null value, since HashMap accepts
        // null values.
        HashMap<String, String> temp = new HashMap<String, String>() {{
            put("key", key);
        }};
        return RmiHttpClient.<List<HostResolutionAudit>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAuditById")
                .params(temp)
                .responseType(new TypeReference<List<HostResolutionAudit>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }

    /**
     * Posts the audit list as the body and reads back a map keyed by Integer, using the default
     * timeout.
     */
    public Map<Integer, String> getParamsForAudits(final List<HostResolutionAudit> audits) throws ResolveException {
        return RmiHttpClient.<Map<Integer, String>>builder()
                .serverBaseURL(getServerBaseURL())
                .tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getParamsForAudits")
                .requestObject(audits)
                .responseType(new TypeReference<Map<Integer, String>>() {
                })
                .withUserJWT(jwtAuthData)
                .build()
                .execute(ResolveException.class);
    }
}
