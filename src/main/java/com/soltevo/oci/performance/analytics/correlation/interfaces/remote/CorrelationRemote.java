/*
 * Defines the remote EJB contract that CorrelationRemoteEjbHttpClient mirrors method for method.
 * The two getCorrelation overloads differ only in taking one target id or a set of them; the
 * single-id form returns one Correlation and the set form returns a Map from Long to Correlation.
 */
package com.soltevo.oci.performance.analytics.correlation.interfaces.remote;

import com.soltevo.oci.performance.analytics.correlation.interfaces.data.Contribution;
import com.soltevo.oci.performance.analytics.correlation.interfaces.data.Correlation;
import com.seldania.sanscreen.server.interfaces.data.ServerInterfaceException;
import com.seldania.sanscreen.types.ObjectType;

import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface CorrelationRemote {

    /**
     * Portable global JNDI name: application and bean name, then "!" followed by the fully
     * qualified interface, selecting this remote view of the bean.
     */
    String JNDI_NAME = "java:global/compose/CorrelationBean!com.soltevo.oci.performance.analytics.correlation.interfaces.remote.CorrelationRemote";

    // correlation-related
    Map<Long, Correlation>  getCorrelation(ObjectType sourceObjectType, Long sourceObjId,
                                           final ObjectType targetObjectType, Set<Long> targetObjIds,
                                           Map<String, Set<String>> sourceFieldToTargetFields,
                                           long fromTime, long toTime) throws ServerInterfaceException;

    /**
     * Same inputs as the overload above but for one target object, returning a single Correlation.
     */
    Correlation getCorrelation(final ObjectType sourceObjectType, Long sourceObjId,
                               final ObjectType targetObjectType, Long targetObjId,
                               Map<String, Set<String>> sourceFieldToTargetFields,
                               final long fromTime, final long toTime) throws ServerInterfaceException;

    /**
     * Declares ServerInterfaceException, the same type the HTTP client passes to execute.
     */
    Contribution getContribution(ObjectType objectType, Set<Long> objIds, Set<String> fields, long fromTime, long toTime) throws ServerInterfaceException;
}
