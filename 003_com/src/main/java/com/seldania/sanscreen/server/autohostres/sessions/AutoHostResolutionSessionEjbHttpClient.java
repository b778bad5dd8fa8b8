/*
 * Sends auto host resolution calls to the remote session over HTTP, one request per call, with one
 * method for each operation of the session's remote interface. Each method packs its arguments in
 * one of three ways: as a single request object, bundled into one of the package's request wrapper
 * classes, or as a named string parameter. It then builds a fresh RmiHttpClient from the base URL
 * and tenant held by RmiHttpFacade, with a path under EJB_URL_PREFIX, and decodes the reply into
 * the declared return type. The only state the methods share is jwtAuthData, which every request
 * passes to the client builder.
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
	 * Each endpoint is this prefix plus a suffix named after its method; overloads get their own
	 * suffixes (simulateResolve2, get2, get3) so each one has a distinct path.
	 */
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/AutoHostResolutionSession";

	/**
	 * Optional user JWT authentication data. It's not used when null.
	 */
	private String jwtAuthData = null;
	
	/**
	 * The URL and tenant go to RmiHttpFacade; every call reads them back through getServerBaseURL
	 * and getTenantId when it builds its client.
	 */
	public AutoHostResolutionSessionEjbHttpClient(final String serverRemoteUrl, final String tenantId) {
		super(serverRemoteUrl, tenantId);
	}
	
	/**
	 * Sets the user JWT authentication data for HTTP requests
	 * @param jwtAuthData
	 *  The JWT authentication data
	 * @return this instance for fluent use style (chaining)
	 */
	public AutoHostResolutionSessionEjbHttpClient setUserJWT(String jwtAuthData) {
		// Each call reads the field when it builds its client, so a new token affects only later
		// requests. Returning this allows new AutoHostResolutionSessionEjbHttpClient(url,
		// tenant).setUserJWT(token).
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	public Resolution simulateResolve(AutoResolutionConfig ahrConfig, Set<String> simWwnResolves, Set<String> simIpResolves, boolean keepAhrResolveData) 
			throws AutoHostResolutionException {
		// The builder takes a single request object, so all four arguments, including the keep
		// flag, travel in one SimulateResolveRequestWrapper and the reply is decoded as
		// Resolution.
		final SimulateResolveRequestWrapper reqObj = 
				new SimulateResolveRequestWrapper(ahrConfig, simWwnResolves, simIpResolves, keepAhrResolveData);
		return RmiHttpClient.<Resolution>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/simulateResolve")
			.requestObject(reqObj)
			.responseClass(Resolution.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public Resolution simulateResolve(Set<String> hostSimWwns, RegExpArRule regExRule)
			throws AutoHostResolutionException {
		// The regular expression overload sends the WWN set and the rule together in a
		// SimulateResolve2RequestWrapper to the simulateResolve2 path.
		final SimulateResolve2RequestWrapper reqObj = 
				new SimulateResolve2RequestWrapper(hostSimWwns, regExRule);
		return RmiHttpClient.<Resolution>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/simulateResolve2")
			.requestObject(reqObj)
			.responseClass(Resolution.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public void runCustomFcResolve(Set<String> hostWwnResolves, Map<ObjectType, List<ArRule>> arRulesByType) 
			throws AutoHostResolutionException {
		final RunCustomFcResolveRequestWrapper reqObj = 
				new RunCustomFcResolveRequestWrapper(hostWwnResolves,arRulesByType);
		// No response class is given, matching the void return; the call either completes or
		// throws the declared exception.
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/runCustomFcResolve")
			.requestObject(reqObj)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public Resolution simulateFcResolve(AutoResolutionConfig ahrConfig, Set<String> simWwnResolves, boolean keepAhrResolveData)
			 		throws AutoHostResolutionException {
		// The FC and IP variants below keep only one of the two address sets in their wrappers, so
		// the other kind is never sent.
		final SimulateFcResolveRequestWrapper reqObj = 
				new SimulateFcResolveRequestWrapper(ahrConfig, simWwnResolves, keepAhrResolveData);
		return RmiHttpClient.<Resolution>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/simulateFcResolve")
			.requestObject(reqObj)
			.responseClass(Resolution.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public Resolution simulateIpResolve(AutoResolutionConfig ahrConfig, Set<String> simIpResolves, boolean keepAhrResolveData)
			throws AutoHostResolutionException {
		final SimulateIpResolveRequestWrapper reqObj = 
				new SimulateIpResolveRequestWrapper(ahrConfig, simIpResolves, keepAhrResolveData);
		return RmiHttpClient.<Resolution>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/simulateIpResolve")
			.requestObject(reqObj)
			.responseClass(Resolution.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public void startResolve() throws AutoHostResolutionException {
		// These three control calls send neither a request object nor parameters; only the path
		// differs between them.
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/startResolve")
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public void startResolveWait() throws AutoHostResolutionException {
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/startResolveWait")
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public void stopResolve() throws AutoHostResolutionException {
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/stopResolve")
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public void setAutoHostConfig(AutoResolutionConfig ahrConfig) 
			throws AutoHostResolutionException {
		// A single argument needs no wrapper, so the configuration itself is the request object.
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/setAutoHostConfig")
			.requestObject(ahrConfig)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public AutoResolutionConfig getAutoHostConfig() throws AutoHostResolutionException {
		return RmiHttpClient.<AutoResolutionConfig>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getAutoHostConfig")
			.responseClass(AutoResolutionConfig.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public Set<String> getVendorNames() throws AutoHostResolutionException {
		// A generic type such as Set<String> has no class literal because of erasure; the
		// anonymous TypeReference subclass keeps the full type so the reply is decoded as a set of
		// strings.
		return RmiHttpClient.<Set<String>>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getVendorNames")
			.responseType(new TypeReference<Set<String>>() {})
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public Schedule getSchedule() throws AutoHostResolutionException {
		return RmiHttpClient.<Schedule>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getSchedule")
			.responseClass(Schedule.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public AutoResolutionStatus getStatus() throws AutoHostResolutionException {
		return RmiHttpClient.<AutoResolutionStatus>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getStatus")
			.responseClass(AutoResolutionStatus.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public ResolutionMethodUpdateStatus setResolutionMethod(Set<String> hostInitImportedWwns,
			List<ResolveMethod> arResolveMethods) throws AutoHostResolutionException {
		// The wrapper stores the WWNs as wwnResolves and the methods as resolveMethods, so these
		// field names, not the parameter names, are what is sent.
		final SetResolutionMethodRequestWrapper reqObj = 
				new SetResolutionMethodRequestWrapper(hostInitImportedWwns, arResolveMethods);
		return RmiHttpClient.<ResolutionMethodUpdateStatus>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/setResolutionMethod")
			.requestObject(reqObj)
			.responseClass(ResolutionMethodUpdateStatus.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}

	public Set<String> getWwnsToBeUnstuck() 
			throws AutoHostResolutionException {
		return RmiHttpClient.<Set<String>>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/getWwnsToBeUnstuck")
			.responseType(new TypeReference<Set<String>>() {})
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public long add(ArRule arRule) 
	 		throws AutoHostResolutionException, RuleByNameExistsException {
		// The builder is typed Long while the response class is long.class; the result is unboxed
		// on return, so a null reply would throw NullPointerException. Passing both exception
		// classes lets a rule name clash reach the caller as RuleByNameExistsException.
		return RmiHttpClient.<Long>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/add")
			.requestObject(arRule)
			.responseClass(long.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class, RuleByNameExistsException.class);
	}
	
	public void update(ArRule arRule) 
	 		throws AutoHostResolutionException, RuleByNameExistsException {
		// Same exception pair as add, but no response is decoded.
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/update")
			.requestObject(arRule)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class, RuleByNameExistsException.class);
	}
	
	public boolean delete(long ruleId) 
	 		throws AutoHostResolutionException {
		// The id goes as a named string parameter rather than a request object; for ruleId 42 the
		// map holds "ruleId" -> "42". The double-brace form makes an anonymous HashMap subclass
		// that captures ruleId.
		final HashMap<String, String> params = new HashMap<String, String>() {{
			put("ruleId", String.valueOf(ruleId));
		}};
		return RmiHttpClient.<Boolean>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/delete")
			.params(params)
			.responseClass(boolean.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public ArRule get(long ruleId) 
			 		throws AutoHostResolutionException {
		final HashMap<String, String> params = new HashMap<String, String>() {{
			put("ruleId", String.valueOf(ruleId));
		}};
		// Same parameter shape as delete, with the reply decoded as an ArRule.
		return RmiHttpClient.<ArRule>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/get")
			.params(params)
			.responseClass(ArRule.class)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public List<ArRule> get(ObjectType requestedObjectType) 
			 					throws AutoHostResolutionException {
		// Here the object type is sent as the request object on get2, and the list is decoded
		// through a TypeReference.
		return RmiHttpClient.<List<ArRule>>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/get2")
			.requestObject(requestedObjectType)
			.responseType(new TypeReference<List<ArRule>>() {})
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public Map<ObjectType, List<ArRule>> get() 
			 		throws AutoHostResolutionException {
		// The TypeReference makes the map keys decode as ObjectType values and the values as lists
		// of ArRule.
		return RmiHttpClient.<Map<ObjectType, List<ArRule>>>builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/get3")
			.responseType(new TypeReference<Map<ObjectType, List<ArRule>>>() {})
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
	
	public void changeOrder(ObjectType requestedObjectType, List<Long> ruleIds) 
	 		throws AutoHostResolutionException {
		// The list order is passed as is and sets the priority; for example, [7, 3, 9] ranks rule
		// 7 first for that object type.
		final ChangeOrderRequestWrapper reqObj = 
				new ChangeOrderRequestWrapper(requestedObjectType, ruleIds);
		RmiHttpClient.builder()
			.serverBaseURL(getServerBaseURL())
			.tenantId(getTenantId())
			.path(EJB_URL_PREFIX + "/changeOrder")
			.requestObject(reqObj)
			.withUserJWT(jwtAuthData)
			.build()
			.execute(AutoHostResolutionException.class);
	}
}
