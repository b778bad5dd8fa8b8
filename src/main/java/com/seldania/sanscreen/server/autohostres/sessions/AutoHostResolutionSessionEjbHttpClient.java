/*
 * Client-side facade for host auto-resolution: each public method turns one call into an HTTP
 * request to an endpoint under the AutoHostResolutionSession prefix and returns the decoded reply.
 * Every call builds a new RmiHttpClient from the parent's base URL and tenant id, the path and the
 * token stored by setUserJWT. Where needed, the client also gets a request body, named parameters,
 * and a response class or TypeReference. Methods with several arguments pack them into the static
 * nested wrapper classes so one body carries them. Java overloads reach distinct endpoints through
 * a numeric suffix, as get, get2 and get3 do. Each execute call receives the checked exceptions
 * its method declares.
 */
package com.seldania.sanscreen.server.autohostres.sessions;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.ci.ar.engine.AutoResolutionStatus;
import com.soltevo.ci.ar.engine.Resolution;
import com.soltevo.ci.ar.engine.rule.ArRule;
import com.soltevo.ci.ar.engine.rule.RegExpArRule;
import com.soltevo.ci.ar.resolve.AutoResolutionConfig;
import com.soltevo.ci.ar.resolve.ResolutionMethodUpdateStatus;
import com.soltevo.ci.ar.resolve.ResolveMethod;
import com.soltevo.ci.ar.resolve.RuleByNameExistsException;
import com.soltevo.ci.ar.resolve.Schedule;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.seldania.sanscreen.server.autohostres.AutoHostResolutionException;
import com.seldania.sanscreen.types.ObjectType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AutoHostResolutionSessionEjbHttpClient extends RmiHttpFacade {

    /**
     * Base of every endpoint path; each method appends its own suffix, giving for example
     * /compose/rest/ejb/AutoHostResolutionSession/getStatus.
     */
    private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AutoHostResolutionSession";
    
    /**
     * Null until setUserJWT runs; every request built afterwards passes the current value, so set
     * the token before the calls that need it.
     */
    private String jwtAuthData = null;
    
    /**
     * Only records the base URL and tenant id in RmiHttpFacade; no request happens here.
     */
    public AutoHostResolutionSessionEjbHttpClient(String serverRemoteUrl, String tenantId) {
        super(serverRemoteUrl, tenantId);
    }
    
    /**
     * Returns this so creating the client and setting the token can be chained in one expression.
     */
    public AutoHostResolutionSessionEjbHttpClient setUserJWT(String jwtAuthData) {
        this.jwtAuthData = jwtAuthData;
        return this;
    }
    
    /**
     * Packs the config, the WWN set, the IP set and the keep flag into one
     * SimulateResolveRequestWrapper, and reads the reply as a Resolution; responseClass decides
     * the type execute returns.
     */
    public Resolution simulateResolve(AutoResolutionConfig config, Set<String> wwnResolves, Set<String> ipResolves, boolean keepAhrResolveData) throws AutoHostResolutionException {
            SimulateResolveRequestWrapper reqObj = new SimulateResolveRequestWrapper(config, wwnResolves, ipResolves, keepAhrResolveData);
                       
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/simulateResolve")
                    .requestObject(reqObj)
                    .responseClass(Resolution.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Overload that sends a WWN set with a single regular-expression rule; it goes to
     * /simulateResolve2, so it does not share the endpoint of the config-based overload.
     */
    public Resolution simulateResolve(Set<String> wwns, RegExpArRule regExRule) throws AutoHostResolutionException {
            SimulateResolve2RequestWrapper reqObj = new SimulateResolve2RequestWrapper(wwns, regExRule);
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/simulateResolve2")
                    .requestObject(reqObj)
                    .responseClass(Resolution.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Sends the WWNs and a map from object type to its rule list; no responseClass is set, so
     * nothing is read back.
     */
    public void runCustomFcResolve(Set<String> wwns, Map<ObjectType, List<ArRule>> arRulesByType) throws AutoHostResolutionException {
            RunCustomFcResolveRequestWrapper reqObj = new RunCustomFcResolveRequestWrapper(wwns, arRulesByType);
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/runCustomFcResolve")
                    .requestObject(reqObj)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * WWN-only counterpart of the first simulateResolve: the wrapper carries the config, the WWN
     * set and the keep flag but no IP set.
     */
    public Resolution simulateFcResolve(AutoResolutionConfig config, Set<String> wwnResolves, boolean keepAhrResolveData) throws AutoHostResolutionException {
            SimulateFcResolveRequestWrapper reqObj = new SimulateFcResolveRequestWrapper(config, wwnResolves, keepAhrResolveData);
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/simulateFcResolve")
                    .requestObject(reqObj)
                    .responseClass(Resolution.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * IP-only counterpart of the first simulateResolve: the wrapper carries the config, the IP set
     * and the keep flag but no WWNs.
     */
    public Resolution simulateIpResolve(AutoResolutionConfig config, Set<String> ipResolves, boolean keepAhrResolveData) throws AutoHostResolutionException {
            SimulateIpResolveRequestWrapper reqObj = new SimulateIpResolveRequestWrapper(config, ipResolves, keepAhrResolveData);
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/simulateIpResolve")
                    .requestObject(reqObj)
                    .responseClass(Resolution.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Sends no body, parameters or response type; the path alone selects the action on the server.
     */
    public void startResolve() throws AutoHostResolutionException {
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/startResolve")
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Same request shape as startResolve; only the /startResolveWait path differs.
     */
    public void startResolveWait() throws AutoHostResolutionException {
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/startResolveWait")
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Same bodiless shape as startResolve, aimed at /stopResolve.
     */
    public void stopResolve() throws AutoHostResolutionException {
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/stopResolve")
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * The config object itself is the request body, with no wrapper, since it is the only
     * argument.
     */
    public void setAutoHostConfig(AutoResolutionConfig config) throws AutoHostResolutionException {
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/setAutoHostConfig")
                    .requestObject(config)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Reads back an AutoResolutionConfig, the same type that setAutoHostConfig sends.
     */
    public AutoResolutionConfig getAutoHostConfig() throws AutoHostResolutionException {
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/getAutoHostConfig")
                    .responseClass(AutoResolutionConfig.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * A Class object cannot carry the String element type of Set<String>, so an anonymous
     * TypeReference subclass captures the full generic type for decoding the reply.
     */
    public Set<String> getVendorNames() throws AutoHostResolutionException {
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/getVendorNames")
                    .responseType(new TypeReference<Set<String>>(){})
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Bodiless request whose reply is decoded as a Schedule.
     */
    public Schedule getSchedule() throws AutoHostResolutionException {
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/getSchedule")
                    .responseClass(Schedule.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Bodiless request whose reply is decoded as an AutoResolutionStatus.
     */
    public AutoResolutionStatus getStatus() throws AutoHostResolutionException {
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/getStatus")
                    .responseClass(AutoResolutionStatus.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Pairs a WWN set with a list of resolve methods in one wrapper and returns the reply decoded
     * as a ResolutionMethodUpdateStatus.
     */
    public ResolutionMethodUpdateStatus setResolutionMethod(Set<String> wwnResolves, List<ResolveMethod> resolveMethods) throws AutoHostResolutionException {
            SetResolutionMethodRequestWrapper reqObj = new SetResolutionMethodRequestWrapper(wwnResolves, resolveMethods);
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/setResolutionMethod")
                    .requestObject(reqObj)
                    .responseClass(ResolutionMethodUpdateStatus.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Uses the same TypeReference approach as getVendorNames to decode a Set<String> reply.
     */
    public Set<String> getWwnsToBeUnstuck() throws AutoHostResolutionException {
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/getWwnsToBeUnstuck")
                    .responseType(new TypeReference<Set<String>>(){})
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Sends the rule as the body and returns the reply as a primitive long; execute is given both
     * exception classes named in the throws clause, not just AutoHostResolutionException.
     */
    public long add(ArRule arRule) throws AutoHostResolutionException,RuleByNameExistsException {
            
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/add")
                    .requestObject(arRule)
                    .responseClass(long.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class, RuleByNameExistsException.class);
    }
    
    /**
     * Same body and the same two exception classes as add, but no responseClass, so nothing is
     * read back.
     */
    public void update(ArRule arRule) throws AutoHostResolutionException,RuleByNameExistsException {
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/update")
                    .requestObject(arRule)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class, RuleByNameExistsException.class);
    }
    
    /**
     * The id goes out as a string parameter, so rule 42 becomes ruleId=42, and the reply is
     * decoded as a primitive boolean.
     */
    public boolean delete(long ruleId) throws AutoHostResolutionException {
            // Fills the one-entry map in an initializer block of an anonymous HashMap subclass;
            // ruleId is effectively final, which lets the block read it.
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("ruleId", String.valueOf(ruleId));
            }};
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/delete")
                    .params(params)
                    .responseClass(boolean.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Looks up one rule through the /get endpoint, sending the id as a parameter in the same way
     * as delete and decoding an ArRule.
     */
    public ArRule get(long ruleId) throws AutoHostResolutionException {
            HashMap<String, String> params = new HashMap<String, String>() {{
                put("ruleId", String.valueOf(ruleId));
            }};
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/get")
                    .params(params)
                    .responseClass(ArRule.class)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Sends the ObjectType itself as the body to /get2 and decodes a List<ArRule> through a
     * TypeReference.
     */
    public List<ArRule> get(ObjectType objectType) throws AutoHostResolutionException {
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/get2")
                    .requestObject(objectType)
                    .responseType(new TypeReference<List<ArRule>>(){})
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * No-argument overload that reaches /get3; the nested generic Map<ObjectType, List<ArRule>>
     * needs a TypeReference so that both the key type and the value type are known for decoding.
     */
    public Map<ObjectType, List<ArRule>> get() throws AutoHostResolutionException {
                        
            return RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/get3")
                    .responseType(new TypeReference<Map<ObjectType, List<ArRule>>>(){})
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Wraps the object type and the id list, kept in the caller's order, into one body for
     * /changeOrder, with nothing read back.
     */
    public void changeOrder(ObjectType objectType, List<Long> ruleIds) throws AutoHostResolutionException {
            ChangeOrderRequestWrapper reqObj = new ChangeOrderRequestWrapper(objectType, ruleIds);
            
            RmiHttpClient.builder()
                    .serverBaseURL(getServerBaseURL())
                    .tenantId(getTenantId())
                    .path(EJB_URL_PREFIX + "/changeOrder")
                    .requestObject(reqObj)
                    .withUserJWT(jwtAuthData)
                    .build()
                    .execute( AutoHostResolutionException.class );
    }
    
    /**
     * Body for the first simulateResolve. The no-arg constructor leaves the references null and
     * keepAhrResolveData false; there are no setters, so only the full constructor fills the
     * fields, and the boolean getter uses the is prefix.
     */
    public static class SimulateResolveRequestWrapper {
        private AutoResolutionConfig config;
        private Set<String> wwnResolves;
        private Set<String> ipResolves;
        private boolean keepAhrResolveData;
        public SimulateResolveRequestWrapper() {}
        public SimulateResolveRequestWrapper(AutoResolutionConfig config, Set<String> wwnResolves, Set<String> ipResolves, boolean keepAhrResolveData) {
            this.config = config;
            this.wwnResolves = wwnResolves;
            this.ipResolves = ipResolves;
            this.keepAhrResolveData = keepAhrResolveData;
        }
        public AutoResolutionConfig getConfig() {
            return config;
        }
        public Set<String> getWwnResolves() {
            return wwnResolves;
        }
        public Set<String> getIpResolves() {
            return ipResolves;
        }
        public boolean isKeepAhrResolveData() {
            return keepAhrResolveData;
        }
    }
    
    /**
     * Body for /simulateResolve2, holding the WWN set and the regex rule exactly as passed.
     */
    public static class SimulateResolve2RequestWrapper {
        private Set<String> wwns;
        private RegExpArRule regExRule;
        public SimulateResolve2RequestWrapper() {}
        public SimulateResolve2RequestWrapper(Set<String> wwns, RegExpArRule regExRule) {
            this.wwns = wwns;
            this.regExRule = regExRule;
        }
        public Set<String> getWwns() {
            return wwns;
        }
        public RegExpArRule getRegExRule() {
            return regExRule;
        }
    }
    
    /**
     * Body for runCustomFcResolve; the public no-arg constructor leaves both fields null, while
     * the full constructor has package access, so only code in this package can build one with
     * values.
     */
    public static class RunCustomFcResolveRequestWrapper {
        private Set<String> wwns;
        private Map<ObjectType, List<ArRule>> arRulesByType;
        public RunCustomFcResolveRequestWrapper() {}
        RunCustomFcResolveRequestWrapper(Set<String> wwns, Map<ObjectType, List<ArRule>> arRulesByType) {
            this.wwns = wwns;
            this.arRulesByType = arRulesByType;
        }
        public Set<String> getWwns() {
            return wwns;
        }
        public Map<ObjectType, List<ArRule>> getArRulesByType() {
            return arRulesByType;
        }
    }
    
    /**
     * Body for simulateFcResolve: the same fields as SimulateResolveRequestWrapper without
     * ipResolves.
     */
    public static class SimulateFcResolveRequestWrapper {
        private AutoResolutionConfig config;
        private Set<String> wwnResolves;
        private boolean keepAhrResolveData;
        public SimulateFcResolveRequestWrapper() {}
        public SimulateFcResolveRequestWrapper(AutoResolutionConfig config, Set<String> wwnResolves, boolean keepAhrResolveData) {
            this.config = config;
            this.wwnResolves = wwnResolves;
            this.keepAhrResolveData = keepAhrResolveData;
        }
        public AutoResolutionConfig getConfig() {
            return config;
        }
        public Set<String> getWwnResolves() {
            return wwnResolves;
        }
        public boolean isKeepAhrResolveData() {
            return keepAhrResolveData;
        }
    }
    
    /**
     * Body for simulateIpResolve: the same fields as SimulateResolveRequestWrapper without
     * wwnResolves.
     */
    public static class SimulateIpResolveRequestWrapper {
        private AutoResolutionConfig config;
        private Set<String> ipResolves;
        private boolean keepAhrResolveData;
        public SimulateIpResolveRequestWrapper() {}
        public SimulateIpResolveRequestWrapper(AutoResolutionConfig config, Set<String> ipResolves, boolean keepAhrResolveData) {
            this.config = config;
            this.ipResolves = ipResolves;
            this.keepAhrResolveData = keepAhrResolveData;
        }
        public AutoResolutionConfig getConfig() {
            return config;
        }
        public Set<String> getIpResolves() {
            return ipResolves;
        }
        public boolean isKeepAhrResolveData() {
            return keepAhrResolveData;
        }
    }
    
    /**
     * Body for setResolutionMethod; it keeps the caller's set and list references, not copies.
     */
    public static class SetResolutionMethodRequestWrapper {
        private Set<String> wwnResolves;
        private List<ResolveMethod> resolveMethods;
        public SetResolutionMethodRequestWrapper() {}
        public SetResolutionMethodRequestWrapper(Set<String> wwnResolves, List<ResolveMethod> resolveMethods) {
            this.wwnResolves = wwnResolves;
            this.resolveMethods = resolveMethods;
        }
        public Set<String> getWwnResolves() {
            return wwnResolves;
        }
        public List<ResolveMethod> getResolveMethods() {
            return resolveMethods;
        }
    }
    
    /**
     * Body for changeOrder; ruleIds keeps the caller's list reference, not a copy.
     */
    public static class ChangeOrderRequestWrapper {
        private ObjectType objectType;
        private List<Long> ruleIds;
        public ChangeOrderRequestWrapper() {}
        public ChangeOrderRequestWrapper(ObjectType objectType, List<Long> ruleIds) {
            this.objectType = objectType;
            this.ruleIds = ruleIds;
        }
        public ObjectType getObjectType() {
            return objectType;
        }
        public List<Long> getRuleIds() {
            return ruleIds;
        }
    }
}
