/*
 * Exposes host identification operations of a remote session as HTTP calls, covering FC and IP
 * lookups, resolve, validate, staging, commit, unresolve and audit queries. Each method builds an
 * RmiHttpClient from the inherited server URL and tenant, a path under one prefix, an optional
 * body or parameters, a Jackson TypeReference for the reply and the stored JWT. It then executes
 * the client with ResolveException as the failure type. Methods with several arguments first pack
 * them into one of the nested wrapper classes, because the builder takes a single request object.
 * The resolve, validate, stage, commit and unresolve calls also replace the read timeout and close
 * their client through try-with-resources.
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
     * Each endpoint is this prefix plus the operation name; for example resolveFc calls
     * /compose/rest/ejb/IdentificationSession/resolveFc.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/IdentificationSession";

    /**
     * Null until setUserJWT is called. It is read on every request, so one value serves all later
     * calls on this instance.
     */
    private String jwtAuthData = null;

    public IdentificationSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the call can be chained onto the constructor. Setting it again changes only
     * the requests built afterwards.
     */
    public IdentificationSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * Sends no body and no parameters. The anonymous TypeReference keeps the generic
     * Set<FcIdentification> type, so the reply elements are bound as FcIdentification.
     */
    public Set<FcIdentification> getFcIdentifications() throws ResolveException {
        return RmiHttpClient.<Set<FcIdentification>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getFcIdentifications")
                .responseType(new TypeReference<Set<FcIdentification>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * Overloads the no-argument lookup. The WWN set travels as the request body, and the path ends
     * in 2, so the two overloads reach distinct endpoints even though they share a Java name.
     */
    public Set<FcIdentification> getFcIdentifications(Set<String> wwn) throws ResolveException {
        return RmiHttpClient.<Set<FcIdentification>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getFcIdentifications2")
                .requestObject(wwn)
                .responseType(new TypeReference<Set<FcIdentification>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * The no-argument form of the IP lookup has no body, and its reply is bound as a Set of
     * IpIdentification.
     */
    public Set<IpIdentification> getIpIdentifications() throws ResolveException {
        return RmiHttpClient.<Set<IpIdentification>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getIpIdentifications")
                .responseType(new TypeReference<Set<IpIdentification>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * Same pattern as the FC overload: the address set is the body and the path ends in 2 to
     * separate it from the no-argument call.
     */
    public Set<IpIdentification> getIpIdentifications(Set<String> addresses) throws ResolveException {
        return RmiHttpClient.<Set<IpIdentification>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getIpIdentifications2")
                .requestObject(addresses)
                .responseType(new TypeReference<Set<IpIdentification>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * The WWN set is sent as the body. The reply is bound as a map with String keys and
     * FcIdentificationInfo values.
     */
    public Map<String, FcIdentificationInfo> getFcIdentificationInfos(Set<String> wwns) throws ResolveException {
        return RmiHttpClient.<Map<String, FcIdentificationInfo>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getFcIdentificationInfos")
                .requestObject(wwns)
                .responseType(new TypeReference<Map<String, FcIdentificationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * Mirrors getFcIdentificationInfos for the IP side: the string set is the body and the reply
     * map has String keys.
     */
    public Map<String, IpIdentificationInfo> getIpIdentificationInfos(Set<String> ips) throws ResolveException {
        return RmiHttpClient.<Map<String, IpIdentificationInfo>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getIpIdentificationInfos")
                .requestObject(ips)
                .responseType(new TypeReference<Map<String, IpIdentificationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * The three arguments are packed into one wrapper because the builder accepts a single request
     * object. The wrapper holds the caller's sets as given, without copying them.
     */
    public Map<String, ValidationInfo> resolveFc(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) throws ResolveException {
        ResolveFcRequestWrapper reqObj = new ResolveFcRequestWrapper(identificationAddUpdates, wwnsToRemove, resolveMissingIPs);

        // Unlike the plain lookups, this client has its read timeout replaced by
        // IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS. It is opened in
        // try-with-resources, so it is closed whether execute returns or throws.
        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/resolveFc")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            // The result of execute is returned first, and only then does the resource block close
            // the client.
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Follows the same flow as resolveFc, but with IP identifications and addresses to remove,
     * packed into ResolveIpRequestWrapper and sent to /resolveIp.
     */
    public Map<String, ValidationInfo> resolveIp(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) throws ResolveException {
        ResolveIpRequestWrapper reqObj = new ResolveIpRequestWrapper(identificationAddUpdates, addressesToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/resolveIp")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Takes the same arguments, wrapper shape and extended timeout as resolveFc. Only the wrapper
     * class and the /validateFc path differ.
     */
    public Map<String, ValidationInfo> validateFc(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) throws ResolveException {
        ValidateFcRequestWrapper reqObj = new ValidateFcRequestWrapper(identificationAddUpdates, wwnsToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/validateFc")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * The IP counterpart of validateFc: it uses ValidateIpRequestWrapper and the /validateIp path,
     * with the same timeout and closing.
     */
    public Map<String, ValidationInfo> validateIp(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) throws ResolveException {
        ValidateIpRequestWrapper reqObj = new ValidateIpRequestWrapper(identificationAddUpdates, addressesToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/validateIp")
                .requestObject(reqObj)
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * Sends no body and no parameters, yet still uses the extended read timeout and a client
     * closed by try-with-resources, like the resolve and validate calls.
     */
    public Map<String, ValidationInfo> commitManualIdentifications() throws ResolveException {
        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/commitManualIdentifications")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * The Class argument, the ids and the commit flag travel together in one wrapper. Unlike the
     * other resolve calls, the reply map is keyed by Long, the same type as the ids passed in. The
     * TypeReference makes the JSON object keys come back as Long values.
     */
    public Map<Long, ValidationInfo> unresolveByDataObjects(Class<? extends DataObject> dataObjectType, Set<Long> ids, boolean commit) throws ResolveException {
        UnresolveByDataObjectsRequestWrapper reqObj = new UnresolveByDataObjectsRequestWrapper(dataObjectType, ids, commit);

        try (RmiHttpClient<Map<Long, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<Long, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/unresolveByDataObjects")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<Long, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * A plain lookup: no body, the default timeout, and the client is built and executed inline
     * without try-with-resources.
     */
    public Map<String, ValidationInfo> getAllValidationInfos() throws ResolveException {
        return RmiHttpClient.<Map<String, ValidationInfo>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAllValidationInfos")
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * Uses the same argument shape as resolveFc and validateFc. The arguments are packed into
     * their own wrapper class and posted to /stageManualFCIdentifications with the extended read
     * timeout.
     */
    public Map<String, ValidationInfo> stageManualFCIdentifications(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) throws ResolveException {
        StageManualFCIdentificationsRequestWrapper reqObj = new StageManualFCIdentificationsRequestWrapper(identificationAddUpdates, wwnsToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/stageManualFCIdentifications")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    /**
     * The IP counterpart of stageManualFCIdentifications, sending
     * StageManualIPIdentificationsRequestWrapper to /stageManualIPIdentifications with the same
     * timeout.
     */
    public Map<String, ValidationInfo> stageManualIPIdentifications(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) throws ResolveException {
        StageManualIPIdentificationsRequestWrapper reqObj = new StageManualIPIdentificationsRequestWrapper(identificationAddUpdates, addressesToRemove, resolveMissingIPs);

        try (RmiHttpClient<Map<String, ValidationInfo>> rmiHttpClient = RmiHttpClient.<Map<String, ValidationInfo>>builder()
                .serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/stageManualIPIdentifications")
                .overrideReadTimeoutAndDoNotCreateShutdownHook(IdentificationSession.MODE_B_IDENTIFICATION_TIMEOUT_SECONDS)
                .requestObject(reqObj)
                .responseType(new TypeReference<Map<String, ValidationInfo>>() {
                })
                .withUserJWT(jwtAuthData).build()) {
            return rmiHttpClient.execute(ResolveException.class);
        }
    }

    public List<HostResolutionAudit> getAuditById(String key) throws ResolveException {
        // The key is sent as a request parameter. HashMap accepts a null value, so a null key
        // argument puts null into the map instead of failing here.
        Map<String, String> params = new HashMap<String, String>() {{
            put("key", key);
        }};

        return RmiHttpClient.<List<HostResolutionAudit>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getAuditById").params(params)
                .responseType(new TypeReference<List<HostResolutionAudit>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }

    /**
     * The audit list itself is the request body. The reply map is declared with Integer keys, so
     * the TypeReference turns the JSON object keys into Integer.
     */
    public Map<Integer, String> getParamsForAudits(List<HostResolutionAudit> audits) throws ResolveException {
        return RmiHttpClient.<Map<Integer, String>>builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getParamsForAudits")
                .requestObject(audits)
                .responseType(new TypeReference<Map<Integer, String>>() {
                })
                .withUserJWT(jwtAuthData).build()
                .execute(ResolveException.class);
    }



    /**
     * Request body for resolveFc, holding the FC identifications to add or update, the WWNs to
     * remove and the resolveMissingIPs flag. The no-argument constructor lets a binder create an
     * empty instance. Under Jackson's default bean naming, the getters yield the properties
     * identificationAddUpdates, wwnsToRemove and resolveMissingIPs.
     */
    public static class ResolveFcRequestWrapper {
        private Set<FcIdentification> identificationAddUpdates;
        private Set<String> wwnsToRemove;
        private boolean resolveMissingIPs;

        public ResolveFcRequestWrapper() {
        }

        /**
         * Stores the given references without copying, so later changes to the caller's sets are
         * visible through the wrapper.
         */
        public ResolveFcRequestWrapper(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) {
            this.identificationAddUpdates = identificationAddUpdates;
            this.wwnsToRemove = wwnsToRemove;
            this.resolveMissingIPs = resolveMissingIPs;
        }

        public Set<FcIdentification> getIdentificationAddUpdates() {
            return identificationAddUpdates;
        }

        public Set<String> getWwnsToRemove() {
            return wwnsToRemove;
        }

        /**
         * An is-prefixed boolean getter, so default bean naming strips the prefix and gives
         * resolveMissingIPs.
         */
        public boolean isResolveMissingIPs() {
            return resolveMissingIPs;
        }
    }

    /**
     * Request body for resolveIp. It has the same shape as the FC wrapper, except that the
     * elements are IpIdentification and the removal set is named addressesToRemove, which changes
     * that property name.
     */
    public static class ResolveIpRequestWrapper {
        private Set<IpIdentification> identificationAddUpdates;
        private Set<String> addressesToRemove;
        private boolean resolveMissingIPs;

        public ResolveIpRequestWrapper() {
        }

        public ResolveIpRequestWrapper(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) {
            this.identificationAddUpdates = identificationAddUpdates;
            this.addressesToRemove = addressesToRemove;
            this.resolveMissingIPs = resolveMissingIPs;
        }

        public Set<IpIdentification> getIdentificationAddUpdates() {
            return identificationAddUpdates;
        }

        public Set<String> getAddressesToRemove() {
            return addressesToRemove;
        }

        public boolean isResolveMissingIPs() {
            return resolveMissingIPs;
        }
    }

    /**
     * Request body for validateFc. It matches ResolveFcRequestWrapper field for field but is a
     * separate type.
     */
    public static class ValidateFcRequestWrapper {
        private Set<FcIdentification> identificationAddUpdates;
        private Set<String> wwnsToRemove;
        private boolean resolveMissingIPs;

        public ValidateFcRequestWrapper() {
        }

        public ValidateFcRequestWrapper(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) {
            this.identificationAddUpdates = identificationAddUpdates;
            this.wwnsToRemove = wwnsToRemove;
            this.resolveMissingIPs = resolveMissingIPs;
        }

        public Set<FcIdentification> getIdentificationAddUpdates() {
            return identificationAddUpdates;
        }

        public Set<String> getWwnsToRemove() {
            return wwnsToRemove;
        }

        public boolean isResolveMissingIPs() {
            return resolveMissingIPs;
        }
    }

    /**
     * Request body for validateIp. It matches ResolveIpRequestWrapper field for field but is a
     * separate type.
     */
    public static class ValidateIpRequestWrapper {
        private Set<IpIdentification> identificationAddUpdates;
        private Set<String> addressesToRemove;
        private boolean resolveMissingIPs;

        public ValidateIpRequestWrapper() {
        }

        public ValidateIpRequestWrapper(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) {
            this.identificationAddUpdates = identificationAddUpdates;
            this.addressesToRemove = addressesToRemove;
            this.resolveMissingIPs = resolveMissingIPs;
        }

        public Set<IpIdentification> getIdentificationAddUpdates() {
            return identificationAddUpdates;
        }

        public Set<String> getAddressesToRemove() {
            return addressesToRemove;
        }

        public boolean isResolveMissingIPs() {
            return resolveMissingIPs;
        }
    }

    /**
     * Request body for unresolveByDataObjects. It holds the DataObject subtype whose objects the
     * Long ids name, plus the commit flag passed through from the caller.
     */
    public static class UnresolveByDataObjectsRequestWrapper {
        private Class<? extends DataObject> dataObjectType;
        private Set<Long> ids;
        private boolean commit;

        public UnresolveByDataObjectsRequestWrapper() {
        }

        public UnresolveByDataObjectsRequestWrapper(Class<? extends DataObject> dataObjectType, Set<Long> ids, boolean commit) {
            this.dataObjectType = dataObjectType;
            this.ids = ids;
            this.commit = commit;
        }

        public Class<? extends DataObject> getDataObjectType() {
            return dataObjectType;
        }

        public Set<Long> getIds() {
            return ids;
        }

        public boolean isCommit() {
            return commit;
        }
    }


    /**
     * Request body for stageManualFCIdentifications. It has the same three FC fields and getter
     * names as the resolve and validate FC wrappers.
     */
    public static class StageManualFCIdentificationsRequestWrapper {
        private Set<FcIdentification> identificationAddUpdates;
        private Set<String> wwnsToRemove;
        private boolean resolveMissingIPs;

        public StageManualFCIdentificationsRequestWrapper() {
        }

        public StageManualFCIdentificationsRequestWrapper(Set<FcIdentification> identificationAddUpdates, Set<String> wwnsToRemove, boolean resolveMissingIPs) {
            this.identificationAddUpdates = identificationAddUpdates;
            this.wwnsToRemove = wwnsToRemove;
            this.resolveMissingIPs = resolveMissingIPs;
        }

        public Set<FcIdentification> getIdentificationAddUpdates() {
            return identificationAddUpdates;
        }

        public Set<String> getWwnsToRemove() {
            return wwnsToRemove;
        }

        public boolean isResolveMissingIPs() {
            return resolveMissingIPs;
        }
    }

    /**
     * Request body for stageManualIPIdentifications. It has the same three IP fields and getter
     * names as the resolve and validate IP wrappers.
     */
    public static class StageManualIPIdentificationsRequestWrapper {
        private Set<IpIdentification> identificationAddUpdates;
        private Set<String> addressesToRemove;
        private boolean resolveMissingIPs;

        public StageManualIPIdentificationsRequestWrapper() {
        }

        public StageManualIPIdentificationsRequestWrapper(Set<IpIdentification> identificationAddUpdates, Set<String> addressesToRemove, boolean resolveMissingIPs) {
            this.identificationAddUpdates = identificationAddUpdates;
            this.addressesToRemove = addressesToRemove;
            this.resolveMissingIPs = resolveMissingIPs;
        }

        public Set<IpIdentification> getIdentificationAddUpdates() {
            return identificationAddUpdates;
        }

        public Set<String> getAddressesToRemove() {
            return addressesToRemove;
        }

        public boolean isResolveMissingIPs() {
            return resolveMissingIPs;
        }
    }
}
