/*
 * Remote EJB contract that returns performance-violation descriptions keyed by violation id.
 * Lookups can be given ids with or without a FormatStrategy, or given Violation objects. Every
 * method declares DescriptionServiceException.
 */
package com.soltevo.oci.metadata.display.interfaces.remote;

import com.soltevo.oci.metadata.display.interfaces.DescriptionServiceException;
import com.soltevo.oci.metadata.display.interfaces.FormatStrategy;
import com.soltevo.oci.metadata.display.interfaces.data.Violation;
import com.soltevo.oci.metadata.display.interfaces.data.ViolationDescription;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ViolationDescriptionServiceRemote {

    String JNDI_NAME = "java:global/compose/ViolationDescriptionServiceBean" + "!" + "com.soltevo.oci.metadata.display.interfaces.remote.ViolationDescriptionServiceRemote";

    Map<Long, ViolationDescription> getPerformanceViolationDescriptionsByIds(Set<Long> violationIds) throws DescriptionServiceException;

    /**
     * Same lookup as the overload above, with an explicit FormatStrategy chosen by the caller.
     */
    Map<Long, ViolationDescription> getPerformanceViolationDescriptionsByIds(FormatStrategy formatStrategy, Set<Long> violationIds) throws DescriptionServiceException;

    /**
     * Takes Violation objects rather than ids and still returns a map keyed by violation id.
     */
    Map<Long, ViolationDescription> getPerformanceViolationDescriptions(Set<Violation> violations) throws DescriptionServiceException;
}
