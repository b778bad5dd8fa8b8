/*
 * Calls a remote policy manager over HTTP. Each method builds a new RmiHttpClient from the base
 * URL and tenant id held by RmiHttpFacade, a path under EJB_URL_PREFIX and the stored JWT, then
 * runs it, with ServiceAssuranceException as the declared failure type. Calls that take several
 * arguments wrap them in a package-private request object, because only one request object is
 * sent. Results with generic types use a Jackson TypeReference so their element types are kept,
 * while single Policy results use responseClass. The JWT is read on every call, so setUserJWT must
 * come before the calls that need it.
 */
package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.oci.serviceassurance.interfaces.ServiceAssuranceException;
import com.soltevo.oci.serviceassurance.interfaces.data.Policy;
import com.seldania.sanscreen.types.InputType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PolicyManagerRemoteEjbHttpClient extends RmiHttpFacade {

	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PolicyManagerRemote";
	/**
	 * Null until setUserJWT is called; a later setUserJWT affects only requests built after it,
	 * since each method reads this field when it builds its client.
	 */
	private String jwtAuthData = null;

	public PolicyManagerRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Returns this so it can be chained straight after the constructor.
	 */
	public PolicyManagerRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	/**
	 * Sends no request object and declares no response type, so the call reports only failure,
	 * through the exception.
	 */
	public void rebuildCache() throws ServiceAssuranceException {
		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/rebuildCache")
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	/**
	 * Returns the Policy decoded from the response, not the argument, so callers should use the
	 * returned object.
	 */
	public Policy insert(Policy policy) throws ServiceAssuranceException {
		return RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/insert")
				.requestObject(policy)
				.responseClass(Policy.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	/**
	 * No response type is set, so nothing is read back beyond success or the exception.
	 */
	public void delete(Policy policy) throws ServiceAssuranceException {
		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/delete")
				.requestObject(policy)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	public Policy update(Policy policy) throws ServiceAssuranceException {
		return RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/update")
				.requestObject(policy)
				.responseClass(Policy.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	public Set<Policy> getAll() throws ServiceAssuranceException {
		return RmiHttpClient.<Set<Policy>>builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getAll")
				.responseType(new TypeReference<Set<Policy>>() {
				})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	/**
	 * String.valueOf turns a null policyId into the text "null", which is then sent as the
	 * parameter value.
	 */
	public Policy get(Long policyId) throws ServiceAssuranceException {
		// Double-brace initialisation makes an anonymous HashMap subclass holding the single
		// "policyId" entry.
		final HashMap<String, String> params = new HashMap<String, String>() {{
			put("policyId", String.valueOf(policyId));
		}};
		return RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/get")
				.params(params)
				.responseClass(Policy.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	public Policy getByName(String name, InputType inputType) throws ServiceAssuranceException {
		final GetByNameRequestWrapper reqObj = new GetByNameRequestWrapper(name, inputType);
		return RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getByName")
				.requestObject(reqObj)
				.responseClass(Policy.class)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	/**
	 * The response maps each element id to a list of policies; the anonymous TypeReference keeps
	 * Long keys and List<Policy> values when it is decoded.
	 */
	public Map<Long, List<Policy>> getPolicies(InputType inputType, Set<Long> elementIds) throws ServiceAssuranceException {
		final GetPoliciesRequestWrapper reqObj = new GetPoliciesRequestWrapper(inputType, elementIds);
		return RmiHttpClient.<Map<Long, List<Policy>>>builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getPolicies")
				.requestObject(reqObj)
				.responseType(new TypeReference<Map<Long, List<Policy>>>() {
				})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	/**
	 * The order of policyIds in the list is the order sent to the server for the given inputType.
	 */
	public void setPolicyOrder(InputType inputType, List<Long> policyIds) throws ServiceAssuranceException {
		final SetPolicyOrderRequestWrapper reqObj = new SetPolicyOrderRequestWrapper(inputType, policyIds);
		RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/setPolicyOrder")
				.requestObject(reqObj)
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

	/**
	 * Uses the same "/getAll" path as the no-argument getAll, but sends inputType as the request
	 * body; the no-argument form sends no body.
	 */
	public Set<Policy> getAll(InputType inputType) throws ServiceAssuranceException {
		return RmiHttpClient.<Set<Policy>>builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX + "/getAll")
				.requestObject(inputType)
				.responseType(new TypeReference<Set<Policy>>() {
				})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(ServiceAssuranceException.class);
	}

}
