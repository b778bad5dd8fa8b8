/*
 * Keeps an in-memory snapshot of host-virtualization violations and approvals alive at one time
 * point, either loaded from a history repository or copied from another snapshot. Violations live
 * in an id map and, after build runs, in a second index grouped by violation type. addViolations
 * and removeViolations keep both structures in step and persist each change through the
 * repository's create or close. The snapshot time is shared state: it selects what loadMap fetches
 * and stamps the start or end time of violations added or removed later.
 */
package com.seldania.sanscreen.server.hostvirtualization.data;

import com.soltevo.oci.platform.common.table.TableException;
import com.seldania.commons.util.CopyOnWriteMap;
import com.seldania.sanscreen.server.cache.TimeCacheObject;
import com.seldania.sanscreen.server.dataobject.historyobject.HistoryObject;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvApprove;
import com.seldania.sanscreen.server.dataobject.historyobject.path.hostvirtualization.HvViolation;
import com.seldania.sanscreen.server.dataobject.repository.HistoryRepositoryInterface;
import com.seldania.sanscreen.types.ViolationType;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class HvData implements TimeCacheObject, Serializable {

    private static final long serialVersionUID = 1L;

    private long time;

    private Map<Long, HvViolation> idToHvViolation = new HashMap<Long, HvViolation>();

    protected Map<Long, HvApprove> idToHvApprove = new HashMap<Long, HvApprove>();

    /**
     * Lookups by type read only this index, so build rebuilds it after the id map is filled, and
     * add and remove then update it in place.
     */
    protected Map<ViolationType, Set<HvViolation>> violationTypeToViolations;

	/**
	 * Takes the other snapshot's time and maps and marks each contained violation and approval
	 * UNCHANGED. It then rebuilds the type index from the copied violations instead of reusing the
	 * source's index.
	 */
	public HvData(HvData cloneHvData){
		this.time = cloneHvData.time;

		idToHvViolation = CopyOnWriteMap.newHashMap(cloneHvData.idToHvViolation);
		setObjectStateUnchanged(idToHvViolation);

		idToHvApprove = CopyOnWriteMap.newHashMap(cloneHvData.idToHvApprove);
		setObjectStateUnchanged(idToHvApprove);

		build();
	}

    public HvData(HistoryRepositoryInterface historyRepositoryInterface, long time) throws HvDataException {
        try{
        	// The time is assigned before loading because loadMap reads this.time to choose which
        	// objects are alive.
        	this.time = time;
        	//load all the objects alive at this specific time point from the database
            loadMap(historyRepositoryInterface, idToHvViolation, HvViolation.class);
            loadMap(historyRepositoryInterface, idToHvApprove, HvApprove.class);

            build();
        }catch(TableException t){
            // A repository failure in either load surfaces as HvDataException carrying the
            // requested time.
            throw new HvDataException("Fail load network from database time:" + this.time, t);
        }
    }

	private <K, V extends HistoryObject> void setObjectStateUnchanged(Map<K, V> idToHistoryObject){
		for (V historyObject : idToHistoryObject.values()){
			historyObject.setObjectStateType(HistoryObject.ObjectStateType.UNCHANGED);
		}
	}

    private <T extends HistoryObject> void loadMap(HistoryRepositoryInterface historyRepositoryInterface, Map<Long, T> map, Class<T> objectClass) throws TableException{
        // Each loaded object is marked UNCHANGED and keyed by its id; a repeated id overwrites the
        // earlier entry.
        for(T historyObject : historyRepositoryInterface.getAllByTime(objectClass, this.time)){
        	historyObject.setObjectStateType(HistoryObject.ObjectStateType.UNCHANGED);
            map.put(historyObject.getId(), historyObject);
        }
    }

    /**
     * groups the violations by their violation type
     */
    private void build() {
        this.violationTypeToViolations = new HashMap<ViolationType, Set<HvViolation>>(7);

        // Each violation lands in the set for its type, and that set is created on first sight, so
        // types with no violations get no entry.
        for (HvViolation violation : idToHvViolation.values()) {
        	ViolationType violationType = violation.getViolationType();
			Set<HvViolation> set = violationTypeToViolations.get(violationType);
			if (set == null){
				set = new HashSet<HvViolation>();
				violationTypeToViolations.put(violationType, set);
			}

			set.add(violation);
		}
    }

    public Set<HvViolation> getHvViolations(ViolationType violationType) {
    	Set<HvViolation> res = violationTypeToViolations.get(violationType);
    	// When the type exists, this returns the live index set, so changes to it alter the index;
    	// otherwise it returns a fresh, detached empty set.
    	if (res == null) {
    		return new HashSet<HvViolation>();
    	} else {
    		return res;
    	}
    }

    /**
     * This is a live view of the id map's values, not a copy.
     */
    public Collection<HvViolation> getHvViolations() {
        return this.idToHvViolation.values();
    }

    /**
     * For each violation, marks it CREATED and stamps the snapshot time as its start before
     * persisting, so the record written by create carries both. Only after create returns is the
     * violation added to the type index and the id map. If create fails, violations earlier in the
     * collection stay added and the rest are not processed.
     */
    public void addViolations(HistoryRepositoryInterface historyRepositoryInterface, Collection<HvViolation> addedViolations) throws HvDataException {
    	for(HvViolation violation : addedViolations){
    		violation.setObjectStateType(HistoryObject.ObjectStateType.CREATED);
    		ViolationType violationType = violation.getViolationType();
    		violation.setViolationType(violationType);
    		violation.setStartTime(this.time);

    		addViolation(historyRepositoryInterface, violation);

    		Set<HvViolation> set = this.violationTypeToViolations.get(violationType);
			if (set == null){
				set = new HashSet<HvViolation>();
				this.violationTypeToViolations.put(violationType, set);
			}
			set.add(violation);

    		this.idToHvViolation.put(violation.getId(), violation);
    	}
    }

	protected void addViolation(HistoryRepositoryInterface historyRepositoryInterface, HvViolation violation) throws HvDataException {
		try{
			historyRepositoryInterface.create(violation);
		}catch(TableException t){
			throw new HvDataException("Failed to add violation " + violation, t);
		}
    }

    /**
     * For each violation, drops it from the id map and then from its type set. It then stamps the
     * snapshot time as the end and marks the violation TERMINATED before close persists it. A
     * missing type set throws only after the id-map removal has already happened.
     */
    public void removeViolations(HistoryRepositoryInterface historyRepositoryInterface, Collection<HvViolation> removedViolations) throws HvDataException {
    	for(HvViolation violation : removedViolations){
    		this.idToHvViolation.remove(violation.getId());

    		Set<HvViolation> set = this.violationTypeToViolations.get(violation.getViolationType());
    		if (set == null){
    			throw new HvDataException("Synchronization error there are no violation type of:" +
    					violation.getViolationType());
    		}

    		set.remove(violation);

			violation.setEndTime(this.time);
			violation.setObjectStateType(HistoryObject.ObjectStateType.TERMINATED);

			removeViolation(historyRepositoryInterface, violation);
	    }
    }

    protected void removeViolation(HistoryRepositoryInterface historyRepositoryInterface, HvViolation violation) throws HvDataException {
    	try{
			historyRepositoryInterface.close(violation);
		}catch(TableException t){
			throw new HvDataException("Failed to remove violation " + violation, t);
		}
    }

    /**
     * @return the violations by ID
     */
    public Map<Long, HvViolation> getIdToHvViolation() {
        return this.idToHvViolation;
    }


   public HvViolation getHvViolation(final Long id) {
       return idToHvViolation.get(id);
   }

   /**
    * A linear scan returns a new set of the violations whose host, storage and volume ids all
    * equal the arguments; a null argument matches nothing.
    */
   public Set<HvViolation> findViolation(Long hostId, Long storageId, Long volumeId) {
       Set<HvViolation> hvViolations = new HashSet<HvViolation>();
       for (HvViolation hvViolation : idToHvViolation.values()) {
           if (hvViolation.getHostId().equals(hostId) && hvViolation.getStorageId().equals(storageId)
                   && hvViolation.getVolumeId().equals(volumeId)) {
               hvViolations.add(hvViolation);
           }

       }

       return hvViolations;
   }

    /**
     * The same scan on host id, except that nasShareId is compared against each violation's volume
     * id.
     */
    public Set<HvViolation> findHvNasViolation(Long hostId, Long nasShareId) {
        Set<HvViolation> hvViolations = new HashSet<HvViolation>();
        for (HvViolation hvViolation : idToHvViolation.values()) {
            if (hvViolation.getHostId().equals(hostId) && hvViolation.getVolumeId().equals(nasShareId)) {
                hvViolations.add(hvViolation);
            }

        }

        return hvViolations;
    }

	@Override
	public long getTime() {
		return this.time;
	}

	@Override
	public void setTime(long time){
		this.time = time;
	}

}
