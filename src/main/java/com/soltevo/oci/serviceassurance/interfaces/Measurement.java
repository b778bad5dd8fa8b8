package com.soltevo.oci.serviceassurance.interfaces;

import java.io.Serializable;
import java.util.Set;

/**
 * A single interface for measurements that will be used by service assurance.
 * All the measurements that will be evaluated against a policy must implement this interface
 */
public interface Measurement extends Serializable
{
	/**
	 * Searches for the value corespondent for supplied counterName and returns it
	 */
	double getCounterValue(String counterName);

	/**
	 * Return a list of available counter names
	 */
	Set<String> getCounterNames();
}
