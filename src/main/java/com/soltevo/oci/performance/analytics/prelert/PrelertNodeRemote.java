/*
 * Remote contract for registering analysis nodes by name, with host and login details, removing
 * them, and reading each node's status as a boolean per name.
 */
package com.soltevo.oci.performance.analytics.prelert;

import java.util.Map;

import javax.ejb.Remote;

@Remote
public interface PrelertNodeRemote {
	final public static String JNDI_NAME = "java:global/compose/PrelertNodeBean!com.soltevo.oci.performance.analytics.prelert.PrelertNodeRemote";
	
	void addNode(String name, String host, String user, String password) throws Exception;
	void removeNode(String name) throws Exception;
	boolean hasNodes() throws Exception;
	Map<String,Boolean> getNodesStatus() throws Exception;
	boolean getNodeStatus(String name) throws Exception;
}
