/*
 * Remote EJB contract for fetching, reporting, recomputing and deleting Health records; clients
 * look it up under JNDI_NAME. runHealth returns its results keyed by Health.Key, built from the
 * component, componentName and item triple, and every method declares ServerInterfaceException.
 */
package com.soltevo.oci.platform.health.interfaces.remote;

import com.soltevo.oci.authorization.UserRole;
import com.soltevo.oci.platform.health.interfaces.data.Health;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface HealthRemote {
	public static final String JNDI_NAME = "java:global/compose/HealthBean!com.soltevo.oci.platform.health.interfaces.remote.HealthRemote";
	List<Health> getHealthInfo() throws ServerInterfaceException;
	public List<Health> getHealthInfoByUserRoles(Set<UserRole> userRoles) throws ServerInterfaceException;
	void reportHealthInfo(List<Health> healthList) throws ServerInterfaceException;
	public Map<Health.Key, Health> runHealth() throws ServerInterfaceException;
	public void deleteHealthByComponent(String component) throws ServerInterfaceException;
}
