/*
 * Declares the CIM operations run against an SMI-S server, mostly reads that return lists of
 * CIMInstance. SMISClient passes each call on to its connection, first writing the request to a
 * recording when a recorder is set. Every call except deleteInstance is also timed in that
 * recording.
 */
package com.seldania.sanscreen.acquisition.datasource.smis;

import java.util.List;

import org.metricshub.wbem.javax.cim.CIMArgument;
import org.metricshub.wbem.javax.cim.CIMInstance;
import org.metricshub.wbem.javax.cim.CIMObjectPath;
import org.metricshub.wbem.javax.wbem.WBEMException;

/**
 * CIM operations issued against an SMI-S server. SMISClient implements them, recording the
 * requests when a recorder is set. Each method either returns results or throws WBEMException.
 */
public interface SMISQuery {

    /**
     * Deprecated overloads take an extra includeQualifiers flag. Each one has a non-deprecated
     * counterpart with the same parameters minus that flag, which new code should call.
     */
    @Deprecated
    List<CIMInstance> references(CIMObjectPath objectName, String resultClass,
                                 String role, boolean includeQualifiers, boolean includeClassOrigin,
                                 String[] propertyList) throws WBEMException;

    /**
     * SMISClient records objectName, resultClass, role and includeClassOrigin for this call.
     * propertyList is not recorded.
     */
    List<CIMInstance> references(CIMObjectPath objectName, String resultClass,
                                 String role, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException;

    @Deprecated
    List<CIMInstance> associators(CIMObjectPath objectName, String assocClass,
                                  String resultClass, String role, String resultRole,
                                  boolean includeQualifiers, boolean includeClassOrigin,
                                  String[] propertyList) throws WBEMException;

    /**
     * Recorded in the same way as references, with assocClass and resultRole added. propertyList
     * is not recorded.
     */
    List<CIMInstance> associators(CIMObjectPath objectName, String assocClass,
                                  String resultClass, String role, String resultRole,
                                  boolean includeClassOrigin, String[] propertyList)
            throws WBEMException;

    @Deprecated
    List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep,
                                         boolean localOnly, boolean includeQualifiers,
                                         boolean includeClassOrigin, String[] propertyList)
            throws WBEMException;

    /**
     * Recorded as path, deep, localOnly and includeClassOrigin. propertyList is not recorded.
     */
    List<CIMInstance> enumerateInstances(CIMObjectPath path, boolean deep,
                                         boolean localOnly, boolean includeClassOrigin, String[] propertyList)
            throws WBEMException;

    /**
     * The profile name is the single recorded parameter.
     */
    List<CIMInstance> extractProfile(String profileRegisteredName) throws WBEMException;

    @Deprecated
    List<CIMInstance> executeQuery(CIMObjectPath path, String className, String query)
            throws WBEMException;

    List<CIMInstance> executeQuery(CIMObjectPath path, String query)
            throws WBEMException;

    /**
     * outArgs is filled by the implementation during the call, so only path, methodName and inArgs
     * are recorded. The Object result keeps this call out of METHODS_RETURN_CIMINSTANCE.
     */
    Object invokeMethod(CIMObjectPath path, String methodName,
                               CIMArgument[] inArgs, CIMArgument[] outArgs)
            throws WBEMException;

    /**
     * The only operation declared with no result.
     */
    @Deprecated
    void deleteInstance(CIMObjectPath path) throws WBEMException;
}
