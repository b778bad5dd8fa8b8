package com.seldania.sanscreen.server.interfaces.impl.util;

import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.server.interfaces.data.validation.IscsiPolicyConditions;

import java.util.Map;

/**
 * The object updates the target iSCSI policies to contain the desired properties, as defined in the parameter. It
 * does so either by modifying the existing policies or adding new policies to existing targets (still missing the
 * new policy).
 */
public interface IscsiPolicyUpdator {
	
	/**
	 * 
	 * @param policyConditions : Map from property id to the conditions that has been defined for it. 
	 * @throws ServerInterfaceException
	 */
	public void updatePolicies(Map<Long, IscsiPolicyConditions> policyConditions) throws ServerInterfaceException;
}
