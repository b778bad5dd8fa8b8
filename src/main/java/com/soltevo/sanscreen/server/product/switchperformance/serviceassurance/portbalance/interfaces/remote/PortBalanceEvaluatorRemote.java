/*
 * Remote EJB contract for the port balance evaluator. execute runs against a context for one
 * fabric subnet. The getPortBalance overloads return a map of PortBalance values keyed by Long for
 * one element of a given type within that subnet.
 */
package com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.remote;

import com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.data.PortBalance;
import com.seldania.sanscreen.server.interfaces.data.Context;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface PortBalanceEvaluatorRemote {

	/**
	 * Portable global JNDI name, built from the bean name and this interface's qualified name, for
	 * looking up the remote bean.
	 */
	public static final String JNDI_NAME = "java:global/compose/PortBalanceEvaluatorBean!"
			+ "com.soltevo.sanscreen.server.product.switchperformance.serviceassurance.portbalance.interfaces.remote.PortBalanceEvaluatorRemote";

	public void execute(Context ctx, long fabricSubnetId) throws Exception;

	public Map<Long, PortBalance> getPortBalance(ObjectType elementType, long elementId, long fabricSubnetId) throws Exception;

	/**
	 * Same lookup as the overload above, with an extra captureTimestamps map from Long to sets of
	 * Long.
	 */
	public Map<Long, PortBalance> getPortBalance(ObjectType elementType, long elementId, long fabricSubnetId, Map<Long, Set<Long>> captureTimestamps) throws Exception;
}
