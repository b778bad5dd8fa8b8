/*
 * Bundles the arguments of one port-balance call, which are an object type, a time range and
 * switch port ids keyed by device id, into the single request object that
 * PortBalanceEvaluatorRemoteEjbHttpClient sends.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.remote;

import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

/**
 * Request object sent by PortBalanceEvaluatorRemoteEjbHttpClient.
 */
class GetPortBalanceRequestWrapper {
	/**
	 * An empty constructor lets reflection build an instance and fill the fields.
	 */
	public GetPortBalanceRequestWrapper() {

	}

	ObjectType objectType;
	long startTime;
	long endTime;

	/**
	 * key = deviceId
	 * value = Set of switch port Ids
	 */
	Map<Long, Set<Long>> deviceIdToSwitchPorts;

	public GetPortBalanceRequestWrapper(ObjectType objectType, long startTime, long endTime,
			Map<Long, Set<Long>> deviceIdToSwitchPorts) {
		this.objectType = objectType;
		this.startTime = startTime;
		this.endTime = endTime;
		this.deviceIdToSwitchPorts = deviceIdToSwitchPorts;
	}
}
