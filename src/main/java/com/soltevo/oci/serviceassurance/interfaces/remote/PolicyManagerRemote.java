/*
 * Remote EJB contract for managing policies. It covers creating, updating, deleting and fetching
 * them, looking them up by id, by name with an input type, or by input type alone, and listing
 * them per Long key for a set of connected devices. It also sets their order within an input type
 * and rebuilds a cache.
 */
package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.soltevo.oci.serviceassurance.interfaces.ServiceAssuranceException;
import com.soltevo.oci.serviceassurance.interfaces.data.Policy;
import com.seldania.sanscreen.types.InputType;

import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface PolicyManagerRemote {

    /**
     * Portable JNDI name under which clients look up the bean implementing this interface.
     */
    String JNDI_NAME = "java:global/compose/PolicyManagerBean!com.soltevo.oci.serviceassurance.interfaces.remote.PolicyManagerRemote";

    void rebuildCache() throws ServiceAssuranceException;

    Policy insert(Policy policy) throws ServiceAssuranceException;

    void delete(Policy policy) throws ServiceAssuranceException;

    Policy update(Policy policy) throws ServiceAssuranceException;

    Set<Policy> getAll() throws ServiceAssuranceException;

    Policy get(Long id) throws ServiceAssuranceException;

    Policy getByName(String policyName, InputType inputType) throws ServiceAssuranceException;

    Map<Long, List<Policy>> getPolicies(InputType inputType, Set<Long> connectedDevices) throws ServiceAssuranceException;

    void setPolicyOrder(InputType inputType, List<Long> policies) throws ServiceAssuranceException;

    Set<Policy> getAll(InputType inputType) throws ServiceAssuranceException;

}
