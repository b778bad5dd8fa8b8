package com.seldania.sanscreen.server.changes.sessions;

import com.seldania.sanscreen.server.changes.Change;
import com.seldania.sanscreen.server.changes.ChangeException;
import com.seldania.sanscreen.server.dataobject.UpdateHistory;

import java.util.Collection;
import java.util.List;
import java.util.Set;

import javax.ejb.Remote;

/**
 * Remote EJB interface: arguments and results are passed by value, so changes the server makes to
 * returned Change lists never reach the caller's copies.
 */
@javax.ejb.Remote
public interface ChangesSession {

    /**
     * Portable global JNDI name. The part after '!' must equal this interface's fully qualified
     * name, so renaming or moving the interface breaks lookups that use this constant.
     */
    public static final String JNDI_NAME = "java:global/compose/ChangesSessionEJB!com.seldania.sanscreen.server.changes.sessions.ChangesSession";


    /**
     * Get all of the Changes of the compose system since the start time.
     * @param startTime the start time for the change search.
     * @return the list of changes.
     */
    public List<Change> getAllChanges( long startTime) throws ChangeException;

    /**
     * Get the counts of changes of the compose system from the start time to the end time.
     * @param startTime the start time for the change search.
     * @param endTime the end time for the change search.
     * @return the update history entries with the change counts.
     */
    public Collection<UpdateHistory> getAllChangesCount(long startTime,long endTime) throws ChangeException;

    /**
      * Get all of the Changes of the compose system between the start time and the end time.
      * @param startTime the start time for the change search.
      * @param endTime the end time for the change search.
      * @param severity severity of the change
      * @return the list of changes.
      */
     public List<Change> getAllChanges( long startTime, long endTime, int severity) throws ChangeException;

     /**
      * Get all of the Changes of the compose system between the start time and the end time.
      * @param startTime the start time for the change search.
      * @param endTime the end time for the change search.
      * @param severity severity of the change
      * @param datasourceId the id of the data source to filter the changes
      * @return the list of changes.
      */
     public List<Change> getAllChanges( long startTime, long endTime, int severity, long datasourceId) throws ChangeException;

     /**
      * Get all of the Changes of the compose system between the start time and the end time.
      * @param startTime the start time for the change search.
      * @param endTime the end time for the change search.
      * @return the list of changes.
      */
     public List<Change> getAllChanges( long startTime, long endTime) throws ChangeException;

     /**
      * Get all of the Changes of the given switch port between the start time and the end time.
      * @param swPortId the switch port id.
      * @param startTime the start time for the change search.
      * @param endTime the end time for the change search.
      * @return the list of changes.
      */
     public List<Change> getAllChangesBySwitchPortId(Long swPortId, long startTime, long endTime) throws ChangeException;

     /**
      * Unlike getAllChanges(long, long, int, long), the data source id comes last as a boxed Long
      * and there is no severity filter.
      */
     public List<Change> getAllChangesByDatasourceId( long startTime, long endTime, Long datasourceId) throws ChangeException;

     /**
      * Get the update handler to cache the Change objects locally.
      * startTime needs to be the start of an update interval.
      * @param startTime the start time for the change search.
      * @param endTime the end time for the change search.
      */
     public void initRequest( long startTime, long endTime) throws ChangeException;

     /**
      * Has no data source argument, unlike getViolationChanges, which takes one.
      */
     public List<Change> getOnlyViolationChanges(long startTime, long endTime)  throws ChangeException;
     
     /**
     * get count of changes occured from startTime to endTime
     * @throws ChangeException
     */
     public int getCount(long startTime,long endTime) throws ChangeException; 
    
    /**
     * gets the latest update time changes
     */
    public long getLastUpdateTime() throws ChangeException;
    
    /**
     * gets the first update time changes
     */    
    public long getFirstUpdateTime(long datasourceId) throws ChangeException;
    
    /**
     * gets the last update time changes
     */
    public long getLastUpdateTime(long datasourceId) throws ChangeException;
    
    
    /**
     * gets the UpdateHistory list for the input parameters 
     */
    public List<UpdateHistory> getUpdateHistoryInterval(long lastTime, long currentTime) throws ChangeException;
    
    /**
     * accepts all Views Change available
     */
    public void acceptAll() throws ChangeException;
    
    /**
     * accepts all Views Change available
     * @param startTime
     * @param endTime
     */
    public void acceptAll(long startTime, long endTime) throws ChangeException;
    
    /**
     * The object-specific lookups from here on take the object key first and the time range last.
     */
    public List<Change> getInventoryChangesByEnclosure(long enclosureId, long startTime, long endTime) throws ChangeException;
    
    public List<Change> getInventoryChangesByWwn(String wwn, long startTime, long endTime) throws ChangeException;
    
    public List<Change> getInventoryChangesByIp(String ip, long startTime, long endTime) throws ChangeException;
    
    /**
     * The ztoneDsId and unifiedDSId names are used as they stand by both policy and logical path
     * lookups.
     */
    public List<Change> getFcPolicyChanges(long ztoneDsId, long startTime, long endTime) throws ChangeException;
    
    public List<Change> getIscsiHostPolicyChanges(long ztoneDsId, long startTime, long endTime) throws ChangeException;

    public List<Change> getIscsiPathPolicyChanges(long ztoneDsId, long startTime, long endTime) throws ChangeException;
    
    public List<Change> getViolationChanges(long datasourceId, long startTime, long endTime) throws ChangeException;
  
    public List<Change> getFcLogicalPathChanges(long unifiedDSId, long startTime, long endTime) throws ChangeException;
    public List<Change> getIscsiLogicalPathChanges(long unifiedDSId, long startTime, long endTime) throws ChangeException;
    /**
     * Here the time range comes first, followed by the boxed data source id and then the two
     * object type codes.
     */
    public List<Change> getChanges(long startTime, long endTime, Long datasourceId, long objectTypeMain, long objectTypeSub) throws ChangeException;

    /**
     * Return the changes for a datastore change by virtual machines
     * 
     * @param virtualMachines
     * @param startTime
     * @param endTime
     * @throws ChangeException
     */
    public List<Change> getDataStoreChangesByVirtualMachines(Set<Long> virtualMachines, long startTime, long endTime) throws ChangeException;
    
    /**
     * Return the changes of a virtual machine
     * 
     * @param vmId
     * @param startTime
     * @param endTime
     * @throws ChangeException
     */
    public List<Change> getVMChanges(Long vmId, long startTime, long endTime) throws ChangeException;

    public List<Change> getHostVMChanges(Long hostDsId, long startTime, long endTime) throws ChangeException;

    public List<Change> getHostConfigurationChanges(Long hostDsId, long startTime, long endTime) throws ChangeException;

    /**
     * Both ids are Long, so the compiler cannot catch vmId and diskId passed in swapped order.
     */
    public List<Change> getDiskChanges(Long vmId,Long diskId, long startTime, long endTime) throws ChangeException;

    public List<Change> getStoragePoolChanges(Long datasourceId, Long storageElementId, long startTime, long endTime) throws ChangeException;

    /**
     * All three ids are Long, so datasource, pool and volume must be passed in this order; the
     * compiler cannot catch a swap.
     */
    public List<Change> getInternalVolumeChanges(Long datasourceId, Long poolId,Long internalVolumeId, long startTime, long endTime) throws ChangeException;

    public List<Change> getVolumeChanges(Long datasourceId, Long poolId, Long volumeId, long startTime, long endTime) throws ChangeException;
    
}
