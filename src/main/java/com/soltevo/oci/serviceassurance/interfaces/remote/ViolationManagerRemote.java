package com.soltevo.oci.serviceassurance.interfaces.remote;

import com.soltevo.oci.serviceassurance.interfaces.ServiceAssuranceException;
import com.soltevo.oci.serviceassurance.violation.Violation;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import javax.ejb.Remote;

@Remote
public interface ViolationManagerRemote {
    /**
     * Global lookup name in the same form as the other remote interfaces. It must follow the bean
     * and interface names.
     */
    String JNDI_NAME = "java:global/compose/ViolationManagerBean!com.soltevo.oci.serviceassurance.interfaces.remote.ViolationManagerRemote";

    /**
     * closeAllOpenViolations Closes open Violations for a particular Policy
     */
    void closeAllOpenViolations(long policyId) throws ServiceAssuranceException;

    /**
     * getPaginatedViolationNamesAndObjIds
     *
     * @param maxViolationsToReturn The maximum number of Violation objects to return
     * @param fromID                The first violation id (inclusive) to return. This should be left to 0 if the first violations are to
     *                              be retrieved.
     * @return Returns a map of Violation IDs and the string version of the Violation.
     */
    Map<Long, String> getPaginatedViolationNamesAndObjIds(int maxViolationsToReturn, long fromID) throws ServiceAssuranceException;

    /**
     * Get count of total open violations
     * @return count of open violations
     */
    int getOpenViolationsCount();

    void deleteViolationsByPolicyId(long policyId) throws ServiceAssuranceException;

    /**
     * dismissViolations
     *
     * @param violations A set of the violation objIds that should be dismissed.
     */
    long dismissViolations(Set<Long> violations) throws ServiceAssuranceException;

    /**
     * Retires violations that are old enough for removal
     */
    void retireExpiredViolations() throws ServiceAssuranceException;

    /**
     * A single closeTime is applied to every id in the set.
     */
    void closeViolations(Set<Long> violations, long closeTime) throws ServiceAssuranceException;

    int getOpenViolationsLimit();

    boolean isOpenViolationsLimitConfigured();

    /**
     * Adding and closing happen in one remote call with a single pollTime. Remote arguments are
     * copies, so the returned collection is the only way to see what the bean did with the
     * violations.
     */
    Collection<Violation> addCloseViolations(Collection<Violation> violationsToAdd, Collection<Violation> violationsToClose, long pollTime)
            throws ServiceAssuranceException;

    /**
     * Hook that allows you to clear the violation identifier map
     */
    void resetViolationMap();
}
