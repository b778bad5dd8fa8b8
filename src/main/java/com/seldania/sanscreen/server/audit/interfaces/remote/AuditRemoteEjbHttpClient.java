/*
 * Forwards audit logging calls to a remote server over HTTP, with one endpoint per method under
 * the AuditRemote prefix. Each call builds a new RmiHttpClient from the base URL and tenant id
 * held by the RmiHttpFacade parent, the endpoint path and the token stored by setUserJWT. The
 * client then gets either a request wrapper object or query parameters. The static nested wrappers
 * pack each method's arguments into one object, so a multi-argument call travels as a single
 * request body. Call setUserJWT before the log methods when those calls should carry a user token,
 * because every later call reads that field.
 */
package com.seldania.sanscreen.server.audit.interfaces.remote;

import com.soltevo.oci.platform.common.audit.AuditType;
import com.soltevo.oci.platform.common.audit.interfaces.data.AuditComponent;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;

import java.util.HashMap;

public class AuditRemoteEjbHttpClient extends RmiHttpFacade {

    /**
     * Every endpoint path is this prefix plus a method-specific suffix, so the string-typed log
     * call goes to /compose/rest/ejb/AuditRemote/log.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AuditRemote";

    /**
     * Stays null until setUserJWT is called; each request passes whatever value is here at that
     * moment, so changing it affects every later call on this instance.
     */
    private String jwtAuthData = null;
    /**
     * Only stores the base URL and tenant id in the parent; no request is sent until one of the
     * methods below runs.
     */
    public AuditRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    /**
     * Returns this so the token can be set in the same expression that creates the client, as in
     * new AuditRemoteEjbHttpClient(url, tenant).setUserJWT(token).
     */
    public AuditRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }

    /**
     * String-typed variant: the audit type is a plain string here, unlike the AuditType overload,
     * and the three arguments go in one LogRequestWrapper body to the /log endpoint.
     */
    public void log(AuditComponent auditComponent, String auditType, String message) throws AuditException {
        LogRequestWrapper reqObj = new LogRequestWrapper(auditComponent, auditType, message);
       
        // execute is given AuditException.class, matching this method's throws clause; no
        // responseClass is set, so nothing is read back.
        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/log").requestObject(reqObj).withUserJWT(jwtAuthData).build()
                .execute(AuditException.class);
    }

    /**
     * Typed variant sent to /log2 rather than /log, so the two overloads reach different
     * endpoints; a call with no extra arguments stores an empty args array in the wrapper.
     */
    public void log(AuditType auditType, Object... args) throws AuditException {
        Log2RequestWrapper reqObj = new Log2RequestWrapper(auditType, args);
       
        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/log2").requestObject(reqObj).withUserJWT(jwtAuthData).build()
                .execute(AuditException.class);
    }

    /**
     * Sends no body or parameters; responseClass(int.class) makes execute return the reply as a
     * primitive int.
     */
    public int getLogLimit() throws AuditException {
       
        return RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/getLogLimit").responseClass(int.class).withUserJWT(jwtAuthData).build()
                .execute(AuditException.class);
    }

    /**
     * Sends the limit as a named parameter instead of a body; the int becomes its decimal string,
     * so 500 goes out as limit=500.
     */
    public void setLogLimit(int limit) throws AuditException {
        // Fills the single-entry map in an instance initializer block of an anonymous HashMap
        // subclass; limit is effectively final, which lets the block read it.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("limit", String.valueOf(limit));
        }};
       
        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/setLogLimit").params(params).withUserJWT(jwtAuthData).build()
                .execute(AuditException.class);
    }

    /**
     * Records one property change on one object; all seven arguments, including both the old and
     * the new value, travel together in a LogPropertyAuditRequestWrapper to /logPropertyAudit.
     */
    public void logPropertyAudit(AuditType auditType, String objectType, String objectId, String auditObjectName,
            String property, String oldValue, String newValue) throws AuditException {
        LogPropertyAuditRequestWrapper reqObj = new LogPropertyAuditRequestWrapper(auditType, objectType, objectId,
                auditObjectName, property, oldValue, newValue);
       
        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/logPropertyAudit").requestObject(reqObj).withUserJWT(jwtAuthData).build()
                .execute(AuditException.class);
    }

    /**
     * Like the typed log overload, but it also carries a user name and a suffix, placed before the
     * varargs so callers can pass any number of trailing arguments.
     */
    public void logServerAudit(AuditType auditType, String userName, String suffix, Object... args)
            throws AuditException {
        LogServerAuditRequestWrapper reqObj = new LogServerAuditRequestWrapper(auditType, userName, suffix, args);
       
        RmiHttpClient.builder().serverBaseURL(getServerBaseURL()).tenantId(getTenantId())
                .path(EJB_URL_PREFIX + "/logServerAudit").requestObject(reqObj).withUserJWT(jwtAuthData).build()
                .execute(AuditException.class);
    }

    /**
     * Body for the string-typed log call. The no-arg constructor leaves every field null; there
     * are no setters, so only the full constructor fills the fields, and the getters read them
     * back.
     */
    public static class LogRequestWrapper {
        private AuditComponent auditComponent;
        private String auditType;
        private String message;
        public LogRequestWrapper() {}
        public LogRequestWrapper(AuditComponent auditComponent, String auditType, String message) {
            this.auditComponent = auditComponent;
            this.auditType = auditType;
            this.message = message;
        }
        public AuditComponent getAuditComponent() {
            return auditComponent;
        }
        public String getAuditType() {
            return auditType;
        }
        public String getMessage() {
            return message;
        }
    }

    /**
     * Body for /log2; the constructor stores the caller's args array reference as given, not a
     * copy.
     */
    public static class Log2RequestWrapper {
        private AuditType auditType;
        private Object[] args;
        public Log2RequestWrapper() {}
        public Log2RequestWrapper(AuditType auditType, Object... args) {
            this.auditType = auditType;
            this.args = args;
        }
        public AuditType getAuditType() {
            return auditType;
        }
        public Object[] getArgs() {
            return args;
        }
    }

    /**
     * Body for /logPropertyAudit, holding seven fields that only the full constructor sets, in the
     * same order as the parameters of logPropertyAudit.
     */
    public static class LogPropertyAuditRequestWrapper {
        private AuditType auditType;
        private String objectType;
        private String objectId;
        private String auditObjectName;
        private String property;
        private String oldValue;
        private String newValue;
        public LogPropertyAuditRequestWrapper() {}
        public LogPropertyAuditRequestWrapper(
                AuditType auditType, 
                String objectType, 
                String objectId,
                String auditObjectName, 
                String property, 
                String oldValue, 
                String newValue ) {
            this.auditType = auditType;
            this.objectType = objectType;
            this.objectId = objectId;
            this.auditObjectName = auditObjectName;
            this.property = property;
            this.oldValue = oldValue;
            this.newValue = newValue;
        }
        public AuditType getAuditType() {
            return auditType;
        }
        public String getObjectType() {
            return objectType;
        }
        public String getObjectId() {
            return objectId;
        }
        public String getAuditObjectName() {
            return auditObjectName;
        }
        public String getProperty() {
            return property;
        }
        public String getOldValue() {
            return oldValue;
        }
        public String getNewValue() {
            return newValue;
        }
    }

    /**
     * Body for /logServerAudit; args keeps the varargs array reference passed to the constructor,
     * and the no-arg constructor leaves all four fields null.
     */
    public static class LogServerAuditRequestWrapper {
        private AuditType auditType;
        private String userName;
        private String suffix;
        private Object[] args;
        public LogServerAuditRequestWrapper() {}
        public LogServerAuditRequestWrapper(
                AuditType auditType, 
                String userName, 
                String suffix, 
                Object... args) {
            this.auditType = auditType;
            this.userName = userName;
            this.suffix = suffix;
            this.args = args;
        }

        public AuditType getAuditType() {
            return auditType;
        }

        public String getUserName() {
            return userName;
        }

        public String getSuffix() {
            return suffix;
        }

        public Object[] getArgs() {
            return args;
        }
    }
}
