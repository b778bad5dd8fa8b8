/*
 * Client facade for ParamSession, which holds string parameters on the server. All reads go
 * through getString(param, defaultValue) and all writes through setString. The typed getters and
 * setters only convert between strings and Integer, Boolean, int, long or boolean. getKeyToValue
 * fetches every pair at once, and getInfo looks up one name through a request parameter rather
 * than a body.
 */
package com.seldania.sanscreen.server.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.HashMap;
import java.util.Map;

/**
 * HTTP Client facade for {@link ParamSession} EJB
 */
public class ParamSessionEjbHttpClient extends RmiHttpFacade {

    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/ParamSession";
    /**
     * Null until setUserJWT is called. It is read on each request.
     */
    private String jwtAuthData = null;

    public ParamSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }

    @SuppressWarnings("unused")
    public ParamSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }


    /**
     * The single read path: param and defaultValue travel together in a GetStringRequestWrapper
     * body, and the reply is decoded as a String.
     */
    public String getString(String param, String defaultValue) throws ServerInterfaceException {
        GetStringRequestWrapper reqObj = new GetStringRequestWrapper(param, defaultValue);
        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getString")
            .requestObject(reqObj)
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    /**
     * Behaves the same as get(param): both pass a null default to getString.
     */
    @SuppressWarnings("unused")
    public String getString(String param) throws ServerInterfaceException {
        return getString(param, null);
    }

    @SuppressWarnings("unused")
    public String get(String param) throws ServerInterfaceException {
        return getString(param, null);
    }

    /**
     * Alias that passes both arguments straight to getString.
     */
    @SuppressWarnings("unused")
    public String get(String param, String defaultValue) throws ServerInterfaceException {
        return getString(param, defaultValue);
    }

    /**
     * A null reply becomes a ServerInterfaceException. "12" gives 12, but a non-numeric reply such
     * as "abc" makes Integer.parseInt throw NumberFormatException, which is unchecked and is not
     * wrapped.
     */
    @SuppressWarnings("unused")
    public Integer getInt(String param) throws ServerInterfaceException {
        String res = getString(param, null);
        if (res == null) {
            throw new ServerInterfaceException("Could not retrieve param: " + param);
        }
        return Integer.parseInt(res);
    }

    /**
     * A null reply throws ServerInterfaceException. Otherwise Boolean.valueOf gives true only for
     * "true" in any letter case, so "yes" or "1" gives false instead of an error.
     */
    @SuppressWarnings("unused")
    public Boolean getBoolean(String param) throws ServerInterfaceException {
        String res = getString(param, null);
        if (res == null) {
            throw new ServerInterfaceException("Could not retrieve param: " + param);
        }
        return Boolean.valueOf(res);
    }

    /**
     * The single write path: key and value are sent as a SetStringRequestWrapper body, and no
     * response is decoded.
     */
    public void setString(String key, String value) throws ServerInterfaceException {
        SetStringRequestWrapper reqObj = new SetStringRequestWrapper(key, value);
        RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/setString")
            .requestObject(reqObj)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    @SuppressWarnings("unused")
    public void set(String param, String value) throws ServerInterfaceException {
        setString(param, value);
    }

    /**
     * Typed setters store the String.valueOf form, so 42 is stored as "42" and true as "true".
     * getInt and getBoolean parse these strings back.
     */
    @SuppressWarnings("unused")
    public void set(String param, int value) throws ServerInterfaceException {
        setString(param, String.valueOf(value));
    }

    @SuppressWarnings("unused")
    public void set(String param, long value) throws ServerInterfaceException {
        setString(param, String.valueOf(value));
    }

    @SuppressWarnings("unused")
    public void set(String param, boolean value) throws ServerInterfaceException {
        setString(param, String.valueOf(value));
    }


    /**
     * Sends no body or parameters. The anonymous TypeReference keeps the Map<String, String> type
     * for decoding, and the cast on the result is unchecked.
     */
    public Map<String, String> getKeyToValue() throws ServerInterfaceException {
        return (Map<String, String>) RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getKeyToValue")
            .responseType(new TypeReference<Map<String, String>>() {
            })
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    public String getInfo(String param) throws ServerInterfaceException {
        // Unlike getString, the name is sent as a request parameter called param, not in a body.
        HashMap<String, String> params = new HashMap<String, String>() {{
            put("param", param);
        }};

        return RmiHttpClient.builder()
            .serverBaseURL(getServerBaseURL())
            .tenantId(getTenantId())
            .path(EJB_URL_PREFIX + "/getInfo")
            .params(params)
            .responseClass(String.class)
            .withUserJWT(jwtAuthData)
            .build()
            .execute(ServerInterfaceException.class);
    }

    /**
     * Body for getString. Only the two-argument constructor sets the fields, and the getters read
     * them back for serialization.
     */
    public static class GetStringRequestWrapper {
        private String param;
        private String defaultValue;

        public GetStringRequestWrapper() {
            // Jackson requires a no-arg constructor
        }

        @SuppressWarnings("WeakerAccess")
        public GetStringRequestWrapper(String param, String defaultValue) {
            this.param = param;
            this.defaultValue = defaultValue;
        }

        public String getParam() {
            return param;
        }

        public String getDefaultValue() {
            return defaultValue;
        }
    }

    /**
     * Body for setString, built the same way as GetStringRequestWrapper but holding a key and a
     * value.
     */
    public static class SetStringRequestWrapper {
        private String key;
        private String value;

        public SetStringRequestWrapper() {
            // Jackson requires a no-arg constructor
        }

        @SuppressWarnings("WeakerAccess")
        public SetStringRequestWrapper(String key, String value) {
            this.key = key;
            this.value = value;
        }

        public String getKey() {
            return key;
        }

        public String getValue() {
            return value;
        }
    }

}
