package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.remote;

import com.fasterxml.jackson.core.type.TypeReference;
import com.soltevo.oci.platform.http.RmiHttpClient;
import com.soltevo.oci.platform.http.RmiHttpFacade;
import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.PortBalance;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

public class PortBalanceEvaluatorRemoteEjbHttpClient extends RmiHttpFacade {

	/**
	 * Method names are appended to this prefix, giving for example
	 * /compose/rest/ejb/PortBalanceEvaluatorRemote/getPortBalance.
	 */
	private static final String EJB_URL_PREFIX = "/compose/rest/ejb/PortBalanceEvaluatorRemote";
	/**
	 User's JWT authentication data
	 */
	private String jwtAuthData = null;

	/**
	 * Set JWT User Authentication data
	 *
	 * @param jwtAuthData JWT User Authentication Data
	 *
	 * @return  this client
	 */
	public PortBalanceEvaluatorRemoteEjbHttpClient setUserJWT(String jwtAuthData) {
		// Stays null unless set, and a null value is still handed to withUserJWT. Returns this so
		// the call can be chained after the constructor.
		this.jwtAuthData = jwtAuthData;
		return this;
	}

	public PortBalanceEvaluatorRemoteEjbHttpClient(String serverRemoteUrl, String tenantId) {
		super(serverRemoteUrl, tenantId);
	}

	/**
	 * Get the Port Balance
	 *
	 * @param objectType          the object type
	 * @param startTime           the start time
	 * @param endTime             the end time
	 * @param deviceIdToSwitchPorts    Map of SwitchPortIds, keyed by deviceId
	 *
	 *
	 * @return Map<Long, PortBalance>
	 */
	@SuppressWarnings("unchecked")
	public Map<Long, PortBalance> getPortBalance(ObjectType objectType, long startTime, long endTime,
			  Map<Long, Set<Long>> deviceIdToSwitchPorts
			  ) throws Exception {
		GetPortBalanceRequestWrapper reqObj = new GetPortBalanceRequestWrapper(objectType, startTime, endTime, deviceIdToSwitchPorts);
		// The unchecked cast matches the TypeReference given as the response type. Only the Map
		// type survives erasure, so key and value types are not checked at runtime.
		return (Map<Long, PortBalance>) RmiHttpClient.builder()
				.serverBaseURL(getServerBaseURL())
				.tenantId(getTenantId())
				.path(EJB_URL_PREFIX+"/getPortBalance")
				.requestObject(reqObj)
				.responseType(new TypeReference<Map<Long, PortBalance>>() {
				})
				.withUserJWT(jwtAuthData)
				.build()
				.execute(Exception.class);

	}


}
